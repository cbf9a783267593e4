/*
 * Shows the rider a list of open delivery calls, taken from the launch intent or the main screen's
 * shared list, and keeps it in step with the center's relayed messages. When a call is claimed, it
 * sends a ZPHONE5002 line over the center socket. The state is spread over parallel lists:
 * directcall_array backs the adapter, Array_ComId and Array_SaleNo hold its keys,
 * directcall_array_tmp holds calls waiting to be merged when the process setting is "1", and
 * call_add_items keeps Man_Info copies. AddrItemBroadcastReceiver applies each incoming line to
 * these lists and to the main screen's call_items, then refreshes the adapter. Self-reposting
 * one-second runnables count down each row's claim delay and merge waiting calls every four
 * seconds, and onDestroy removes them. onStop, screen-off and the location button mark the list
 * for a full rebuild on the next onResume.
 */
package kr.co.galvazo.delivery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * Hosts the call list and is the click listener for three views registered in onCreate: the setup
 * button, the list area and the rider-assign button. onClick tells them apart by reference.
 */
public class DirectCall extends Activity implements View.OnClickListener
{
    /**
     * Static, so it outlives this instance and is shared by every instance. It is set when a row
     * tap starts a claim popup, and this class clears it only in onDestroy. While it is true, row
     * taps that would open a popup do nothing.
     */
    static  boolean             isPopupShow      = false;
    /**
     * Set to the newest instance in each onCreate and read through getAppContext; nothing in this
     * class clears it.
     */
    static	Context	sContext;
    
	/**
	 * Launch intent, read once in onCreate for the call list and the open1 flag.
	 */
	private Intent              intent;
	
	LinearLayout ll_relativemain;
	LinearLayout list_area;
	private Button btn_close;
	Button btn_rider_assign;
	Button bt_setup;
	TextView tv_title;
	
	
	private ListView             list_item;
	
	/**
	 * Trimmed location setting, passed unchanged to the map screen as the mylocation extra.
	 */
	private String          my_location_select;
	/**
	 * Registered for screen-off in onCreate and unregistered in onDestroy, so it lives as long as
	 * the activity, not just while it is visible.
	 */
	private PowerBroadcastReceiver mPower;
	/**
	 * Copied from the launch extra open1, which the notification's intent sets to "1". The
	 * receiver acts on the list commands (5001, 5008, 5009, 5010, 5021) only when it is "1", while
	 * notices and claim results are handled either way.
	 */
	private String open1 = "0";
	/**
	 * Set to "1" by onStop, by the screen-off receiver and by a row's location button. onResume
	 * then rebuilds the whole list from the main screen's calls, unless the process setting is
	 * "1", and resets it to "0".
	 */
	private String _resumetype = "0";
	
	/**
	 * Comid and saleno of the rows in directcall_array, kept as two lists that are added to and
	 * removed from in pairs at matching positions. select_return removes from them by the same
	 * index it uses on directcall_array.
	 */
	ArrayList<String>           Array_ComId;
	ArrayList<String>           Array_SaleNo;
	
	private SettingManager       settingManager;
	/**
	 * Rider id read from settings. It is the second field of every ZPHONE5002 line built here and
	 * is also passed to the delay popup and the map screen.
	 */
	private String               phoneNumber;

	/**
	 * Incoming Man_Info records: the "direct_call" extra, or a copy of the main screen's call list
	 * when that extra is absent. onCreate and the onResume rebuild turn them into rows.
	 */
	private ArrayList<Man_Info> directcall_items;
	/**
	 * Calls held back while the process setting is "1". They stay off screen until ReBind moves
	 * them into directcall_array.
	 */
	private ArrayList<Call_item_tmp> directcall_array_tmp;
	/**
	 * Backing list of directcall_adapter. The adapter holds this same instance, so a change here
	 * shows only after notifyDataSetChanged. The list is re-sorted by time1 ascending after each
	 * bulk change.
	 */
	private ArrayList<Call_item> directcall_array;
	/**
	 * Man_Info copies of the calls, kept by the receiver. 5009 updates them or inserts them
	 * ordered by time_to descending; 5001, 5008, 5010, 5021 and a successful claim remove them.
	 */
	private ArrayList<Man_Info> call_add_items;
	
	private DirectCallAdapter directcall_adapter;
	private AddrItemBroadcastReceiver receiver;

	private ArrayList<Sort_Item> sort_array;

	/**
	 * Holds the alert sound loaded under key 15 in onCreate; new and changed calls play that key.
	 */
	SoundManager         soundManager;
	String LOG = "DirectCall";
	
	private Vibrator             mVibrator;        // 진동 객체
	
	private ProgressDialog mProgress;

	private Handler handler;
	
	/**
	 * Taps counted on the empty list area within the current five-second window; reaching 5 turns
	 * the lock on.
	 */
	int lock_count = 0;
	/**
	 * Millisecond clock values truncated to int; only the difference between the two is used.
	 */
	int firstTouchTime;
	int currentTouchTime;
	/**
	 * Center chooser. Its entries come from the main screen's center name list, and its positions
	 * index the parallel IP, id and web-server arrays.
	 */
	Spinner sp_center_list;
	ArrayAdapter<String> adp_center_list;
	
	/**
	 * Progress dialog shown after a claim is sent. It is dismissed by its five-second thread or by
	 * a 5002_P reply, whichever comes first.
	 */
	ProgressDialog pgdialog;
	
	boolean isDialogShow = false;
	
	/**
	 * Tick counter for callDelayTimerThread, running 1 to 4. ReBind runs on the tick that finds it
	 * at 4, so it runs four seconds after the start and then every fourth second.
	 */
	int timercount = 1;
	/**
	 * Created as a field while the activity is built on the main thread, so its runnables, and the
	 * ReBind calls they make, run on the UI thread alongside the adapter.
	 */
	Handler timerHandler = new Handler();
	
	//목록 항목 선택 처리
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		// Row tap. When the DelayTimer setting is not "0", the row's own countdown must have run
		// out first. Then either the second-delay popup opens (DelayTimerTwo not "0") or the claim
		// line goes straight to the center. With DelayTimer at "0", the detail popup opens. Popups
		// use request code 1, which onActivityResult handles.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position indexes directcall_array directly because the adapter is backed by that
			// same list.
			Call_item p = directcall_array.get(position);
			// Every line sent to the center ends with a newline.
			char msg_end = '\n';
			
			try
			{
				if (!settingManager.getDirectCall_DelayTimer().equals("0"))
				{
					// delayTimerThread decrements this countdown each second. Once string2int
					// reads it as below 1, the claim is allowed.
					if (StringUtils.string2int(p.getDelayTimer()) < 1)
					{
						if (!settingManager.getDirectCall_DelayTimerTwo().equals("0"))
						{
							if (!isPopupShow)
							{
								// The second-delay popup gets the delay length from settings plus
								// the fields needed to build the claim. Its extra keys (riderid,
								// companyid, companyname, endaddr, paymenttype) differ from the
								// detail popup's.
								Intent intent = new Intent(DirectCall.this, DirectCall_DelayTimer_Two.class);
								intent.putExtra("riderid", phoneNumber);
								intent.putExtra("delaytime", settingManager.getDirectCall_DelayTimerTwo());
								intent.putExtra("part", p.getPart());
								intent.putExtra("companyid", p.getComid());
								intent.putExtra("saleno", p.getSaleno());
								intent.putExtra("companyname", p.getComName());
								intent.putExtra("endaddr", p.getMemberJuso());
								intent.putExtra("amount", p.get물품금액());
								intent.putExtra("paymenttype", p.getCardCash());
								startActivityForResult(intent, 1);
								isPopupShow = true;
							}
						}
						else
						{
							// Fields: protocol, rider id, part, an empty fourth field, comid,
							// saleno, company name, member address. With part "1", comid "A1" and
							// saleno "7" this yields ZPHONE5002|<rider>|1||A1|7|<name>|<address>
							// followed by the newline.
							String msg = "ZPHONE5002|" + phoneNumber + "|" + p.getPart() + "||" + p.getComid() + "|" + p.getSaleno() + "|" + p.getComName() + "|" + p.getMemberJuso() + msg_end;
							GalvazoOrderActivity.centerSocketManager.center_send(msg, false);
						}
					}
					else
					{
						// Reached while the row still shows a positive countdown.
						Toast.makeText(getApplicationContext(), "정보 확인이 필요한 콜 입니다.", Toast.LENGTH_SHORT).show();
					}
				}
				else if ("0".equals(settingManager.getDirectCall_Type()))
				{
					if (!isPopupShow)
					{
						Intent intent = new Intent(DirectCall.this, DirectCall_Popup_Original.class);
						intent.putExtra("part", p.getPart());
						intent.putExtra("comid", p.getComid());
						intent.putExtra("saleno", p.getSaleno());
						intent.putExtra("comname", p.getComName());
						// amount carries the row's delivery fee field (direct_delivery_amount),
						// while foodprice below carries get물품금액, which holds the Man_Info
						// direct_amount.
						intent.putExtra("amount", p.getAmount());
						intent.putExtra("distance", p.getDistance());
						intent.putExtra("time1", p.getTime1());
						intent.putExtra("comjuso", p.getComJuso());
						intent.putExtra("comx", p.getComMapx1());
						intent.putExtra("comy", p.getComMapy1());
						intent.putExtra("memberjuso", p.getMemberJuso());
						intent.putExtra("memberx", p.getMemberMapx1());
						intent.putExtra("membery", p.getMemberMapy1());
						intent.putExtra("cardcash", p.getCardCash());
						intent.putExtra("foodprice", p.get물품금액());
						intent.putExtra("memo", p.getMemo());
						startActivityForResult(intent, 1);
						// The flag is raised right after starting, so a second tap before the
						// popup appears does not start another.
						isPopupShow = true;
					}
				}
				else if (!isPopupShow)
				{
					Intent intent = new Intent(DirectCall.this, DirectCall_Popup_Original.class);
					intent.putExtra("part", p.getPart());
					intent.putExtra("comid", p.getComid());
					intent.putExtra("saleno", p.getSaleno());
					intent.putExtra("comname", p.getComName());
					intent.putExtra("amount", p.getAmount());
					intent.putExtra("distance", p.getDistance());
					intent.putExtra("time1", p.getTime1());
					intent.putExtra("comjuso", p.getComJuso());
					intent.putExtra("comx", p.getComMapx1());
					intent.putExtra("comy", p.getComMapy1());
					intent.putExtra("memberjuso", p.getMemberJuso());
					intent.putExtra("memberx", p.getMemberMapx1());
					intent.putExtra("membery", p.getMemberMapy1());
					intent.putExtra("cardcash", p.getCardCash());
					intent.putExtra("foodprice", p.get물품금액());
					intent.putExtra("memo", p.getMemo());
					startActivityForResult(intent, 1);
					isPopupShow = true;
				}
			}
			catch(Exception e)
			{
				// Any failure, such as a position past the end of the list, is printed and the tap
				// is dropped.
				System.out.println(e);
			}
		}
	};
	
	/**
	 * Builds the screen in a fixed order. First come settings and sound, then the incoming calls
	 * turned into rows or waiting records, the adapter and countdown loop, location updates, the
	 * merge loop if needed, and the screen-off receiver. Last come the lock screen, the center
	 * spinner and the rider-assign button.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directcall);
        
        sContext = this;
        
        settingManager = SettingManager.getInstance(this);
		my_location_select = settingManager.getMyLocation().trim();
        
		phoneNumber = settingManager.getPhoneNumber();
		
		
		// 진동 서비스 핸들 구하기
        mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        
		handler = new Handler();
		
		// 사운드 풀 이용
		soundManager = new SoundManager(this);
																		
        soundManager.create();
        // The sound is registered under key 15, the key the receiver later passes to play for
        // alerts.
        soundManager.load(15, R.raw.a52);
        
        //intent면 구성
        try {
            // Reads the launch data. The call list falls back to the main screen's list, so a
            // launch from the notification, which carries no list, still shows the open calls.
            intent = getIntent();
    		
    		//받은 항목들 저장
    		directcall_items = intent.getParcelableArrayListExtra("direct_call");
    		// The status-bar notification's tap: the open calls of the main screen.
    		if (directcall_items == null) directcall_items = new ArrayList<Man_Info>(GalvazoOrderActivity.call_items);
        	// A launch without extras or without open1 throws here. The catch logs it and open1
        	// keeps its default "0", which turns off the list commands in the receiver.
        	open1 = intent.getExtras().get("open1").toString();
        	
		} catch (Exception e) {
			ExceptionFile("getIntent",e);
		}
		
        // 리스트 객체 구하기
        list_item = (ListView) findViewById(R.id.directcall_list);
        
        // 닫기버튼
        btn_close = (Button) findViewById(R.id.btn_close);
        
        // 설정
        bt_setup = (Button) findViewById(R.id.bt_setup);
        bt_setup.setOnClickListener(this);
        
        list_area = (LinearLayout) findViewById(R.id.list_area);
        // list_area's clicks drive the tap-to-lock counter in onClick.
        list_area.setOnClickListener(this);
		
        ll_relativemain = (LinearLayout) findViewById(R.id.ll_relativemain);
        
        tv_title = (TextView) findViewById(R.id.tv_title);
        
        //array를 새로만들어준다.
        call_add_items = new ArrayList<Man_Info>();
        call_add_items.clear();
        directcall_array = new ArrayList<Call_item>();
        directcall_array.clear();
        directcall_array_tmp = new ArrayList<Call_item_tmp>();
        directcall_array_tmp.clear();
        Array_ComId = new ArrayList<String>();
        Array_SaleNo = new ArrayList<String>();
        Array_ComId.clear();
        Array_SaleNo.clear();
        
        String To_Time = "";
        // Becomes "1" once any call went to the waiting list; this later decides whether
        // callDelayTimerThread starts.
        String Add_tmp = "0"; //신규업체추가됐는지여부
		for (int i = 0; i < directcall_items.size(); i++)
		{
			// Minutes between now and the call's time1, negative for times still ahead; see
			// time_to.
			To_Time = time_to(directcall_items.get(i).direct_time1);
			String direct_com_juso = directcall_items.get(i).direct_com_juso;
			String strCompanyAddr;
			
			try
			{
				// Drops the first space-separated word of the company address: "A B C" becomes "B
				// C", and a one-word address becomes empty. A null address throws, and the catch
				// keeps the raw value.
				String comjuso[]=direct_com_juso.split(" ");
				strCompanyAddr = "";
				for (int m = 0; m < comjuso.length; m++)
				{
					if(m != 0){
						strCompanyAddr += " " + comjuso[m];
					}
				}
				strCompanyAddr = strCompanyAddr.trim();
			}
			catch(Exception e)
			{
				strCompanyAddr = directcall_items.get(i).direct_com_juso;
			}
			
			// With the process setting "1", calls go only to the waiting list and carry no delay
			// timers yet. ReBind gives them the current DelayTimer settings when it moves them.
			if ("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Process()))
			{
				Call_item_tmp call_item_tmp = new Call_item_tmp(directcall_items.get(i).direct_part, directcall_items.get(i).direct_comid,
		                directcall_items.get(i).direct_salno, directcall_items.get(i).direct_com_name,
		                directcall_items.get(i).direct_delivery_amount, directcall_items.get(i).direct_distance,
		                directcall_items.get(i).direct_time1, strCompanyAddr, directcall_items.get(i).direct_com_mapx1,
		                directcall_items.get(i).direct_com_mapy1, directcall_items.get(i).direct_member_juso,
		                directcall_items.get(i).direct_member_mapx1, directcall_items.get(i).direct_member_mapy1,
		                directcall_items.get(i).direct_card_cash, To_Time, directcall_items.get(i).direct_amount,
		                directcall_items.get(i).direct_memo);
				
				directcall_array_tmp.add(call_item_tmp);
				Add_tmp = "1";
			}
			else
			{
				// Otherwise the row is shown at once with the delay timers the Man_Info already
				// carries.
				Call_item call_item = new Call_item(directcall_items.get(i).direct_part, directcall_items.get(i).direct_comid,
		                directcall_items.get(i).direct_salno, directcall_items.get(i).direct_com_name,
		                directcall_items.get(i).direct_delivery_amount, directcall_items.get(i).direct_distance,
		                directcall_items.get(i).direct_time1, strCompanyAddr, directcall_items.get(i).direct_com_mapx1,
		                directcall_items.get(i).direct_com_mapy1, directcall_items.get(i).direct_member_juso,
		                directcall_items.get(i).direct_member_mapx1, directcall_items.get(i).direct_member_mapy1,
		                directcall_items.get(i).direct_card_cash, To_Time, directcall_items.get(i).direct_amount,
		                directcall_items.get(i).direct_memo, directcall_items.get(i).delay_timer,
		                directcall_items.get(i).app_delay_timer);
				
				directcall_array.add(call_item);
				// Keys are appended with the row, so all three lists keep the same positions here.
				Array_ComId.add(directcall_items.get(i).direct_comid);
				Array_SaleNo.add(directcall_items.get(i).direct_salno);
			}
		}
		
		try
		{
			// time1 strings in yyyy-MM-dd HH:mm:ss form sort chronologically as plain strings. A
			// null time1 makes the comparator throw, and the exception is swallowed.
			Collections.sort(directcall_array, new TimeAscCompare());
		}
		catch(Exception e){}
		
		// The adapter wraps directcall_array itself, not a copy, so later edits to that list show
		// after notifyDataSetChanged.
		directcall_adapter = new DirectCallAdapter(this, R.layout.directcall_item, directcall_array);
		list_item.setAdapter(directcall_adapter);
		list_item.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list_item.setOnItemClickListener(mItemClickListener);
		
		//쓰레드 실행
		delayTimerThread();
		
		//닫기버튼
		btn_close.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View arg0)
			{
				// Close returns the launch intent as the result, with closet set to the char '0'
				// and RESULT_OK, then finishes.
				Intent intent = getIntent();
				intent.putExtra("closet", '0');
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// 위치 갱신부분
		// Get the location manager
		String context = Context.LOCATION_SERVICE; 
		locationManager = (LocationManager)getSystemService(context);
		
		// Find the best provider
		Criteria criteria = new Criteria();
		// Asks for a fine, low-power provider that reports bearing and speed. getBestProvider with
		// true considers only providers that are enabled right now.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(true);	
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		provider = locationManager.getBestProvider(criteria,true); //설정확인
		
		// Initialize the location fields
		Location location = locationManager.getLastKnownLocation(provider);
		// Seeds latLocation_lat and latLocation_lng from the last known fix, so a map opened
		// before the first update still gets a position. A null fix leaves them at 0.
		updateWithNewLocation(location);
		// Register the listener with the Location Manager to receive location updates
		locationManager.requestLocationUpdates(provider, 12000, 10, locationListener); //시간간격 :12초
		
		try
		{
			// The merge loop is needed only when something is waiting and the process setting is
			// still "1".
			if ("1".equals(Add_tmp)&&"1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Process())) {
				callDelayTimerThread();
			}
		} catch(Exception e) {}
		
		//파워컨트롤
		try{ 
			// Screen-off is the only action; the receiver then marks the list for rebuild on the
			// next onResume.
			IntentFilter s_filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			mPower = new PowerBroadcastReceiver();
			
			registerReceiver(mPower, s_filter);
		}catch(Exception e){}
		
		//잠금화면 실행
		if(directcall_array.size()>0) {
			// With rows present, lockShow opens the lock screen if both lock settings are "1".
			lockShow();	
		}
		// 리스트 객체 구하기
		sp_center_list = (Spinner)findViewById(R.id.sp_center_list);

		try {
			// Spinner entries come from the main screen's center names. The loop below selects the
			// entry whose IP, at the same index of centerip_arg, matches the stored server IP. Any
			// failure leaves the spinner at its first entry.
			adp_center_list = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, GalvazoOrderActivity.centername_arg);
			adp_center_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			//3. Adapter를 Spinner에 설정
			sp_center_list.setAdapter(adp_center_list);

			for(int i=0; i< adp_center_list.getCount() ; i++)
			{
			  if (settingManager.getServerIp().equals(GalvazoOrderActivity.centerip_arg[i]))
			  {
				sp_center_list.setSelection(i);
				break;
			  }
			}
		}
		catch(Exception e){}

		try
		{
			// The chooser is shown only when more than one center is configured.
			if(GalvazoOrderActivity.centerip_arg.length > 1)
			{
				sp_center_list.setVisibility(View.VISIBLE);
				// 4. Spinner에 리스너 설정
				sp_center_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{	
					//5. OnItemSelectedListener에 onItemSelected와 onNothingSelected이벤트 처리
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						//원래 접속한 아이피하고 다를때만 재접속처리한다.
						if(settingManager.getServerIp().equals(GalvazoOrderActivity.centerip_arg[position]) == false)
						{
						   //기사접속종료
						   GalvazoOrderActivity.StartSocketSend('C', '1', "0", "0", "0", "x", "x");
						   
						   //수신접속종료
						   GalvazoOrderActivity.socketManager.disconnect();
						   // Switching center first tears down both connections. It then clears
						   // every call list, resets the main screen's call and connect buttons
						   // and flags, stores the new center's id, IP and web server, and
						   // reconnects. The IP check above skips all of this when the chosen
						   // entry is the center already in use.
						   GalvazoOrderActivity.centerSocketManager.center_disconnect();
						   
						   // The main screen's shared list is cleared too, so its count and this
						   // screen start empty for the new center.
						   GalvazoOrderActivity.call_items.clear();
						   call_add_items.clear();
						   directcall_array.clear();
						   directcall_array_tmp.clear();
						   Array_ComId.clear();
						   Array_SaleNo.clear();
						   GalvazoOrderActivity.button_directcall.setTextColor(Color.BLACK);
						   GalvazoOrderActivity.button_directcall.setText("콜");

						   GalvazoOrderActivity.button_connect.setText("연결");
						   
						   GalvazoOrderActivity.Connect_Flag = false;
						   GalvazoOrderActivity.lastConnected = false;
						   
						   // The new address is set on the main screen and in settings before
						   // connect() is called.
						   GalvazoOrderActivity.serverIp = GalvazoOrderActivity.centerip_arg[position];
						   GalvazoOrderActivity.sp_center_list.setSelection(position);
					       settingManager.setCenterId(GalvazoOrderActivity.centerid_arg[position]);
					       settingManager.setServerIp(GalvazoOrderActivity.centerip_arg[position]);
					       settingManager.setWebServer(GalvazoOrderActivity.webserver_arg[position]);

						   GalvazoOrderActivity.connect();
						   
						   //설정 값 다시 갱신
						   GalvazoOrderActivity.mainAdapterItem.notifyDataSetChanged();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{

					}
				});
			}
			else
			{
				sp_center_list.setVisibility(View.GONE);
			}
		}
		catch(Exception e){}
		   
		//지점호출 버튼
		btn_rider_assign = (Button) findViewById(R.id.btn_rider_assign);
		btn_rider_assign.setOnClickListener(this);
		
		try
		{
		   // FAssignView "1" swaps the title for the rider-assign button; any other value keeps
		   // the title.
		   if(GalvazoOrderActivity.FAssignView.equals("1"))
		   {
			   btn_rider_assign.setVisibility(View.VISIBLE);
			   tv_title.setVisibility(View.GONE);   
		   }
		   else
		   {
			   btn_rider_assign.setVisibility(View.GONE); 
			   tv_title.setVisibility(View.VISIBLE);
		   }
		}catch(Exception e){}
	}

	public static Context getAppContext()
	{
	    // Static access to the newest instance; null before any onCreate has run.
	    return sContext;
	}


	public void ColorUpdate()
	{
		try
		{
			// ColorType "0" gives a dark background with light title text; any other value gives a
			// white background with black text.
			if ("0".equals(settingManager.getDirectCall_ColorType())) {
				//검정색배경
				ll_relativemain.setBackgroundColor(Color.parseColor("#000000"));
				list_area.setBackgroundColor(Color.parseColor("#000000"));
				tv_title.setTextColor(Color.parseColor("#efefef"));
			} else {
				//흰색배경
				ll_relativemain.setBackgroundColor(Color.parseColor("#ffffff"));
				list_area.setBackgroundColor(Color.parseColor("#ffffff"));
				tv_title.setTextColor(Color.parseColor("#000000"));
			}
		}
		catch(Exception e){}
	}

	public void  ItemColorUpdate(TextView pTextView)
	{
		try
		{
	        // Applies the same theme rule to one text view; a null view is skipped.
	        if(pTextView != null)
	        {
		        if ("0".equals(settingManager.getDirectCall_ColorType())) {
		        	pTextView.setTextColor(Color.parseColor("#efefef"));
		        } else {
		        	pTextView.setTextColor(Color.parseColor("#000000"));
		        }
	        }
		}
		catch(Exception e){}
	}
	
	@Override
	public void onClick(View v)
	{
		// The three registered views are told apart by reference.
		if (v == bt_setup) 		//설정화면 버튼 처리
		{
			Intent intent = new Intent(this,DirectCall_Option.class);
			startActivity(intent);
		}
		else if (v == list_area) 		//빈 목록 영역 연속 터치 시 잠금 설정
		{
			// Taps count only while the list is empty and the lock feature setting is "1".
			if(directcall_array.size()==0&&"1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_LockTimer())){
				//연속 5번 누르면
	        	currentTouchTime = (int) System.currentTimeMillis();
	        	
	            // A tap more than 5000 ms after the window start opens a new window with count 1;
	            // taps inside the window add one. Taps at 0, 1, 2, 3 and 4 seconds give counts 1
	            // to 5, and the fifth sets LockTimerOn to "1". A sixth tap in the window gives 6
	            // and does nothing more.
	            if((currentTouchTime-firstTouchTime)>5000){
	            	//이전클릭과 5초 이상이면
	            	firstTouchTime = currentTouchTime;
	            	lock_count=1;
	            }else{
	            	//이전클릭이 5초 미만이면
	            	lock_count++;
	            	// This only stores the flag. The lock screen itself opens through lockShow on
	            	// the next launch with rows or the next 5009 message.
	            	if (lock_count==5){
	        			//잠금화면 호출
	        			SettingManager.getInstance(getApplicationContext()).setDirectCall_LockTimerOn("1");
	        	    }else if(lock_count==0){
		            	firstTouchTime = (int) System.currentTimeMillis();
		            }
	            }
	        }
		}
		else if(v == btn_rider_assign)
		{
			// 지점호출화면으로 전환
			Intent intent = new Intent(this,Rider_Assign.class);
			startActivity(intent);	
		}
	}
	
	public void Notification(String status)
	{
		try
		{
			// Posts or replaces the ongoing status notification. Tapping it reopens this activity
			// with open1 "1", which turns on the list commands in the receiver; an empty status
			// shows the default text. Errors are logged, not raised.
			Resources res = getResources();
			
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
	        // Channels exist from API 26; older versions ignore the builder's channel id.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
	    	{
	            createChannel(nm);
	        }
			
			// 알림바를 누르면 이 화면으로 돌아오도록 구성
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "제트콜 배달대행 직원앱");
			Intent intent = new Intent(this, DirectCall.class).putExtra("open1", "1");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras on each call.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			builder.setContentTitle("제트콜 직원앱");
			
			if (status.length() != 0)
			{
				builder.setContentText(status);
			}
			else
			{
				builder.setContentText("직원앱이 실행중입니다.");
			}
			
			builder.setSmallIcon(R.drawable.sky2).setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.sky2)).setAutoCancel(false).setWhen(System.currentTimeMillis()).setOngoing(true).setContentIntent(contentIntent);
			// The fixed id 9999 makes each call replace the previous notification instead of
			// adding another. setOngoing keeps it from being swiped away.
			nm.notify(9999, builder.build()); // 상태바에 표시
		}
		catch(Exception ex)
		{
			ExceptionFile("Direct:Notification", ex);
		}
	}
	
	@TargetApi(26)
    private void createChannel(NotificationManager notificationManager)
    {
		// Registers a channel whose id and name are the same string; creating it again with that
		// id updates the existing channel rather than adding one. Any exception in this block,
		// including one from the startForegroundService call, is swallowed.
		try
		{
	        String name = "제트콜 배달대행 직원앱";
	        String description = "직원앱이 현재 실행 중입니다.";
	        int importance = NotificationManager.IMPORTANCE_DEFAULT;
	
	        NotificationChannel mChannel = new NotificationChannel(name, name, importance);
	
	        mChannel.setDescription(description);
	        mChannel.enableLights(true);
	        mChannel.setLightColor(Color.BLUE);
	
	        notificationManager.createNotificationChannel(mChannel);
	        startForegroundService(getIntent());
		}
		catch(Exception e){}
    }
	
	@Override	
    public void onResume()
    {
    	// Runs on every return. It refreshes the notification and registers the message receiver,
    	// which onPause unregisters. Then it either rebuilds the list or just recolors and
    	// refreshes it.
    	super.onResume();
    	
		Notification("");
		
		try
		{
			// Listens only for the socket relay action; its data extra carries the raw center
			// line.
			IntentFilter filter = new IntentFilter("Galvazo_Socket_Send");
			receiver = new AddrItemBroadcastReceiver();
			// Only this app's broadcasts (the main screen's relay of the center's lines) reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(receiver, filter);
			// UI업데이트 부분 서버에서 데이터를 받아서 처리
		}
		catch(Exception e)
		{
			ExceptionFile("onResume", e);
		}
		
		try
		{
			// A rebuild happens only after onStop, screen-off or the location button set the flag,
			// and only when the process setting is not "1". In that mode the list is left to
			// ReBind and the receiver.
			if(_resumetype.equals("1")  && !("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Process())) )
			{
				//전송함에서 변동사항이 있어도 업데이트되도록하기위해 리스트 전부삭제후 다시입력해야함
				directcall_items.clear();
				// Repopulated from the main screen's current list, so changes made while this
				// screen was hidden are picked up. All rows go straight to directcall_array here,
				// with no waiting list.
				directcall_items.addAll(GalvazoOrderActivity.call_items);
				
				call_add_items.clear();
				directcall_array.clear();
				directcall_array_tmp.clear();
				Array_ComId.clear();
				Array_SaleNo.clear();
				
				String To_Time="";
				for (int i = 0; i < directcall_items.size(); i++)
				{
					To_Time = time_to(directcall_items.get(i).direct_time1);
					String direct_com_juso = directcall_items.get(i).direct_com_juso;
					String strCompanyAddr;
					
					try
					{
						String comjuso[]=direct_com_juso.split(" ");
						strCompanyAddr = "";
						for (int m = 0; m < comjuso.length; m++)
						{
							if(m != 0){
								strCompanyAddr += " " + comjuso[m];
							}
						}
						strCompanyAddr = strCompanyAddr.trim();
					}
					catch(Exception e)
					{
						strCompanyAddr = directcall_items.get(i).direct_com_juso;
					}
					
					{
						Call_item call_item = new Call_item(directcall_items.get(i).direct_part, directcall_items.get(i).direct_comid,
				                directcall_items.get(i).direct_salno, directcall_items.get(i).direct_com_name,
				                directcall_items.get(i).direct_delivery_amount, directcall_items.get(i).direct_distance,
				                directcall_items.get(i).direct_time1, strCompanyAddr, directcall_items.get(i).direct_com_mapx1,
				                directcall_items.get(i).direct_com_mapy1, directcall_items.get(i).direct_member_juso,
				                directcall_items.get(i).direct_member_mapx1, directcall_items.get(i).direct_member_mapy1,
				                directcall_items.get(i).direct_card_cash, To_Time, directcall_items.get(i).direct_amount,
				                directcall_items.get(i).direct_memo, directcall_items.get(i).delay_timer, directcall_items.get(i).app_delay_timer);
						
						directcall_array.add(call_item);
						Array_ComId.add(directcall_items.get(i).direct_comid);
						Array_SaleNo.add(directcall_items.get(i).direct_salno);
					}
				}
				
				try
				{
					Collections.sort(directcall_array, new TimeAscCompare());
				}
				catch(Exception e){}
				
				// A new adapter is set on each rebuild, replacing the old one.
				directcall_adapter = new DirectCallAdapter(this, R.layout.directcall_item, directcall_array);
				list_item.setAdapter(directcall_adapter);
				list_item.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list_item.setOnItemClickListener(mItemClickListener);
			}
			else
			{
				// Without a rebuild, only the colors and the row bindings are refreshed. This also
				// picks up a changed font size or theme setting.
				ColorUpdate();
				directcall_adapter.notifyDataSetChanged();
			}
		}
		catch(Exception ex)
		{
			ExceptionFile("onResume:", ex);
		}
		
		// Reset after every resume, so the next resume rebuilds only if something sets the flag
		// again.
		_resumetype = "0";
    }
	
	@Override	
    protected void onStop()
	{
		super.onStop();
		// Any trip to the background rebuilds the list on return.
		_resumetype = "1";
    }
	
	@Override	
    protected void onDestroy()
    {
    	// Empties the rows and stops the screen-off receiver, both self-reposting timer loops and
    	// the location updates. It also clears the static popup flag so a new instance can open
    	// popups.
    	super.onDestroy();
    	try
		{
    		directcall_array.clear();
            directcall_array_tmp.clear();
            directcall_adapter.notifyDataSetChanged();
		}
    	catch(Exception e){}
		try
		{
    		unregisterReceiver(mPower);
		}
		catch(Exception e){}
		// The self-posting timers and the location updates end with the screen.
		delaytimerHandler.removeCallbacksAndMessages(null);
		timerHandler.removeCallbacksAndMessages(null);
		try
		{
			locationManager.removeUpdates(locationListener);
		}
		catch(Exception e){}
        isPopupShow = false;
    }
	
	@Override	
	public void onPause()
	{
		super.onPause();
		try
		{
			// Pairs with the registration in onResume, so relayed lines are not handled while the
			// screen is paused. Unregistering a receiver that was never registered throws, and the
			// exception is ignored.
			unregisterReceiver(receiver);
		}
		catch(Exception e){}
	}
	
	/**
	 * Row renderer over directcall_array. It fills each directcall_item view from a Call_item,
	 * sizes text from the ListFontSize setting and colors it by theme and payment type.
	 */
	private class DirectCallAdapter extends ArrayAdapter<Call_item>
	{
		private ArrayList<Call_item> items;
		
		public DirectCallAdapter(Context context, int textViewResourceId, ArrayList<Call_item> items)
		{
			super(context, textViewResourceId, items);
            this.items = items;
        }
		
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	View pView = convertView;
        	// Reuses the recycled row when one is given; otherwise it inflates a new one without a
        	// parent.
        	if (pView == null)
        	{
        		LayoutInflater pLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		pView = pLayoutInflater.inflate(R.layout.directcall_item, null);
        	}
        	
        	Call_item p = items.get(position);
        	if (p != null)
        	{
        		TextView tv_part = (TextView) pView.findViewById(R.id.tv_part);
        		TextView tv_comid = (TextView) pView.findViewById(R.id.tv_comid);
        		TextView tv_saleno = (TextView) pView.findViewById(R.id.tv_salno);
        		TextView tv_card_cash = (TextView) pView.findViewById(R.id.tv_card_cash);
        		TextView tv_com_name = (TextView) pView.findViewById(R.id.tv_com_name);
        		TextView tv_amount = (TextView) pView.findViewById(R.id.tv_amount);
        		TextView tv_distance = (TextView) pView.findViewById(R.id.tv_distance);
        		TextView tv_time1 = (TextView) pView.findViewById(R.id.tv_time1);
        		TextView tv_time2 = (TextView) pView.findViewById(R.id.tv_time2);
        		TextView tv_delay_timer = (TextView) pView.findViewById(R.id.tv_delay_timer);
        		TextView tv_com_juso = (TextView) pView.findViewById(R.id.tv_com_juso);
				TextView tv_com_mapx1 = (TextView) pView.findViewById(R.id.tv_com_mapx1);
				TextView tv_com_mapy1 = (TextView) pView.findViewById(R.id.tv_com_mapy1);
				TextView tv_member_juso = (TextView) pView.findViewById(R.id.tv_member_juso);
				TextView tv_member_mapx1 = (TextView) pView.findViewById(R.id.tv_member_mapx1);
				TextView tv_member_mapy1 = (TextView) pView.findViewById(R.id.tv_member_mapy1);
				TextView tv_foodprice = (TextView) pView.findViewById(R.id.tv_foodprice);
				TextView tv_text1 = (TextView) pView.findViewById(R.id.tv_text1);
				TextView tv_text2 = (TextView) pView.findViewById(R.id.tv_text2);
				TextView tv_memo = (TextView) pView.findViewById(R.id.tv_memo);
				Button btn_location = (Button) pView.findViewById(R.id.btn_location);
				
				// The position is stored on the button, and the click handler reads it back when
				// tapped.
				btn_location.setTag(position);
				// A focusable button inside a ListView row would take the row's item clicks;
				// turning focus off keeps row taps reaching mItemClickListener.
				btn_location.setFocusable(false);
				
				if (tv_part != null)
					tv_part.setText(p.getPart());
				
				if (tv_comid != null)
					tv_comid.setText(p.getComid());
				
				if (tv_saleno != null)
					tv_saleno.setText(p.getSaleno());
				
				if(tv_card_cash != null)
				{
					// "C" and "A" each get their own label and a theme-dependent color. Any other
					// value, null included, gets the third label in the normal theme color.
					if("C".equals(p.getCardCash()))
					{
						tv_card_cash.setText("[카드]");
						if ("0".equals(settingManager.getDirectCall_ColorType()))		//검정배경, 글자색 노란색
					   		tv_card_cash.setTextColor(Color.YELLOW);
					   	else															//하얀색 배경, 글자색 빨간색
					   		tv_card_cash.setTextColor(Color.RED);
					}
					else if("A".equals(p.getCardCash()))
					{
						tv_card_cash.setText("[선결제]");
						if ("0".equals(settingManager.getDirectCall_ColorType()))		//검정배경, 글자색 초록색
					   		tv_card_cash.setTextColor(Color.parseColor("#00FF00"));
					   	else															//하얀색 배경, 글자색 진한초록색
					   		tv_card_cash.setTextColor(Color.parseColor("#22741C"));
					}
					else
					{
						tv_card_cash.setText("[현금]");
						ItemColorUpdate(tv_card_cash);
					}
					// Float.parseFloat throws on a non-numeric font setting, and nothing in
					// getView catches it.
					tv_card_cash.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
				}
				
				if(tv_com_name != null)
				{
					if("C".equals(p.getCardCash()))
					{
				   		tv_com_name.setTextColor(Color.YELLOW);
					}
					else if("A".equals(p.getCardCash()))
					{
				   		tv_com_name.setTextColor(Color.parseColor("#00FF00"));
					}
					else
					{
						tv_com_name.setTextColor(Color.WHITE);
					}
					
					tv_com_name.setText(p.getComName());
					tv_com_name.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					ItemColorUpdate(tv_com_name);
				}
				
				if(tv_amount != null)
				{
					tv_amount.setText(p.getAmount());
					tv_amount.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					ItemColorUpdate(tv_amount);
				}
				
				if(tv_distance != null)
				{
					tv_distance.setText(p.getDistance());
					tv_distance.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					ItemColorUpdate(tv_distance);
				}
				
				if(tv_time1 != null)
				{
					// For time1 in yyyy-MM-dd HH:mm:ss form, characters 11 to 15 are the HH:mm
					// part; a shorter string throws here.
					tv_time1.setText(p.getTime1().substring(11, 16));
					tv_time1.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					ItemColorUpdate(tv_time1);
				}
				
				if(tv_delay_timer != null)
				{
					//남은 딜레이타이머 표시
					if(StringUtils.string2int(p.getDelayTimer()) > 0 )
					{
						tv_delay_timer.setText(p.getDelayTimer());
						tv_delay_timer.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					}
					else
					{
						tv_delay_timer.setText("");
					}
				}
				
				if(tv_time2 != null)
				{
					// time_to gives minutes, negative while the call's time is still ahead.
					// Colors: 0 or more is magenta, -7 and -6 yellow in a theme-dependent shade,
					// -5 to -1 magenta, and below -7 the theme color. So "-6" is yellow and "-10"
					// is plain, while a non-number leaves the recycled view's previous color.
					tv_time2.setText(p.getTimeTo() + "분");
					tv_time2.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					try{
						if(Integer.parseInt(p.getTimeTo())>= 0)
						{
							tv_time2.setTextColor(Color.MAGENTA);	//보라색
						}
						else if(Integer.parseInt(p.getTimeTo())>= -7 && Integer.parseInt(p.getTimeTo())<= -6 )
						{
							if ("0".equals(settingManager.getDirectCall_ColorType()))		//검정배경, 글자색 노란색
								tv_time2.setTextColor(Color.YELLOW);
						   	else										//하얀색 배경, 글자색 진한노란색
						   		tv_time2.setTextColor(Color.parseColor("#FFBB00"));		
						}
						else if(Integer.parseInt(p.getTimeTo())>= -5 && Integer.parseInt(p.getTimeTo())<= -1 )
						{
							tv_time2.setTextColor(Color.MAGENTA);	//보라색
						}
						else
						{
							ItemColorUpdate(tv_time2);
						}
						
					}catch(Exception e){}
				}
				
				
				if(tv_com_juso != null)
				{
					// The company address line appears only when the ComAddr setting is "1".
					if ("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_ComAddr()))	//업체주소
					{
						tv_com_juso.setText("( " + p.getComJuso() + " )");
						tv_com_juso.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
						ItemColorUpdate(tv_com_juso);
						tv_com_juso.setVisibility(View.VISIBLE);								
					} 
					else
					{
						//업체주소 표시 중지 
						tv_com_juso.setVisibility(View.GONE);
					}
				}
					
				if(tv_com_mapx1 != null)
					tv_com_mapx1.setText(p.getComMapx1());
				if(tv_com_mapy1 != null)
					tv_com_mapy1.setText(p.getComMapy1());
				if(tv_member_juso != null)
				{
					tv_member_juso.setText(p.getMemberJuso());
					tv_member_juso.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					ItemColorUpdate(tv_member_juso);
				}
				if(tv_member_mapx1 != null)
					tv_member_mapx1.setText(p.getMemberMapx1());
				if(tv_member_mapy1 != null)
					tv_member_mapy1.setText(p.getMemberMapy1());

				if(tv_foodprice != null)
				{
					tv_foodprice.setText(p.get물품금액());
					tv_foodprice.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					ItemColorUpdate(tv_foodprice);
				}
				
				if(tv_memo != null)
				{
					tv_memo.setText(p.getMemo());
					tv_memo.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					
					if ("0".equals(settingManager.getDirectCall_ColorType()))		//검정배경, 글자색 연한핑크
				   		tv_memo.setTextColor(Color.parseColor("#FFD9FA"));
				   	else															//하얀색 배경, 글자색 짙은 빨간색
				   		tv_memo.setTextColor(Color.parseColor("#99004C"));
					
					// A memo of exactly "x" is shown as empty.
					if(tv_memo.length()==1&&tv_memo.getText().toString().equals("x")){
						tv_memo.setText("");
					}
				}
				
				// The layout may lack tv_text1 or tv_text2. The resulting exception is printed,
				// and the rest of the row still binds.
				try {
					//itemcolors
					tv_text1.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					tv_text2.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize()));
					
					ItemColorUpdate(tv_text1);
					ItemColorUpdate(tv_text2);
				} catch (Exception e) {
					e.printStackTrace();
				}
	            
				
				if(btn_location != null)
				{
					btn_location.setText("위치");
					// The location button text is one point smaller than the list font.
					btn_location.setTextSize(Float.parseFloat(SettingManager.getInstance(getApplicationContext()).getListFontSize())-1);    
					btn_location.setOnClickListener(new View.OnClickListener()
					{
				        @Override
				        public void onClick(View v)
				        {
				        	// Marks the list for rebuild, so it is rebuilt when the user comes
				        	// back from the map.
				        	_resumetype = "1";
				        	
					        // The tag holds the position from bind time; string2int reads it back.
					        int pos = StringUtils.string2int(v.getTag().toString());
					        itemMapxy(pos);
				        }
				    });
				}
				
				for (int i = 0; i < Array_ComId.size(); i++)
				{
					if (Array_ComId.get(i).equals(p.getComid()) && Array_SaleNo.get(i).equals(p.getSaleno()))
					{
						Array_ComId.set(i, p.getComid());
						Array_SaleNo.set(i, p.getSaleno());
						return pView;
					}
				}
				
        	}
        	
        	return pView;
        }
	}
	
	/**
	 * Waiting-list record with the same fields as Call_item minus the two delay timers. The outer
	 * class reads and rewrites its private fields directly.
	 */
	private static class Call_item_tmp
	{
		private String _part;
		private String _comid;
		private String _saleno;
		private String _com_name;
		private String _amount;
		private String _distance;
		private String _time1;
		private String _com_juso;
		private String _com_mapx1;
		private String _com_mapy1;
		private String _member_juso;
		private String _member_mapx1;
		private String _member_mapy1;
	    private String _card_cash;
	    private String _time_to;
	    private String _물품금액;
	    private String _memo;
	    
	    public Call_item_tmp(String part, String comid, String saleno, String com_name, String amount, String distance, String time1, String com_juso, String com_mapx1, String com_mapy1, String member_juso, String member_mapx1, String member_mapy1, String card_cash, String time_to, String 물품금액, String memo)
	    {
	        _part = part;
	        _comid = comid;
	        _saleno = saleno;
	        _com_name = com_name;
	        _amount = amount;
	        _distance = distance;
	        _time1 = time1;
	        _com_juso = com_juso;
	        _com_mapx1 = com_mapx1;
	        _com_mapy1 = com_mapy1;
	        _member_juso =member_juso;
	        _member_mapx1 = member_mapx1;
	        _member_mapy1 = member_mapy1;
	        _card_cash = card_cash;
	        _time_to = time_to;
	        _물품금액 = 물품금액;
	        _memo = memo;
	    }
	    
	    public String getPart()
	    {
	        return _part;
	    }
	   
		public String getComid()
	    {
	        return _comid;
	    }
	    
		public String getSaleno()
	    {
	        return _saleno;
	    }
	    
		public String getComName()
	    {
	        return _com_name;
	    }
	    
		public String getAmount()
	    {
	        return _amount;
	    }
	    
		public String getDistance()
	    {
	        return _distance;
	    }
	    
	    public String getTime1()
	    {
	        return _time1;
	    }
	    
	    public String getComJuso()
	    {
	        return _com_juso;
	    }
	    
	    public String getComMapx1()
	    {
	        return _com_mapx1;
	    }
	    
	    public String getComMapy1()
	    {
	        return _com_mapy1;
	    }
	    
	    public String getMemberJuso()
	    {
	        return _member_juso;
	    }
	    
	    public String getMemberMapx1()
	    {
	        return _member_mapx1;
	    }
	    
	    public String getMemberMapy1()
	    {
	        return _member_mapy1;
	    }
	    
	    public String getCardCash()
	    {
	        return _card_cash;
	    }
	    
	    public String getTimeTo()
	    {
	        return _time_to;
	    }
	    
	    public String get물품금액()
	    {
	        return _물품금액;
	    }
	    
	    public String getMemo()
	    {
	        return _memo;
	    }
	}
	
	/**
	 * Row record whose fields are changed in place: the receiver rewrites them on 5009, and
	 * delayTimerThread counts _delay_timer down.
	 */
	private static class Call_item
	{
		private String _part;
		private String _comid;
		private String _saleno;
		private String _com_name;
		private String _amount;
		private String _distance;
		private String _time1;
		private String _com_juso;
		private String _com_mapx1;
		private String _com_mapy1;
		private String _member_juso;
		private String _member_mapx1;
		private String _member_mapy1;
	    private String _card_cash;
	    private String _time_to;
	    private String _물품금액;
	    private String _memo;
	    /**
	     * Remaining seconds as a decimal string; row taps are allowed once it reads below 1.
	     */
	    private String _delay_timer;
	    private String _app_delay_timer;
	    
	    public Call_item(String part, String comid, String saleno, String com_name, String amount, String distance, String time1, String com_juso, String com_mapx1, String com_mapy1, String member_juso, String member_mapx1, String member_mapy1, String card_cash, String time_to, String 물품금액, String memo, String delay_timer,String app_delay_timer)
	    {
	        _part = part;
	        _comid = comid;
	        _saleno = saleno;
	        _com_name = com_name;
	        _amount = amount;
	        _distance = distance;
	        _time1 = time1;
	        _com_juso = com_juso;
	        _com_mapx1 = com_mapx1;
	        _com_mapy1 = com_mapy1;
	        _member_juso =member_juso;
	        _member_mapx1 = member_mapx1;
	        _member_mapy1 = member_mapy1;
	        _card_cash = card_cash;
	        _time_to = time_to;
	        _물품금액 = 물품금액;
	        _memo = memo;
	        _delay_timer = delay_timer;
	        _app_delay_timer = app_delay_timer;
	    }
	    
	    public String getPart()
	    {
	        return _part;
	    }
	   
		public String getComid()
	    {
	        return _comid;
	    }
	    
		public String getSaleno()
	    {
	        return _saleno;
	    }
	    
		public String getComName()
	    {
	        return _com_name;
	    }
	    
		public String getAmount()
	    {
	        return _amount;
	    }
	    
		public String getDistance()
	    {
	        return _distance;
	    }
	    
	    public String getTime1()
	    {
	        return _time1;
	    }
	    
	    public String getComJuso()
	    {
	        return _com_juso;
	    }
	    
	    public String getComMapx1()
	    {
	        return _com_mapx1;
	    }
	    
	    public String getComMapy1()
	    {
	        return _com_mapy1;
	    }
	    
	    public String getMemberJuso()
	    {
	        return _member_juso;
	    }
	    
	    public String getMemberMapx1()
	    {
	        return _member_mapx1;
	    }
	    
	    public String getMemberMapy1()
	    {
	        return _member_mapy1;
	    }
	    
	    public String getCardCash()
	    {
	        return _card_cash;
	    }
	    
	    public String getTimeTo()
	    {
	        return _time_to;
	    }
	    
	    public String get물품금액()
	    {
	        return _물품금액;
	    }
	    
	    public String getMemo()
	    {
	        return _memo;
	    }
	    
	    public String getDelayTimer()
	    {
	        return _delay_timer;
	    }
	    
	    public String getAppDelayTimer()
	    {
	        return _app_delay_timer;
	    }
	}
	
	private static class Sort_Item
	{
		 private String _time1;
		 private String _comid;
		 private String _saleno;
		 
	    public Sort_Item(String comid, String saleno, String time1)
	    {
	        _comid = comid;
	        _saleno = saleno;
	    }
	    
		public String getComid()
	    {
	        return _comid;
	    }
	    
		public String getSaleno()
	    {
	        return _saleno;
	    }
	    
	    public String getTime1()
	    {
	        return _time1;
	    }
	}
	
	/**
	 * Compares time1 strings lexicographically. For the fixed-width date-time form this matches
	 * chronological order, earliest first.
	 */
	static class TimeAscCompare implements Comparator<Call_item>
	{
	    @Override
	    public int compare(Call_item arg0, Call_item arg1) {
	        return arg0.getTime1().compareTo(arg1.getTime1());
	    }
	}
	
	/**
	 * Chosen once in onCreate; the listener is registered on this provider alone.
	 */
	private String               provider;
    private LocationManager      locationManager;
    /**
     * Last rider position from the provider, 0 until a fix arrives. The longitude is passed as the
     * rider's x and the latitude as y to the map screen.
     */
    double latLocation_lat;// 내 실제좌표값
	double latLocation_lng;// 내 실제좌표값
	
	/**
	 * Every new fix overwrites latLocation_lat and latLocation_lng. A disabled provider passes
	 * null, which leaves the last position in place.
	 */
	private final LocationListener locationListener = new LocationListener()
	{
		// 위치정보가 변경이 되면 호출된다.
		public void onLocationChanged(Location location)
		{
			updateWithNewLocation(location);
		}	
		
		// provider가 금지되어 질경우
		public void onProviderDisabled(String provider)
		{
			updateWithNewLocation(null);
		}
		
		// provider를 사용할 수 있게 되었을때
		public void onProviderEnabled(String provider)
		{
			
		}
		
		// provider에 대한 status가 변경되었을때
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			
		}
	};
    
    /**
     * Main-thread handler for the countdown loop; onDestroy removes all its callbacks.
     */
    Handler delaytimerHandler = new Handler();
    
	/**
	 * Starts a loop that runs each second while the DelayTimer setting is not "0". It decrements
	 * each positive _delay_timer by one and refreshes the list. A row that arrives with "30" reads
	 * "0" after thirty ticks and can then be claimed.
	 */
	public void delayTimerThread()
    {
		Runnable r = new Runnable()
    	{
    	    public void run() 
    	    {
    	    	try
    	    	{
	    	    	// Reposting first means an exception later in the body, swallowed below, does
	    	    	// not end the loop.
	    	    	delaytimerHandler.postDelayed(this, 1000); //매 1초마다 반복
	    	    	
		    		if(!settingManager.getDirectCall_DelayTimer().equals("0"))
		    		{
		    			for(int i = 0; i<directcall_array.size(); i++)
		    			{
		    				if(StringUtils.string2int(directcall_array.get(i)._delay_timer) > 0 )
	    					{
		    					directcall_array.get(i)._delay_timer = Integer.toString(StringUtils.string2int(directcall_array.get(i)._delay_timer)-1);
	    					}
		    			}
		    			
		    			// The refresh runs on every tick, even when nothing changed.
		    			directcall_adapter.notifyDataSetChanged();
		            }
    	    	}
    	    	catch(Exception e){}
    	    }
    	};
    	
    	delaytimerHandler.postDelayed(r, 1000); //1초후 함수 실행
    }
	
	//대기 목록을 주기적으로 본 목록에 반영
	private void callDelayTimerThread()
	{
		// Each call posts another self-reposting runnable on timerHandler, and all such runnables
		// share timercount. Each 5009 message with new calls in the delayed mode calls this again.
		Runnable r = new Runnable()
		{
			public void run()
			{
				timerHandler.postDelayed(this, 1000); //매 1초마다 반복
				
				if (timercount == 4)
				{
					timerHandler.removeMessages(0);
					timercount = 1;
					ReBind();
				}
				else
				{
					timercount++;
				}
			}
		};
		
		timerHandler.postDelayed(r, 1000); //1초후 함수 실행
	}
	
	//잠금 설정이 켜져 있으면 잠금화면 실행
    private void lockShow()
    {
		// Opens lock_timer only when both the lock feature and the lock-on flag are "1".
		if ("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_LockTimer())&&"1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_LockTimerOn()))
		{
			Intent intent = new Intent(this,lock_timer.class);
			startActivity(intent);
		}
    }
    
	/**
	 * Moves waiting calls into the shown list. A call whose comid and saleno are not yet in
	 * directcall_array goes in before the first row with a smaller time_to, or is appended, with
	 * delay timers from current settings. Then the waiting list is emptied, the rows are re-sorted
	 * by time1 and the adapter is refreshed. Nothing happens when nothing is waiting.
	 */
	private void ReBind()
	{
		try
		{
			Boolean bSort = false;
			if (directcall_array_tmp.size() > 0)
			{
				for (int i = 0; i < directcall_array_tmp.size(); i++)
				{
					String Comid = directcall_array_tmp.get(i)._comid;
					String SaleNo = directcall_array_tmp.get(i)._saleno;
					String To_Time = directcall_array_tmp.get(i)._time_to;
					
					bSort = false;
					
					//추가 중복 지우기
					String Add_Check = "0";
					
					if(directcall_array.size() != 0)
					{
						// Scans every row; a key match anywhere marks the waiting call as a
						// duplicate to skip.
						for (int k = directcall_array.size() - 1; k >= 0; k--)
						{
							if (Comid.equals(directcall_array.get(k)._comid) && SaleNo.equals(directcall_array.get(k)._saleno))
								Add_Check = "1";
						}
					}
					
					if ("0".equals(Add_Check))
					{
						//시간 내림차순으로 추가..해서 콜내역 가져오기
						for (int k = 0; k < directcall_array.size(); k++)
						{
							// For To_Time "12" and rows with time_to "15" and "10", 12 > 15 fails
							// and 12 > 10 holds, so the call goes in at index 1. A non-numeric
							// value throws and the outer catch logs it. The waiting list is then
							// kept, and calls already added are skipped as duplicates on the next
							// merge.
							if (Integer.valueOf(To_Time) > Integer.valueOf(directcall_array.get(k)._time_to))
							{
								Call_item add_item = new Call_item(directcall_array_tmp.get(i)._part, directcall_array_tmp.get(i)._comid,
	                                                               directcall_array_tmp.get(i)._saleno, directcall_array_tmp.get(i)._com_name,
	                                                               directcall_array_tmp.get(i)._amount, directcall_array_tmp.get(i)._distance,
	                                                               directcall_array_tmp.get(i)._time1, directcall_array_tmp.get(i)._com_juso,
	                                                               directcall_array_tmp.get(i)._com_mapx1, directcall_array_tmp.get(i)._com_mapy1,
	                                                               directcall_array_tmp.get(i)._member_juso, directcall_array_tmp.get(i)._member_mapx1,
	                                                               directcall_array_tmp.get(i)._member_mapy1, directcall_array_tmp.get(i)._card_cash,
	                                                               directcall_array_tmp.get(i)._time_to, directcall_array_tmp.get(i)._물품금액, 
	                                                               directcall_array_tmp.get(i)._memo, settingManager.getDirectCall_DelayTimer(), settingManager.getDirectCall_AppDelayTimer());
								
								directcall_array.add(k, add_item);
								Array_ComId.add(k, directcall_array_tmp.get(i)._comid);
								Array_SaleNo.add(k, directcall_array_tmp.get(i)._saleno);
								
								bSort = true;
								
								break;
							}
						}
						
						if(bSort == false)
						{
							Call_item add_item = new Call_item(directcall_array_tmp.get(i)._part, directcall_array_tmp.get(i)._comid,
	                                                           directcall_array_tmp.get(i)._saleno, directcall_array_tmp.get(i)._com_name,
	                                                           directcall_array_tmp.get(i)._amount, directcall_array_tmp.get(i)._distance,
	                                                           directcall_array_tmp.get(i)._time1, directcall_array_tmp.get(i)._com_juso,
	                                                           directcall_array_tmp.get(i)._com_mapx1, directcall_array_tmp.get(i)._com_mapy1,
	                                                           directcall_array_tmp.get(i)._member_juso, directcall_array_tmp.get(i)._member_mapx1,
	                                                           directcall_array_tmp.get(i)._member_mapy1, directcall_array_tmp.get(i)._card_cash,
	                                                           directcall_array_tmp.get(i)._time_to, directcall_array_tmp.get(i)._물품금액, 
	                                                           directcall_array_tmp.get(i)._memo, settingManager.getDirectCall_DelayTimer(), settingManager.getDirectCall_AppDelayTimer());
							
							directcall_array.add(add_item);
							Array_ComId.add(directcall_array_tmp.get(i)._comid);
							Array_SaleNo.add(directcall_array_tmp.get(i)._saleno);
						}
					}
				}
				
				// Cleared only after every waiting call has been handled.
				directcall_array_tmp.clear();
				
				try
				{
					// The insertion order chosen above is then replaced by the time1 order.
					Collections.sort(directcall_array, new TimeAscCompare());
				}
				catch(Exception e){}
				
				directcall_adapter.notifyDataSetChanged();
			} 
		}
		catch (Exception e)
		{
			ExceptionFile("DirectCall ReBind",e);
		}
    }
    
    //Select return부분 
	private void select_return(String pComid, String pSaleNo, String pComName, String pMemberJuso, String pResult)
	{
		// Applies one claim result from a 5002_P record. "0" shows a red failure toast and stops.
		// "1" shows the success toast and removes the call from every local list. Any other code
		// shows a red toast: "3" stops there, while other codes remove matching rows from the
		// shown list. After "1" or such a code, the call leaves the main screen's list and the
		// call-count button is updated.
		try
		{
			String result_message;
			
			if("0".equals(pResult))
			{
				try
				{
					result_message = "[접수 실패] " + pComName;
				}
				catch(Exception e)
				{
					Toast.makeText(getApplicationContext(), "[접수 실패]", Toast.LENGTH_SHORT).show();
					return;
				}
				
				try
				{
					LayoutInflater inflater = getLayoutInflater();
					// The toast uses the customtoast layout; if building it fails, no toast is
					// shown.
					View v = inflater.inflate(R.layout.customtoast, (ViewGroup) findViewById(R.id.ll_layout));
					
					LinearLayout ll_layout = (LinearLayout) v.findViewById(R.id.ll_layout);
					ll_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_background_red));
					
					TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
					tv_title.setText("접수실패");
					tv_title.setTextColor(Color.parseColor("#FFE400")); 
					
					TextView tv_message = (TextView) v.findViewById(R.id.tv_message);
					tv_message.setText(result_message);
					tv_message.setTextColor(Color.WHITE);
					
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(v);
					toast.show();
				}
				catch(Exception e){}
						
				return;
			}
			
			if("1".equals(pResult))
			{
				result_message = "[접수 성공] " + pComName;
				
				// Shows the member address without its last two characters. An address shorter
				// than two throws, and the outer catch logs it before any list is touched.
				Toast.makeText(getApplicationContext(), result_message + "\n" + pMemberJuso.substring(0, pMemberJuso.length()-2), Toast.LENGTH_SHORT).show();
				
				try
				{
					// Each list drops only its first entry with the key.
					for (int i = 0; i < call_add_items.size(); i++)
					{
						if (pComid.equals(call_add_items.get(i).direct_comid) && pSaleNo.equals(call_add_items.get(i).direct_salno))
						{
							call_add_items.remove(i);
							break;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					for (int i = 0; i < directcall_array.size(); i++)
					{
						if (pComid.equals(directcall_array.get(i)._comid) && pSaleNo.equals(directcall_array.get(i)._saleno))
						{
							directcall_array.remove(i);
							break;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					for (int i = 0; i < directcall_array_tmp.size(); i++)
					{
						if (pComid.equals(directcall_array_tmp.get(i)._comid) && pSaleNo.equals(directcall_array_tmp.get(i)._saleno))
						{
							directcall_array_tmp.remove(i);
							break;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					for (int i = 0; i < Array_ComId.size(); i++)
					{
						if (pComid.equals(Array_ComId.get(i)) && pSaleNo.equals(Array_SaleNo.get(i)))
						{
							Array_ComId.remove(i);
							Array_SaleNo.remove(i);
							break;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Clears the single-choice mark so no stale row stays checked after the removal.
				list_item.clearChoices();
				directcall_adapter.notifyDataSetChanged();
			}
			else
			{
				if ("3".equals(pResult))
				{
					result_message = "[급한 콜 우선처리 바람] " + pComName;
				}
				else
				{
					result_message = "[직원접수된 주문] " + pComName;
				}
				
				try
				{
					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.customtoast, (ViewGroup) findViewById(R.id.ll_layout));
					
					LinearLayout ll_layout = (LinearLayout) v.findViewById(R.id.ll_layout);
					ll_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_background_red));
					
					TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
					tv_title.setText("접수실패");
					tv_title.setTextColor(Color.parseColor("#FFE400")); 
					
					TextView tv_message = (TextView) v.findViewById(R.id.tv_message);
					tv_message.setText(result_message);
					tv_message.setTextColor(Color.WHITE);
					
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(v);
					toast.show();
				}
				catch(Exception e)
				{
					 Toast.makeText(getApplicationContext(), result_message + "\n" + pMemberJuso.substring(0, pMemberJuso.length()-2), Toast.LENGTH_SHORT).show();
				}
				
				// Code "3" leaves the list as it is. For other codes, an empty list also ends
				// here, before the main screen is touched.
				if(!"3".equals(pResult) && list_item.getCount() != 0)
				{
					int i = 0;
					Call_item p = null;
					
					// Walks from the end, so removals do not shift indexes still to be visited.
					// The same index is used on Array_ComId and Array_SaleNo, and every matching
					// row goes, not just the first.
					for (i = list_item.getCount() - 1; i >= 0; i--)
					{
						if(!"0".equals(pResult))
						{
							p = directcall_array.get(i);
							if (pComid.equals(p.getComid()) && pSaleNo.equals(p.getSaleno()))
							{ 
								directcall_array.remove(i);
								try
								{
									Array_ComId.remove(i);
									Array_SaleNo.remove(i);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					
					list_item.clearChoices();
					directcall_adapter.notifyDataSetChanged();
				}
				else
				{
					return;
				}
			}
			
			try
			{
				for (int i = 0; i < GalvazoOrderActivity.call_items.size(); i++)
				{
					if (pComid.equals(GalvazoOrderActivity.call_items.get(i).direct_comid) && pSaleNo.equals(GalvazoOrderActivity.call_items.get(i).direct_salno))
					{
						GalvazoOrderActivity.call_items.remove(i);
						break;
					}
				}
				
				// The count is read from the ListView after the removals above.
				GalvazoOrderActivity.button_directcall.setText("콜=" + list_item.getCount());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			ExceptionFile("select_return" , e);
		}
	}
    
	@Override	
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request code 1 from either popup. A "receipt" process extra sends the claim line
        // built from the returned fields, in the same layout as the row tap's direct send. Other
        // results, or a missing data intent, do nothing.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
        	try
        	{
	        	String strProcess = data.getStringExtra("process");
	        	char msg_end = '\n';
	        	
	        	if ("receipt".equals(strProcess))
	        	{
	        		String strPart = data.getStringExtra("part");
	        		String strComId = data.getStringExtra("comid");
	        		String strSaleNo = data.getStringExtra("saleno");
	        		String strComName = data.getStringExtra("comname");
	        		String strMemeberJuso = data.getStringExtra("memberjuso");
	        		
	        	    GalvazoOrderActivity.centerSocketManager.center_send("ZPHONE5002|" + phoneNumber + "|" + strPart + "||" + strComId + "|" + strSaleNo + "|" + strComName + "|" + strMemeberJuso + msg_end, false);
	        	}
        	}
        	catch(Exception e){}
        }
    }
    
	//선착순 접수용
	private void CallSelect(final String pPart, final String pComid, final String pSaleNo, final String pComName, final String pMemberJuso)
	{
		// Asks for confirmation in a custom dialog. The positive button vibrates, sends the claim
		// line and shows the progress dialog; the neutral button vibrates and dismisses.
		// isDialogShow is true while the dialog is up.
		try
		{
		    //보고후확인
		    CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		    
		    customBuilder.setTitle(pComName).setMessage(pMemberJuso).setIcon(R.drawable.sky2)
			.setPositiveButton("접수", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					mVibrator.vibrate(200);
					dialog.dismiss();
					
					// Same field order as the row tap's direct send, with an empty fourth field.
					String msg =	"ZPHONE5002" + "|" +			//프로토콜
							phoneNumber + "|" + 				//직원아이디
							pPart + "|" + 						//마트구분
							"" + "|" + 							//연락처
							pComid + "|" + 						//업체키값
							pSaleNo + "|" + 					//SALENO
							pComName + "|" +  					//업체명
							pMemberJuso + 						//주소
							'\n'										//엔터
							;
					
					GalvazoOrderActivity.centerSocketManager.center_send(msg, false);
					
					//진행윈도우
					View_ProgressDialog();
					
					isDialogShow = false;
				}
			})
		    .setNeutralButton("닫기", new DialogInterface.OnClickListener()
		    {
				public void onClick(DialogInterface dialog, int which)
				{
					mVibrator.vibrate(200);
					dialog.dismiss();
					
					isDialogShow = false;
				}
			});
		    
		    customBuilder.create().show();
		    isDialogShow = true;
		}
		catch(Exception e)
		{
			ExceptionFile("CallSelect" , e);
		}
	}
    
	//좌표 매핑처리
	private void itemMapxy(int pos)
    {
		// Opens the map for a row. When the member and company y values are equal, the company y
		// is looked up in the main screen's comY_items by comid and saleno. If no entry matches,
		// findFirst().get() throws, the catch logs it and no map opens.
		Call_item p = directcall_array.get(pos);
		
		try
		{
			//회원과 업체 Y 좌표가 같으면 업체 Y값을 별도 목록에서 가져온다
			if (p.getMemberMapy1().equals(p.getComMapy1()))
			{
				//콜의 업체키와 SALENO로 해당 Y값을 찾는다.
				processMapView(p.getMemberMapx1(), p.getMemberMapy1(), p.getComMapx1(), GalvazoOrderActivity.comY_items.stream().filter(y -> y.comid.equals(p.getComid()) && y.saleno.equals(p.getSaleno())).findFirst().get().getComY(), p.getMemberJuso(), p.getComJuso(), p.getComid());		
			}
			else
			{
				processMapView(p.getMemberMapx1(), p.getMemberMapy1(), p.getComMapx1(), p.getComMapy1(), p.getMemberJuso(), p.getComJuso(), p.getComid());		
			}
		}
		catch(Exception e)
		{
			ExceptionFile("itemMapxy", e);
		}
    }
    
	//맵실행
	private void processMapView(String pMemberMapx1, String pMemeberMapy1, String pCompanyMapx1, String pCompanyMapy1, String pMemberJuso, String pComJuso, String pComid)
	{
		// Converts both coordinate pairs with GeoTrans.convert(1, 0, ...), formats each to six
		// decimals and removes the dot, so 127.123456 becomes "127123456". The rider's own
		// position is passed unconverted as plain decimals.
		try
		{
			String jkmapx1;
			String jkmapy1;
			String MemberX1;
			String MemeberY1;
			String CompanyX1;
			String CompanyY1;
			
			jkmapx1 = Double.toString(latLocation_lng);
			jkmapy1 = Double.toString(latLocation_lat);
			
			GeoPoint2 in_pt = null;
			GeoPoint2 out_pt = null;
			
			// Double.parseDouble throws on empty or non-numeric coordinates; the catch logs it and
			// nothing opens.
			in_pt = new GeoPoint2(Double.parseDouble(pMemberMapx1), Double.parseDouble(pMemeberMapy1));
			out_pt = GeoTrans.convert(1, 0, in_pt);
			
			GeoPoint2 in_pt2 = null;
			GeoPoint2 out_pt2 = null;
			in_pt2 = new GeoPoint2(Double.parseDouble(pCompanyMapx1), Double.parseDouble(pCompanyMapy1));
			out_pt2 = GeoTrans.convert(1, 0, in_pt2);
			
			MemberX1 = String.format("%.6f", out_pt.x).replace(".", "");
			MemeberY1 = String.format("%.6f", out_pt.y).replace(".", "");
			CompanyX1 = String.format("%.6f", out_pt2.x).replace(".", "");
			CompanyY1 = String.format("%.6f", out_pt2.y).replace(".", "");
					
			
			Intent intent = null;
			
			// The MapSelect setting picks the map activity. Any other value leaves intent null, so
			// the first putExtra throws and the catch logs it.
			if (settingManager.getMapSelect().equals("naver"))
			{
				intent = new Intent(this, GeoMapView.class);
				settingManager.setMapSelect("naver");
			}
			else if (settingManager.getMapSelect().equals("google"))
			{
				intent = new Intent(this, GoogleMapView.class);
				settingManager.setMapSelect("google");
			}
			else if (settingManager.getMapSelect().equals("daum"))
			{
				intent = new Intent(this, DaumMapView.class);
				settingManager.setMapSelect("daum");
			}
			
			intent.putExtra("memberx1", MemberX1);
			intent.putExtra("membery1", MemeberY1);
			intent.putExtra("companyx1", CompanyX1);
			intent.putExtra("companyy1", CompanyY1);
			intent.putExtra("jkmapx1", jkmapx1);
			intent.putExtra("jkmapy1", jkmapy1);
			intent.putExtra("addr", pMemberJuso);
			intent.putExtra("callid", "0");
			intent.putExtra("comid", pComid);
			intent.putExtra("saleno", "0");
			intent.putExtra("phoneNumber", phoneNumber);
			intent.putExtra("price", "0");
			intent.putExtra("mylocation", my_location_select);
			intent.putExtra("select", "0");
			intent.putExtra("comaddr", pComJuso);
			intent.putExtra("key", "3");
			
			startActivity(intent);
		}
		catch(Exception e)
		{
			ExceptionFile("processMapView", e);
		}
	}
	
	// 위치 갱신관련
	// Called when the location has changed
	private void updateWithNewLocation(Location location)
	{ 
        // A null fix changes nothing, so the last known position is kept.
        if (location != null)
        {
			// 위도 경도를 읽어옴
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			
			latLocation_lat = lat;
			latLocation_lng = lng;
        }
	}
	
	//시간자르기
	String time_to(String _time)
	{   
        // Returns the minutes between now and a yyyy-MM-dd HH:mm:ss time as a string, negative
        // when the time is still ahead. The gap minus nine hours is read back through Calendar in
        // the device's zone, so on a device nine hours ahead of UTC the hour and minute fields
        // give the gap itself. An order at 12:00 with now at 12:35 gives "35"; one at 12:40 gives
        // "-5".
        Calendar calendar = Calendar.getInstance();   
        SimpleDateFormat stringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        
        long orderTime = 0;
        try
        {
        	Date tempDate = null;
        	try {
        		// An unparseable time is printed and leaves tempDate null, so setTime throws a
        		// NullPointerException that reaches the caller.
        		tempDate = stringFormat.parse(_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
            calendar.setTime(tempDate);
            orderTime = calendar.getTimeInMillis();   
        } 
        catch (android.net.ParseException e)
        {   
            ExceptionFile("time_to", e);
        }
        
        long currentTime = System.currentTimeMillis();
        long elapsedTime = 0;
        if (currentTime >= orderTime)
        {
            elapsedTime = currentTime - orderTime - (9 * 60 * 60 * 1000);
        }
        else
        {
            elapsedTime = orderTime - currentTime - (9 * 60 * 60 * 1000);
        }
        
        Date formatTime = new Date(elapsedTime);
        
        calendar.setTime(formatTime);
        int returnTime1 = calendar.get(Calendar.HOUR_OF_DAY) * 60;
        int returnTime2 = calendar.get(Calendar.MINUTE);
        
        if (currentTime >= orderTime)
        {
        	// Date.toString puts the day of month at characters 8 and 9, so character 9 is its
        	// last digit, and day 1 means a gap under one day. A 26-hour gap reads as day 2 at
        	// 02:00, giving (2-1)*1440 + 120 = 1560. Since only one digit is read, this holds for
        	// gaps under nine days.
        	if(formatTime.toString().substring(9, 10).equals("1"))
        		return Integer.toString(returnTime1 + returnTime2);
        	else
        		return Integer.toString((Integer.parseInt(formatTime.toString().substring(9, 10))-1)*24*60 + returnTime1 + returnTime2);
        }
        else
        {
        	// Times still ahead drop any whole days and return only hours and minutes, with a
        	// minus sign unless the result is 0.
        	if(Integer.toString(returnTime1 + returnTime2).equals("0"))
        		return Integer.toString(returnTime1 + returnTime2);
        	else
        		return "-"+Integer.toString(returnTime1 + returnTime2);
        }
	}
	
	//진행 ProgressDialog 
	public void View_ProgressDialog()
	{
		// Shows a non-cancelable progress dialog and dismisses it on a plain thread after five
		// seconds. The thread reads pgdialog when it wakes, so if another claim replaced the
		// dialog meanwhile, the newer one is dismissed. A 5002_P reply may dismiss it earlier.
		pgdialog = new ProgressDialog(this);//생성
		
	    pgdialog.setTitle("요청중"); //제목
	    pgdialog.setMessage("잠시만 기다려주세요..."); //메세지 설정
	    pgdialog.setIndeterminate(true); //setIndeterminate-직선막대 애니메이션 설정하는 것.
		pgdialog.setCancelable(false);
		pgdialog.show();
        new Thread(new Runnable() 
        {
        	public void run() 
        	{ 
        		try 
        		{
					Thread.sleep(5000);          
				} 
        		catch (Throwable e)
        		{
				}
        		
        		try 
        		{
					pgdialog.dismiss();          
				} 
        		catch (Exception e)
        		{}
        		
        	} 
        }).start();	
		
	}
	
	/******************************************************************************
	 * 기     능 : 예외상황 오류를 파일에 기록
	 *******************************************************************************/
	public void ExceptionFile(String method, Exception e)
	{
		// Appends one line with timestamp, LOG tag, method and exception text to a text log in a
		// fixed external-storage folder, creating the folder if needed. The timestamp is
		// settingManager.getNow() formatted in the Asia/Seoul zone. IO failures are dropped
		// silently.
		SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz);
		String Date = date_df.format(settingManager.getNow());
		
	    String path = "/sdcard/galvazo/";
	    String title = "Galvazo_Error_Log";
	    
	    File file = new File(path);
	    if (!file.exists())
	    {
	    	file.mkdirs();
	    }
	    
	    File file1 = new File(path + File.separator + title + ".txt");
	    try
	    {
	    	String msg = Date +" "+LOG+"_"+method+" --> " + e.toString() + "\r\n";
	        RandomAccessFile raf;
	        raf = new RandomAccessFile(file1, "rw");
	        // Seeks to the end so each entry is appended.
	        raf.seek(raf.length());
	        // writeBytes writes the low byte of each char. Re-reading the UTF-8 bytes as
	        // ISO-8859-1 gives one char per byte, so the file gets the exact UTF-8 encoding of
	        // non-ASCII text too.
	        String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
	        raf.writeBytes(r_msg);
	        raf.close();
	    }
	    catch (IOException io)
	    {}
	}
	
	/**
	 * Parses each relayed center line from the data extra. Fields are split on "|", and the first
	 * is the command. Record lists are split on "||", with segment 0 as the header and each
	 * further segment one call. Notices and claim results are always handled, list commands only
	 * when open1 is "1". Any exception is logged together with the raw message.
	 */
	public class AddrItemBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int count;
			String command = "";
			
			try
			{
	            String message_receiver = intent.getExtras().get("data").toString();
	            String[] data1 =  message_receiver.split("\\|");
	            
	            count = data1.length;
	            // split drops trailing empty strings, so a message made only of separators yields
	            // an empty array and nothing is done.
	            if(count != 0)
	            {
	            	command =  data1[0];			//프로토콜
	            	
	            	if("ZPHONE003_P".equals(command))
	                {
		            	// data1[1] is the notice text; a message without it throws and is logged.
		            	Notification("사무실메세지\n"+data1[1]);
		            	
		            	//wakelock 해제 및 재작동
		            	WakeLockUtils.releaseCpuWakeLock();
		            	// Each notice releases the CPU wake lock and acquires it again, so a fresh
		            	// lock is held after every message.
		            	WakeLockUtils.acquireCpuWakeLock(DirectCall.this, 0);
	                }
	                else if("ZPHONE006_P".equals(command))
	                {
		            	Notification("공지사항\n"+data1[1]);
		            	
		            	//wakelock 해제 및 재작동
		            	WakeLockUtils.releaseCpuWakeLock();
		            	WakeLockUtils.acquireCpuWakeLock(DirectCall.this, 0);
	                }
	                else if ("ZPHONE1003_P".equals(command))
	                {
		            	// Header field 2 becomes the first line of the notification text and field
		            	// 1 the second.
		            	Notification(data1[2]+"\n"+data1[1]);
		            	
		            	//wakelock 해제 및 재작동
		            	WakeLockUtils.releaseCpuWakeLock();
		            	WakeLockUtils.acquireCpuWakeLock(DirectCall.this, 0);
	                }
	                else if ("ZPHONE5002_P".equals(command)) 
	                {	//접수확인
	                	// "ZPHONE5002_P||A1|7|Name|Addr|1" splits into the header and one record.
	                	// That record passes comid A1, saleno 7, the name, the address and result
	                	// "1" to select_return.
	                	String[] call_data1 = message_receiver.split("\\|\\|");
						for (int i = 0; i < call_data1.length; i++){
							String[] call_data2 = call_data1[i].split("\\|"); // 한문장
						
							if (i == 0){
								continue;
							}
							select_return(call_data2[0], call_data2[1], call_data2[2], call_data2[3], call_data2[4]);
		                
							try
			        		{
								// Dismissed once per record. Before any claim, pgdialog is null
								// and the exception is ignored.
								pgdialog.dismiss();
			        		}
			        		catch(Exception e)
			        		{}
						}
	                }
	            	
	            	// List commands are ignored unless this screen was opened with open1 "1".
	            	if(!"1".equals(open1)) 
	                	return;
	            	
	                if ("ZPHONE5001_P".equals(command)) 
	                {	//목록 전체 초기화
	                	String cur_date = data1[2];
	                	
	                	// Resets every list, including the main screen's shared one, so the
	                	// adapter then shows an empty list.
	                	GalvazoOrderActivity.call_items.clear();
	                	
                        Array_ComId.clear();
                        Array_SaleNo.clear();
                        call_add_items.clear();
	                    directcall_array_tmp.clear();
	                    directcall_items.clear();
	                    directcall_array.clear();
	                    directcall_adapter.notifyDataSetChanged();
	                }
	                else if ("ZPHONE5008_P".equals(command)) 
	                {	//콜삭제
	                	// The message lists the calls that should remain. Each row of
	                	// directcall_array whose key is missing is collected, then removed from
	                	// every list. Rows A1/7 and B2/3 with a message listing only A1|7 lose
	                	// B2/3. A call that is only on the waiting list is never collected, since
	                	// only shown rows are compared.
	                	String[] call_data1 = message_receiver.split("\\|\\|");
						String[] call_data2; // 한 문장
						int k;
						ArrayList<String> del_comid = new ArrayList<String>();
						ArrayList<String> del_saleno = new ArrayList<String>();
						
                        del_comid.clear();
                        del_saleno.clear();
						
						Boolean bFind;
						bFind = false;
						
						//받은 목록에 없는 콜은 삭제처리
						for (int i = 0; i < directcall_array.size(); i++)
						{
							bFind = false;
							
							for (k = 0; k < call_data1.length; k++)
							{
								call_data2 = call_data1[k].split("\\|"); // 한 문장
								
								// Segment 0 is the header, not a call.
								if (k == 0)
								{
									continue;
								}
								
								if (directcall_array.get(i)._comid.equals(call_data2[0]) && directcall_array.get(i)._saleno.equals(call_data2[1]))
								{
									bFind = true;
									
									break;
								}
							}
							
							if (bFind == false)
							{
								del_comid.add(directcall_array.get(i)._comid);
								del_saleno.add(directcall_array.get(i)._saleno);
							}
						}
						
						// Each list, the main screen's shared one included, drops its first entry
						// with the key.
						for (int i = 0; i < del_comid.size(); i++)
						{
							//콜목록에서 지우기
							for (k = 0; k < call_add_items.size(); k++)
							{
								if (call_add_items.get(k).direct_comid.equals(del_comid.get(i)) && call_add_items.get(k).direct_salno.equals(del_saleno.get(i)))
								{
									call_add_items.remove(k);
									
									break;
								}
							}
							
							//차량 콜리스트에서 지우기
							for (k = 0; k < GalvazoOrderActivity.call_items.size(); k++)
							{
								if (GalvazoOrderActivity.call_items.get(k).direct_comid.equals(del_comid.get(i)) && GalvazoOrderActivity.call_items.get(k).direct_salno.equals(del_saleno.get(i)))
								{
									GalvazoOrderActivity.call_items.remove(k);
									
									break;
								}
							}
							
							//콜잡기 리스트에서 지우기
							for (k = 0; k < directcall_array.size(); k++)
							{
								if (directcall_array.get(k)._comid.equals(del_comid.get(i)) && directcall_array.get(k)._saleno.equals(del_saleno.get(i)))
								{
									directcall_array.remove(k);
									
									break;
								}
							}
							
							//콜목록에서 지우기
							for (k = 0; k < directcall_array_tmp.size(); k++)
							{
								if (directcall_array_tmp.get(k)._comid.equals(del_comid.get(i)) && directcall_array_tmp.get(k)._saleno.equals(del_saleno.get(i)))
								{
									directcall_array_tmp.remove(k);
									
									break;
								}
							}
							
			            	for(int m = 0; m < Array_ComId.size(); m++)
			            	{
								if (Array_ComId.get(m).equals(del_comid.get(i)) && Array_SaleNo.get(m).equals(del_saleno.get(i)))
								{
									Array_ComId.remove(m);
									Array_SaleNo.remove(m);
									break;
								}
			            	}
						}
						
						directcall_adapter.notifyDataSetChanged();
					}
	                else if ("ZPHONE5009_P".equals(command)) 		// 콜 추가 및 변경
	                {
	                	
	                	// 잠금 설정이 켜져 있으면 잠금화면 실행
	                	if ("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_LockTimer())&&"1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_LockTimerOn())){
							lockShow();	
						}
	                	
						// Third |-separated field of the whole message, taken from the header; it
						// becomes the part of every record in this message.
						String jik_part = data1[2];
						
						// Record fields: 0 comid, 1 saleno, 2 name, 3 fee, 4 distance, 5 time1, 6
						// company address, 7-8 company map, 9 member address, 10-11 member map, 12
						// payment, 13 the 물품금액 value, 14 memo. A record with fewer fields throws
						// and the message is logged.
						String[] call_data1 = message_receiver.split("\\|\\|");
						
						String[] call_data2; // 한 문장
						Boolean bSort;
						
						Boolean bPayment = false;
						Boolean bAddr = false;
						Boolean bFee = false;
						Boolean bCallTime = false;
						Boolean bAmount = false;
						String sInfo = "";
						
						Boolean bFind;
						bFind = false;
						// A message may carry listed calls and new ones: each record is looked up on its own.
						boolean[] bListed = new boolean[call_data1.length];
						Boolean bNew = false;
						
						// First pass: updates every listed call in place and records which records
						// were found.
						for (int i = 0; i < call_data1.length; i++)
						{
							call_data2 = call_data1[i].split("\\|"); // 한 문장
							String To_Time = "";
							String direct_com_juso;
							String strCompanyAddr;
							
							if (i == 0)
							{
								continue;
							}
							
							To_Time = time_to(call_data2[5]);
							
							direct_com_juso = call_data2[6];
							
							try
							{
								String comjuso[] = direct_com_juso.split(" ");
								strCompanyAddr = "";
								for (int m = 0; m < comjuso.length; m++)
								{
									if (m != 0)
									{
										strCompanyAddr += " " + comjuso[m];
									}
								}
								strCompanyAddr = strCompanyAddr.trim();
							}
							catch (Exception e)
							{
								strCompanyAddr = call_data2[6];
							}
							
							// The change toast uses the member address of the last record in the
							// message, whichever record changed.
							sInfo = call_data2[9];
							
							for (int k = 0; k < call_add_items.size(); k++)
							{
								if (call_add_items.get(k).direct_comid.equals(call_data2[0])
									&& call_add_items.get(k).direct_salno.equals(call_data2[1]))
								{
									bFind = true;
									
									call_add_items.get(k).direct_part = jik_part;
									call_add_items.get(k).direct_comid = call_data2[0];
									call_add_items.get(k).direct_salno = call_data2[1];
									call_add_items.get(k).direct_com_name = call_data2[2];
									call_add_items.get(k).direct_delivery_amount = call_data2[3];
									call_add_items.get(k).direct_distance = call_data2[4];
									call_add_items.get(k).direct_time1 = call_data2[5];
									call_add_items.get(k).direct_com_juso = strCompanyAddr;
									call_add_items.get(k).direct_com_mapx1 = call_data2[7];
									call_add_items.get(k).direct_com_mapy1 = call_data2[8];
									call_add_items.get(k).direct_member_juso = call_data2[9];
									call_add_items.get(k).direct_member_mapx1 = call_data2[10];
									call_add_items.get(k).direct_member_mapy1 = call_data2[11];
									call_add_items.get(k).direct_card_cash = call_data2[12];
									call_add_items.get(k).direct_timeto = To_Time;
									call_add_items.get(k).direct_amount = call_data2[13];
									call_add_items.get(k).direct_memo = call_data2[14];
									break;
								}
							}
							
							for (int k = 0; k < directcall_array.size(); k++)
							{
								if (directcall_array.get(k)._comid.equals(call_data2[0])
									&& directcall_array.get(k)._saleno.equals(call_data2[1]))
								{
									bFind = true;
									
									// Only the first difference per row is flagged, in the order
									// address, time, payment, fee, 물품금액. A row whose address and
									// fee both change raises only the address flag.
									if (directcall_array.get(k)._member_juso.equals(call_data2[9]) == false)
									{
										bAddr = true;
									}
									else if (directcall_array.get(k)._time_to.equals(To_Time) == false)
									{
										// -1은 시간이 1분 바뀐 경우임
										if (Integer.parseInt(directcall_array.get(k)._time_to) - Integer.parseInt(To_Time) != -1)
										{
											bCallTime = true;
										}
									}
									else if (directcall_array.get(k)._card_cash.equals(call_data2[12]) == false)
									{
										bPayment = true;
									}
									else if (directcall_array.get(k)._amount.equals(call_data2[3]) == false)
									{
										bFee = true;
									}
									else if (directcall_array.get(k)._물품금액.equals(call_data2[13]) == false)
									{
										bAmount = true;
									}
									
									directcall_array.get(k)._part = jik_part;
									directcall_array.get(k)._comid = call_data2[0];
									directcall_array.get(k)._saleno = call_data2[1];
									directcall_array.get(k)._com_name = call_data2[2];
									directcall_array.get(k)._amount = call_data2[3];
									directcall_array.get(k)._distance = call_data2[4];
									directcall_array.get(k)._time1 = call_data2[5];
									directcall_array.get(k)._com_juso = strCompanyAddr;
									directcall_array.get(k)._com_mapx1 = call_data2[7];
									directcall_array.get(k)._com_mapy1 = call_data2[8];
									directcall_array.get(k)._member_juso = call_data2[9];
									directcall_array.get(k)._member_mapx1 = call_data2[10];
									directcall_array.get(k)._member_mapy1 = call_data2[11];
									directcall_array.get(k)._card_cash = call_data2[12];
									directcall_array.get(k)._time_to = To_Time;
									directcall_array.get(k)._물품금액 = call_data2[13];
									directcall_array.get(k)._memo = call_data2[14];
									
									break;
								}
							}
							
							// Waiting calls are searched only in the delayed process mode.
							if ("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Process()))
							{
								for (int k = 0; k < directcall_array_tmp.size(); k++)
								{
									if (directcall_array_tmp.get(k)._comid.equals(call_data2[0]) && directcall_array_tmp.get(k)._saleno.equals(call_data2[1]))
									{
										bFind = true;
										
										directcall_array_tmp.get(k)._part = jik_part;
										directcall_array_tmp.get(k)._comid = call_data2[0];
										directcall_array_tmp.get(k)._saleno = call_data2[1];
										directcall_array_tmp.get(k)._com_name = call_data2[2];
										directcall_array_tmp.get(k)._amount = call_data2[3];
										directcall_array_tmp.get(k)._distance = call_data2[4];
										directcall_array_tmp.get(k)._time1 = call_data2[5];
										directcall_array_tmp.get(k)._com_juso = strCompanyAddr;
										directcall_array_tmp.get(k)._com_mapx1 = call_data2[7];
										directcall_array_tmp.get(k)._com_mapy1 = call_data2[8];
										directcall_array_tmp.get(k)._member_juso = call_data2[9];
										directcall_array_tmp.get(k)._member_mapx1 = call_data2[10];
										directcall_array_tmp.get(k)._member_mapy1 = call_data2[11];
										directcall_array_tmp.get(k)._card_cash = call_data2[12];
										directcall_array_tmp.get(k)._time_to = To_Time;
										directcall_array_tmp.get(k)._물품금액 = call_data2[13];
										directcall_array_tmp.get(k)._memo = call_data2[14];
										
										break;
									}
								}
							}
							
							// bFind is reset for each record, so a found call does not mark the
							// next one as found.
							bListed[i] = bFind;
							bNew = bNew || !bFind;
							bFind = false;
						}
						
						// Second pass, only for records not found anywhere in the first.
						if (bNew)
						{
							for (int i = 0; i < call_data1.length; i++)
							{
								call_data2 = call_data1[i].split("\\|"); // 한 문장
								String To_Time = "";
								String direct_com_juso;
								String strCompanyAddr;
								
								if (i == 0 || bListed[i])
								{
									continue;
								}
								
								To_Time = time_to(call_data2[5]);
								bSort = false;
								
								for (int k = 0; k < call_add_items.size(); k++)
								{
									// Inserted before the first entry with a smaller time_to,
									// giving time_to descending order: 12 among 15 and 10 lands
									// between them. A non-numeric value throws and the message is
									// logged.
									if (Integer.valueOf(To_Time) > Integer.valueOf(call_add_items.get(k).direct_timeto))
									{
										Man_Info add_call_add_itmes = new Man_Info(jik_part, call_data2[0],
											call_data2[1], call_data2[2], call_data2[3], call_data2[4],
											call_data2[5], call_data2[6], call_data2[7], call_data2[8],
											call_data2[9], call_data2[10], call_data2[11], call_data2[12],
											To_Time, call_data2[13], call_data2[14], settingManager.getDirectCall_DelayTimer(), settingManager.getDirectCall_AppDelayTimer() );
										
										call_add_items.add(k, add_call_add_itmes);
										bSort = true;
										break;
									}
								}
								
								if (bSort == false)
								{
									Man_Info add_call_add_itmes = new Man_Info(jik_part, call_data2[0],
										call_data2[1], call_data2[2], call_data2[3], call_data2[4],
										call_data2[5], call_data2[6], call_data2[7], call_data2[8],
										call_data2[9], call_data2[10], call_data2[11], call_data2[12],
										To_Time, call_data2[13], call_data2[14], settingManager.getDirectCall_DelayTimer(), settingManager.getDirectCall_AppDelayTimer());
									
									call_add_items.add(add_call_add_itmes);
								}
								
								direct_com_juso = call_data2[6];
								
								try
								{
									String comjuso[] = direct_com_juso.split(" ");
									strCompanyAddr = "";
									for (int m = 0; m < comjuso.length; m++)
									{
										if (m != 0)
										{
											strCompanyAddr += " " + comjuso[m];
										}
									}
									strCompanyAddr = strCompanyAddr.trim();
								}
								catch (Exception e)
								{
									strCompanyAddr = call_data2[6];
								}
								
								// In the delayed mode both branches append, so the waiting list
								// keeps arrival order and ReBind places the calls later.
								if ("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Process()))
								{
									bSort = false;
									
									for (int k = 0; k < directcall_array_tmp.size(); k++)
									{
										if (Integer.valueOf(To_Time) > Integer.valueOf(directcall_array_tmp.get(k)._time_to))
										{
											Call_item_tmp add_item_tmp = new Call_item_tmp(jik_part, call_data2[0],
												call_data2[1], call_data2[2], call_data2[3], call_data2[4],
												call_data2[5], strCompanyAddr, call_data2[7], call_data2[8],
												call_data2[9], call_data2[10], call_data2[11], call_data2[12],
												To_Time, call_data2[13], call_data2[14]);
											
											directcall_array_tmp.add(add_item_tmp);
											bSort = true;
											
											break;
										}
									}
									
									if (bSort == false)
									{
										Call_item_tmp add_item_tmp = new Call_item_tmp(jik_part, call_data2[0],
											call_data2[1], call_data2[2], call_data2[3], call_data2[4],
											call_data2[5], strCompanyAddr, call_data2[7], call_data2[8],
											call_data2[9], call_data2[10], call_data2[11], call_data2[12],
											To_Time, call_data2[13], call_data2[14]);
										
										directcall_array_tmp.add(add_item_tmp);
									}
								}
								else
								{
									bSort = false;
									
									//시간 내림차순으로 추가..해서 콜내역 가져오기
									for (int k = 0; k < directcall_array.size(); k++)
									{
										// Same descending insertion as in ReBind; the time1 sort
										// below then reorders the list.
										if (Integer.valueOf(To_Time) > Integer.valueOf(directcall_array.get(k)._time_to))
										{
											Call_item add_item = new Call_item(jik_part, call_data2[0],
												call_data2[1], call_data2[2], call_data2[3], call_data2[4],
												call_data2[5], strCompanyAddr, call_data2[7], call_data2[8],
												call_data2[9], call_data2[10], call_data2[11], call_data2[12],
												To_Time, call_data2[13], call_data2[14], settingManager.getDirectCall_DelayTimer(), settingManager.getDirectCall_AppDelayTimer());
											
											directcall_array.add(k, add_item);
											Array_ComId.add(k, call_data2[0]);
											Array_SaleNo.add(k, call_data2[1]);
											
											bSort = true;
											
											break;
										}
									}
									
									if (bSort == false)
									{
										Call_item add_item = new Call_item(jik_part, call_data2[0],
											call_data2[1], call_data2[2], call_data2[3], call_data2[4],
											call_data2[5], strCompanyAddr, call_data2[7], call_data2[8],
											call_data2[9], call_data2[10], call_data2[11], call_data2[12],
											To_Time, call_data2[13], call_data2[14], settingManager.getDirectCall_DelayTimer(), settingManager.getDirectCall_AppDelayTimer());
										
										directcall_array.add(add_item);
										Array_ComId.add(call_data2[0]);
										Array_SaleNo.add(call_data2[1]);
									}
								}
							}
						}
	                	
						try
						{
							Collections.sort(directcall_array, new TimeAscCompare());
						}
						catch (Exception e)
						{}
						
						directcall_adapter.notifyDataSetChanged();
						
						// A message with any new call alerts only for the arrival, and the change
						// toasts are skipped. Alarm "0" plays the sound, "1" vibrates 500 ms, "2"
						// does both and other values stay silent.
						if (bNew)
						{
							// 새 콜이 추가된 경우
							if (settingManager.getAlarm().equals("0"))
							{
								soundManager.play(15);
							}
							else if (settingManager.getAlarm().equals("1"))
							{
								mVibrator.vibrate(500);
							}
							else if (settingManager.getAlarm().equals("2"))
							{
								soundManager.play(15);
								mVibrator.vibrate(500);
							}
							
							if ("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Process()))
							{
								// Starts another merge loop for the new waiting calls.
								callDelayTimerThread();
							}
							return;
						}
						
						// Without new calls, the first raised flag in the order address, time,
						// payment, fee, 물품금액 gives one toast and alarm, and the others are
						// dropped.
						if (bAddr)
						{
							Toast.makeText(getApplicationContext(), sInfo + " 건 [주소]가 변경되었습니다.", Toast.LENGTH_SHORT).show();
							
							if (settingManager.getAlarm().equals("0"))
							{
								soundManager.play(15);
							}
							else if (settingManager.getAlarm().equals("1"))
							{
								mVibrator.vibrate(500);
							}
							else if (settingManager.getAlarm().equals("2"))
							{
								soundManager.play(15);
								mVibrator.vibrate(500);
							}
							
							return;
						}
						
						if (bCallTime)
						{
							Toast.makeText(getApplicationContext(), sInfo + " 건 [도착시간]이 변경되었습니다.", Toast.LENGTH_SHORT).show();
							
							if (settingManager.getAlarm().equals("0"))
							{
								soundManager.play(15);
							}
							else if (settingManager.getAlarm().equals("1"))
							{
								mVibrator.vibrate(500);
							}
							else if (settingManager.getAlarm().equals("2"))
							{
								soundManager.play(15);
								mVibrator.vibrate(500);
							}
							
							return;
						}
						
						if (bPayment)
						{
							Toast.makeText(getApplicationContext(), sInfo + " 건 [결제방식]이 변경되었습니다.", Toast.LENGTH_SHORT).show();
							
							if (settingManager.getAlarm().equals("0"))
							{
								soundManager.play(15);
							}
							else if (settingManager.getAlarm().equals("1"))
							{
								mVibrator.vibrate(500);
							}
							else if (settingManager.getAlarm().equals("2"))
							{
								soundManager.play(15);
								mVibrator.vibrate(500);
							}
							
							return;
						}
						
						if (bFee)
						{
							Toast.makeText(getApplicationContext(), sInfo + " 건 [대행료]가 변경되었습니다.", Toast.LENGTH_SHORT).show();
							
							if (settingManager.getAlarm().equals("0"))
							{
								soundManager.play(15);
							}
							else if (settingManager.getAlarm().equals("1"))
							{
								mVibrator.vibrate(500);
							}
							else if (settingManager.getAlarm().equals("2"))
							{
								soundManager.play(15);
								mVibrator.vibrate(500);
							}
							
							return;
						}
						
						if (bAmount)
						{
							Toast.makeText(getApplicationContext(), sInfo + " 건 [물품금액]이 변경되었습니다.", Toast.LENGTH_SHORT).show();
							
							if (settingManager.getAlarm().equals("0"))
							{
								soundManager.play(15);
							}
							else if (settingManager.getAlarm().equals("1"))
							{
								mVibrator.vibrate(500);
							}
							else if (settingManager.getAlarm().equals("2"))
							{
								soundManager.play(15);
								mVibrator.vibrate(500);
								return;
							}
							
							return;
						}
	                }
	                else if ("ZPHONE5010_P".equals(command)) 
	                {	//콜목록 비우기
	                	// Empties the Man_Info lists only. Rows on this screen and the waiting
	                	// list stay until another command removes them.
	                	call_add_items.clear();
	                	GalvazoOrderActivity.call_items.clear();
	                }
	                else if("ZPHONE5021_P".equals(command))	//목록에서 제거
	                {
	                	// Removes each listed call, matched by comid and saleno, from this
	                	// screen's lists. Unlike 5008, the listed calls are the ones removed, and
	                	// the main screen's list is left as is.
	                	String[] call_data1 = message_receiver.split("\\|\\|");
						String[] call_data2; // 한문장
						int k;
						for (int i = 0; i < call_data1.length; i++)
						{
							call_data2 = call_data1[i].split("\\|"); // 한문장
							if (i == 0)
							{
								continue;
							}

							//콜목록에서 지우기
							for (k = 0; k < call_add_items.size(); k++)
							{
								if (call_add_items.get(k).direct_comid.equals(call_data2[0])
									&& call_add_items.get(k).direct_salno.equals(call_data2[1]))
								{
									call_add_items.remove(k);
									break;
								}
							}
							
							//콜잡기 리스트에서 지우기
							for (k = 0; k < directcall_array.size(); k++)
							{
								if (directcall_array.get(k)._comid.equals(call_data2[0])
									&& directcall_array.get(k)._saleno.equals(call_data2[1]))
								{
									directcall_array.remove(k);
									break;
								}
							}
							
							//콜목록에서 지우기
							for (k = 0; k < directcall_array_tmp.size(); k++)
							{
								if (directcall_array_tmp.get(k)._comid.equals(call_data2[0])
									&& directcall_array_tmp.get(k)._saleno.equals(call_data2[1]))
								{
									directcall_array_tmp.remove(k);
									break;
								}
							}
							
			            	for(int m = 0; m < Array_ComId.size(); m++)
			            	{
								if (Array_ComId.get(m).equals(call_data2[0]) && Array_SaleNo.get(m).equals(call_data2[1]))
								{
									Array_ComId.remove(m);
									Array_SaleNo.remove(m);
									break;
								}
			            	}
						}
						directcall_adapter.notifyDataSetChanged();
	                }
	            }
			}
			catch(Exception e)
			{
            	// The log entry carries the received message, or a fixed note when even the extra
            	// cannot be read.
            	String msg = "";
        		String strMessage = "";
	    		try
	    		{
	    			msg = intent.getExtras().get("data").toString();
	    			strMessage = "\n받은메시지 : " + msg;
        		    
	    			ExceptionFile("AddrItemBroadcastReceiver" + strMessage, e);
	    		}
	    		catch (Exception ex)
	    		{
	    			strMessage = "\n받은메시지 : " + "message 널 값";
	    			ExceptionFile("AddrItemBroadcastReceiver" + strMessage, e);
	    		}
			}
		}
	}
    
    /******************************************************************************
	 * 기    능  : 화면이 꺼지면 다시 돌아올 때 목록을 새로 구성하도록 표시
	 *******************************************************************************/
	public class PowerBroadcastReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        // Screen-off marks the list for a full rebuild on the next onResume.
	        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	        {
	        	_resumetype = "1";
	        }
	    }
	}
}
