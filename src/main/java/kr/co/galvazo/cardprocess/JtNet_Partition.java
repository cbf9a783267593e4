/*
 * Splits one order's amount into several card approvals and keeps them until the order is settled.
 * onCreate reads the order from the launching Intent, picks a card input from the machine setting
 * ("0" Bluetooth terminal with its own sign pad, "1" USB reader, "2" broadcast track data from the
 * printer, "3" MR reader service), and lists earlier splits stored in PartitionDB. Every input
 * path fills card_reading. Request packs that track with the on-screen signature into a
 * JTNet_MakeAuth message, sends it through JTNet_Module, and stores and prints each approved
 * split; Request_Cancel reverses a stored split the same way. Cash_Complete turns the stored
 * splits into result extras and ledger rows, deletes them and finishes, while the counters
 * price_total, price_paid and price_left decide which path the complete and finish buttons take.
 */
package kr.co.galvazo.cardprocess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.JTNetLibrary.JTNet_Module;
import com.cork.anycard.cardreader.UsbDeviceReader;
import com.cylezo.android.lib.cardreader.CrpApplication;
import com.cylezo.android.lib.cardreader.MRReader;
import com.cylezo.android.lib.cardreader.MRReaderService;
import com.cylezo.android.lib.cardreader.OnReadListener;
import com.mcpay.mct.MCT_API1;
import com.mcpay.mct.MCT_SignPad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jtnet.module.JTNET_Response;
import jtnet.module.JTNet_MakeAuth;
import jtnet.module.JTNet_SignView;

import kr.co.zendero.KiccSaveBmp.KiccSaveBmp;
import kr.co.galvazo.delivery.CustomDialog;
import kr.co.galvazo.delivery.DataHelper;
import kr.co.galvazo.delivery.MCTAppDef;
import kr.co.galvazo.delivery.Order;
import kr.co.galvazo.delivery.PrintActivity;
import kr.co.galvazo.delivery.R;
import kr.co.galvazo.delivery.RequestObject;
import kr.co.galvazo.delivery.SettingManager;
import kr.co.galvazo.delivery.SoundManager;
import kr.co.galvazo.delivery.StringUtils;
import kr.co.galvazo.delivery.GalvazoOrderActivity;

public class JtNet_Partition extends Activity implements OnClickListener, OnReadListener
{	
	ListView lv_list;
	TextView tv, tv_companyname, tv_addr, tv_price, tv_price2, tv_price3;
	EditText et_price, et_plan;
	Button bt_partition_request, bt_partition_reset, bt_complte, bt_finish;
	Bitmap bitmap;
	CustomAdapter customAdapter;
	ArrayList<Partition_Item> card_item;
	SettingManager settingManager;
	NumberFormat numberformat;
	/**
	 * Receipt values copied in by AnyCard_OK so the SMS and MMS listeners of its dialog can still
	 * read them after that method has returned.
	 */
	String m타이틀, m승인번호, m승인일자, m카드사, m금액, m합부, m카드정보;
	
	/**
	 * One progress dialog per action. Only progress_request also has a 5-second timer that closes
	 * it whatever the outcome.
	 */
	ProgressDialog progress_request, progress_request_cancel, progress_complete, progress_finish;
	
	Handler mHandler;

	String sale_no, total_price, company_code, member_addr;

	/**
	 * SIGN_COLOR is the stroke colour of paint; BACK_COLOR is both the fill drawBitmap paints
	 * first and the value getBytes treats as blank, so the two must stay equal.
	 */
	private static final int SIGN_COLOR = 0xFF000000;
	private static final int BACK_COLOR = 0xFFE0E0E0;
	String[] response;
	int iRet ;
	String error_message = "";

	byte[]	image_Data;
	String approval_no;
	String approval_date;
	
	String company;
	String company_tel;
	String company_addr;
	String company_no;
	String company_saupja;
	JTNet_Module module;
	JTNet_MakeAuth makeAuth;
	JTNet_SignView signView;

	/**
	 * Bluetooth address from the settings; mpt700_connect copies it into MCTAppDef.mBTAddress
	 * before connecting.
	 */
	String bt_id;
	/**
	 * Terminal id sent as TID in every request and stored with each split and ledger row.
	 */
	String van_id;
	
	String pos_trno1;
	String pos_trno2;
	
	/**
	 * SDK level compared in isUsbHostExistVersion to decide whether the USB reader can start.
	 */
	private static final int DEVICE_SOFTWARE_VERSION = Build.VERSION.SDK_INT;
	
	/**
	 * points and sign_iss are parallel lists filled together by sign_handle (coordinate and pen
	 * flag of one sample at the same index); drawBitmap reads both by index, so every reset path
	 * clears both.
	 */
	List<Point> points;
	Paint paint;
	
	ArrayList<Integer> sign_iss;
	SoundManager soundManager;
	/**
	 * Last track from the USB reader with every ';' removed, read by anycard_cardnumber.
	 */
	String CardNumber_Anycard;
    
	/**
	 * Reads the order from the Intent, builds the views and price counters, then prepares the card
	 * input for the configured machine. The order screen's isCardProcess flag is set on every
	 * exit, including the early return after a failure.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jtnet_partition);
		
		// Everything in this block must succeed; any exception prints the trace, sets the flag and
		// returns before any device setup, so the card input is never started.
		try{
			// The vibrator is fetched first because onClick and CardNumPostRunnable vibrate before
			// doing anything else.
			mVibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
			settingManager = SettingManager.getInstance(JtNet_Partition.this);
			// Groups thousands for display: 25000 is shown as "25,000".
			numberformat = new DecimalFormat("###,###,###");
			mHandler = new Handler();
			soundManager = new SoundManager(JtNet_Partition.this);
			soundManager.create();
			// Sound id 15 is the one anycard_cardnumber plays after each USB read.
			soundManager.load(15, R.raw.a52);
			
			lv_list = (ListView) findViewById(R.id.lv_list);
			
			tv = (TextView) findViewById(R.id.tv);
			bt_complte = (Button) findViewById(R.id.bt_complte);
			bt_finish = (Button) findViewById(R.id.bt_finish);
			bt_complte.setOnClickListener(this);
			bt_finish.setOnClickListener(this);

			// total_price is required: it is parsed below, and a missing or non-numeric value
			// lands in the catch and skips device setup.
			company_code = getIntent().getStringExtra("company_code");
			sale_no = getIntent().getStringExtra("sale_no");
			total_price = getIntent().getStringExtra("total_price");
			approval_no = getIntent().getStringExtra("approval_no");
			approval_date = getIntent().getStringExtra("approval_date");
			company = getIntent().getStringExtra("company");
			company_tel = getIntent().getStringExtra("com_phone");
			company_addr = getIntent().getStringExtra("com_addr");
			member_addr = getIntent().getStringExtra("mem_addr");
			van_id = getIntent().getStringExtra("van_id");
			company_saupja = getIntent().getStringExtra("com_ext1");
			bt_id = settingManager.getBtId();
	
			try{
				// temp_price is optional; when present it is the amount already paid and seeds the
				// paid and remaining labels.
				temp_price = getIntent().getStringExtra("temp_price");
			}catch(Exception e){}
			
			total_money = Integer.parseInt(StringUtils.getOnlyDigit(total_price));
			try{
				// Keeps the text after "] ", so "[A] Shop" becomes "Shop"; without that marker
				// index 1 throws, the exception is swallowed and company stays as received.
				company = company.split("\\] ")[1];
			}catch(Exception e){

			}
			
			
			try{
				tv_companyname = (TextView) findViewById(R.id.tv_companyname);
				if(!StringUtils.isEmpty(company)) tv_companyname.setText("JTNET) "+company);
			}catch(Exception e){}
			
			card_item = new ArrayList<Partition_Item>();
			
			// A new MCT_API1 replaces the shared static one in MCTAppDef, so later calls from any
			// screen use this instance.
			MCTAppDef.MCT 			= new MCT_API1();
			MCTAppDef.MCT.MCT_set_printSleep(50);
			
		WindowManager manger=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = manger.getDefaultDisplay();
		MCTAppDef.SCREEN_WIDTH = display.getWidth();
		MCTAppDef.SCREEN_HEIGHT = display.getHeight();
			
			
			MCTAppDef.SiGNPAD    	= (MCT_SignPad)     	findViewById(R.id.signPad);
			String text = "사인을 해주세요.";
			// The pad is 384 by 256, the same size that Sign_Pad_Proc requests with
			// MCT_set_signMode, so strokes from the terminal map onto it one to one.
			MCTAppDef.SiGNPAD.MCT_set_SignPad(384, 256, 4, Color.WHITE, Color.BLACK, Color.BLACK, text, 20);
			
			 signView = (JTNet_SignView) findViewById(R.id.signView);
			 makeAuth = new JTNet_MakeAuth(this);
			 module = new JTNet_Module();
			

			tv_addr = (TextView) findViewById(R.id.tv_addr);
			tv_price = (TextView) findViewById(R.id.tv_price);
			tv_price2 = (TextView) findViewById(R.id.tv_price2);
			tv_price3 = (TextView) findViewById(R.id.tv_price3);
			et_price = (EditText) findViewById(R.id.et_price);
			et_plan = (EditText) findViewById(R.id.et_plan);

			bt_partition_request = (Button) findViewById(R.id.bt_partition_request);
			bt_partition_reset = (Button) findViewById(R.id.bt_partition_reset);
			bt_partition_request.setOnClickListener(this);
			bt_partition_reset.setOnClickListener(this);

			tv_addr.setText(member_addr);		
			tv_price.setText("금액 : "+numberformat.format(total_money)+" 원");
			// Without temp_price, paid is complete_money (0) and remaining is the whole total.
			if(StringUtils.isEmpty(temp_price)){
				tv_price2.setText("결제한 금액 : "+ complete_money +" 원");
				tv_price3.setText("남은 금액 : "+ numberformat.format(total_money - complete_money) +" 원");
			}
			else{
				// With temp_price, e.g. total 50000 and temp_price "20000", the labels read 20,000
				// paid and 30,000 remaining.
				tv_price2.setText("결제한 금액 : "+ numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(temp_price))) +" 원");
				tv_price3.setText("남은 금액 : "+ numberformat.format(total_money - Integer.parseInt(temp_price)) +" 원");
			}
			
			// The three counters are parsed back from the label text, so they always match what
			// the screen shows; for "남은 금액 : 30,000 원" the digits give 30000.
			price_total = Integer.parseInt(StringUtils.getOnlyDigit(tv_price.getText().toString()));
			price_paid = Integer.parseInt(StringUtils.getOnlyDigit(tv_price2.getText().toString()));
			price_left = Integer.parseInt(StringUtils.getOnlyDigit(tv_price3.getText().toString()));			
			// The amount field starts at the remaining amount with the cursor at its end, so one
			// tap pays the rest.
			et_price.setText(numberformat.format(price_left));
			int et_price_cnt = et_price.getText().toString().length();
			et_price.setSelection(et_price_cnt);

			// DB에서 읽어서 보여주기
			DataView();
			// Creates points, sign_iss and paint; sign_handle and every reset path use them.
			initPoint();
		}catch(Exception e){
			e.printStackTrace();
			GalvazoOrderActivity.isCardProcess = true;
			return;
		}
		
		try{
			// Any exception during device setup is swallowed, so the screen stays open without a
			// working card input.
			if(settingManager.getMachine().equals("0")){			/* MPT-700 mode */
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;									// default 1 : normal mode
				// Connects to the terminal and enters card mode; with Part 0 every connection
				// failure uses show_dialog type 0, which ends the screen.
				mpt700_connect(0);
				signView.setVisibility(View.GONE);
				MCTAppDef.SiGNPAD.setVisibility(View.VISIBLE);
	
			}else if(settingManager.getMachine().equals("1")){  	/* AnyCard reader */
				startCardReading();
				tv.setText("");
				signView.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
			}else if(settingManager.getMachine().equals("2")){  	/* POS MODE */
				signView.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
				
				
				 // When the printer is not connected, a broadcast asks the order screen to load
				 // it; track data then comes back through mReceiver.
				 if(!GalvazoOrderActivity.mIsConnected){
					 Intent intn = new Intent("Galvazo");
						intn.putExtra("msg", "BixolonLoad");
						sendBroadcast(intn);
				 }
				
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.bixolon.anction.GET_MSR_TRACK_DATA");
				// The receiver is registered only in mode "2" and is unregistered only in that
				// mode in onDestroy.
				registerReceiver(mReceiver, filter);
				
			}else if("3".equals(settingManager.getMachine())){		// MR POS 기
				tv.setText("");
				signView.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
				mRes = this.getResources();
				// mApp is set only in mode "3", so getApp() and every MR reader call stay behind a
				// mode "3" check.
				mApp = (CrpApplication) getApplication();
				
				CrpApplication app = (CrpApplication) getApplication();
				app.startMRReaderService(this);
				// Sets mReaderUse, which makes onResume and onPause attach and detach this
				// listener.
				useMRReader(true);
				
				// reStartReaderService only acts once getMRReaderService returns non-null, so the
				// restart is posted through dHandler 500 ms later instead of run at once.
				dHandler.sendEmptyMessageDelayed(PayFun_Restart_Service, 500);
			}
		}catch(Exception e){}
		
		GalvazoOrderActivity.isCardProcess = true;
	}
	
	
	/**
	 * Vibrates for every click, then routes the four buttons: request, reset, complete and finish.
	 */
	@Override
	public void onClick(View v) {
		mVibrator.vibrate(200);		// 0.2초 동안 진동
		
		if(v == bt_partition_request){
			ProgressDialog_Request();
		}
		else if(v == bt_partition_reset){
			et_price.setText("0");
			et_plan.setText("0");
			tv.setText("");
			// Reset clears the inputs, both signature surfaces and the point lists, so the next
			// request starts from an empty signature.
			승인버튼클릭 = false;
			
			signView.init();
			MCTAppDef.SiGNPAD.init_sign();				
			points.clear();
			sign_iss.clear();
			
			// Mode "0" closes Bluetooth and reconnects, which also re-enters card mode; mode "3"
			// restarts the reader; modes "1" and "2" need nothing more.
			if("0".equals(settingManager.getMachine())){
				if(MCTAppDef.MCT.MCT_bt_close()){
					MCTAppDef.mBluetoothStatus = false;
				}else{
					show_dialog(1, "블루투스 종료를 실패하였습니다.", "확인", "");
				}
				mpt700_connect(0);
			}else if("2".equals(settingManager.getMachine())){
			}else if("3".equals(settingManager.getMachine())){
				reStartReaderService();
			}
			
			Toast.makeText(getApplicationContext(), "초기화 완료", Toast.LENGTH_SHORT).show();
		}
		else if(v == bt_complte){
			ProgressDialog_Complete();
		}
		else if(v == bt_finish){
			ProgressDialog_Finish();
		}
	}
	
	/**
	 * In mode "3" with the reader in use, reattaches this listener and restarts the reader one
	 * second later.
	 */
	@Override
	protected void onResume() {
		
		
		super.onResume();
		
		if("3".equals(settingManager.getMachine()) && mReaderUse){
			
			MRReaderService svc = getApp().getMRReaderService();
			if(svc != null){
				MRReader mr = svc.getMRReader();
				mr.attachOnReadListener(this);
			}
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					reStartReaderService();
				}
			}, 1000);
		}
	}

	/**
	 * Detaches the read listener in mode "3" so reads made while the screen is paused do not
	 * arrive here.
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
		
		if("3".equals(settingManager.getMachine()) && mReaderUse){
			MRReaderService svc = getApp().getMRReaderService();
			if(svc != null){
				MRReader mr = svc.getMRReader();
				mr.detachOnReadListener(this);
			}
		}
	}

	/**
	 * stopCardReading does nothing when no USB reader was started. In mode "2" it unregisters the
	 * receiver, leaves MSR mode and disconnects the printer; any exception, such as an
	 * unregistered receiver, is only printed.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		stopCardReading();
		
		 if("2".equals(settingManager.getMachine())){
			try{
				unregisterReceiver(mReceiver);
				
				GalvazoOrderActivity.mBixolonPrinter.cancelMsrReaderMode();
				GalvazoOrderActivity.mBixolonPrinter.disconnect();
				GalvazoOrderActivity.mIsConnected = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reloads the stored splits for company_code and sale_no into card_item, then rebuilds the
	 * adapter and resizes the list. Any failure is swallowed after card_item has already been
	 * cleared.
	 */
	private void DataView(){		
		try {
			card_item.clear();
			PartitionDB db = new PartitionDB(this);
			
			String selection = "com_id=? and sale_no=?";
			String[] selectionArgs = new String[] {company_code, sale_no};
			
			// Sorted by "datetime desc": position 0 is the newest split, and the row cancel
			// buttons index card_item in this order.
			Cursor c = db.query(PartitionDB.PARTITION_DATA_TABLE_NAME, null, selection, selectionArgs, "datetime desc");
			c.moveToFirst();
			
			for(int i=0; i < c.getCount(); i++){
				Partition_Item ci = new Partition_Item(
						c.getString(c.getColumnIndex("datetime")), 
						c.getString(c.getColumnIndex("cardreading")), 
						c.getString(c.getColumnIndex("price")), 
						c.getString(c.getColumnIndex("plan")),
						c.getString(c.getColumnIndex("fi_code")),
						c.getString(c.getColumnIndex("approval_num")),
						c.getString(c.getColumnIndex("approval_date")),
						c.getString(c.getColumnIndex("sale_no")),
						c.getString(c.getColumnIndex("cash_type")));

				card_item.add(ci);
				c.moveToNext();
			}

			c.close();
			db.close();
			
			customAdapter = new CustomAdapter(this, R.layout.jtnet_partition_item, card_item);
			lv_list.setAdapter(customAdapter);		
			listViewHeightSet(customAdapter, lv_list);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows one row per stored split, each with a cancel button that asks for confirmation and
	 * then reverses that split.
	 */
	private class CustomAdapter extends ArrayAdapter<Partition_Item> {
		private ArrayList<Partition_Item> items;
		
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<Partition_Item> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// A recycled row is reused and only its texts and button tag are replaced.
			if(v == null){
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.jtnet_partition_item, null);
			}
			
			Partition_Item p = items.get(position);
			
			if(p != null){
				TextView tv_card_name = (TextView) v.findViewById(R.id.tv_card_name);
				TextView tv_cash_money = (TextView) v.findViewById(R.id.tv_cash_money);
				final Button bt_cancel = (Button) v.findViewById(R.id.bt_cancel);			
				// The tag carries the row position, because the click listener reads the row from
				// the view instead of from the captured position.
				bt_cancel.setTag(position);
				bt_cancel.setFocusable(false);

				try{
					// Shows the card company plus the four characters at index 12 to 15 of the
					// stored track; a shorter track throws and only the company is shown.
					tv_card_name.setText(p.getFi_Code()+"(" + p.getCardReading().substring(12, 16) + ")");
				}catch(Exception e){
					tv_card_name.setText(p.getFi_Code());
				}
				try{
				// A price that does not parse leaves the text view as it was.
				tv_cash_money.setText(numberformat.format(Integer.parseInt(p.getPrice())));
				}catch(Exception e){}
				
				//승인취소
				bt_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// The position read back from the tag selects the card_item entry that
						// Request_Cancel reverses.
						final int pos = StringUtils.string2int(v.getTag().toString());
	
						// 승인취소창
						new AlertDialog.Builder(JtNet_Partition.this)
						.setTitle("취소확인")
						.setMessage("해당 결제내역을 취소하시겠습니까?")
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								ProgressDialog_Request_Cancel(pos);	

								dialog.dismiss();
							}
						})					
						.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								
							}
						})
						.show();
						
					}
				});
			}
			return v;
		}
	}
	
	/**
	 * complete_money is only read, for the paid label when no temp_price is given.
	 */
	int total_money = 0;
	int complete_money = 0;
	/**
	 * Track data from whichever reader is active; modes "0" and "1" pad it to 40 characters, and
	 * Request refuses anything shorter than 16.
	 */
	String card_reading = "";
	private UsbDeviceReader usbReader = null;
	
	boolean 승인버튼클릭 = false;
	/**
	 * Raised after each approval and lowered after each cancel; reaching 4 locks the amount field
	 * to the remainder.
	 */
	int 분할결제카운트 = 0;
	int price_total = 0;	
	int price_paid = 0;
	int price_left = 0;
	
	/**
	 * Guard so Cash_Complete runs its body only once; both are cleared again if that body throws,
	 * which allows a retry.
	 */
	String currentComId = "";
	String currentSaleNo = "";
	String current_cardreading = "";
	String temp_price ="";
	
	/**
	 * On the UI thread: closes any earlier request dialog, shows a new one and runs Request 100 ms
	 * later through mHandler, so the dialog is drawn before Request takes over the main thread. A
	 * separate thread closes the dialog after 5 seconds whatever the outcome.
	 */
	public void ProgressDialog_Request(){
		
		this.runOnUiThread(new Runnable() {
			
			public void run() {
				try{
					progress_request.dismiss();
				}catch(Exception e){}
				
				progress_request = ProgressDialog.show(JtNet_Partition.this, "", "잠시만 기다려 주세요.", true);
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try{
							// Any exception thrown out of Request closes the dialog and is
							// printed.
							Request();							
						}catch(Exception e){
							try{
								progress_request.dismiss();
							}catch(Exception e1){}
							
							e.printStackTrace();
						}
					}
				}, 100);
		
				try{
					// 5초를 넘기면
					new Thread(new Runnable() {
						public void run() {
							try { Thread.sleep(5000); } catch (Throwable t) {}
							// 다이얼로그 종료						
							try{
								progress_request.dismiss();
							}catch(Exception e){}
						} 
					}).start();
					
				}catch(Exception e){}
			}
		});
	}
	
	/**
	 * Shows its own progress dialog and runs Request_Cancel for the given row 100 ms later; unlike
	 * the request path there is no timeout thread.
	 */
	public void ProgressDialog_Request_Cancel(final int position){
		
		this.runOnUiThread(new Runnable() {
			
			public void run() {
				progress_request_cancel = ProgressDialog.show(JtNet_Partition.this, "", "잠시만 기다려 주세요.", true);
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try{
							Request_Cancel(position);
						}catch(Exception e){
							try{
								progress_request_cancel.dismiss();
							}catch(Exception e1){}
							
							e.printStackTrace();
						}
						
					}
				}, 100);
			
			}
		});
	}
	
	/**
	 * Settles the order from the complete button. If everything is paid, Cash_Complete runs. If
	 * nothing is paid, the device is released and the screen returns "card_no". Otherwise a dialog
	 * offers to treat the remainder as cash, e.g. total 30000 and paid 10000 asks about 20,000
	 * won.
	 */
	public void ProgressDialog_Complete(){
		
		this.runOnUiThread(new Runnable() {
			
			public void run() {
				progress_complete = ProgressDialog.show(JtNet_Partition.this, "", "잠시만 기다려 주세요.", true);
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try{
							if(price_total == price_paid){
								Cash_Complete();
							}else{
								if(price_total == price_left){
								

									// Mode "0" goes back to normal mode and closes Bluetooth; if
									// the status flag is still set, one more close is tried.
									if(settingManager.getMachine().equals("0")){			/* MPT-700 mode */
										
										if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {	// set normal
								    		MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
								    	}
										else tv.setText("일반 모드 진입이 실패하였습니다.");
																			
										if(MCTAppDef.MCT.MCT_bt_close()){						// 블루투스 종료	
											MCTAppDef.mBluetoothStatus = false;						
											tv.setText("블루투스가 성공적으로 종료되었습니다.");									
										}else{
											tv.setText("블루투스 종료가 실패하였습니다.");
										}						
														
										if(MCTAppDef.mBluetoothStatus){
											if(MCTAppDef.MCT.MCT_bt_close()){
												MCTAppDef.mBluetoothStatus = false;
												tv.setText("블루투스가 성공적으로 종료되었습니다.");
											}else{
												tv.setText("블루투스 종료가 실패하였습니다.");
											}
										}
									}else if(settingManager.getMachine().equals("3")){
										
										// Mode "3" stops the reader and then the reader service
										// before the screen closes.
										MRReaderService svc = getApp().getMRReaderService();
										if (svc != null) {
											MRReader mr = svc.getMRReader();											
											mr.stop();
										}	
										
										CrpApplication app = (CrpApplication) getApplication();
										
										app.stopMRReaderService();
								 	}										
								
									try{
										progress_complete.dismiss();
									}catch(Exception e){}	
									
									// The launching Intent is returned with process "card_no",
									// marking that no card payment was recorded.
									Intent intent = JtNet_Partition.this.getIntent();
									intent.putExtra("process", "card_no");
									setResult(RESULT_OK, intent);
									finish();
									
								}else{
									try{
										progress_complete.dismiss();
									}catch(Exception e){}
									new AlertDialog.Builder(JtNet_Partition.this)
									.setTitle("결제확인")
									.setMessage("미 결제된 금액이 있습니다.\n남은 " + numberformat.format(price_left) + " 원을 현금처리하시겠습니까?")
									.setCancelable(false)
									.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											Cash_Complete();

											dialog.dismiss();
										}
									})					
									.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();
											
										}
									})
									.show();
								}
							}
						}catch(Exception e){
							try{
								progress_complete.dismiss();
							}catch(Exception e1){}
							
							e.printStackTrace();
						}
					}
				}, 100);
			}
		});
	}
	
	/**
	 * The finish button follows a similar path. With total and paid equal, a zero total closes
	 * with "card_no" and any other total runs Cash_Complete. With nothing paid, it releases the
	 * device and closes; with a partial payment it offers cash settlement, showing price_left
	 * without digit grouping.
	 */
	public void ProgressDialog_Finish(){
		
		this.runOnUiThread(new Runnable() {
			public void run() {
				progress_finish = ProgressDialog.show(JtNet_Partition.this, "", "잠시만 기다려 주세요.", true);
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try{
							if(price_total == price_paid){
								if(price_total == 0){
									
									
									if(settingManager.getMachine().equals("0")){			/* MPT-700 mode */
										
									    if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {	// set normal
								    		MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
								    	}else{
									        tv.setText("일반 모드 진입이 실패하였습니다.");
								    	}
	
										if(MCTAppDef.MCT.MCT_bt_close()){						// 블루투스 종료
											MCTAppDef.mBluetoothStatus = false;						
											tv.setText("블루투스가 성공적으로 종료되었습니다.");									
										}else{
											tv.setText("블루투스 종료가 실패하였습니다.");
										}
										
										if(MCTAppDef.mBluetoothStatus){
											if(MCTAppDef.MCT.MCT_bt_close()){
												MCTAppDef.mBluetoothStatus = false;
												tv.setText("블루투스가 성공적으로 종료되었습니다.");
											}else{
												tv.setText("블루투스 종료가 실패하였습니다.");
											}
										}
									}
									else if(settingManager.getMachine().equals("3")){
										
										MRReaderService svc = getApp().getMRReaderService();
										if (svc != null) {
											MRReader mr = svc.getMRReader();											
											mr.stop();
										}	
										
										CrpApplication app = (CrpApplication) getApplication();
										
										app.stopMRReaderService();
									}						
									
									try{
										progress_finish.dismiss();
									}catch(Exception e){}	
									
									Intent intent = JtNet_Partition.this.getIntent();
									intent.putExtra("process", "card_no");
									setResult(RESULT_OK, intent);
									finish();
									
								}else{
									
									Cash_Complete();
									
								}
								
								
							}else{
								
								
								if(price_total == price_left){
									// The point lists are emptied before closing with nothing
									// paid, so no signature samples outlive this screen.
									points.clear();
									sign_iss.clear();
									
									
									if(settingManager.getMachine().equals("0")){			/* MPT-700 mode */
										
									    if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {	// set normal
								    		MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
								    	}else{
									        tv.setText("일반 모드 진입이 실패하였습니다.");
								    	}
	
										if(MCTAppDef.MCT.MCT_bt_close()){						// 블루투스 종료
											MCTAppDef.mBluetoothStatus = false;						
											tv.setText("블루투스가 성공적으로 종료되었습니다.");									
										}else{
											tv.setText("블루투스 종료가 실패하였습니다.");
										}
										
										if(MCTAppDef.mBluetoothStatus){
											if(MCTAppDef.MCT.MCT_bt_close()){
												MCTAppDef.mBluetoothStatus = false;
												tv.setText("블루투스가 성공적으로 종료되었습니다.");
											}else{
												tv.setText("블루투스 종료가 실패하였습니다.");
											}
										}
									}
									else if(settingManager.getMachine().equals("3")){
										
										MRReaderService svc = getApp().getMRReaderService();
										if (svc != null) {
											MRReader mr = svc.getMRReader();											
											mr.stop();
										}	
										
										CrpApplication app = (CrpApplication) getApplication();
										
										app.stopMRReaderService();
									}		
									
									try{
										progress_finish.dismiss();
									}catch(Exception e){}	
									
									Intent intent = JtNet_Partition.this.getIntent();
									intent.putExtra("process", "card_no");
									setResult(RESULT_OK, intent);
									finish();
									
								}else{
									
									try{
										progress_finish.dismiss();
									}catch(Exception e){}
									new AlertDialog.Builder(JtNet_Partition.this)
									.setTitle("결제확인")
									.setMessage("미 결제된 금액이 있습니다.\n남은 " + price_left + " 원을 현금처리하시겠습니까?")
									.setCancelable(false)
									.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											Cash_Complete();

											dialog.dismiss();
										}
									})					
									.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();
											
										}
									})
									.show();
									}
								}
						}catch(Exception e){
							try{
								progress_finish.dismiss();
							}catch(Exception e1){}
							
							e.printStackTrace();
						}
					}
				}, 100);
			}
		});
	}
		
	/**
	 * Sends one split for approval. In order: it checks the amount and the track, and in mode "0"
	 * the terminal's normal mode and sign pad. It then packs the signature, builds and sends the
	 * message, stores the approved split, prints or offers a receipt, and prepares the screen for
	 * the next split.
	 */
	public void Request()
	{
		// An amount above the remainder is refused: with 20000 remaining, an entry of "25,000" is
		// rejected before any device call.
		if(price_left < Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()))){
			Toast.makeText(getApplicationContext(), "결제할 최대금액을 초과하였습니다.", Toast.LENGTH_SHORT).show();
			승인버튼클릭 = false;
				try{
				progress_request.dismiss();
				}catch(Exception e){}
			return;
		}else if((StringUtils.isEmpty(card_reading))
				||(card_reading.length() < 16)){
			 // A track shorter than 16 characters counts as "no card read".
			 Toast.makeText(getApplicationContext(), "카드 리딩 바랍니다.", Toast.LENGTH_SHORT).show();
			 승인버튼클릭 = false;
				try{
				progress_request.dismiss();
				}catch(Exception e){}
			return;
		}else{
			
			if("0".equals(settingManager.getMachine())){			/* MPT-700 mode */
				if(MCTAppDef.MCT.MCT_set_normalMode() == 1) MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;	// set normal			
				else {
					try{
						progress_request.dismiss();	
					}catch(Exception e){}
					
					show_dialog(0, "일반 모드 진입이 실패하였습니다.", "확인", "");
					return;
				}
				// In mode "0" the signature must come from the terminal's pad, so a missing pad or
				// an empty signature stops here.
				if(MCTAppDef.SiGNPAD == null) {
					show_dialog(1, "사인 화면을 생성하지 않았습니다. 다시 확인하시기 바랍니다.", "확인", "");
					try{
						progress_request.dismiss();	
					}catch(Exception e){}
					
					return;
				}
				if(!MCTAppDef.SiGNPAD.isSignPrint()){
					show_dialog(1, "싸인할 내용이 없습니다. 다시 확인하시기 바랍니다.", "확인", "");
					try{
						progress_request.dismiss();	
					}catch(Exception e){}
					
					return;
				}
			}
			
			try{
				// The signature is scaled to 128 by 64 and packed into 1024 bytes: eight rows of
				// 128 bytes, each byte holding a vertical run of eight pixels. A pixel at x=5,
				// y=10 sets bit 2 (10 % 8) of byte 5 + (10 / 8) * 128 = 133.
				int pixelCnt = 0;
				if("0".equals(settingManager.getMachine())){	
					bitmap = Bitmap.createScaledBitmap(MCTAppDef.SiGNPAD.get_bitmapSignData(), 128, 64, true);
				}else{
					bitmap = Bitmap.createScaledBitmap(signView.getBitmap(), 128, 64, true);
				}
				
				int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
				bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
				
				byte[] tmpChar = new byte[1];
				byte[] RawData = new byte[1024];
				
				for(int y=0; y<64; y++) {
					for(int x=0; x<128; x++) {
						// Any pixel other than opaque white (int -1) counts as ink, including grey
						// anti-aliased edges from the scaling.
						if(data[(y * 128) + x] != -1) {
							pixelCnt++;
							tmpChar[0] = 1;
							tmpChar[0] <<= y%8;
							RawData[(x + ((y / 8) * 128))] |= tmpChar[0];
						}
					}
				}
				
				// With no ink, only a dialog is shown and control falls through to the final
				// dismiss of the progress dialog.
				if(pixelCnt == 0)
				{					
					show_dialog(1, "싸인할 내용이 없습니다. 다시 확인하시기 바랍니다.", "확인", "");											                        	
				}else{
					
					// strAmount keeps the entered amount as digits for the printer receipt.
					String strAmount = StringUtils.getOnlyDigit(et_price.getText().toString());
					
					
					int price = Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()));
					// Splits the amount into supply and tax by truncating price / 1.1: 10000 gives
					// 9090 and a tax of 910, and the two always add back to price.
					int salePrice = (int)(price / 1.1);
					int taxPrice = price - salePrice;
					
					// Approval request fields. MsgType "1010" with TransType "C" is what this
					// method sends, while Request_Cancel sends "1050" with the original approval
					// number and date; the remaining literals are fixed values.
					makeAuth.Wcc = "S";	
					makeAuth.TransType = "C";		// 거래구분코드
					makeAuth.MsgType = "1010";	// 전문구분코드
					makeAuth.MsgVer = "S01";	// 버전정보
					makeAuth.Track2Data = card_reading;	
					makeAuth.FullChipOption = " ";			// 거래옵션
					makeAuth.Installment = et_plan.getText().toString();		// 할부개월
					makeAuth.Amount = Integer.toString(salePrice);			// 거래금액
					makeAuth.Tax = Integer.toString(taxPrice);					// 세금	
					makeAuth.Service = "0";				// 봉사료
					makeAuth.Authority = "";		// 원거래승인번호
					makeAuth.AuthorityDate = "";	// 원거래승인일자
					makeAuth.AuthBusinessNum =company_saupja;	// 인증사업자번호			
					makeAuth.UniqueNum = "UNIQUE_NUM";
					makeAuth.PayCode = "";			// 식별코드
					makeAuth.UserInfo = "";			// 타사전달정보
					makeAuth.DongleInfo = "";		// 동글정보
					makeAuth.etcInfo = "";			// 기타전달사항
					makeAuth.etcInfoA = "";		    // 기타전달사항
					makeAuth.etcInfoB = "";			// 기타전달사항
					makeAuth.S01Reserved = "";		// 예비 32byte
					makeAuth.TransCode = "AP";		// 거래구분
					makeAuth.DeviceInfo = "1111";	// 단말기정보
					makeAuth.SoftWareVer = "";		// 소프트웨어버전정보
					makeAuth.TID = van_id;					// 단말기번호
					makeAuth.TransDate = StringUtils.TransDate(); //거래일시
					makeAuth.ResCode = "R";			// 응답코드
					makeAuth.HdReserved = "";		// HD 예비 6byte
					makeAuth.PassWord = "";			// 패스워드
					makeAuth.PayCode = "";			// 식별코드
					makeAuth.ProductCode = "SmartPhone Pad";	// 결제자정보
      				// MakeAuthProc combines the fields above with the packed 1024-byte signature
      				// into the bytes to send.
      				byte[] SendData = makeAuth.MakeAuthProc(RawData);
      				// AuthProc returns the reply bytes or null; the call is made on whatever
      				// thread runs Request, which here is the main thread.
      				byte[] RecvData = module.AuthProc(IP_WIFI, PORT_WIFI, SendData);
      				
      				// A null reply shows the failure dialog and returns; the progress dialog is
      				// then closed by the 5-second timer.
      				if(RecvData == null){
      					Approval_NO("카드승인실패", "밴사로부터 전달받은 데이터가 없습니다.");
						return;
					}else{
						// Only response code "0000" counts as approved; any other code shows the
						// reply message as a failure.
						JTNET_Response response = new JTNET_Response();
						response.setByte(RecvData);
						
						
						// 응답결과 OK!!
      					if("0000".equals(response.응답코드)){
      						String approval_num = response.승인번호.trim();
      						String approval_date = response.거래승인일시.trim();
      						company_no = response.가맹점번호.trim();
      						// The card company name is stripped of '|', '^', ',', '*' and spaces
      						// before it is stored and printed.
      						String fi_code = response.매입사명.trim().replaceAll("\\|", "").replaceAll("\\^", "").replaceAll("\\,","").replaceAll("\\*","").replaceAll(" ", "");
      						String installment = response.할부개월;
      						String mAmount = response.거래금액;
							String mTax = response.세금;
							String mService = response.봉사료;
							String cardNumber = response.카드번호;
      						
      						PartitionDB db = new PartitionDB(this);
      						// Stores the approved split with cash type "C"; a negative result is
      						// retried once with the same values.
      						int insert = db.insertPartition(company_code, company_no, card_reading, StringUtils.getOnlyDigit(et_price.getText().toString()), et_plan.getText().toString(), fi_code, approval_num, approval_date, sale_no, "C", "", "jtnet", van_id);
      						if(insert<0){
      							db.insertPartition(company_code, company_no, card_reading, StringUtils.getOnlyDigit(et_price.getText().toString()), et_plan.getText().toString(), fi_code, approval_num, approval_date, sale_no, "C", "", "jtnet", van_id);
      						}
      						
      						db.close();
      						
      						// 분할결제 건수
      						분할결제카운트++;
      						
      						// The receipt follows the machine mode: the terminal printer in mode
      						// "0", a receipt dialog in modes "1" and "3", and the connected
      						// printer in mode "2", which also gets the amounts from the reply.
      						if("0".equals(settingManager.getMachine())){			/* MPT-700 mode */
      							Print_Process("C", approval_num, approval_date, fi_code, StringUtils.getOnlyDigit(et_price.getText().toString()), et_plan.getText().toString(), card_reading);

      						}else{
      							// Saves the signature view to a file before a receipt is shown or
      							// printed.
      							saveImage();
      							
      							if("1".equals(settingManager.getMachine()) || "3".equals(settingManager.getMachine())){	// 애니카드기 출력및 mms 전송
      								AnyCard_OK("C", approval_num, approval_date, fi_code, StringUtils.getOnlyDigit(et_price.getText().toString()), et_plan.getText().toString(), card_reading);
      							}
      							else if("2".equals(settingManager.getMachine())){ // R200II		
      								Print_SPP_R200II("C", company_no, approval_num, approval_date, fi_code,
											strAmount, mAmount, mTax, mService, 
									et_plan.getText().toString(), card_reading);
      								
      							}
      						}
      						
      						
      						
      						// The signature bitmap is also saved per split when the sign-save
      						// setting is "1".
      						if("1".equals(settingManager.getCardSignSave())){
      							CardUtils.saveSignImg(bitmap, company_code, sale_no,card_reading, "C");	
      						}
      									
      						// 화면처리
      						tv_price2.setText("결제한 금액 : "+numberformat.format(price_paid + Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString())))+" 원");
      						// Both labels are computed from the old counters plus the entered
      						// amount, and only then are the counters updated. With paid 10000,
      						// left 20000 and an entry of 5000, both labels show 15,000 and the
      						// counters become 15000 and 15000.
      						tv_price3.setText("남은 금액 : "+numberformat.format(price_left - Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString())))+" 원");
      						price_paid = price_paid + Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()));
      						price_left = price_left - Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()));    						
      						
      						try{
								progress_request.dismiss();
      						}catch(Exception e){}
						
      						// Reloads the list to include the new split. The padding is set again
      						// after each background change, 10 dp at the device density (e.g. 20
      						// px at density 2.0).
      						DataView();
      						bt_complte.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_card_button_no));
							DisplayMetrics dm = getResources().getDisplayMetrics();
							int size = Math.round(10 * dm.density);
							bt_complte.setPadding(0, size, 0, size);
      						
      						// Prepares the next split: amount set to the new remainder, plan "0",
      						// and the track text and signature cleared.
      						et_price.setText(numberformat.format(price_left));
      						et_plan.setText("0");
      						tv.setText("");
      						승인버튼클릭 = false;
      						
      						signView.init();
      						MCTAppDef.SiGNPAD.init_sign();				
      						points.clear();
      						sign_iss.clear();
      						
      						// Fully paid: the complete button turns to its ready style, the amount
      						// field is locked, and a notice is shown before returning.
      						if(price_total == price_paid){
      							bt_complte.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_card_button_ok));
      							bt_complte.setPadding(0, size, 0, size);
      							et_price.setEnabled(false);
      							new AlertDialog.Builder(this)
								.setTitle("결제완료")
								.setMessage("정상적으로 결제가 완료되었습니다.")
								.setCancelable(false)
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								})					
								.show();
								return;
							}else{
							
							// After the fourth split without full payment, the amount field is
							// fixed to the remainder so the next split pays the rest.
							if(분할결제카운트 == 4){
								new AlertDialog.Builder(this)
								.setTitle("확인")
								.setMessage("최대 분할결제는 5건 입니다.\n남은 금액을 카드결제 진행합니다.")
								.setCancelable(false)
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								})					
								.show();
								
								et_price.setText(numberformat.format(price_left));
								et_price.setEnabled(false);
							}
							
							// Puts the terminal back into card mode: normal mode, a 1-second
							// sleep, handler rebound to _btHandle, then card mode. This step is
							// not gated on the machine mode.
							if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {	// set normal
								MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
							
								Thread.sleep(1000);
							
								MCTAppDef.MCT.set_bluetooth_handler(_btHandle);
								if(MCTAppDef.MCT.MCT_set_cardMode() == 1) {
									MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;
									Toast.makeText(getApplicationContext(), "카드 모드 진입이 성공하였습니다. 카드를 인식해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
								} 
							}
							return;
      						}
							
      					}else{
      						try{
								progress_request.dismiss();
      						}catch(Exception e){}
      						
      						Approval_NO("카드 승인 실패", response.응답메세지.trim());      							
      						
							return;
      					}
					}
				}
			}catch(Exception e){
				// Any exception is shown as a toast with its message, and the dialog is closed.
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				try{
					progress_request.dismiss();
				}catch(Exception e1){}
				
				e.printStackTrace();
				return;
			}
			
			try{
				progress_request.dismiss();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Reverses the stored split at the given list position with a cancel message built from the
	 * values saved for it. On success it deletes the row, restores the counters and prints or
	 * offers a cancel receipt. Unlike Request, an empty signature is not refused.
	 */
	public void Request_Cancel(int position)
	{
		Partition_Item p = card_item.get(position);
		
		// In mode "0" the terminal must enter normal mode first; failure shows a type 0 dialog,
		// which ends the screen.
		if("0".equals(settingManager.getMachine())){			/* MPT-700 mode */
			if(MCTAppDef.MCT.MCT_set_normalMode() == 1) MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;	// set normal			
			else {
				try{
					progress_request_cancel.dismiss();	
				}catch(Exception e){}
				
				show_dialog(0, "일반 모드 진입이 실패하였습니다.", "확인", "");
				return;
			}
		}

		try{
			int pixelCnt = 0;
			if("0".equals(settingManager.getMachine())){	
				bitmap = Bitmap.createScaledBitmap(MCTAppDef.SiGNPAD.get_bitmapSignData(), 128, 64, true);
			}else{
				bitmap = Bitmap.createScaledBitmap(signView.getBitmap(), 128, 64, true);
			}
			
			int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			
			byte[] tmpChar = new byte[1];
			byte[] RawData = new byte[1024];
			
			// Same packing as in Request: bit y % 8 of byte x + (y / 8) * 128 for each inked pixel
			// of the 128 by 64 image.
			for(int y=0; y<64; y++) {
				for(int x=0; x<128; x++) {
					if(data[(y * 128) + x] != -1) {
						pixelCnt++;
						tmpChar[0] = 1;
						tmpChar[0] <<= y%8;
						RawData[(x + ((y / 8) * 128))] |= tmpChar[0];
					}
				}
			}
				
				// strAmount comes from the amount field, not from the cancelled row;
				// Print_SPP_R200II uses it only for the column width and as a fallback total.
				String strAmount = StringUtils.getOnlyDigit(et_price.getText().toString());
				
				// Supply and tax are recomputed from the stored price with the same truncation as
				// the approval, e.g. 5000 gives 4545 and 455.
				int price = Integer.parseInt(StringUtils.getOnlyDigit(p.getPrice()));
				int salePrice = (int)(price / 1.1);
				int taxPrice = price - salePrice;
				
				makeAuth.Wcc = "S";	
				makeAuth.TransType = " ";		// 거래구분코드
				makeAuth.MsgType = "1050";	// 전문구분코드
				makeAuth.MsgVer = "S01";	// 버전정보
				makeAuth.Track2Data = p.getCardReading();	
				makeAuth.FullChipOption = " ";			// 거래옵션
				makeAuth.Installment = p.getPlan();		// 할부개월
				makeAuth.Amount = Integer.toString(salePrice);			// 거래금액
				makeAuth.Tax = Integer.toString(taxPrice);					// 세금	
				makeAuth.Service = "0";				// 봉사료
				makeAuth.Authority = p.getApproval_Num();		// 원거래승인번호
				// The original approval date sent is six characters starting at index 2 of the
				// digits of the row's datetime.
				makeAuth.AuthorityDate = StringUtils.getOnlyDigit(p.getDateTime()).substring(2,8);	// 원거래승인일자
				makeAuth.AuthBusinessNum =company_saupja;	// 인증사업자번호			
				makeAuth.UniqueNum = "UNIQUE_NUM";
				makeAuth.PayCode = "";			// 식별코드
				makeAuth.UserInfo = "";			// 타사전달정보
				makeAuth.DongleInfo = "";		// 동글정보
				makeAuth.etcInfo = "";			// 기타전달사항
				makeAuth.etcInfoA = "";		// 기타전달사항
				makeAuth.etcInfoB = "";			// 기타전달사항
				makeAuth.S01Reserved = "";		// 예비 32byte
				makeAuth.TransCode = "AP";		// 거래구분
				makeAuth.DeviceInfo = "1111";	// 단말기정보
				makeAuth.SoftWareVer = "";		// 소프트웨어버전정보
				makeAuth.TID = van_id;					// 단말기번호
				makeAuth.TransDate = StringUtils.TransDate(); //거래일시
				makeAuth.ResCode = "R";			// 응답코드
				makeAuth.HdReserved = "";		// HD 예비 6byte
				makeAuth.PassWord = "";			// 패스워드
				makeAuth.PayCode = "";			// 식별코드
				makeAuth.ProductCode = "SmartPhone Pad";	// 결제자정보
  				byte[] SendData = makeAuth.MakeAuthProc(RawData);
  				byte[] RecvData = module.AuthProc(IP_WIFI, PORT_WIFI, SendData);
			
  				// A null reply shows the failure dialog and closes this dialog itself, since no
  				// timer does it here.
  				if(RecvData == null){
  					Approval_NO("카드승인실패", "밴사로부터 전달받은 데이터가 없습니다.");
  					try{ progress_request_cancel.dismiss(); }catch(Exception e){}
  					return;
  				}
				// As in Request, only response code "0000" counts as success.
				JTNET_Response response = new JTNET_Response();
				response.setByte(RecvData);
				
				// 응답결과 OK!!
			if("0000".equals(response.응답코드)){
				String approval_num = response.승인번호.trim();
				String approval_date = response.거래승인일시.trim();
				company_no = response.가맹점번호.trim();
				String fi_code = response.매입사명.trim().replaceAll("\\|", "").replaceAll("\\^", "").replaceAll("\\,","").replaceAll("\\*","").replaceAll(" ", "");
				String mAmount = response.거래금액.trim();
				String mTax = response.세금.trim();
				String mService = response.봉사료.trim();
				String cardNumber = response.카드번호.trim();
				
				PartitionDB db = new PartitionDB(this);
				// The row is deleted by its approval number, the split count is lowered, and the
				// counters move back: paid 15000 and left 15000, after cancelling 5000, become
				// 10000 and 20000.
				db.delete(PartitionDB.PARTITION_DATA_TABLE_NAME, "approval_num=?", new String[]{p.getApproval_Num()});
				분할결제카운트--;
				
				price_paid = price_paid - Integer.parseInt(p.getPrice());	
				price_left = price_left + Integer.parseInt(p.getPrice());
				
				tv_price2.setText("결제한 금액 : "+numberformat.format(price_paid)+" 원");
				tv_price3.setText("남은 금액 : "+numberformat.format(price_left)+" 원");
				
				// The receipt for a cancel uses type "F", with the cancelled row's price, plan and
				// track.
				if(settingManager.getMachine().equals("0")){
					Print_Process("F", approval_num, approval_date, fi_code, p.getPrice(), p.getPlan(), p.getCardReading());
				}
				else{		
					if("1".equals(settingManager.getMachine()) || "3".equals(settingManager.getMachine())){	// 애니카드기 출력및 mms 전송
						AnyCard_OK("F", approval_num, approval_date, fi_code, p.getPrice(), p.getPlan(), p.getCardReading());
					}
					else if("2".equals(settingManager.getMachine())){		// R200II
						Print_SPP_R200II("F", company_no, approval_num, approval_date, fi_code,
								strAmount, mAmount, mTax, mService, 
								p.getPlan(), p.getCardReading());
					}
				}
				
				try{
					progress_request_cancel.dismiss();
				}catch(Exception e){}
				
				DataView();

				bt_complte.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_card_button_no));
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int size = Math.round(10 * dm.density);
				bt_complte.setPadding(0, size, 0, size);
				et_price.setText(numberformat.format(price_left));
				et_plan.setText("0");
				tv.setText("");
				// Unlike after an approval, the stored track is cleared, so a new card must be
				// read before the next request.
				card_reading = "";
				승인버튼클릭 = false;

				signView.init();
				MCTAppDef.SiGNPAD.init_sign();				
				points.clear();
				sign_iss.clear();
				// The amount field is unlocked because the remainder has grown again.
				et_price.setEnabled(true);

				Toast.makeText(getApplicationContext(), "결제취소가 완료되었습니다.", Toast.LENGTH_SHORT).show();

				db.close();
  						
				// Only mode "0" needs the terminal put back into card mode after a cancel.
				if("0".equals(settingManager.getMachine())){
					if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {	// set normal
						MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;

						Thread.sleep(1000);

						MCTAppDef.MCT.set_bluetooth_handler(_btHandle);
						if(MCTAppDef.MCT.MCT_set_cardMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;			
							Toast.makeText(getApplicationContext(), "카드 모드 진입이 성공하였습니다. 카드를 인식해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else{
				try{
					progress_request_cancel.dismiss();
				}catch(Exception e){}
			

      			Approval_NO("카드 승인취소 실패", response.응답메세지.trim());      							

				return;
			}
		}catch(Exception e){
			try{
				progress_request_cancel.dismiss();
			}catch(Exception e1){}
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands the stored splits back to the caller. It releases the device, copies up to five splits
	 * into indexed extras ("price0".."price4" and the like, unused slots "0"), writes ledger rows
	 * through DataHelper, adds an order row if none exists, then deletes the splits and finishes
	 * with process "card_ok". The guard fields make a second call do nothing unless the first one
	 * failed.
	 */
	public void Cash_Complete() {
		
		if(StringUtils.isEmpty(currentComId) && StringUtils.isEmpty(currentSaleNo)){
			currentComId = company_code;
			currentSaleNo = sale_no;
			
			try{				
				// Signature surfaces and point lists are cleared before the device is released.
				signView.init();
				MCTAppDef.SiGNPAD.init_sign();				
				points.clear();
				sign_iss.clear();
				
				if(settingManager.getMachine().equals("0")){			/* MPT-700 mode */
					if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {	// set normal
						MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;					
					}else{
						tv.setText("일반 모드 진입이 실패하였습니다.");
					}
						
					if(MCTAppDef.MCT.MCT_bt_close()){						// 블루투스 종료
						MCTAppDef.mBluetoothStatus = false;						
						tv.setText("블루투스가 성공적으로 종료되었습니다.");								
					}else{
						tv.setText("블루투스 종료가 실패하였습니다.");
					}
													
					if(MCTAppDef.mBluetoothStatus){
						if(MCTAppDef.MCT.MCT_bt_close()){
							MCTAppDef.mBluetoothStatus = false;
							tv.setText("블루투스가 성공적으로 종료되었습니다.");
						}else{
							tv.setText("블루투스 종료가 실패하였습니다.");
						}
					}
					
				
				}else if(settingManager.getMachine().equals("3")){
					
					MRReaderService svc = getApp().getMRReaderService();
					if (svc != null) {
						MRReader mr = svc.getMRReader();											
						mr.stop();
					}	
					
					CrpApplication app = (CrpApplication) getApplication();
					
					app.stopMRReaderService();
				}	
				
				DataHelper datahelper = new DataHelper(this);
				
				PartitionDB db = new PartitionDB(this);			
				String selection = "com_id=? and sale_no=?";
				String[] selectionArgs = new String[] {company_code, sale_no};
				
				// Split rows are read newest first, so extra index 0 and the first ledger row are
				// the latest split.
				Cursor c = db.query(PartitionDB.PARTITION_DATA_TABLE_NAME, null, selection, selectionArgs, "datetime desc");
				c.moveToFirst();
				int count = c.getCount(); 
				
				Intent intent = JtNet_Partition.this.getIntent();
				intent.putExtra("process", "card_ok");
				intent.putExtra("company_code", company_code);
				intent.putExtra("sale_no", sale_no);
				intent.putExtra("company_name", company);
				
				
				// unpaid_price starts at the total, drops by each split's price and is set to 0 on
				// the first empty slot.
				int unpaid_price = price_total;
				// With an open order the ledger rows use the order's com_id and member_addr;
				// without one, the branch below uses this screen's own values and memos.
				Order order = GalvazoOrderActivity.getOrder(company_code, sale_no);
				
				if(order != null){
					try{
						// Keeps the text after "] " in the order's company; if that fails, this
						// screen's company is used.
						order.company = order.company.split("\\] ")[1];
					}catch(Exception e){
						order.company = this.company;
					}
					
					// The approval note records what the order was before: "K" and "A" get a
					// change note, anything else plain card approval.
					if("K".equals(order.cardcash_type)){
						order.approval_ext1 = "현금->카드변경, "+" 카드결제 승인";
					}else{
						if("A".equals(order.cardcash_type)) order.approval_ext1 = "선결제->카드변경, "+" 카드결제 승인";
						else order.approval_ext1 = "카드결제 승인";
					}
					
					order.amount = total_price;
					
					// A single split fills slot 0, writes "0" to slots 1 to 4 and becomes the
					// order's own approval number and date.
					if(count == 1){
						order.approval_num = c.getString(c.getColumnIndex("approval_num"));
						order.approval_date = c.getString(c.getColumnIndex("approval_date"));
						order.cardcash_type = "C";
						
						intent.putExtra("price"+ Integer.toString(0), c.getString(c.getColumnIndex("price")));
						intent.putExtra("approval_num"+ Integer.toString(0), c.getString(c.getColumnIndex("approval_num")));
						// Approval dates are cut to their first 12 characters in the extras; a
						// shorter stored value throws and ends in the guard-resetting catch.
						intent.putExtra("approval_date"+ Integer.toString(0), c.getString(c.getColumnIndex("approval_date")).substring(0, 12));
						intent.putExtra("fi_code"+ Integer.toString(0), c.getString(c.getColumnIndex("fi_code")));
						
						for(int i = 1; i < 5; i++){
							intent.putExtra("price"+Integer.toString(i), "0");
							intent.putExtra("approval_num"+Integer.toString(i), "0");
							intent.putExtra("approval_date"+Integer.toString(i), "0");
							intent.putExtra("fi_code"+Integer.toString(i), "0");		
						}
						
						
						String plan = c.getString(c.getColumnIndex("plan"));					
						String ficode = c.getString(c.getColumnIndex("fi_code"));
						String price = c.getString(c.getColumnIndex("price"));
						// 정산서 테이블에 insert
						datahelper.insertCard(company, order.com_id, company_tel, company_addr, company_no, company_saupja, order.approval_num,
								order.approval_date, ficode, plan, price, order.member_addr, sale_no, "C", "카드결제 완료", "", "1", "", "jtnet", van_id);
					}else{
						
						// Fills exactly five slots: rows while i < count, then "0". A count of 0
						// leaves all five at "0", and more than five splits pass only the newest
						// five.
						for(int i = 0; i < 5; i++){
							if(i < count){ 
								
								intent.putExtra("price"+Integer.toString(i), c.getString(c.getColumnIndex("price")));
								intent.putExtra("approval_num"+Integer.toString(i), c.getString(c.getColumnIndex("approval_num")));
								intent.putExtra("approval_date"+Integer.toString(i), c.getString(c.getColumnIndex("approval_date")).substring(0,12));
								intent.putExtra("fi_code"+Integer.toString(i), c.getString(c.getColumnIndex("fi_code")));
								
								if(order != null){
									order.cardcash_type = "C";
									
									String plan = c.getString(c.getColumnIndex("plan"));					
									String ficode = c.getString(c.getColumnIndex("fi_code"));
									String amount = c.getString(c.getColumnIndex("price"));
									String approval_num = c.getString(c.getColumnIndex("approval_num"));
									String approval_date = c.getString(c.getColumnIndex("approval_date"));
									// Memo numbers start at 1, so the newest split is "분할결제-1
									// (카드)".
									String memo = "분할결제-"+(i+1)+" (카드)";
									
									datahelper.insertCard(company, order.com_id, company_tel, company_addr, company_no, company_saupja, approval_num,
											approval_date, ficode, plan, amount, order.member_addr, sale_no, "C", memo, "", "1", "", "jtnet", van_id);
									
									unpaid_price = unpaid_price - Integer.parseInt(c.getString(c.getColumnIndex("price")));
								}
								
								c.moveToNext();
								
							}else{ 
								if(unpaid_price == 0){
									
								}else{
									unpaid_price = 0;
								}
								
								intent.putExtra("price"+Integer.toString(i), "0");
								intent.putExtra("approval_num"+Integer.toString(i), "0");
								intent.putExtra("approval_date"+Integer.toString(i), "0");
								intent.putExtra("fi_code"+Integer.toString(i), "0");
							}
						}
					}
					
					// If the "allmember" table has no row for this company and sale number, the
					// order is inserted with the given fixed values.
					Cursor orderRows = DataHelper.query("allmember", null, "com_id=? and sale_no=?", new String[]{company_code, sale_no}, null);
					orderRows.moveToFirst();
					
					if(orderRows.getCount() == 0){
						DataHelper.insertOrder(order, company_saupja, company_code, "0", "0", order.add_column1, order.add_column4);
					}
					orderRows.close();
					
				}else{	// 주문 정보가 없을 경우
					// Without an order object, ledger rows are written only when "allmember"
					// already has a row for this sale.
					Cursor orderRows = DataHelper.query("allmember", null, "com_id=? and sale_no=?", new String[]{company_code, sale_no}, "_id desc");
					if(orderRows.getCount() > 0){
						// Same slot filling as above, but with this screen's company_code,
						// member_addr and "재 분할결제" memos.
						if(count == 1){
							intent.putExtra("price"+ Integer.toString(0), c.getString(c.getColumnIndex("price")));
							intent.putExtra("approval_num"+ Integer.toString(0), c.getString(c.getColumnIndex("approval_num")));
							intent.putExtra("approval_date"+ Integer.toString(0), c.getString(c.getColumnIndex("approval_date")).substring(0, 12));
							intent.putExtra("fi_code"+ Integer.toString(0), c.getString(c.getColumnIndex("fi_code")));
							
							for(int i = 1; i < 5; i++){
								intent.putExtra("price"+Integer.toString(i), "0");
								intent.putExtra("approval_num"+Integer.toString(i), "0");
								intent.putExtra("approval_date"+Integer.toString(i), "0");
								intent.putExtra("fi_code"+Integer.toString(i), "0");		
							}
							
							
							String plan = c.getString(c.getColumnIndex("plan"));					
							String ficode = c.getString(c.getColumnIndex("fi_code"));
							String approval_num = c.getString(c.getColumnIndex("approval_num"));
							String approval_date = c.getString(c.getColumnIndex("approval_date"));
							String price = c.getString(c.getColumnIndex("price"));
							
							datahelper.insertCard(company, company_code, company_tel, company_addr, company_no, company_saupja, approval_num,
									approval_date, ficode, plan, price, member_addr, sale_no, "C", "재 분할결제-1 (카드)", "", "1", "", "jtnet", van_id);
							
						}else{
							
							for(int i = 0; i < 5; i++){
								if(i < count){ 
									
									intent.putExtra("price"+Integer.toString(i), c.getString(c.getColumnIndex("price")));
									intent.putExtra("approval_num"+Integer.toString(i), c.getString(c.getColumnIndex("approval_num")));
									intent.putExtra("approval_date"+Integer.toString(i), c.getString(c.getColumnIndex("approval_date")).substring(0,12));
									intent.putExtra("fi_code"+Integer.toString(i), c.getString(c.getColumnIndex("fi_code")));
									
									
									String plan = c.getString(c.getColumnIndex("plan"));					
									String ficode = c.getString(c.getColumnIndex("fi_code"));
									String amount = c.getString(c.getColumnIndex("price"));
									String approval_num = c.getString(c.getColumnIndex("approval_num"));
									String approval_date = c.getString(c.getColumnIndex("approval_date"));
									String memo = "재 분할결제-"+(i+1)+" (카드)";
									
									datahelper.insertCard(company, company_code, company_tel, company_addr, company_no, company_saupja, approval_num,
											approval_date, ficode, plan, amount, member_addr, sale_no, "C", memo, "", "1", "", "jtnet", van_id);
									
									unpaid_price = unpaid_price - Integer.parseInt(c.getString(c.getColumnIndex("price")));
									
									c.moveToNext();
									
								}else{ 
									if(unpaid_price == 0){
										
									}else{
										unpaid_price = 0;
									}
									
									intent.putExtra("price"+Integer.toString(i), "0");
									intent.putExtra("approval_num"+Integer.toString(i), "0");
									intent.putExtra("approval_date"+Integer.toString(i), "0");
									intent.putExtra("fi_code"+Integer.toString(i), "0");
								}
							}
						}
						
						
					}else{
						// With neither an order nor an order row, only slot 0 is passed back and
						// no ledger row is written; with no split rows the exception is swallowed.
						try{
							c.moveToFirst();
							
							intent.putExtra("price"+ Integer.toString(0), c.getString(c.getColumnIndex("price")));
							intent.putExtra("approval_num"+ Integer.toString(0), c.getString(c.getColumnIndex("approval_num")));
							intent.putExtra("approval_date"+ Integer.toString(0), c.getString(c.getColumnIndex("approval_date")).substring(0, 12));
							intent.putExtra("fi_code"+ Integer.toString(0), c.getString(c.getColumnIndex("fi_code")));
							
							for(int i = 1; i < 5; i++){
								intent.putExtra("price"+Integer.toString(i), "0");
								intent.putExtra("approval_num"+Integer.toString(i), "0");
								intent.putExtra("approval_date"+Integer.toString(i), "0");
								intent.putExtra("fi_code"+Integer.toString(i), "0");		
							}
						}catch(Exception e){}
						
					}
					orderRows.close();
				}						
				
				// Splits are deleted only after the extras and ledger rows are written, so a
				// failure above keeps them for another try.
				db.delete(PartitionDB.PARTITION_DATA_TABLE_NAME, "com_id=? and sale_no=?", new String[]{company_code, sale_no});
				c.close();
				db.close();				
				
				try{
					progress_complete.dismiss();
				}catch(Exception e){};				
				
				setResult(RESULT_OK, intent);
				finish();
				
				
				
			}catch(Exception e){
				// Clearing the guard lets a later Cash_Complete call run again after a failure.
				currentComId = "";
				currentSaleNo = "";
				try{
					progress_complete.dismiss();
				}catch(Exception e1){};
			}
		}
	}
	
	/**
	 * Prints an approval ("C") or cancel ("F") receipt on the mode "0" terminal, line by line. An
	 * approval adds the pad's signature image. Any exception stops the printing and is printed to
	 * the log.
	 */
	public void Print_Process(String approval_chk, String approval_num, String approval_date, String approval_fi, 
			String price, String plan, String card_reading)
	{
		try {
			// 전표작성
			int total1 = 0;
			int total2 = 0;
			
			// Supply is price / 1.1 rounded and tax is 10% of that truncated; a shortfall goes to
			// tax. Price 17 gives 15 and 1 (total 16), so tax becomes 2.
			total1 = (int) Math.round(StringUtils.string2int(price) / 1.1);
			total2 = (int) (total1 * 0.1);
			
			
				if(StringUtils.string2int(price) > (total1 + total2)){
				total2 = total2 + (StringUtils.string2int(price) - (total1 + total2));
			}
			MCTAppDef.MCT.MCT_send_print_double_font();
	      	if("F".equals(approval_chk)){
	 		    MCTAppDef.MCT.MCT_send_print_string("[신용취소정보]");
	      	}else{
	 		    MCTAppDef.MCT.MCT_send_print_string("[신용승인정보]");
	      	}
	      	
	      	// The sale time printed is the current time in the Asia/Seoul zone, not the approval
	      	// time.
	      	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 TimeZone tz;
			    tz = TimeZone.getTimeZone("Asia/Seoul");
			 sdf.setTimeZone(tz);
			  
			    String sDate1 = sdf.format(Calendar.getInstance().getTime());
 MCTAppDef.MCT.MCT_send_print_normal_font();
	      	MCTAppDef.MCT.MCT_send_print_string("판매  일자:"+ sDate1);
	      	MCTAppDef.MCT.MCT_send_print_string("상      호:"+ company);
	      	MCTAppDef.MCT.MCT_send_print_string("사업자  No:"+ company_saupja);
	      	MCTAppDef.MCT.MCT_send_print_string("전      화:"+ company_tel);
	      	// Addresses longer than 30 characters are split after 29 characters over two lines.
	      	if(company_addr.length() > 30){
	      		String addr1 = company_addr.substring(0, 29);
	      		String addr2 = company_addr.substring(29, company_addr.length());
	      		MCTAppDef.MCT.MCT_send_print_string("주      소:"+ addr1);
		      	MCTAppDef.MCT.MCT_send_print_string(addr2);
	      	}else{
	      		MCTAppDef.MCT.MCT_send_print_string("주      소:"+ company_addr);
	      		}
	      	
	      	// Only the first six characters of the track are printed, followed by asterisks.
	      	MCTAppDef.MCT.MCT_send_print_string("카드  번호:"+ card_reading.substring(0, 6) +"********");
	      	MCTAppDef.MCT.MCT_send_print_string("가맹점번호:"+ company_no);
	      	MCTAppDef.MCT.MCT_send_print_string("승인  번호:"+ approval_num);
	      	MCTAppDef.MCT.MCT_send_print_string("승인  일자:"+ approval_date);
	      	MCTAppDef.MCT.MCT_send_print_string("매  입  사:"+ approval_fi);
	      	if(StringUtils.string2int(plan) == 0){
		      	MCTAppDef.MCT.MCT_send_print_string("일시(할부):일시");
	      	}else{
		      	MCTAppDef.MCT.MCT_send_print_string("일시(할부):"+"할부 "+ plan +" 개월");
	      	}
	      	
	      	// Amounts are left-padded to the price length plus 3, so the three totals line up on
	      	// the right.
	      	int length_1 = price.length()+3;
	      	String total1_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(total1),false), " ", length_1);
	      	String total2_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(total2),false), " ", length_1);
	      	String total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(price,false), " ", length_1);

		      	MCTAppDef.MCT.MCT_send_print_string("판매  금액:"+ total1_1 + "원");
			  	MCTAppDef.MCT.MCT_send_print_string("부  가  세:"+ total2_1 + "원");
			  	MCTAppDef.MCT.MCT_send_print_string("합계  금액:"+ total3_1 + "원");							  
					
				// Approvals print the signature, retrying once when the first print does not
				// return 1; cancels print only the blank lines.
				if(("C".equals(approval_chk))){
					try{
						int ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3,
						MCTAppDef.SiGNPAD.get_PrtSignData());
					
						MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
						
						if(ret == 1) tv.setText("사인 이미지를 성공적으로  출력하였습니다.");
						else{
							tv.setText("사인 이미지 출력이 실패하였습니다.");
					
							ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3,
							MCTAppDef.SiGNPAD.get_PrtSignData());
					
							MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
					
							if(ret == 1) tv.setText("사인 이미지를 성공적으로  출력하였습니다.");
							else			 tv.setText("사인 이미지 출력이 실패하였습니다.");
						}		
					}catch(Exception e){
						MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
					}
				}else{
					MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
				}	
				// The black marking is sent last, after both branches.
				MCTAppDef.MCT.MCT_send_print_blackMarking();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints a receipt on the shared printer of the order screen. The title follows cashtype ("C",
	 * "F", "K" or other), and the amounts come from the VAN reply. The printed signature is the
	 * current bitmap field, and the receipt ends with a paper cut and a drawer kick.
	 */
	public void Print_SPP_R200II(String cashtype, String 가맹점번호, String 승인번호, String 거래승인일시, String 발급사명,
			String 물품금액, String 거래금액, String 세금, String 봉사료, String 할부개월, String cardreading){		
		
		try {
			// 프린트 설정.
			int attribute = 0;
			
			// Attribute and size 0 are used for every line.
			int size = 0;
			
			//사용자에게 현재 결제형태를 보여줌
			if("C".equals(cashtype)) GalvazoOrderActivity.mBixolonPrinter.printText("[신용승인정보]", 1, attribute, size, false);
			else if("F".equals(cashtype)) GalvazoOrderActivity.mBixolonPrinter.printText("[신용취소정보]", 1, attribute, size, false);
			else if("K".equals(cashtype)) GalvazoOrderActivity.mBixolonPrinter.printText("[현금영수증]", 1, attribute, size, false);
			else GalvazoOrderActivity.mBixolonPrinter.printText("[영수증]", 1, attribute, size, false);
			
			
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(2, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("판매 일자 : "+ StringUtils.DateTime(), 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("상      호: "+ company, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("사업자  No: "+ company_saupja, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("전      화: "+ company_tel, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			if(company_addr.length() > 30){
				String addr1 = company_addr.substring(0, 29);
	      		String addr2 = company_addr.substring(29, company_addr.length());
	      		
	      		GalvazoOrderActivity.mBixolonPrinter.printText("주      소: "+ addr1, 0, attribute, size, false);
	      		GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
	      		
	      		GalvazoOrderActivity.mBixolonPrinter.printText(addr2, 0, attribute, size, false);
	      		GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			}else{
				GalvazoOrderActivity.mBixolonPrinter.printText("주      소: "+ company_addr, 0, attribute, size, false);
	      		GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
	      		}
			
			GalvazoOrderActivity.mBixolonPrinter.printText("카드  번호: "+ cardreading.substring(0, 6) +"********", 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("가맹점번호: "+ 가맹점번호, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("승인  번호: "+ 승인번호, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("승인  일자: "+ 거래승인일시, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("매  입  사: "+ 발급사명, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			
			// A non-numeric plan throws here and aborts the rest of the receipt through the outer
			// catch.
			if(Integer.parseInt(할부개월) == 0){
				GalvazoOrderActivity.mBixolonPrinter.printText("일시(할부): 일시", 0, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			}			
			else{
				GalvazoOrderActivity.mBixolonPrinter.printText("일시(할부): 할부 "+ 할부개월 +" 개월", 0, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			}
			
			// Padding width is the entered amount's length plus 5.
			int length_1 = 물품금액.length() + 5;
	      	
	      	String total1_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(거래금액,false), " ", length_1);
	      	String total2_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(세금,false), " ", length_1);
	      	String total3_1;
	      	// The total is the reply's amount plus tax; if either does not parse, the entered
	      	// amount is printed instead.
	      	try{
	      		int tempTotal = Integer.parseInt(거래금액)+Integer.parseInt(세금);
	      		
	      		total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(tempTotal),false), " ", length_1);
	      	}catch(Exception e){
	      		total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(물품금액,false), " ", length_1);
	      	}
			
			GalvazoOrderActivity.mBixolonPrinter.printText("판매  금액: "+ total1_1 +"원", 0, attribute, size, false);
	      	GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			GalvazoOrderActivity.mBixolonPrinter.printText("부  가  세: "+ total2_1 +"원", 0, attribute, size, false);
	      	GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			GalvazoOrderActivity.mBixolonPrinter.printText("합계  금액: "+total3_1 +"원", 0, attribute, size, false);
	      	GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
	        
	    	int mAlignment = 1;	// 0:Left , 1:Center, 2:Right
	    	int mWidth = -1; 	// -1:Bitmap 원래 사이즈 
			int mLevel = 50;
	        
	        try{
				// The bitmap is the 128 by 64 image scaled in Request or Request_Cancel, so the
				// latest signature is printed.
				if(bitmap != null) {
					 GalvazoOrderActivity.mBixolonPrinter.printDotMatrixBitmap(bitmap, mAlignment, mWidth, mLevel, false);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			GalvazoOrderActivity.mBixolonPrinter.cutPaper(true);
			
			// 포스용 돈통
			GalvazoOrderActivity.mBixolonPrinter.kickOutDrawer(1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shows the approval or cancel result with a phone number field: the in-layout button sends an
	 * SMS, and the positive button opens PrintActivity with the receipt values. Values are stored
	 * in fields because the listeners run after this method returns.
	 */
	public void AnyCard_OK(String approval_chk, String approval_num, String approval_date, String approval_fi,
			String price, String plan, String card_reading)
	{
		this.m타이틀 = "";
		this.m승인번호 = approval_num;
		this.m승인일자 = approval_date;
		this.m카드사 = approval_fi;
		this.m금액 = price;
		this.m합부 = plan;
		this.m카드정보 = card_reading;
		
		try {
			if(approval_chk.equals("C")) m타이틀 = "[카드]";
			else m타이틀 = "[카드취소]";

			try{
				// A 12-character approval date "ABCDEFGHIJKL" becomes "AB/CD/EF GH:IJ:KL"; a
				// shorter one throws and stays unformatted.
				this.m승인일자 =   this.m승인일자.substring(0,2)+"/"+this.m승인일자.substring(2,4) +"/"+
						this.m승인일자.substring(4,6)+" "+this.m승인일자.substring(6,8) +":"+
						this.m승인일자.substring(8,10)+ ":"+this.m승인일자.substring(10,12) ;
						
				}catch(Exception e){}

			
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
	                  .getSystemService(LAYOUT_INFLATER_SERVICE);

	         // The popup layout carries both the number field and the SMS button.
	         final View layout = inflater.inflate(R.layout.pop_sms,
	                  (ViewGroup) findViewById(R.id.layout_root));

	         AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
	         aDialog.setTitle("정상승인");
	         aDialog.setMessage("요청내역이 정상적으로 처리되었습니다.");
	         aDialog.setView(layout);
	         
	         Button bt_sendsms = (Button)layout.findViewById(R.id.bt_sendsms);
	         bt_sendsms.setTextColor(Color.RED);			
	         // SMS sending keeps the dialog open and only clears the number afterwards, so several
	         // numbers can be sent in turn.
	         bt_sendsms.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
				      EditText et_number = (EditText) layout.findViewById(R.id.et_number);
				      String number = et_number.getText().toString();
					  String message = m타이틀+m승인일자+"\n승인번호 : "+m승인번호+"\n금액 : "+m금액+"\n"+company;

					  sendSMS(number,message); 
					  et_number.setText("");
				}
	         });
		       
		     // MMS 전송 버튼
		      aDialog.setPositiveButton("MMS 전송", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	AlertDialog alert = (AlertDialog)dialog;
		            	EditText et_number = (EditText) alert.findViewById(R.id.et_number);
		            	String number = et_number.getText().toString();
				
							// The MMS path passes the stored receipt values and the entered number
							// to PrintActivity.
							Intent intent = new Intent(JtNet_Partition.this, PrintActivity.class);
							intent.putExtra("타이틀", m타이틀);
							intent.putExtra("승인일자", m승인일자);
							intent.putExtra("승인번호", m승인번호);
							intent.putExtra("금액", m금액);
							intent.putExtra("업소명", company);
							intent.putExtra("식별번호", m카드정보);
							intent.putExtra("고객번호", number);
							intent.putExtra("카드명", m카드사);
							intent.putExtra("할부", m합부);

							try{
								intent.putExtra("saleno", sale_no);
								intent.putExtra("comid", company_code);
								intent.putExtra("corporatenum", company_saupja);
							}catch(Exception e){}
							
							startActivity(intent);
		            }
		          });
		      // 닫기 버튼
		      aDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                  dialog.dismiss();
		            }
		         });
		      AlertDialog ad = aDialog.create();
		      ad.show();

		} catch (Exception e) {
		}
	}

	
	/**
	 * Numbers shorter than 10 characters are refused with a toast. Longer text is split by
	 * divideMessage into parts and sent as one multipart message; failures are swallowed.
	 */
	private void sendSMS(String phonenumber, String message) {
		try {
			if (phonenumber.length() < 10) { // 최소 10 자리 이상

				Toast.makeText(getApplicationContext(), "입력번호를 확인해주세요.",
						Toast.LENGTH_SHORT).show();

			} else {
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendMultipartTextMessage(phonenumber, null, smsManager.divideMessage(message), null,
						null);
				Toast.makeText(this, "전송되었습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			
		}

	}
		
	/**
	 * Creates fresh point lists and the black, 3-pixel anti-aliased paint used by drawBitmap.
	 */
	public void initPoint(){    	 
		 points = new ArrayList<Point>();
		 sign_iss = new ArrayList<Integer>();

		 paint = new Paint();
		 paint.setColor(SIGN_COLOR);
		 paint.setStrokeWidth(3);
		 paint.setAntiAlias(true);
	}

	/**
	 * Draws the recorded strokes onto a srcWidth by srcHeight canvas, scales it and packs it to
	 * one bit per pixel, counting anything other than BACK_COLOR as ink. The result holds dstWidth
	 * * dstHeight / 8 bytes, e.g. 1024 for 128 by 64.
	 */
	private byte[] getBytes(int bmp_sign, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {

		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		drawBitmap(canvas);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		bitmap.recycle();

		int pixelsCount = dstWidth * dstHeight;
		int[] pixels = new int[pixelsCount];
		scaledBitmap.getPixels(pixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
		scaledBitmap.recycle();

		int bytesCount = pixelsCount / 8;
		byte[] bytes = new byte[bytesCount];

		if(bmp_sign == 0){
			for(int i = 0; i < bytesCount; i++) {
				// Mode 0 layout: eight horizontally adjacent pixels per byte, leftmost in the
				// highest bit, rows stored one after another.
				bytes[i] =  (byte) (((pixels[i * 8    ] == BACK_COLOR ? 0 : 1) << 7)
						| ((pixels[i * 8 + 1] == BACK_COLOR ? 0 : 1) << 6)
						| ((pixels[i * 8 + 2] == BACK_COLOR ? 0 : 1) << 5)
						| ((pixels[i * 8 + 3] == BACK_COLOR ? 0 : 1) << 4)
						| ((pixels[i * 8 + 4] == BACK_COLOR ? 0 : 1) << 3)
						| ((pixels[i * 8 + 5] == BACK_COLOR ? 0 : 1) << 2)
						| ((pixels[i * 8 + 6] == BACK_COLOR ? 0 : 1) << 1)
						| ((pixels[i * 8 + 7] == BACK_COLOR ? 0 : 1) << 0));
			}
		}else{

			int wSignX, wSignY;
			byte[] tmpChar = new byte[1];
			tmpChar[0] = 1;
			for(wSignX=0; wSignX<dstWidth; wSignX++) {
				for(wSignY=0; wSignY<dstHeight; wSignY++) {
					// Other modes: vertical bytes as in Request, where bit y % 8 of byte x + (y /
					// 8) * dstWidth marks ink.
					if(pixels[(wSignY * dstWidth) + wSignX] != BACK_COLOR) {
						tmpChar[0] = 1;
						tmpChar[0] <<= wSignY%8;
						bytes[(wSignX + ((wSignY / 8) * dstWidth))] |= tmpChar[0];
					}
				}
			}
		}
		return bytes;
	}
	
	public void drawBitmap(Canvas canvas){
		try{
			canvas.drawColor(BACK_COLOR);
			int check = 0;

			for(int i=1;i<points.size();i++){
				if(i>1 && sign_iss.get(i) == 0){
					check++;
				}else{						
					if(check > 0){
						// 점찍기
						canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i).x, points.get(i).y, paint);
						check = 0;
					}else{
						canvas.drawLine(points.get(i-1).x, points.get(i-1).y, points.get(i).x, points.get(i).y, paint);
						check = 0;
					}
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Maps a four-character company code to a display name; unknown codes keep the default, and a
	 * null code throws inside the try and also returns the default. Some names belong to more than
	 * one code.
	 */
	private String card_FIcode(String msg){
    	String card_name = "은행명";
    	try{
      		if(msg.equals("0100")) card_name = "비씨";
      		else if(msg.equals("0200")) card_name = "국민";
      		else if(msg.equals("0201")) card_name = "농협";
      		else if(msg.equals("0203")) card_name = "한미";
      		else if(msg.equals("0205")) card_name = "평화";
      		else if(msg.equals("0206")) card_name = "시티";
      		else if(msg.equals("0207")) card_name = "신세계비자";
      		else if(msg.equals("0300")) card_name = "외환";
      		else if(msg.equals("0305")) card_name = "산은캐피탈";
      		else if(msg.equals("0306")) card_name = "신한";
      		else if(msg.equals("0309")) card_name = "주택";
      		else if(msg.equals("0310")) card_name = "하나";
      		else if(msg.equals("0400")) card_name = "삼성";
      		else if(msg.equals("0500")) card_name = "엘지";
      		else if(msg.equals("0700")) card_name = "제이씨비";
      		else if(msg.equals("0800")) card_name = "현대";
      		else if(msg.equals("0900")) card_name = "롯데";
      		else if(msg.equals("1000")) card_name = "해외비자";
      		else if(msg.equals("1100")) card_name = "해외마스터";
      		else if(msg.equals("1200")) card_name = "롯데";
      		else if(msg.equals("1300")) card_name = "엔젤플러스";
      		else if(msg.equals("1400")) card_name = "KT월드패스";
      		else if(msg.equals("1500")) card_name = "신한";
      		else if(msg.equals("1501") || msg.equals("0301")) card_name = "제주";
      		else if(msg.equals("1502") || msg.equals("0202")) card_name = "수협";
      		else if(msg.equals("1503") || msg.equals("0304")) card_name = "조흥";
      		else if(msg.equals("1504") || msg.equals("0302")) card_name = "광주";
      		else if(msg.equals("1505") || msg.equals("0303")) card_name = "전북";
      		else if(msg.equals("1600")) card_name = "K-MERCE";
      		else if(msg.equals("1700")) card_name = "해외아멕스";
      		else if(msg.equals("2100")) card_name = "직불";
      		else if(msg.equals("3009")) card_name = "글로벌캐쉬";
      		else if(msg.equals("3010")) card_name = "신보람";
      		else if(msg.equals("3013")) card_name = "KTF";
      		else if(msg.equals("3000")) card_name = "리더스";
      		else if(msg.equals("3001")) card_name = "지오비";
      		else if(msg.equals("3002")) card_name = "CASHBAG";
      		else if(msg.equals("3003")) card_name = "LGPOINT";
      		else if(msg.equals("3008")) card_name = "LG텔레콤";
      		else if(msg.equals("9500")) card_name = "신한면세";
		}catch(Exception e){}
		
		return card_name;
	}
	
	/**
	 * Maps a two-character result code to a message; unknown codes and null return the default
	 * text.
	 */
	private String card_result(String result){
		String return_check = "카드사 전화 요망";	
	
		try{
			if("20".equals(result)) return_check =  "미등록 가맹점 ";
			else if("21".equals(result)) return_check =  "비할부 가맹점";
			else if("22".equals(result)) return_check =  "불량 가맹점";
			else if("23".equals(result)) return_check =  "사용불가 가맹점";
			else if("24".equals(result)) return_check =  "가맹점 계약 종료";
			else if("25".equals(result)) return_check =  "신용판매 계약종료";
			else if("26".equals(result)) return_check =  "자기 매출 불가";
			else if("27".equals(result)) return_check =  "가맹점 한도 초과";
			else if("28".equals(result)) return_check =  "KEYIN 불가";		
			else if("30".equals(result)) return_check =  "카드사무응답";
			else if("31".equals(result)) return_check =  "거래오류 확인요망";
			else if("32".equals(result)) return_check =  "해당카드사 통신장애";
			else if("33".equals(result)) return_check =  "기취소된 거래임";
			else if("34".equals(result)) return_check =  "취소불가 거래";
			else if("40".equals(result)) return_check =  "위.변조 카드";
			else if("41".equals(result)) return_check =  "승인불가 카드";
			else if("42".equals(result)) return_check =  "분실 카드";
			else if("43".equals(result)) return_check =  "카드번호 오류";
			else if("44".equals(result)) return_check =  "연체 카드";
			else if("45".equals(result)) return_check =  "도난 분실 카드";
			else if("46".equals(result)) return_check =  "거래 정지 카드";
			else if("47".equals(result)) return_check =  "사용 불가 카드";
			else if("48".equals(result)) return_check =  "할부 불가 카드";
			else if("50".equals(result)) return_check =  "할부 기간 오류";
			else if("51".equals(result)) return_check =  "유효기간 경과카드";
			else if("52".equals(result)) return_check =  "거래 일자 오류";
			else if("60".equals(result)) return_check =  "회원 번호 오류";
			else if("61".equals(result)) return_check =  "미등록 회원번호";
			else if("62".equals(result)) return_check =  "비밀번호 오류";
			else if("63".equals(result)) return_check =  "해당 계좌 없음";
			else if("64".equals(result)) return_check =  "카드 재발급 요망";
			else if("65".equals(result)) return_check =  "비밀번호오류횟수초과";	
			else if("66".equals(result)) return_check =  "주민번호/사업자번호 오류";	
			else if("70".equals(result)) return_check =  "개인월간 한도초과";
			else if("71".equals(result)) return_check =  "금액 한도초과";
			else if("72".equals(result)) return_check =  "할부 금액 오류";
			else if("73".equals(result)) return_check =  "거래금액 오류";
			else if("74".equals(result)) return_check =  "소액거래 한도초과";
			else if("75".equals(result)) return_check =  "1회 한도금액 초과";
			else if("76".equals(result)) return_check =  "3일 한도금액 초과";
			else if("77".equals(result)) return_check =  "이용 횟수 초과";
			else if("78".equals(result)) return_check =  "할부 금액 한도초과";
			else if("XX".equals(result)) return_check =  "카드사 전화 요망";
		}catch(Exception e){}
		
		return return_check;
	}
	
	//JTNet
		String IP_WIFI = "211.48.96.28";

		/**
		 * Return values of isCheckConnect; 0 means no network.
		 */
		public static final int NETWORT_WIFI 		= 0x01;
		public static final int NETWORT_3G	 		= 0x02;
		public static final int NETWORT_4G	 		= 0x03;
		
		/**
		 * Port used with IP_WIFI for every AuthProc call.
		 */
		int PORT_WIFI 		= 11047;
	
		/**
		 * Checks Wi-Fi first, then mobile, then WiMAX, and returns the first connected type or 0.
		 * WiMAX info may be absent and is checked for null.
		 */
		public int isCheckConnect(){				
			Log.d("isCheckConnect", "통신연결체크");
			
			ConnectivityManager manager = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
		    NetworkInfo mobile = manager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );		    
		    NetworkInfo wifi   = manager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		    NetworkInfo lte_4g = manager.getNetworkInfo( ConnectivityManager.TYPE_WIMAX );
		    
		    boolean is4G = false;
		    
		    if(lte_4g != null)
		    	is4G = lte_4g.isConnected();		    		    
		    
		    if(wifi.isConnected())
				return NETWORT_WIFI;
			else if(mobile.isConnected() )
				return NETWORT_3G;
			else if(is4G)
			    return NETWORT_4G;
				else						// 사용 가능한 네트워크 없음
				return 0;							
		}	
    
	//AnyCard 리더기
	public void startCardReading()
	{
		// The USB reader only starts on HONEYCOMB_MR1 or later; an existing reader is restarted,
		// not replaced.
		if(isUsbHostExistVersion()) {
			if(usbReader == null)
				usbReader = new UsbDeviceReader(this, usbListener);
			
			usbReader.start();
		}
	}
	
	/**
	 * Check if it is possible to use USB HOST
	 */
	private boolean isUsbHostExistVersion() {
		// True when the device SDK level is at least HONEYCOMB_MR1.
		return Build.VERSION_CODES.HONEYCOMB_MR1 <= DEVICE_SOFTWARE_VERSION;
	}
	
	public void stopCardReading(){
		// Stops and drops the reader so the next start creates a new one.
		if(usbReader != null) {
			usbReader.stop();
		}
		
		usbReader = null;
	}
	
	/**
	 * Only a successful read acts: it strips ';' from the data and hands it to anycard_cardnumber;
	 * the other callbacks do nothing.
	 */
	private UsbDeviceReader.Listener usbListener = new UsbDeviceReader.Listener() {

		@Override
		public void onDeviceId(Integer deviceId) {

		}

		@Override
		public void deviceDisconnected() {

		}

		@Override
		public void deviceConnected() {
		
		}

		@Override
		public void cardReadingFailed() {

		}

		@Override
		public void cardReadingSuccess(String cardData) {
			try{
				CardNumber_Anycard = cardData.replace(";", "");
				anycard_cardnumber();
				
			}catch(Exception e){}
		}
	};
	
	/**
	 * Plays the read sound, pads the track with spaces to 40 characters (a 37-character track gets
	 * 3), and shows only its first six characters followed by asterisks.
	 */
	private void anycard_cardnumber(){
		try{
			soundManager.play(15);
			
			String card_gubun = "(마그네틱카드)";
			String strMsg = CardNumber_Anycard;
			String kong = "                                        ";
			
			// 40자리로 공백 채움
			if(strMsg.length() < 40){
	 			card_reading = strMsg + kong.substring(0, 40-strMsg.length());
			}else{
				card_reading = strMsg;
			}
			
			tv.setText(card_gubun+strMsg.substring(0, 6)+"*******");
		}catch(Exception e){}
	}
	
	/**
	 * Type 0 dialogs end the screen: OK runs Close_End and then finish. Any other type only closes
	 * the dialog.
	 */
	private void show_dialog(int type, String msg, String bt_1, String bt_2){
		if(type == 0){
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        	customBuilder
        		.setTitle(msg)
             	.setIcon(R.drawable.sky2)
             	.setPositiveButton(bt_1, new DialogInterface.OnClickListener() {
             		public void onClick(DialogInterface dialog, int which) {
    						Close_End();
    						finish();
    						
             				dialog.dismiss();
             			}
                 	});                     
        	customBuilder.create().show();
		}else{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        	customBuilder
        		.setTitle(msg)
             	.setIcon(R.drawable.sky2)
             	.setPositiveButton(bt_1, new DialogInterface.OnClickListener() {
             		public void onClick(DialogInterface dialog, int which) {
             			dialog.dismiss();
             			}
                 	});                     
        	customBuilder.create().show();
		}
	}
	
	//MPT-700
	private void Close_End(){
    	
    	// Releases the mode "0" terminal (normal mode, then one or two Bluetooth closes) and
    	// returns "card_no" to the caller; exceptions are swallowed.
    	try{
	    	
	    	if(settingManager.getMachine().equals("0")){			/* MPT-700 mode */
	    		
	    	    if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {	// set normal
		    		MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		    	}else{
			        Toast.makeText(getApplicationContext(), "일반 모드 진입이 실패하였습니다.", Toast.LENGTH_SHORT).show();
		    	}

				if(MCTAppDef.MCT.MCT_bt_close()){						// 블루투스 종료
					MCTAppDef.mBluetoothStatus = false;						
					Toast.makeText(getApplicationContext(), "블루투스가 성공적으로 종료되었습니다.", Toast.LENGTH_SHORT).show();									
				}else{
					Toast.makeText(getApplicationContext(), "블루투스 종료를 실패하였습니다.", Toast.LENGTH_SHORT).show();
				}
				
				if(MCTAppDef.mBluetoothStatus){
					if(MCTAppDef.MCT.MCT_bt_close()){
						MCTAppDef.mBluetoothStatus = false;
						Toast.makeText(getApplicationContext(), "블루투가 성공적으로 종료되었습니다.", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "블루투스 종료를 실패하였습니다.", Toast.LENGTH_SHORT).show();
					}
				}
	    	}
	    	
	    	Intent intent = JtNet_Partition.this.getIntent();
			intent.putExtra("process", "card_no");
			setResult(RESULT_OK, intent);
			finish();
			
    	}catch(Exception e){}
	}
    
	/**
	 * Runs after a card read on the terminal. It goes to normal mode, routes terminal messages to
	 * sign_handle and, when the terminal reported signing support (SIGN_YN "Y"), enters a 384 by
	 * 256 sign mode. A failed mode change shows a type 0 dialog that ends the screen.
	 */
	private void Sign_Pad_Proc(){
		if(MCTAppDef.MCT.MCT_set_normalMode() == 1) MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;	// set normal			
		else show_dialog(0, "일반 모드 진입이 실패하였습니다.", "확인", "");

		MCTAppDef.MCT.set_bluetooth_handler(sign_handle);
   		if(MCTAppDef.SIGN_YN.equals("Y")){
   			if(MCTAppDef.MCT.MCT_set_signMode(384, 256, 30) == 1){
	    		MCTAppDef.cur_Mode = MCTAppDef.SIGN_MODE;		
	    		Toast.makeText(getApplicationContext(), "단말기에서 사인이 가능합니다.", Toast.LENGTH_LONG).show();
	    	}else show_dialog(0, "사인 모드 진입이 실패하였습니다. 사인 화면을 종료합니다.", "확인", "");
   		}
    }
	
	/**
	 * Each point message carries flag, x and y. The point is drawn on the pad, and x, y and the
	 * flag are added to points and sign_iss at the same index.
	 */
	Handler sign_handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				if(msg.what == MCTAppDef.MH_SIGN_POINT_DATA){
		    		int[] point = (int[])msg.obj;									
					MCTAppDef.SiGNPAD.drawSignFromPrt(point[0], point[1], point[2]);
					
					points.add(new Point(point[1], point[2]));
					sign_iss.add(point[0]);	
		    	}
			}catch(Exception e){}
		}
	};
	
	/**
	 * Shows a failure message in a red dialog that only closes itself.
	 */
	private void Approval_NO(String title, String msg){
    	try{
    		CustomDialog.Builder customBuilder = new CustomDialog.Builder(JtNet_Partition.this);
        	customBuilder
    		.setTitle(title)
        	.setMessage(msg)
    		.setBackColor(Color.RED)
         	.setIcon(R.drawable.sky2)
         	.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
         		public void onClick(DialogInterface dialog, int which) {
         			dialog.dismiss();
         		}
             });
        	customBuilder.create().show();
    	}catch(Exception e){}
    }
	
	/**
	 * Handles terminal messages in card mode. Card data updates card_reading and then starts
	 * signing; error and ID messages set status text or show dialogs. Any exception, such as a
	 * short payload, is swallowed.
	 */
	Handler _btHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				// The first byte marks the card type (0x31 for RF, anything else magnetic); the
				// remaining bytes are the track text.
				if(msg.what == MCTAppDef.MH_CARD_DATA){					
					byte[] rawdata = (byte[]) msg.obj;
					byte[] carddata = new byte[rawdata.length - 1];
					System.arraycopy(rawdata, 1, carddata, 0, rawdata.length - 1);
					
					String card_gubun = "";
					if (rawdata[0] == 0x31) {
						card_gubun = "(RF카드)";
					}
					else {
						card_gubun = "(마그네틱카드)";
					}
					
					String strMsg = new String(carddata);
					MCTAppDef.CARD_DATA = card_gubun + strMsg;
					
					String kong = "                                        ";
					
					// Padded with spaces to 40 characters, as on the USB path, before
					// Sign_Pad_Proc switches the terminal to signing.
					if(strMsg.length() < 40){
			 			card_reading = strMsg + kong.substring(0, 40-strMsg.length());
					}else{
						card_reading = strMsg;
					}
					tv.setText(card_gubun+strMsg.substring(0, 6)+"*******");
					Sign_Pad_Proc();
					
				}else if(msg.what == MCTAppDef.MH_CARD_CARD_ERROR_CONTINUE){
					byte[] rawdata = new byte[1];
	    			System.arraycopy(msg.obj, 0, rawdata, 0, 1);
	    			if (rawdata[0] == (byte)0x01) {
	    				tv.setText("카드 인식 오류가 발생하였습니다. 다시 시도해주세요.");
	    			}
	    			else if (rawdata[0] == (byte)0x02) {
	    				tv.setText("두장의 카드가 인식되었습니다. 한장만 사용해주세요.");
	    			}
	    			else{
	    				tv.setText("알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.");
	    			}
				}else if(msg.what == MCTAppDef.MH_CARD_CARD_ERROR_END){
					// A value of 0x01 tries to return to normal mode and ends the screen only when
					// that fails; other values only update the status text.
					byte[] rawdata = new byte[1];
	    			System.arraycopy(msg.obj, 0, rawdata, 0, 1);
	    			if (rawdata[0] == (byte)0x01) {
	    				if(MCTAppDef.MCT.MCT_set_normalMode() == 1) MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;	// set normal			
						else show_dialog(0, "타임 아웃 오류가 발생하였습니다. ", "확인", "");
					}
	    			else if (rawdata[0] == (byte)0x02) {
	    				tv.setText("오류가 발생하였습니다. 다시 시도해주세요.");
	    			}
	    			else{
	    				tv.setText("알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.");
	    			}				
				}else if(msg.what == MCTAppDef.MH_CARD_ID_DATA){
					//getID 프로시져 결과값
	    			byte[] rawdata = (byte[]) msg.obj;
					
					String idData = new String(rawdata);
					
					String strReturn = "";
					// The first eight characters are grouped in pairs: "AABBCCDD" becomes "AA BB
					// CC DD"; a shorter value throws and is swallowed.
					strReturn = strReturn + idData.substring(0, 2) + " ";
					strReturn = strReturn + idData.substring(2, 4) + " ";
					strReturn = strReturn + idData.substring(4, 6) + " ";
					strReturn = strReturn + idData.substring(6, 8);
					
					MCTAppDef.CARD_DATA = strReturn;
					show_dialog(0, "ID카드데이터 : "+MCTAppDef.CARD_DATA+"\n "+"일반모드로 전환되었습니다.", "확인", "");

					// ID 카드 리딩 이후 normal모드로 전환 시켜줌.
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE; 
				}else if(msg.what == MCTAppDef.MH_CARD_ID_ERROR_CONTINUE){
					byte[] rawdata = new byte[1];
	    			System.arraycopy(msg.obj, 0, rawdata, 0, 1);
	    			if (rawdata[0] == (byte)0x02) {
	    				 show_dialog(1, "두장의 카드가 인식되었습니다. 한장만 사용해주세요.", "확인", "");
	    			}
	    			else{
	    				show_dialog(1, "알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.", "확인", "");
	    			}
				}else if(msg.what == MCTAppDef.MH_CARD_ID_ERROR_END){
					// A value of 0x01 re-enters normal mode and then ends the screen with a type 0
					// dialog.
					byte[] rawdata = new byte[1];
					System.arraycopy(msg.obj, 0, rawdata, 0, 1); 				

					if (rawdata[0] == (byte)0x01){
						if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {	// set normal
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
							Toast.makeText(getApplicationContext(), "일반 모드 진입이 성공하였습니다.", Toast.LENGTH_LONG).show();	
						}else Toast.makeText(getApplicationContext(), "일반 모드 진입이 실패하였습니다.", Toast.LENGTH_LONG).show();		
						show_dialog(0, "타임 아웃 오류가 발생하였습니다. 일반 모드로 전환되었습니다.", "확인", "");
					}
	    			else {
	    				 show_dialog(1, "알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.", "확인", "");
	    			}
				}
			}catch(Exception e){}
		}
	};
	
	/**
	 * Puts the terminal in normal mode, enables Bluetooth, connects to bt_id and reads the device
	 * info; with Part 0 it then enters card mode. Each failure code has its own message, and with
	 * Part 0 those dialogs end the screen, except "already connected", which only informs.
	 */
	private void mpt700_connect(int Part){
		
		try{
				
			if(MCTAppDef.MCT.MCT_set_normalMode() == 1) MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;	// set normal			
			else tv.setText("일반 모드 진입이 실패하였습니다.");
			
			if(MCTAppDef.MCT.MCT_bt_isEnabled()){
			}else{
				if(!MCTAppDef.MCT.MCT_bt_enabled()){
					tv.setText("블루투스 연결이 실패하였습니다.");
				}
			}
			
			// 블루투스 장치 주소
	        MCTAppDef.mBTAddress = bt_id;
	        
	        // An empty address shows an informing dialog and no connection is tried.
	        if(MCTAppDef.mBTAddress.length() == 0){
	        	show_dialog(1, "연결할 블루투스 아이디가 존재하지 않습니다.", "확인", "");
	        }else{
		        int ret = MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);
		        if(ret == 1)
		        {
		          MCTAppDef.mBluetoothStatus = true;   
		          tv.setText("블루투스가 성공적으로 연결되었습니다.");
		          
		          String deviceInfo = MCTAppDef.MCT.MCT_get_deviceInfo();	        	
		    		// The device info is read as fixed columns, so it must be at least 23
		    		// characters; a shorter string throws and card mode is never entered.
		    		MCTAppDef.PRINT_CODE = deviceInfo.substring(0 ,1).trim();
		    		MCTAppDef.PSNO		 = deviceInfo.substring(1 ,11).trim();
		    		MCTAppDef.FW_VERSION = deviceInfo.substring(11 ,19).trim();
		    		MCTAppDef.PRINT_YN   = deviceInfo.substring(19,20).trim();
		    		MCTAppDef.RF_YN      = deviceInfo.substring(20,21).trim();
		    		MCTAppDef.MSR_YN     = deviceInfo.substring(21,22).trim();
		    		MCTAppDef.SIGN_YN    = deviceInfo.substring(22,23).trim();
		    		
		    		if (Part == 0) {
		    			MCTAppDef.MCT.set_bluetooth_handler(_btHandle);
		    			if(MCTAppDef.MCT.MCT_set_cardMode() == 1) {
		    				MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;			
		    				Toast.makeText(getApplicationContext(), "카드 모드 진입이 성공하였습니다. 카드를 인식해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
		    			}
		    			else if (Part == 0) show_dialog(0, "카드 모드 진입이 실패하였습니다.", "확인", "");	
						else show_dialog(1, "카드 모드 진입이 실패하였습니다.", "확인", "");	
		    		}
		    		
		        }
		        else if(ret == -1) 	// 이미 연결된 블루투스 장치와 연결을 시도할 경우
		        {
		        	show_dialog(1, "블루투스가 이미 연결되어 있습니다", "확인", "");  
		        }else if(ret == -2){
		        	if (Part == 0) show_dialog(0, "연결요청후 TimeOut 오류.", "확인", "");
					else show_dialog(1, "연결요청후 TimeOut 오류.", "확인", "");
		        }else if(ret == -3){
		        	if (Part == 0) show_dialog(0, "핸드폰 Bluetooh 비활성화.", "확인", "");
					else show_dialog(1, "핸드폰 Bluetooh 비활성화.", "확인", "");	
		        }else if(ret == -4){
		        	if (Part == 0) show_dialog(0, "Bluetooh 연결 오류.", "확인", "");
					else show_dialog(1, "Bluetooh 연결 오류.", "확인", "");
		        }else if(ret == -5){
		        	if (Part == 0) show_dialog(0, "Bluetooh 연결 무응답 장애 오류.", "확인", "");
					else show_dialog(1, "Bluetooh 연결 무응답 장애 오류.", "확인", "");
		        }else if(ret == -6){
		        	if (Part == 0) show_dialog(0, "단말기 연결에 실패하였습니다.\n카드단말기 전원을 on/off후 시도 바랍니다.", "확인", "");
					else show_dialog(1, "단말기 연결에 실패하였습니다.\n카드단말기 전원을 on/off후 시도 바랍니다.", "확인", "");
		        }
		        else{
		        	if (Part == 0) show_dialog(0, "블루투스 연결이 실패하였습니다.", "확인", "");
					else show_dialog(1, "블루투스 연결이 실패하였습니다.", "확인", "");
		        }	
	        }
        }catch(Exception e){}
	}

	
	//// POS MSR
	//
	// Get MSR data from Bixolon SPP-R200II
	//
	private byte[] mTrack2Data;
	
	// BroadcastReceiver for MSR
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
			
		// Handles the printer's track broadcast: it clears the status text and reads track 2 from
		// the bundle. After 100 ms it stores the track in card_reading unpadded and shows its
		// first four characters masked.
		@Override
		public void onReceive(Context context, Intent intent) {
	
			if (intent.getAction().equals("com.bixolon.anction.GET_MSR_TRACK_DATA")) {
				Bundle bundle = intent.getBundleExtra("MsrTrackData");
				
				tv.setText("");
				mTrack2Data = bundle.getByteArray("msr_track2");		
				
						if (mTrack2Data != null)
						{
							new Handler().postDelayed(new Runnable() {							
								@Override
								public void run() {
									card_reading = new String(mTrack2Data);
				
									tv.setText(card_reading.substring(0, 4)+"************");																	
								}
							}, 100);
						}
				}
			}
		};
		
		/////////////////////////////////////////////////////////////////////
		///// MR POS용
		boolean mReaderUse = false;
		/**
		 * What code dHandler checks before restarting the reader.
		 */
		int PayFun_Restart_Service = 1;
		CrpApplication mApp;
	    Resources mRes;
	    
	    Handler dHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		if(PayFun_Restart_Service == msg.what){
	    			reStartReaderService();
	    		}
	    	}
	    };
		
		/**
		 * Returns mApp, which is set only in mode "3"; in other modes it is null.
		 */
		public CrpApplication getApp() {
			return mApp;
		}
		
		/**
		 * Empty hook run on the UI thread before each card number is posted.
		 */
		protected void prepareOnMRRead() {
		};
		
		/**
		 * Turning the reader on also clears any previous card number.
		 */
		void useMRReader(boolean use) {
			mReaderUse = use;
			if (use)
				resetCardNum();
		}
		
		/**
		 * card_reading is cleared only when the status view exists.
		 */
		void resetCardNum() {
			if (tv != null) {
				tv.setText("");
				card_reading = "";
			}
		}

	/**
	 * Detaching before attaching keeps exactly one registration of this listener; restart then
	 * begins a new read. With no service yet, only a log line is written.
	 */
	void reStartReaderService() {
		MRReaderService svc = getApp().getMRReaderService();

		if (svc != null) {
			// service is connected.
			MRReader mr = svc.getMRReader();
			mr.detachOnReadListener(this);
			mr.attachOnReadListener(this);
			mr.restart();      

			if(mr.isRecording()) {	      	
				Log.i("Reader","recording......");
			}

		} else {
			Log.i("Reader","svc is null");
		} 
	}
	
	@Override
	public void onMRStatusChanged(int newStatus, int oldStatus) {
	}
	
	@Override
	public void onMRStop() {

	}

	/**
	 * Called by the MR reader with raw characters, off the UI thread. The text is padded or cut to
	 * exactly 37 characters by "%-37.37s". The shown part ends at the first '=' or, failing that,
	 * at the first space; if neither is found past index 0, nothing is posted.
	 */
	@Override
	public void onMRRead(char[] result, short resultLen) {

		String track2 = String.format("%-37.37s", String.copyValueOf(result,0, resultLen));
		int idx = track2.indexOf("=");
		
		// A short read padded with spaces still gets a space position, so only an empty read or
		// one starting with '=' and a space ends as unrecognized.
		if(idx <= 0)
			idx = track2.indexOf(" ");

		if(idx <= 0){
			Log.e("Unknown Result", "unrecognized track data");
		} else {
			final String track2disp = track2.substring(0, idx);
			
			// Worker Thread에서 CardNumber 읽은 후 Main UI Thread로 표시
			Runnable prepareRun = new Runnable() {
			
				@Override
				public void run() {
					prepareOnMRRead();
				}
			};
			runOnUiThread(prepareRun);

			// The full 37-character track becomes card_reading, and only the part before the
			// separator is shown.
			CardNumPostRunnable run = new CardNumPostRunnable(track2, track2disp);
			runOnUiThread(run);
		}
		
	}
	
	/**
	 * Runs on the UI thread: it stores the full track, vibrates, and shows the first four shown
	 * characters followed by asterisks.
	 */
	private class CardNumPostRunnable implements Runnable {
		String track2;
		String track2disp;
		
		public CardNumPostRunnable(String track2, String track2disp) {
			this.track2 = track2;
			this.track2disp = track2disp;
		}
		
		public void run() {
			card_reading = track2;
			
			// 0.2초 동안 진동
			try {
				mVibrator.vibrate(200);
			} catch (Exception e) {};
			
			tv.setText(track2disp.substring(0, 4)+"************");
		}
	};
	
	Vibrator mVibrator;
	
	/**
	 * Renders the recorded strokes onto a srcWidth by srcHeight bitmap and saves it through
	 * KiccSaveBmp to a fixed file; a result of -1 shows an informing dialog. The other parameters
	 * are not read.
	 */
	private void sizeChange(int bmp_sign, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		drawBitmap(canvas);
		
		if(KiccSaveBmp.Image2Kiccbmp(bitmap, "/sdcard/kicc/zimage.bmp") == -1){
			show_dialog(1, "사인이미지를  파일로 저장하는데 실패하였습니다. ", "확인", "");
		}
	}
	
	/**
	 * Never calls the superclass and always returns false; the Back branch is empty.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 뒤로가기 키는 처리하지 않음
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
		}
		return false;
	}
	
	// 사인 화면을 파일로 저장
	private void saveImage(){
		// Captures the signature view's drawing cache, creates the folder if missing, and writes
		// the image compressed as PNG at quality 100 to receipt.jpg, overwriting the last one.
		// Write errors are printed and other failures swallowed.
		try{
			signView.buildDrawingCache();
			
			File path_trlog = new File("/sdcard/galvazo/");
			if(!path_trlog.isDirectory()){
				path_trlog.mkdirs();
			}
			
			Bitmap captureImage = signView.getDrawingCache();
			String Dir = "/sdcard/galvazo/";
			String filename = "receipt.jpg";
			
			try{
				File f = new File(Dir, filename);
				f.createNewFile();
				OutputStream outStream = new FileOutputStream(f);
				captureImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}catch(Exception e){}
	}
	
	// 목록 항목 수에 맞게 ListView 높이 조정
	private void listViewHeightSet(Adapter listAdapter, ListView listView){
		// Sets the list height to the sum of all measured rows plus one divider between each pair,
		// e.g. three 60 px rows with 1 px dividers give 182, so the list shows every split at
		// once.
		int totalHeight = 0;
		for(int i = 0; i < listAdapter.getCount(); i++){
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	// 요청 객체 초기값 설정
	public void 제이티넷초기화(){
		// Sets every field of a new local RequestObject to a blank character, null or zero.
		RequestObject request = new RequestObject();
		request.cFormat = ' ';
		request.cPayment = null;
		request.cJTCode = null;
		request.cTrack = null;
		request.cPlan = 0;
		request.cSalePrice = 0;
		request.cTaxPrice = 0;
		request.cServicePrice = 0;
		request.cSaleDate = null;
		request.cSaleTime = null;
		request.cApprovalCode = null;
		request.cPinNumber = null;
		request.cVersion = ' ';
		request.cReserved = null;
		request.dFlag = ' ';
		request.dNo = null;
		request.dVersion = null;
		request.dSamId = null;
		request.dMFlag = ' ';
		request.dPFlag = ' ';
		request.dTelecom = ' ';
		request.dCardFlag = ' ';
		request.dJobFlag = ' ';
		request.spSignFS = ' ';
		request.spSignHashFlag = ' ';
		request.spSignCtrlFlag = ' ';
		request.spSignCode = null;
		request.spSignHashValue = null;
		request.spSignLen = 0;
		request.spSignData = null;
	}
	
	/**
	 * One stored split row, built by DataView from the PartitionDB columns of the same names;
	 * price and plan stay as stored text and are parsed by callers.
	 */
	class Partition_Item {
		String datetime;
		String cardreading;
		String price;
		String plan;
		String fi_code;
		String approval_num;
		String approval_date;
		String sale_no;
		String cash_type;
		
		Partition_Item(String datetime, String cardreading, String price, String plan, String fi_code,
				String approval_num, String approval_date, String sale_no, String cash_type){
			this.datetime = datetime;
			this.cardreading = cardreading;
			this.price = price;
			this.plan = plan;
			this.fi_code = fi_code;
			this.approval_num = approval_num;
			this.approval_date = approval_date;
			this.sale_no = sale_no;
			this.cash_type = cash_type;
		}
		
		String getDateTime(){
			return datetime;
		}
		
		String getCardReading(){
			return cardreading;
		}
		
		String getPrice(){
			return price;
		}
		
		String getPlan(){
			return plan;
		}
		
		String getFi_Code(){
			return fi_code;
		}
		
		String getApproval_Num(){
			return approval_num;
		}
		
		String getApproval_Date(){
			return approval_date;
		}
		
		String getSale_No(){
			return sale_no;
		}
		
		String getCash_Type(){
			return cash_type;
		}
	}
		
}
