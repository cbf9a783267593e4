/*
 * Runs the delivery app's settings screen. It loads stored values from SettingManager into text
 * fields and spinners, keeps each spinner choice as a position string in a field, and writes them
 * all back only when Save is pressed. Center choices come from a parcelable list passed in the
 * launching intent and are kept as parallel IP, ID and name arrays indexed like the center
 * spinner. The address download starts Man_Thread, whose JSON reply reaches mHandler on the main
 * thread and replaces the address tables through AddrDBHelper. Backup and restore go through
 * Progress, which shows a dialog and then calls SaveDBFile or OpenDBFile; these write or read one
 * JSON array of settings and three DataHelper tables as a file encrypted by FileCoder.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mcpay.mct.MCT_API1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every button and for the title text; onClick tells them apart
 * by comparing the clicked view with each field, so every field must be assigned in onCreate
 * before a click can arrive.
 */
public class SetupActivity extends Activity implements OnClickListener{// 설정화면 //센터 사용 설정값
	
	Button bt_gpstype,btn_customer_msg,bt_navi,bt_dbsave,bt_dbopen,bt_terminal;
	
	private EditText edit_center_phone, edit_font_size, edit_bt_id,edit_phone_number;
	TextView text_title, tv_gpsagreenote;
	private TextView text_btid,edit_version_name;
	
	String LOG = "SetupActivity";
	
	private Context context;
	private Button button_save, button_cancel, button_dbload, button_search;
	Button bt_locationview;
	/**
	 * Each *_select string holds a spinner position as a decimal string such as "0" or "1". It is
	 * seeded from SettingManager in onCreate, updated by that spinner's listener, and written back
	 * only by the Save button.
	 */
	private String machine_select, server_check_select,accept_check_select,
	my_location_select, alarm_select, complete_vibrator_select, tts_select,simname = null,
			smartro_ic_select;
	String tts_message_select;
	private SettingManager settingManager;
	Spinner spinner_server, spinner_accept, spinner_mylocation,
			spinner_alarm, machine_spinner, spinner, spinner_complete_vibrator, spinner_tts, spinner_tts_message, spinner_smartro_ic,
			sp_center_name, sp_dbautobackup, sp_cardsignsave, sp_call_list;

	/**
	 * Raw reply text from Man_Thread, kept after mHandler reads it from the message bundle.
	 */
	String mResult;
	Man_Thread mThread;
	/**
	 * Progress dialog created by ProgressDialog() for the address download and closed by Complete,
	 * DBEmpty or its own 30-second timer.
	 */
	ProgressDialog dialog;
	/**
	 * Parsed status rows of the last download reply; index 0 carries the process name, result flag
	 * and record count.
	 */
	ArrayList<Man_Info> Items;

	/**
	 * The "x" placeholders are replaced in onCreate by the lat and lng intent extras and are only
	 * used in the diagnostic mail text.
	 */
	String latitude = "x", longitude = "x";
	/**
	 * Created while the activity is being constructed on the main thread, so the result message
	 * from Man_Thread is handled on the UI thread and may show dialogs and write views directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The worker puts the whole server reply under the bundle key "result". It is
				// parsed twice: once as a raw JSONObject for the row arrays, and once through
				// JsonParser for the status fields of the first item.
				mResult = msg.getData().getString("result");
				JSONObject resultJson = new JSONObject(mResult);
				Items = new ArrayList<Man_Info>();
				JsonParser jp = new JsonParser(mResult, Items);
				Items = jp.Parser();
				
				// An empty list or a record count of "0" means the center has no base data, so the
				// progress dialog is replaced by the DB-empty alert.
				if(Items.isEmpty() || "0".equals(Items.get(0).man_records))
				{
					DBEmpty();
				}
				else if (Items.size() > 0 && "riderjusoload".equals(Items.get(0).man_process) 
						&& "1".equals(Items.get(0).man_results) && StringUtils.string2int(Items.get(0).man_records) > 0) 
				{
					JSONArray masterArray = new JSONArray(resultJson.getString("rows"));
					
					// The three address tables are cleared only when at least one master row
					// arrived, so an empty rows array does not wipe the stored address data.
					if(masterArray.length() > 0){
						AddrDBHelper.delete("juso_master",null,null);
						AddrDBHelper.delete("juso_detail",null,null);
						AddrDBHelper.delete("juso_group",null,null);
					}
					for (int i = 0; i < masterArray.length(); i++) {
			            // Master rows with an empty mcode are skipped.
			            if(!StringUtils.isEmpty(masterArray.getJSONObject(i).getString("mcode"))){
			            	String Gugun = masterArray.getJSONObject(i).getString("gugun").trim();
			            	// The server's "x" placeholder for gugun is stored as an empty string.
			            	if("x".equals(Gugun)){
			            		Gugun = "";
			            	}
			            	AddrDBHelper.insertMaster(masterArray.getJSONObject(i).getString("mcode"),masterArray.getJSONObject(i).getString("sido"), Gugun, masterArray.getJSONObject(i).getString("dong"),masterArray.getJSONObject(i).getString("ri"));
			            }
					}
					// getString throws if rows_detail is absent. Control then jumps to the catch
					// below and Complete() is skipped, while the master rows already inserted stay
					// in place.
					JSONArray detailArray = new JSONArray(resultJson.getString("rows_detail"));
						
					if ("1".equals(Items.get(0).man_results)) {
						if(detailArray.length() > 0){
			            for (int i = 0; i < detailArray.length(); i++) {
			            	// A detail row is inserted only when both its mcode and its dcode are
			            	// non-empty; other rows are dropped without notice.
			            	if(!StringUtils.isEmpty(detailArray.getJSONObject(i).getString("mcode")) && !StringUtils.isEmpty(detailArray.getJSONObject(i).getString("dcode"))){
			            		AddrDBHelper.insertDetail(detailArray.getJSONObject(i).getString("mcode"),detailArray.getJSONObject(i).getString("dcode"), detailArray.getJSONObject(i).getString("apt"), detailArray.getJSONObject(i).getString("bunji"),detailArray.getJSONObject(i).getString("newdong"),detailArray.getJSONObject(i).getString("newbunji"),detailArray.getJSONObject(i).getString("gno"));
			            	}
			            }
						}
					}
					JSONArray groupArray = new JSONArray(resultJson.getString("rows_group"));
					
					if ("1".equals(Items.get(0).man_results)) {
						if(groupArray.length() > 0){
			            for (int i = 0; i < groupArray.length(); i++) {
			            	// Group rows are stored only when present and when their gno is not an
			            	// empty string.
			            	if(!StringUtils.isEmpty(groupArray.getJSONObject(i)) && !groupArray.getJSONObject(i).getString("gno").equals("")){
			            		AddrDBHelper.insertGroup(groupArray.getJSONObject(i).getString("gno"),groupArray.getJSONObject(i).getString("gname"));  // group db에 저장한다.
			            	}
			            }
						}
					}
					
					// Complete dismisses the progress dialog and reports success only after all
					// three arrays have been written.
					Complete();
				}
			} catch (Exception e) {
				// Any JSON or database failure is only logged. No alert is shown, and the progress
				// dialog stays open until the timer in ProgressDialog closes it.
				Log.e("ERROR>>>", e.getMessage());
			}
		}
	};

	/**
	 * Dialog shown by Progress during backup or restore. Each call replaces it, and SaveDBFile,
	 * OpenDBFile or a 10-second timer dismisses it.
	 */
	ProgressDialog mProgress;
	/**
	 * Centers passed by the launching activity under the extra "CenterInfo"; it may be absent,
	 * which onCreate handles with a placeholder entry.
	 */
	ArrayList<Man_Info> Array_CenterInfomation;
	/**
	 * Parallel arrays filled from Array_CenterInfomation; each index matches a position in the
	 * center spinner, so position n selects IP n, ID n and name n.
	 */
	String[] 가져온centerip, 가져온centerid, 가져온centername;
	/**
	 * IP, ID and spinner position of the center currently picked. Save writes all three to
	 * SettingManager, and the position is kept as a string like the other selections.
	 */
	String 현재선택된IP값, 현재선택된ID값, 센터선택값;
	/**
	 * Constructed at the start of onCreate; mHandler later writes the address tables through
	 * AddrDBHelper's static methods.
	 */
	AddrDBHelper dbhelper;
	/**
	 * Row holding the TTS message spinner; it is shown only while TTS is switched on.
	 */
	LinearLayout ll_tts_message;
    /**
     * Builds the whole screen in one pass inside an outer try. Any failure not caught by an inner
     * block shows the unknown-error toast and closes the activity.
     */
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.setup);
      	
        try
		{
			dbhelper = new AddrDBHelper(this);
        
        context = this;
		/** MCT 설정 */
		try {
			// The payment printer API object is stored in the static MCTAppDef.MCT with a print
			// sleep of 50, and the screen size is recorded beside it. A failure here is only
			// printed and does not stop the screen from loading.
			MCTAppDef.MCT = new MCT_API1();
			MCTAppDef.MCT.MCT_set_printSleep(50);
			// -------------------- 화면 display 설정 ---------------------//
			WindowManager manger = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = manger.getDefaultDisplay();
			MCTAppDef.SCREEN_WIDTH = display.getWidth();
			MCTAppDef.SCREEN_HEIGHT = display.getHeight();
			// -------------------------------------------------------//
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
        // 설정값 관리자
        settingManager = SettingManager.getInstance(this);
		// 버튼, 텍스트 등 설정
        edit_center_phone = (EditText) findViewById(R.id.edit_center_phone);
        edit_font_size = (EditText) findViewById(R.id.edit_font_size);
        edit_bt_id = (EditText) findViewById(R.id.edit_bt_id);
        spinner = (Spinner) findViewById(R.id.spinner);

		 edit_phone_number = (EditText) findViewById(R.id.edit_phone_number);
        spinner_server = (Spinner) findViewById(R.id.spinner_server);
        spinner_accept = (Spinner) findViewById(R.id.spinner_auto);
        spinner_mylocation = (Spinner) findViewById(R.id.spinner_mylocation);
        spinner_alarm = (Spinner) findViewById(R.id.spinner_alarm);
        machine_spinner = (Spinner) findViewById(R.id.machine_spinner);
        sp_center_name = (Spinner) findViewById(R.id.sp_center_name);
        spinner_tts = (Spinner) findViewById(R.id.spinner_tts);
        spinner_complete_vibrator = (Spinner) findViewById(R.id.spinner_complete_vibrator);
        text_title = (TextView) findViewById(R.id.text_title);
        edit_version_name = (TextView) findViewById(R.id.edit_version_name);
        text_btid = (TextView) findViewById(R.id.text_btid);
        
        button_save = (Button) findViewById(R.id.button_save);
        button_cancel = (Button) findViewById(R.id.button_cancel);
        button_dbload = (Button) findViewById(R.id.button_dbload);
        button_search = (Button) findViewById(R.id.button_search);
        bt_locationview = (Button) findViewById(R.id.bt_locationview);
        bt_gpstype = (Button) findViewById(R.id.bt_gpstype);
        bt_gpstype.setOnClickListener(this);
        
        tv_gpsagreenote = (TextView) findViewById(R.id.tv_gpsagreenote);
        ll_tts_message = (LinearLayout) findViewById(R.id.ll_tts_message);
        spinner_tts_message = (Spinner) findViewById(R.id.spinner_tts_message);
        sp_dbautobackup = (Spinner) findViewById(R.id.sp_dbautobackup);
        sp_cardsignsave = (Spinner) findViewById(R.id.sp_cardsignsave);
        sp_call_list = (Spinner) findViewById(R.id.call_list_spinner);
        // The map style spinner field is declared at the end of the class, together with the
        // map_style string its listener fills.
        sp_map_style = (Spinner) findViewById(R.id.spinner_map_style);
        btn_customer_msg = (Button) findViewById(R.id.btn_customer_msg);
        btn_customer_msg.setOnClickListener(this);
        
        bt_navi = (Button) findViewById(R.id.bt_navi);
        bt_navi.setOnClickListener(this);
        
        bt_dbsave = (Button) findViewById(R.id.bt_dbsave);
        bt_dbsave.setOnClickListener(this);
        
        bt_dbopen = (Button) findViewById(R.id.bt_dbopen);
        bt_dbopen.setOnClickListener(this);
        
        button_save.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        button_dbload.setOnClickListener(this);
        button_search.setOnClickListener(this);
        text_title.setOnClickListener(this);
        bt_locationview.setOnClickListener(this);
        spinner_smartro_ic = (Spinner) findViewById(R.id.spinner_smartro_ic);
		
        bt_terminal = (Button) findViewById(R.id.bt_terminal);
        bt_terminal.setOnClickListener(this);
        
        
        // Returns null when the intent carries no CenterInfo extra. The size() call below then
        // throws, and the catch fills a one-entry placeholder list instead.
        Array_CenterInfomation = getIntent().getParcelableArrayListExtra("CenterInfo");
		
        try {
        	// The default selection is the first center. The loop below replaces it with the index
        	// whose IP equals the saved server IP, and the last match wins if several entries
        	// share it. For example, a saved IP equal to entry 2's IP gives 센터선택값 "2".
        	센터선택값 = "0";
        	if(Array_CenterInfomation.size() == 1)
        	{
        		센터선택값 = "0";
			}
			if(Array_CenterInfomation != null)
			{
				가져온centerip = new String[Array_CenterInfomation.size()];
				가져온centerid = new String[Array_CenterInfomation.size()];
				가져온centername = new String[Array_CenterInfomation.size()];
				
				for(int i=0;i<Array_CenterInfomation.size(); i++)
				{
					가져온centerip[i] = Array_CenterInfomation.get(i).man_center_ip;
					가져온centerid[i] = Array_CenterInfomation.get(i).man_center_id;
					가져온centername[i] = Array_CenterInfomation.get(i).man_center_name;
					if(settingManager.getServerIp().equals(Array_CenterInfomation.get(i).man_center_ip))
					{
						센터선택값 = Integer.toString(i);
					}
				}
				
			}
		} catch (Exception e) {
			// 센터 정보를 받지 못한 경우 기본 항목 하나로 채운다
			try {
				// The fallback keeps the three arrays the same length (one), so the spinner
				// adapter and the listener lookups by position stay in step.
				가져온centerip = new String[1];
				가져온centerid = new String[1];
				가져온centername = new String[1];
				가져온centerip[0] = "";
				가져온centerid[0] = "";
				가져온centername[0] = "본사문의바람";

				// When a server IP is already stored, the user is told to restart, and closing the
				// dialog finishes the activity. With no IP stored, the screen stays open so
				// Nreceive_CenterIP can ask for one.
				if (!StringUtils.isEmpty(settingManager.getServerIp())) {
					new AlertDialog.Builder(SetupActivity.this)
							.setTitle("확인")
							.setCancelable(false)
							.setMessage("설정을 수정해야하는 경우 프로그램을 재 실행 바랍니다.\n재 실행 후에도 같은증상이 반복된다면 본사로 문의바랍니다.")
							.setPositiveButton("닫기",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int arg1) {
											dialog.dismiss();
											finish();
										}
									}).show();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
        
        // 세팅 기본값 설정
        edit_center_phone.setText(settingManager.getCenterPhone());
        edit_font_size.setText(settingManager.getFontSize());
        edit_bt_id.setText(settingManager.getBtId());
        server_check_select = settingManager.getServerCheck();//서버연결체크 연결검사함 연결검사안함 디폴트값
		accept_check_select = settingManager.getAcceptAutoCheck();
		my_location_select = settingManager.getMyLocation();
		alarm_select = settingManager.getAlarm();
		machine_select = settingManager.getMachine();
		complete_vibrator_select = settingManager.getCompleteVibrator();
		tts_select = settingManager.getTTS();
		tts_message_select = settingManager.getTTS_Message();
 
		edit_phone_number.setText(settingManager.getPhoneNumber());
		edit_version_name.setText(settingManager.getVersionName());
		smartro_ic_select = settingManager.getSmartroIC();
		// The stored consent text is shown with a fixed suffix, so the label reads as a statement
		// of what was agreed.
		tv_gpsagreenote.setText(settingManager.getGPSAgreeNote()+" 동의하였습니다.");
		
		/********** 센터이름 셋팅하기 ******************/////////////////
		
		ArrayAdapter<String> adapter_centername = new ArrayAdapter<String>(	this, android.R.layout.simple_spinner_item, 가져온centername);
        adapter_centername.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_center_name.setAdapter(adapter_centername);
        
        try {
			// string2int turns the stored position string back into the spinner index, so the
			// saved center shows as preselected.
			sp_center_name.setSelection(StringUtils.string2int(센터선택값));
			sp_center_name.setOnItemSelectedListener(new OnItemSelectedListener() {
				// A Spinner reports its initial selection once it is laid out, so these fields
				// normally hold the preselected center even if the user never touches the spinner.
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					센터선택값 = Integer.toString(position);
					현재선택된IP값 = 가져온centerip[position];
					현재선택된ID값 = 가져온centerid[position];
					
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		} catch (Exception e1) {
		}
		
		/***** 센터이름 셋팅하기 끝 ***************//////// 
		
		
        String[] SERVERCHECK = new String[] { "연결 검사함", "연결 검사안함" };

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SERVERCHECK);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_server.setAdapter(adapter2);
		
		// The stored server-check value is a position into SERVERCHECK, where 0 means check and 1
		// means do not check.
		spinner_server.setSelection(StringUtils.string2int(server_check_select));
		spinner_server.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				server_check_select = Integer.toString(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Machine options. Only the position, not the label, is stored in machine_select, so
		// reordering this array changes the meaning of saved values.
		String[] MACHINE = new String[] { "MPT-700", "AnyCard", "SPP-R200II", "PayFun"};

		ArrayAdapter<String> adapter_machine = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, MACHINE);
		adapter_machine.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		machine_spinner.setAdapter(adapter_machine);
		
		machine_spinner.setSelection(StringUtils.string2int(machine_select));
		
		// Seven card-reader options. Position 2 is the one that needs a Bluetooth ID even when the
		// machine choice alone would hide that field.
		String[] smartro_ic_list = new String[7];
		smartro_ic_list[0] = "사용안함";
		smartro_ic_list[1] = "M220(SWIPE 동글)";
		smartro_ic_list[2] = "M230(MCPAY 프린터)";
		smartro_ic_list[3] = "M220(SWIPE 블루투스)";
		smartro_ic_list[4] = "M240(페이펀 동글)";
		smartro_ic_list[5] = "M241(페이펀 블루투스)";
		smartro_ic_list[6] = "M250(블루투스)";
		ArrayAdapter<String> apt_smartro_ic = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, smartro_ic_list);
		apt_smartro_ic.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_smartro_ic.setAdapter(apt_smartro_ic);
		
		spinner_smartro_ic.setSelection(StringUtils.string2int(smartro_ic_select));
		
		machine_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The Bluetooth ID field is visible when the machine index is 0 or 2, or when the
				// reader index is 2. For example, machine 1 with reader 0 hides it, while machine
				// 1 with reader 2 leaves it as the reader listener last showed it.
				machine_select = Integer.toString(position);
				if (!machine_select.equals("0") && !machine_select.equals("2")) {
					if(!smartro_ic_select.equals("2")){
						edit_bt_id.setVisibility(View.GONE);
						text_btid.setVisibility(View.GONE);
					}
				} else {
					edit_bt_id.setVisibility(View.VISIBLE);
					text_btid.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinner_smartro_ic.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Applies the same rule from the reader side: reader 2 always shows the field, and
				// otherwise the machine index decides (0 or 2 shows it, anything else hides it).
				smartro_ic_select = Integer.toString(position);
				if (smartro_ic_select.equals("2")) {
					edit_bt_id.setVisibility(View.VISIBLE);
					text_btid.setVisibility(View.VISIBLE);
				} else {
					if(!machine_select.equals("0") && !machine_select.equals("2")){
						edit_bt_id.setVisibility(View.GONE);
						text_btid.setVisibility(View.GONE);
					} else {
						edit_bt_id.setVisibility(View.VISIBLE);
						text_btid.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		String[] ACCEPTCHECK = new String[] { "자동접수", "수동접수" };

		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ACCEPTCHECK);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_accept.setAdapter(adapter3);
		
		// Position 0 is automatic acceptance and 1 is manual acceptance; the position string is
		// what Save stores.
		spinner_accept.setSelection(StringUtils.string2int(accept_check_select));
		spinner_accept.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				accept_check_select = Integer.toString(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		String[] MYLOCATION = new String[] { "내위치로이동안함",
				"내위치로이동" };

		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, MYLOCATION);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_mylocation.setAdapter(adapter4);
		
		// Position 0 keeps the map where it is and 1 moves it to the current location, stored as
		// the position string.
		spinner_mylocation.setSelection(StringUtils.string2int(my_location_select));
		spinner_mylocation
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						my_location_select = Integer.toString(position);
					}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
					}
		});
		
		String[] MAPSTYLE = new String[] { "간편보기","자세히보기"};
		ArrayAdapter<String> adapter10 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, MAPSTYLE);
		adapter10.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_map_style.setAdapter(adapter10);
		// map_style is set only by this listener, from the initial selection report onward, and
		// Save writes it as it stands.
		sp_map_style.setSelection(StringUtils.string2int(settingManager.getMapStyle()));
		sp_map_style.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				map_style = Integer.toString(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		}
		});
		
		String[] ALARM = new String[] { "소리", "진동", "소리+진동", "무음"};
		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ALARM);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_alarm.setAdapter(adapter5);
		
		// Four alarm modes whose positions 0 to 3 are stored as strings; the diagnostic mail shows
		// the label instead.
		spinner_alarm.setSelection(StringUtils.string2int(alarm_select));
		spinner_alarm.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				alarm_select = Integer.toString(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		}
		});
				
		
		String[] Complete_Vibrator = new String[] { "사용안함", "사용함" };
		ArrayAdapter<String> adapter_complete_vibrator = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Complete_Vibrator);
		adapter_complete_vibrator.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_complete_vibrator.setAdapter(adapter_complete_vibrator);
		
		spinner_complete_vibrator.setSelection(StringUtils.string2int(complete_vibrator_select));
		spinner_complete_vibrator.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				complete_vibrator_select = Integer.toString(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		}
		});
		
		String[] TTS = new String[] { "사용안함", "사용함" };
		ArrayAdapter<String> adapter_tts = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TTS);
		adapter_tts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_tts.setAdapter(adapter_tts);
		
		spinner_tts.setSelection(StringUtils.string2int(tts_select));
		spinner_tts.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				tts_select = Integer.toString(position);
				// Position 0 turns TTS off and hides the message option row; any other position
				// shows it.
				if("0".equals(tts_select)){
					ll_tts_message.setVisibility(View.GONE);
				}
				else {
					ll_tts_message.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		}
		});
		
		String[] TTS_MESSAGE = new String[] { "사용안함", "사용함" };
		ArrayAdapter<String> adapter_tts_message = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TTS_MESSAGE);
		adapter_tts_message.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_tts_message.setAdapter(adapter_tts_message);
		
		spinner_tts_message.setSelection(StringUtils.string2int(tts_message_select));
		spinner_tts_message.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				tts_message_select = Integer.toString(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		}
		});
		
		
		String[] AUTOBACKUP = new String[] { "자동저장안함", "자동저장" };
		ArrayAdapter<String> adapter_autobackup = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, AUTOBACKUP );
		adapter_autobackup.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		sp_dbautobackup.setAdapter(adapter_autobackup);
		// Integer.parseInt, unlike string2int above, throws on a stored value that is not a
		// number. That exception reaches the outer catch and closes the screen with the error
		// toast.
		sp_dbautobackup.setSelection(Integer.parseInt(SettingManager
				.getInstance(getApplicationContext()).getDataAutoBackup()));
		// The listener does nothing. Save reads this spinner's position directly instead of
		// keeping a field.
		sp_dbautobackup.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		String[] SIGNSAVE = new String[] { "사인이미지 저장 안함", "사인이미지 저장" };
		ArrayAdapter<String> adapter_signsave = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, SIGNSAVE );
		adapter_signsave
				.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		sp_cardsignsave.setAdapter(adapter_signsave);
		// Read with parseInt like the backup spinner; Save takes the position straight from the
		// spinner.
		sp_cardsignsave.setSelection(Integer.parseInt(SettingManager.getInstance(getApplicationContext()).getCardSignSave()));
		sp_cardsignsave.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		String[] CALL_LIST = new String[] { "간편보기 이용안함", "간편보기 이용함" };
		ArrayAdapter<String> adapter_call_list = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, CALL_LIST );
		adapter_call_list.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		
		sp_call_list.setAdapter(adapter_call_list);
		// Same pattern as the two spinners above: the stored position is parsed here, and Save
		// reads the live spinner position.
		sp_call_list.setSelection(Integer.parseInt(SettingManager.getInstance(getApplicationContext()).getCallListView()));
		sp_call_list.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Initial visibility looks only at machine index 0. The machine and reader listeners then
		// apply the full rule once the selections are reported.
		if (settingManager.getMachine().equals("0")) {
			edit_bt_id.setVisibility(View.VISIBLE);
			text_btid.setVisibility(View.VISIBLE);
		} else {
			edit_bt_id.setVisibility(View.GONE);
			text_btid.setVisibility(View.GONE);
		}
		
		// Mirrors the TTS listener so the message row starts in the right state before any
		// selection is reported.
		if("0".equals(settingManager.getTTS())){
			ll_tts_message.setVisibility(View.GONE);
		}
		else {
			ll_tts_message.setVisibility(View.VISIBLE);
		}
		
        // The coordinates from the launching intent appear only in the diagnostic mail. A missing
        // extra replaces the "x" default with null.
        latitude = getIntent().getStringExtra("lat");
		longitude = getIntent().getStringExtra("lng");
		
		// With no server IP stored, a dialog asks for one to be typed in by hand.
		if(StringUtils.isEmpty(settingManager.getServerIp()))
		{
			Nreceive_CenterIP();
		}
		}
		catch(Exception e)
		{
			Toast.makeText(getApplicationContext(), "알 수 없는 오류로 종료합니다.", Toast.LENGTH_SHORT).show();
			finish();
		}
    }
	
	/**
	 * Runs when the screen first starts and again after GPSType or NaviSelect closes, so the two
	 * button labels follow the stored choice. A code outside the listed values leaves the label as
	 * it was.
	 */
	public void onResume() {
        super.onResume();
        
        if( "0".equals( settingManager.getGpsSelect() ) ) {
        	bt_gpstype.setText( "위성GPS" );
        } else if( "1".equals( settingManager.getGpsSelect() ) ) {
        	bt_gpstype.setText( "구글서비스GPS" );
        }
        if( "0".equals( settingManager.getNaviSelect() ) ) {
        	bt_navi.setText( "사용안함" );
        } else if( "1".equals( settingManager.getNaviSelect() ) ) {
        	bt_navi.setText( "카카오내비" );
        }  else if( "2".equals( settingManager.getNaviSelect() ) ) {
        	bt_navi.setText( "Tmap" );
        }  
    }

	@Override
	public void onClick(View v) {
		// Writes every setting at once. No spinner listener touches SettingManager, so Cancel or
		// Back discards all changes except an IP saved from the Nreceive_CenterIP dialog.
		if (v == button_save) {//저장 버튼

			String centerPhone = edit_center_phone.getText().toString();
			String fontsize = edit_font_size.getText().toString();
			String btid = edit_bt_id.getText().toString();
			String phonenum = edit_phone_number.getText().toString();
			settingManager.setServerIp(현재선택된IP값);
			settingManager.setCenterPhone(centerPhone);
			settingManager.setFontSize(fontsize);
			settingManager.setBtId(btid);
			settingManager.setPhoneNum(phonenum);
			settingManager.setServerCheck(server_check_select);
			settingManager.setAcceptAutoCheck(accept_check_select);//접수선택
			settingManager.setMyLocation(my_location_select);
			settingManager.setAlarm(alarm_select);
			settingManager.setMachine(machine_select);
			settingManager.setCenterSelect(센터선택값);
			settingManager.setMapStyle(map_style);
			settingManager.setSmartroIC(smartro_ic_select);
			settingManager.setCenterId(현재선택된ID값);
			// The web server address is copied from the chosen center only when its index lies
			// inside the received list. With no list, it keeps its previous value.
			if (Array_CenterInfomation != null && Array_CenterInfomation.size() > StringUtils.string2int(센터선택값)) settingManager.setWebServer(Array_CenterInfomation.get(StringUtils.string2int(센터선택값)).man_webserver);
			settingManager.setCompleteVibrator(complete_vibrator_select);
			settingManager.setTTS(tts_select);
			settingManager.setTTS_Message(tts_message_select);
			
			// These three spinners have empty listeners, so their positions are read here and
			// stored as strings.
			settingManager.setDataAutoBackup(Integer.toString(sp_dbautobackup.getSelectedItemPosition()));
			settingManager.setCardSignSave(Integer.toString(sp_cardsignsave.getSelectedItemPosition()));
			settingManager.setCallListView(Integer.toString(sp_call_list.getSelectedItemPosition()));
			
			finish();
		} else if (v == button_cancel) {//취소 버튼
			finish();
		} else if (v == button_search) {//검색 버튼

			// Request code 0 lands in the default branch of onActivityResult, which copies the
			// returned btid extra into the Bluetooth ID field.
			Intent itt = new Intent(getApplicationContext(),MCTDeviceList.class);
			startActivityForResult(itt, 0);
		} else if (v == text_title) {
			try {
			String myphonedata = "1. 기기정보";// 에러 문구 체크하기 위함
			
			// Build fields are read inside their own try, so a failure there still lets the rest
			// of the report be built and sent.
			try {
				myphonedata = myphonedata.concat("\nBOARD : "+Build.BOARD);
				myphonedata = myphonedata.concat("\nBRAND : "+Build.BRAND);
				myphonedata = myphonedata.concat("\nCPU_ABI : "+Build.CPU_ABI);
				myphonedata = myphonedata.concat("\nDEVICE : "+Build.DEVICE);
				myphonedata = myphonedata.concat("\nDISPLAY : "+Build.DISPLAY);
				myphonedata = myphonedata.concat("\nFINGERPRINT : "+Build.FINGERPRINT);
				myphonedata = myphonedata.concat("\nHOST : "+Build.HOST);
				myphonedata = myphonedata.concat("\nID : "+Build.ID);
				myphonedata = myphonedata.concat("\nMANUFACTURER : "+Build.MANUFACTURER);
				myphonedata = myphonedata.concat("\nMODEL : "+Build.MODEL);
				myphonedata = myphonedata.concat("\nPRODUCT : "+Build.PRODUCT);
				myphonedata = myphonedata.concat("\nTAGS : "+Build.TAGS);
				myphonedata = myphonedata.concat("\nTYPE : "+Build.TYPE);
				myphonedata = myphonedata.concat("\nUSER : "+Build.USER);
				myphonedata = myphonedata.concat("\nVERSION.RELEASE : "+Build.VERSION.RELEASE);
			} catch (Exception e) {
			}
			// getSimOperatorName yields "x" when the SIM reports no operator name, matching the
			// placeholder used for missing coordinates.
			myphonedata = myphonedata.concat("\n통신사 : "+getSimOperatorName()+"\n위도 : "+latitude+"\n경도 : "+longitude+"\n\n2. 설정정보");
			
			myphonedata = myphonedata.concat("\n*센터ID : "+settingManager.getCenterId());
			myphonedata = myphonedata.concat("\n*센터IP : "+settingManager.getServerIp());
			myphonedata = myphonedata.concat("\n*센터전화 : "+edit_center_phone.getText().toString());
			myphonedata = myphonedata.concat("\n*폰트사이즈 : "+edit_font_size.getText().toString());
			// Spinner labels are used here so the report shows the chosen text, while the values
			// read from SettingManager appear as stored codes.
			myphonedata = myphonedata.concat("\n*단말기선택 : "+	machine_spinner.getSelectedItem().toString());
			myphonedata = myphonedata.concat("\n*스마트로단말기 : "+settingManager.getSmartroIC());
			myphonedata = myphonedata.concat("\n*GPS설정 : "+settingManager.getGpsSelect());
			myphonedata = myphonedata.concat("\n*네비게이션 : "+settingManager.getNaviSelect());
			myphonedata = myphonedata.concat("\n*배정목록보기 : "+settingManager.getCallListView());
			myphonedata = myphonedata.concat("\n*BT아이디 : "+	edit_bt_id.getText().toString());
			myphonedata = myphonedata.concat("\n*기기전화번호 : "+	edit_phone_number.getText().toString());
			myphonedata = myphonedata.concat("\n*서버연결검사 : "+spinner_server.getSelectedItem().toString());
			myphonedata = myphonedata.concat("\n*접수선택 : "+spinner_accept.getSelectedItem().toString());
			myphonedata = myphonedata.concat("\n*지도내위치선택 : "+spinner_mylocation.getSelectedItem().toString());
			myphonedata = myphonedata.concat("\n*자율배정알람 : "+spinner_alarm.getSelectedItem().toString());
			myphonedata = myphonedata.concat("\n*앱버전 : "+settingManager.getVersionName());
			
			
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");

				// The log that ExceptionFile appends to is attached only when it exists; otherwise
				// only the text report goes out.
				File files = new File("/sdcard/galvazo//Galvazo_Error_Log.txt");
				if (files.exists()) {
					Uri uri = Uri.fromFile(new File("/sdcard/galvazo/",
							"Galvazo_Error_Log.txt"));
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "errorlog@delivery.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT, "오류메시지");// 메일 제목
				intent.putExtra(Intent.EXTRA_TEXT,
						"" + myphonedata);// 보내는 내용
				// Request code 1 is matched and ignored in onActivityResult.
				startActivityForResult(Intent.createChooser(intent, "Email"), 1);// 메일 보내기
			} catch (Exception e) {
				// Any failure while building the report or starting the chooser ends here with a
				// short toast.
				Toast.makeText(getApplicationContext(), "전송할 로그가 없습니다.",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == button_dbload) {//db다운로드
			
			
				// The toast warns that the download can take up to a minute; the progress dialog
				// below covers that wait.
				Toast.makeText(getApplicationContext(), "데이터가 많을 경우 최대 1분정도 소요됩니다.", Toast.LENGTH_SHORT).show();
			
			// The dialog is shown before the request thread starts. mHandler closes it through
			// Complete or DBEmpty, or the 30-second timer does.
			ProgressDialog();
	        Juso_Load();
	        
		} else if (v == bt_terminal) {
			
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
		        // Four characters of TransDate, at positions 8 to 11, serve as the transaction
		        // serial number.
		        String transno = StringUtils.TransDate().substring(8, 12);
		        
		        // The parameters form a custom-scheme URI for the external card app, with every
		        // amount set to zero. The business number and terminal ID come from the test
		        // settings, and dongletype is the stored reader index.
		        String strStringParams = "smartroapp://freepaylink?";
		        strStringParams = strStringParams + "mode=normal&";					//일반모드
		        strStringParams = strStringParams + "trantype=card&";
		        strStringParams = strStringParams + "amount=0&";					//거래금액
		        strStringParams = strStringParams + "surtax=0&";					//부가세
		        strStringParams = strStringParams + "totalamount=0&";
		        strStringParams = strStringParams + "businessno=" + settingManager.getTestIncome() + "&";	//사업자번호
		        strStringParams = strStringParams + "catid=" + settingManager.getTestTid() + "&";		//터미널ID
		        strStringParams = strStringParams + "tranno=" + transno + "&";				//거래일련번호
		        strStringParams = strStringParams + "receiptmode=1&";
		        strStringParams = strStringParams + "dongletype=" + settingManager.getSmartroIC() + "&";
		        strStringParams = strStringParams + "donglecmd=0001";
		       
		        i.addCategory(Intent.CATEGORY_BROWSABLE);
		        i.addCategory(Intent.CATEGORY_DEFAULT);
		        i.setData(Uri.parse(strStringParams));
		        // If no installed app handles the scheme, startActivity throws, and the catch
		        // shows the not-installed toast.
		        startActivity(i);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "연동앱이 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
			}
	               
	        
		} else if (v == bt_locationview) {
			Intent intent = new Intent(this, GPSAgreeActivity.class);
			intent.putExtra("view", "view");
			startActivity(intent);

		 }  else if (v == btn_customer_msg) {
				Intent intent = new Intent(this, customermsg.class);
				intent.putExtra("customertel", "");
			startActivity(intent);
			
		 }  else if (v == bt_dbsave) {
			 // Progress shows the backup dialog and then runs SaveDBFile on the main thread.
			 Progress("backup");
		 }  else if (v == bt_dbopen) {
			 // Progress shows the restore dialog and then runs OpenDBFile, which closes the screen
			 // on success.
			 Progress("restore");
		 }  else if (v == bt_gpstype) {
			 Intent intent = new Intent( this, GPSType.class);
			 startActivity(intent);
		 }  else if (v == bt_navi) {
			 Intent intent = new Intent( this, NaviSelect.class);
			 startActivity( intent );
		 }
	}
	
	/**
	 * Only successful results are handled. Codes 1 (mail chooser) and 5 do nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			switch( requestCode ) {
			case 1:
				
				break;
			case 5:
				
				break;
			default:
				// Any other code, in practice 0 from the device list, expects a btid extra. A
				// result with no intent or extras throws inside the try and is ignored, leaving
				// the field unchanged.
				try {
					edit_bt_id.setText(data.getExtras().getString("btid"));
				} catch (Exception e) {
					
				}
				break;
			}
		}
	}
	
	

	/**
	 * Day-based key sent with each download request; it is rebuilt on every Juso_Load call.
	 */
	String spamkey;
	/**
	 * Endpoint handed to Man_Thread for the address download.
	 */
	String url = "https://app.example/appdata/deliverymain/deliverymainload.asp";
	/**
	 * Starts the background request for the base address data. The reply arrives at mHandler,
	 * which must already have a progress dialog to close.
	 */
	private void Juso_Load() {//db다운받기
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul"); // 타임존 다시 설정
		df.setTimeZone(tz);
		// The Seoul-time yyyyMMdd date is read as an eight-digit integer and 5000 is added, so the
		// key changes once per calendar day in that zone. The sum stays well inside int range.
		spamkey = Integer.toString(StringUtils.string2int(df.format(settingManager.getNow()))+5000);
		
		// The process name matches the one mHandler checks before it writes any table.
		mThread = new Man_Thread("riderjusoload", spamkey, settingManager
				.getPhoneNumber(), settingManager.getServerIp(), url,
				mHandler, 0, 0);
		mThread.start();
	}

	/**
	 * Used only for the diagnostic mail. An empty or null operator name becomes "x" so the report
	 * line is never blank.
	 */
	public String getSimOperatorName() {// 통신사 정보 가져오기
		String simOperatorName = "";


		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getSimOperatorName() != null
				&& !telephonyManager.getSimOperatorName().equals("")) {
			simOperatorName = telephonyManager.getSimOperatorName();
		} else {
			simOperatorName = "x";
		}
		return simOperatorName;
	}
	
	/**
	 * Appends one line made of the Seoul time, the LOG tag, the method name and the exception text
	 * to Galvazo_Error_Log.txt, creating the folder first if needed. The title-text mail attaches
	 * this file. IOExceptions are ignored.
	 */
	public void ExceptionFile(String method, Exception e) {// 에러로그 만들기
		SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul"); // 타임존 다시 설정
		date_df.setTimeZone(tz);
		String Date = date_df.format(settingManager.getNow());
		String path = "/sdcard/galvazo/";
		String title = "Galvazo_Error_Log";
		
		File file = new File("/sdcard/galvazo/");
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(path + File.separator + title + ".txt");
		try {
			String msg = Date + " " + LOG + "_" + method + " --> "
					+ e.toString() + "\r\n";
			RandomAccessFile raf = new RandomAccessFile(file1, "rw");
			// Seeking to the current length makes each call add a line at the end instead of
			// overwriting earlier entries.
			raf.seek(raf.length());
			// Decoding the UTF-8 bytes as ISO-8859-1 gives one char per byte, and writeBytes
			// writes the low byte of each char, so the file receives the exact UTF-8 bytes. For
			// example, a three-byte Korean character becomes three chars and is written as three
			// bytes.
			String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
			raf.writeBytes(r_msg);
			raf.close();
		} catch (IOException ex) {

		}
	}
	
	/**
	 * Called from mHandler after the address tables are rewritten. The null check covers a reply
	 * arriving when ProgressDialog() was never shown.
	 */
	public void Complete() {//완료 시키기
			if (dialog != null) {
				dialog.dismiss();
			}
			
			new AlertDialog.Builder(SetupActivity.this)
					.setTitle("설정완료")
					.setMessage("기초DB를 저장하였습니다.")
					.setPositiveButton("닫기",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
								}
							}).show();

	}
	/**
	 * Shown when the reply carries no rows. It closes the download dialog first, as Complete does.
	 */
	public void DBEmpty() {
		if (dialog != null) {
			dialog.dismiss();
		}
		new AlertDialog.Builder(SetupActivity.this)
		.setTitle("DB 없음")
		.setMessage("센터IP를 확인하세요."+"\n"+"센터IP가 정확한 경우 센터에 연락하여 기초DB를 확인 바랍니다.")
		.setPositiveButton("닫기",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int arg1) {
					}
				}).show();

	}
	
	/**
	 * Shows a blocking, non-cancelable spinner for the address download and assigns it to dialog,
	 * which Complete and DBEmpty dismiss.
	 */
	public void ProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("처리중");
		dialog.setMessage("잠시만 기다려주세요...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();

		// The dialog is dismissed after 30 seconds whatever the state of the download, so a lost
		// or failed reply cannot block the screen indefinitely.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(30000);
				} catch (Throwable t) {
				}
				dialog.dismiss();

			}
		}).start();

	}
	/**
	 * Asks for a center IP when none is stored. The typed value is saved at once, independent of
	 * the Save button.
	 */
	private void Nreceive_CenterIP()
	{
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must contain et_centerip, which the Save button's handler looks up
		// through the dialog.
		View layout = inflater.inflate(R.layout.not_receive_centerip_message,(ViewGroup) findViewById(R.id.layout_setup));
		AlertDialog.Builder aDialog = new AlertDialog.Builder(SetupActivity.this);
		aDialog.setTitle("설정");
		aDialog.setView(layout);
		
		aDialog.setPositiveButton("저장",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// The edit box belongs to the dialog's custom view, so it is found through
						// the dialog rather than the activity.
						EditText et_centerip = (EditText) ((AlertDialog) dialog).findViewById(R.id.et_centerip);
						String centerip = et_centerip.getText().toString();
						// Also kept in 현재선택된IP값, so the Save button, which writes that field,
						// keeps the typed address unless another center is picked afterwards.
						현재선택된IP값 = centerip;
						settingManager.setServerIp(centerip);
						dialog.dismiss();
					}
			});
		aDialog.setNegativeButton("닫기",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		AlertDialog ad = aDialog.create();
		ad.show();
	}
	
	/**
	 * Created with the activity on the main thread, so tasks posted by Progress run on the UI
	 * thread.
	 */
	Handler pHandler = new Handler();

	/**
	 * Only "backup" and "restore" start any work. Any other string just shows a generic dialog,
	 * which the posted task closes right away.
	 */
	public void Progress(final String str) {

		SetupActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Closes a dialog left over from an earlier call. On the first call mProgress
					// is null, and the resulting exception is ignored.
					mProgress.dismiss();
				} catch (Exception e) {
				}
				if ("backup".equals(str)) {
					mProgress = ProgressDialog.show(SetupActivity.this, "",
							"데이터 백업중...", true);
				} else if ("restore".equals(str)) {
					mProgress = ProgressDialog.show(SetupActivity.this, "",
							"데이터 복원중...", true);
				} else {
					mProgress = ProgressDialog.show(SetupActivity.this, "",
							"잠시만 기다려주세요...", true);
				}
				// The work is posted 100 ms later on the main thread so the dialog can be drawn
				// first; the backup or restore itself still runs on the UI thread.
				pHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if ("restore".equals(str)) {
								OpenDBFile();
							} else if ("backup".equals(str)) {
								SaveDBFile();
							} else {
								try {
									mProgress.dismiss();
								} catch (Exception e) {
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
				try {
					// Fallback timer that closes the dialog after 10 seconds even if the work has
					// not finished.
					Thread td = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(10000);
							} catch (Throwable t) {
							}
							try {
								mProgress.dismiss();
							} catch (Exception e) {
							}

						}
					});
					td.start();
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void SaveDBFile() {//외부에 백업 디비 만들기 .txt로 만든 다음에.zdb 로 다시한번더 암호화 시킨다
		try {
			String path = "/sdcard/galvazo/backup";
			String title = "GalvazoDB";
			// One character of DateTime, at index 9, names the backup slot. A backup taken while
			// that character is the same overwrites the slot, and OpenDBFile uses the same
			// character to find the file.
			String subtitle = StringUtils.DateTime().substring(9, 10);
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			try
			{
				// Any encrypted file already in this slot is removed before the new one is
				// written.
				File f2 = new File(path + File.separator + title +subtitle+ ".zdb");
				f2.delete(); // 파일삭제
			}
			catch(Exception e) {}
			// Plain-text staging file, which is encrypted into the .zdb file and then deleted.
			File file1 = new File(path + File.separator + title +subtitle+ ".txt");
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObjectPhone = new JSONObject();
			JSONObject jsonObjectSetting = new JSONObject();
			JSONArray jsonArrayMessage = new JSONArray();
			JSONArray jsonArrayAllMember = new JSONArray();
			JSONArray jsonArrayCard = new JSONArray();
			JSONArray jsonArray = new JSONArray();
			
			try {
				jsonObjectPhone.put("phonenumber", settingManager.getPhoneNumber());
				jsonObjectSetting.put("serverip", settingManager.getServerIp());
				jsonObjectSetting.put("centerphone", settingManager.getCenterPhone());
				jsonObjectSetting.put("saupja", settingManager.getSAUPJA());
				jsonObjectSetting.put("companyname", settingManager.getCompanyName());
				jsonObjectSetting.put("companyaddr", settingManager.getCompanyAddr());
				jsonObjectSetting.put("companyowner", settingManager.getCompanyOwner());
				jsonObjectSetting.put("companytel", settingManager.getCompanyTel());
				jsonObjectSetting.put("fontsize", settingManager.getFontSize());
				jsonObjectSetting.put("listfontsize", settingManager.getListFontSize());
				jsonObjectSetting.put("alram", settingManager.getAlarm());
				jsonObjectSetting.put("pdaver", settingManager.getPdaver());
				jsonObjectSetting.put("machine", settingManager.getMachine());
				jsonObjectSetting.put("btid", settingManager.getBtId());
				jsonObjectSetting.put("servercheck",settingManager.getServerCheck());
				jsonObjectSetting.put("acceptautocheck",settingManager.getAcceptAutoCheck());
				jsonObjectSetting.put("centernotice", settingManager.getCenterNotice());
				jsonObjectSetting.put("mylocation", settingManager.getMyLocation());
				jsonObjectSetting.put("mapselect", settingManager.getMapSelect());
				jsonObjectSetting.put("filedate", settingManager.getFileDate());
				jsonObjectSetting.put("centerselect", settingManager.getCenterSelect());
				jsonObjectSetting.put("centerid", settingManager.getCenterId());
				jsonObjectSetting.put("tts", settingManager.getTTS());
				jsonObjectSetting.put("ttsmessage", settingManager.getTTS_Message());
				jsonObjectSetting.put("webserver", settingManager.getWebServer());
				jsonObjectSetting.put("latitude", settingManager.getLatitude());
				jsonObjectSetting.put("longitude", settingManager.getLongitude());
				
				jsonObjectSetting.put("directcallcolortype", settingManager.getDirectCall_ColorType());
				jsonObjectSetting.put("directcallcomaddr", settingManager.getDirectCall_ComAddr());
				jsonObjectSetting.put("directcalltype", settingManager.getDirectCall_Type());
				jsonObjectSetting.put("directcallpopwebview", settingManager.getDirectCall_POP_WebView());
				jsonObjectSetting.put("directcallprocess", settingManager.getDirectCall_Process());
				jsonObjectSetting.put("directcallbuttonorientation", settingManager.getDirectCall_Button_Orientation());

				jsonObjectSetting.put("dataautobackup", settingManager.getDataAutoBackup());
			
				
				
				// Settings added later are read in their own try, so a failure there still lets
				// the table export run.
				try {
					jsonObjectSetting.put("gpsselect", settingManager.getGpsSelect());
					jsonObjectSetting.put("gpsaccuracy", settingManager.getGpsAccuracy());
					jsonObjectSetting.put("naviselect", settingManager.getNaviSelect());
					jsonObjectSetting.put("smartroic", settingManager.getSmartroIC());
				} catch (Exception e) {
					
				}
				// Each table is copied row by row with every column under a prefixed key, and
				// OpenDBFile reads the same keys back. The loops run getCount() times, so an empty
				// table yields an empty array.
				Cursor c = DataHelper.query("allmember", null, null, null, null);
				c.moveToFirst();
				if (c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {
						JSONObject jsonObjectAllMember = new JSONObject();
						jsonObjectAllMember.put("mem_datetime",c.getString(c.getColumnIndex("datetime")));
						jsonObjectAllMember.put("mem_company",c.getString(c.getColumnIndex("company")));
						jsonObjectAllMember.put("mem_saupja",c.getString(c.getColumnIndex("saupja")));
						jsonObjectAllMember.put("mem_company_tel",c.getString(c.getColumnIndex("company_tel")));
						jsonObjectAllMember.put("mem_company_addr",c.getString(c.getColumnIndex("company_addr")));
						jsonObjectAllMember.put("mem_company_no",c.getString(c.getColumnIndex("company_no")));
						jsonObjectAllMember.put("mem_approval_num",c.getString(c.getColumnIndex("approval_num")));
						jsonObjectAllMember.put("mem_approval_date",c.getString(c.getColumnIndex("approval_date")));
						jsonObjectAllMember.put("mem_fi_code",c.getString(c.getColumnIndex("fi_code")));
						jsonObjectAllMember.put("mem_card_plan",c.getString(c.getColumnIndex("card_plan")));
						jsonObjectAllMember.put("mem_amount",c.getString(c.getColumnIndex("amount")));
						jsonObjectAllMember.put("mem_delivery_fee",c.getString(c.getColumnIndex("delivery_fee")));
						jsonObjectAllMember.put("mem_member_addr",c.getString(c.getColumnIndex("member_addr")));
						jsonObjectAllMember.put("mem_com_id",c.getString(c.getColumnIndex("com_id")));
						jsonObjectAllMember.put("mem_sale_no",c.getString(c.getColumnIndex("sale_no")));
						jsonObjectAllMember.put("mem_cardcash_type",c.getString(c.getColumnIndex("cardcash_type")));
						jsonObjectAllMember.put("mem_approval_ext1",c.getString(c.getColumnIndex("approval_ext1")));
						jsonObjectAllMember.put("mem_approval_ext2",c.getString(c.getColumnIndex("approval_ext2")));
						jsonObjectAllMember.put("mem_approval_ext3",c.getString(c.getColumnIndex("approval_ext3")));
						jsonObjectAllMember.put("mem_empty1",c.getString(c.getColumnIndex("empty1")));
						jsonObjectAllMember.put("mem_empty2",c.getString(c.getColumnIndex("empty2")));
						jsonObjectAllMember.put("mem_empty3",c.getString(c.getColumnIndex("empty3")));
						jsonObjectAllMember.put("mem_empty4",c.getString(c.getColumnIndex("empty4")));
						jsonObjectAllMember.put("mem_empty5",c.getString(c.getColumnIndex("empty5")));
						jsonArrayAllMember.put(jsonObjectAllMember);
						c.moveToNext();
					}
				}
				c = DataHelper.query("cardtable", null, null, null, null);
				c.moveToFirst();
				
				if (c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {
						
						JSONObject jsonObjectCard = new JSONObject();
						jsonObjectCard.put("card_datetime",c.getString(c.getColumnIndex("datetime")));
						jsonObjectCard.put("card_company",c.getString(c.getColumnIndex("company")));
						jsonObjectCard.put("card_company_id",c.getString(c.getColumnIndex("company_id")));
						jsonObjectCard.put("card_company_tel",c.getString(c.getColumnIndex("company_tel")));
						jsonObjectCard.put("card_company_addr",c.getString(c.getColumnIndex("company_addr")));
						jsonObjectCard.put("card_company_no",c.getString(c.getColumnIndex("company_no")));
						jsonObjectCard.put("card_saupja",c.getString(c.getColumnIndex("saupja")));
						jsonObjectCard.put("card_approval_num",c.getString(c.getColumnIndex("approval_num")));
						jsonObjectCard.put("card_approval_date",c.getString(c.getColumnIndex("approval_date")));
						jsonObjectCard.put("card_fi_code",c.getString(c.getColumnIndex("fi_code")));
						jsonObjectCard.put("card_card_plan",c.getString(c.getColumnIndex("card_plan")));
						jsonObjectCard.put("card_amount",c.getString(c.getColumnIndex("amount")));
						jsonObjectCard.put("card_member_addr",c.getString(c.getColumnIndex("member_addr")));
						jsonObjectCard.put("card_sale_no",c.getString(c.getColumnIndex("sale_no")));
						jsonObjectCard.put("card_cardcash_type",c.getString(c.getColumnIndex("cardcash_type")));
						jsonObjectCard.put("card_memo",c.getString(c.getColumnIndex("memo")));
						jsonObjectCard.put("card_approval_date_cancel",c.getString(c.getColumnIndex("approval_date_cancel")));
						jsonObjectCard.put("card_server_send",c.getString(c.getColumnIndex("server_send")));
						jsonObjectCard.put("card_empty1",c.getString(c.getColumnIndex("empty1")));
						jsonObjectCard.put("card_empty2",c.getString(c.getColumnIndex("empty2")));
						jsonObjectCard.put("card_empty3",c.getString(c.getColumnIndex("empty3")));
						jsonObjectCard.put("card_empty4",c.getString(c.getColumnIndex("empty4")));
						jsonObjectCard.put("card_empty5",c.getString(c.getColumnIndex("empty5")));
						jsonArrayCard.put(jsonObjectCard);
						c.moveToNext();
					}
				}
				c = DataHelper.query("messagetable", null, null, null, null);
				c.moveToFirst();
				if (c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {
						JSONObject jsonObjectMessage = new JSONObject();
						jsonObjectMessage.put("message_msgtype",c.getString(c.getColumnIndex("msgtype")));
						jsonObjectMessage.put("message_msgtime",c.getString(c.getColumnIndex("msgtime")));
						jsonObjectMessage.put("message_msg",c.getString(c.getColumnIndex("msg")));
						jsonObjectMessage.put("message_empty1",c.getString(c.getColumnIndex("empty1")));
						jsonObjectMessage.put("message_empty2",c.getString(c.getColumnIndex("empty2")));
						jsonObjectMessage.put("message_empty3",c.getString(c.getColumnIndex("empty3")));
						jsonObjectMessage.put("message_empty4",c.getString(c.getColumnIndex("empty4")));
						jsonObjectMessage.put("message_empty5",c.getString(c.getColumnIndex("empty5")));
						
						jsonArrayMessage.put(jsonObjectMessage);
						c.moveToNext();
					}
				}
				
				// The array order is the file format: 0 phone, 1 settings, 2 allmember rows, 3
				// card rows and 4 message rows. OpenDBFile reads these by index.
				jsonArray.put(jsonObjectPhone);
				jsonArray.put(jsonObjectSetting);
				jsonArray.put(jsonArrayAllMember);
				jsonArray.put(jsonArrayCard);
				jsonArray.put(jsonArrayMessage);
				jsonObject.put("data", jsonArray);
				RandomAccessFile raf = new RandomAccessFile(file1, "rw");
				raf.setLength(0); // a text file left by an earlier run is written over, not added to
				
				// jsonObject holds only the "data" key, so this loop runs once and writes the
				// array text alone on a single line, which OpenDBFile reads back with one
				// readLine.
				for (int i = 0; i < jsonObject.length(); i++) {
					// Uses the same byte-preserving conversion as ExceptionFile, so the staging
					// file holds the exact UTF-8 bytes of the JSON text.
					String r_msg = new String(jsonObject.getString("data").getBytes("UTF8"), "8859_1");
					raf.writeBytes(r_msg);
				}
				raf.close();
			} catch (IOException e) {
				throw e; // a failed write is shown as 백업 실패 below, not encrypted as a backup
			}

			// The key built here must be the same as the one in OpenDBFile, or a restore cannot
			// decrypt the file.
			SecretKeySpec key = new SecretKeySpec(FileCoder.toBytes(
					"00000000000000000000000000000000", 16), "AES");
			FileCoder coder = new FileCoder(key);
			// Encrypts the staging text into the .zdb file of the same slot.
			coder.encrypt(new File(path + File.separator + title + subtitle
					+ ".txt"), new File(path + File.separator + title + subtitle
					+ ".zdb"));
			
			try {
				// The plain-text copy is deleted after encryption, leaving only the .zdb file in
				// the backup folder.
				File f1 = new File(path + File.separator + title +subtitle+ ".txt");
				f1.delete(); // 파일삭제
				Toast.makeText(getApplicationContext(), "백업 완료", Toast.LENGTH_SHORT).show();
			}
			catch(Exception e) {
				Toast.makeText(getApplicationContext(), "백업 완료_데이터 삭제 실패", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "백업 실패", Toast.LENGTH_SHORT).show();
		}
		
		// The dialog is dismissed here on both the success and failure paths; the 10-second timer
		// in Progress is the fallback.
		try {
			mProgress.dismiss();
		} catch (Exception e) {
			
		}
	}
	public void OpenDBFile() {// 불러오기 txt코드
		try {
			
				String path = "/sdcard/galvazo/backup";
				String title = "GalvazoDB";
				// Looks first in the slot named by the current DateTime character, then in the
				// slot before it, wrapping "0" around to "9". For example, with slot "3" missing
				// GalvazoDB2.zdb is tried, and with "0" missing GalvazoDB9.zdb is tried.
				String subtitle = StringUtils.DateTime().substring(9, 10);
				File files = new File(path + File.separator + title +subtitle+ ".zdb");
				if(!files.exists()){
					if(!"0".equals(subtitle)){
						subtitle = Integer.toString(Integer.parseInt(StringUtils.DateTime().substring(9, 10))-1);
						File files2 = new File(path + File.separator + title +subtitle+ ".zdb");
						if(!files2.exists()){
							Toast.makeText(getApplicationContext(), "백업데이터가 없습니다.", Toast.LENGTH_SHORT).show();
							try {
								mProgress.dismiss();
							} catch (Exception e) {
								
							}
							// Neither slot holds a backup, so the method stops after closing the
							// dialog.
							return;
						}
					}
					else {
						subtitle = "9";
						File files2 = new File(path + File.separator + title +subtitle+ ".zdb");
						if(!files2.exists()){
							Toast.makeText(getApplicationContext(), "백업데이터가 없습니다.", Toast.LENGTH_SHORT).show();
							try {
								mProgress.dismiss();
							} catch (Exception e) {
								
							}
							return;
						}
					}
				}
				SecretKeySpec key = new SecretKeySpec(FileCoder.toBytes(
						"00000000000000000000000000000000", 16), "AES");
				FileCoder coder = new FileCoder(key);
				// Decrypts the chosen slot into a .txt file beside it, which is read below.
				coder.decrypt(new File(path + File.separator + title +subtitle+ ".zdb"), new File(path + File.separator + title +subtitle+ ".txt"));
				
				

				File file = new File(path + File.separator + title +subtitle+ ".txt");
				try {

					BufferedReader br = new BufferedReader(new FileReader(file));

					// The whole backup is one line, as SaveDBFile writes it. FileReader decodes it
					// with the platform default charset, which is UTF-8 on Android.
					String line = br.readLine();
					
					JSONArray jsonArray = new JSONArray(line);
					JSONObject jsonPhone = jsonArray.getJSONObject(0);
					JSONObject jsonSetting = jsonArray.getJSONObject(1);
					JSONArray jsonArrayAllMember = jsonArray.getJSONArray(2);
					JSONArray jsonArrayCard = jsonArray.getJSONArray(3);
					JSONArray jsonArrayMessage = jsonArray.getJSONArray(4);
					// A backup from another phone number is rejected before any table is cleared,
					// so the local data survives the attempt.
					if(!settingManager.getPhoneNumber().equals(jsonPhone.getString("phonenumber")))
					{
						br.close();
						Toast.makeText(getApplicationContext(), "데이터가 없습니다.", Toast.LENGTH_SHORT).show();
						return;
					}
					// All three tables are emptied before inserting, so a restore replaces the
					// data rather than merging with it.
					DataHelper.delete( "allmember", null, null );
					DataHelper.delete( "cardtable", null, null );
					DataHelper.delete( "messagetable", null, null );
					// Settings are applied in order, and a missing key throws JSONException.
					// Everything before that key stays restored and the rest keep their current
					// values; for example, a backup without gpsselect restores only up to
					// dataautobackup.
					try {
						settingManager.setServerIp(jsonSetting.getString("serverip"));
						settingManager.setCenterPhone(jsonSetting.getString("centerphone"));
						settingManager.setSAUPJA(jsonSetting.getString("saupja"));
						settingManager.setCompanyName(jsonSetting.getString("companyname"));
						settingManager.setCompanyAddr(jsonSetting.getString("companyaddr"));
						settingManager.setCompanyOwner(jsonSetting.getString("companyowner"));
						settingManager.setCompanyTel(jsonSetting.getString("companytel"));
						settingManager.setFontSize(jsonSetting.getString("fontsize"));
						settingManager.setListFontSize(jsonSetting.getString("listfontsize"));
						settingManager.setAlarm(jsonSetting.getString("alram"));
						settingManager.setPdaVer(jsonSetting.getString("pdaver"));
						settingManager.setMachine(jsonSetting.getString("machine"));
						settingManager.setBtId(jsonSetting.getString("btid"));
						
						settingManager.setServerCheck(jsonSetting.getString("servercheck"));
						settingManager.setAcceptAutoCheck(jsonSetting.getString("acceptautocheck"));
						settingManager.setCenterNotice(jsonSetting.getString("centernotice"));
						settingManager.setMyLocation(jsonSetting.getString("mylocation"));
						settingManager.setMapSelect(jsonSetting.getString("mapselect"));
						settingManager.setFileDate(jsonSetting.getString("filedate"));
						settingManager.setCenterSelect(jsonSetting.getString("centerselect"));
						settingManager.setCenterId(jsonSetting.getString("centerid"));
						settingManager.setTTS(jsonSetting.getString("tts"));
						settingManager.setTTS_Message(jsonSetting.getString("ttsmessage"));
						settingManager.setWebServer(jsonSetting.getString("webserver"));
						settingManager.setLatitude(jsonSetting.getString("latitude"));
						settingManager.setLongitude(jsonSetting.getString("longitude"));
						settingManager.setDirectCall_ColorType(jsonSetting.getString("directcallcolortype"));
						settingManager.setDirectCall_ComAddr(jsonSetting.getString("directcallcomaddr"));
						settingManager.setDirectCall_Type(jsonSetting.getString("directcalltype"));
						settingManager.setDirectCall_POP_WebView(jsonSetting.getString("directcallpopwebview"));
						settingManager.setDirectCall_Process(jsonSetting.getString("directcallprocess"));
						settingManager.setDirectCall_Button_Orientation(jsonSetting.getString("directcallbuttonorientation"));
						

						settingManager.setDataAutoBackup(jsonSetting.getString("dataautobackup"));
						
						
						
						settingManager.setGpsSelect(jsonSetting.getString("gpsselect"));
						settingManager.setGpsAccuracy(jsonSetting.getString("gpsaccuracy"));
						settingManager.setNaviSelect(jsonSetting.getString("naviselect"));
						settingManager.setSmartroIC(jsonSetting.getString("smartroic"));
						
						
					} catch (Exception e) {
						
					}
					
					
					
					// getString throws JSONException on a missing key, which moves the restore to
					// the second pass in the catch.
					try {

						for (int i = 0; i < jsonArrayAllMember.length(); i++) {
							JSONObject jsonAllMember = jsonArrayAllMember.getJSONObject(i);
							DataHelper.insertDB_AllMember(jsonAllMember.getString("mem_datetime"), 
									jsonAllMember.getString("mem_company"), 
									jsonAllMember.getString("mem_saupja"), 
									jsonAllMember.getString("mem_company_tel"), 
									jsonAllMember.getString("mem_company_addr"), 
									jsonAllMember.getString("mem_company_no"), 
									jsonAllMember.getString("mem_approval_num"), 
									jsonAllMember.getString("mem_approval_date"), 
									jsonAllMember.getString("mem_fi_code"), 
									jsonAllMember.getString("mem_card_plan"), 
									jsonAllMember.getString("mem_amount"), 
									jsonAllMember.getString("mem_delivery_fee"), 
									jsonAllMember.getString("mem_member_addr"), 
									jsonAllMember.getString("mem_com_id"), 
									jsonAllMember.getString("mem_sale_no"), 
									jsonAllMember.getString("mem_cardcash_type"), 
									jsonAllMember.getString("mem_approval_ext1"), 
									jsonAllMember.getString("mem_approval_ext2"), 
									jsonAllMember.getString("mem_approval_ext3"), 
									jsonAllMember.getString("mem_empty1"), 
									jsonAllMember.getString("mem_empty2"), 
									jsonAllMember.getString("mem_empty3"), 
									jsonAllMember.getString("mem_empty4"), 
									jsonAllMember.getString("mem_empty5"));
						}
					} catch (Exception e) {
						// mem_empty1 없이 다시 복원한다
							for (int i = 0; i < jsonArrayAllMember.length(); i++) {
								JSONObject jsonAllMember = jsonArrayAllMember.getJSONObject(i);
								DataHelper.insertDB_AllMember(jsonAllMember.getString("mem_datetime"), 
										jsonAllMember.getString("mem_company"), 
										jsonAllMember.getString("mem_saupja"), 
										jsonAllMember.getString("mem_company_tel"), 
										jsonAllMember.getString("mem_company_addr"), 
										jsonAllMember.getString("mem_company_no"), 
										jsonAllMember.getString("mem_approval_num"), 
										jsonAllMember.getString("mem_approval_date"), 
										jsonAllMember.getString("mem_fi_code"), 
										jsonAllMember.getString("mem_card_plan"), 
										jsonAllMember.getString("mem_amount"), 
										jsonAllMember.getString("mem_delivery_fee"), 
										jsonAllMember.getString("mem_member_addr"), 
										jsonAllMember.getString("mem_com_id"), 
										jsonAllMember.getString("mem_sale_no"), 
										jsonAllMember.getString("mem_cardcash_type"), 
										jsonAllMember.getString("mem_approval_ext1"), 
										jsonAllMember.getString("mem_approval_ext2"), 
										jsonAllMember.getString("mem_approval_ext3"), 
										"", 
										jsonAllMember.getString("mem_empty2"), 
										jsonAllMember.getString("mem_empty3"), 
										jsonAllMember.getString("mem_empty4"), 
										jsonAllMember.getString("mem_empty5"));
							}
					}

					
					// Card rows follow the same pattern: a missing key sends control to the second
					// pass, which fills the first two spare fields with empty strings.
					try {
						for (int i = 0; i < jsonArrayCard.length(); i++) {
							JSONObject jsonCard = jsonArrayCard.getJSONObject(i);
							DataHelper.insertDB_Card(jsonCard.getString("card_datetime"), 
									jsonCard.getString("card_company"), 
									jsonCard.getString("card_company_id"), 
									jsonCard.getString("card_company_tel"), 
									jsonCard.getString("card_company_addr"), 
									jsonCard.getString("card_company_no"), 
									jsonCard.getString("card_saupja"), 
									jsonCard.getString("card_approval_num"), 
									jsonCard.getString("card_approval_date"), 
									jsonCard.getString("card_fi_code"), 
									jsonCard.getString("card_card_plan"), 
									jsonCard.getString("card_amount"), 
									jsonCard.getString("card_member_addr"), 
									jsonCard.getString("card_sale_no"), 
									jsonCard.getString("card_cardcash_type"), 
									jsonCard.getString("card_memo"), 
									jsonCard.getString("card_approval_date_cancel"), 
									jsonCard.getString("card_server_send"), 
									jsonCard.getString("card_empty1"), 
									jsonCard.getString("card_empty2"), 
									jsonCard.getString("card_empty3"), 
									jsonCard.getString("card_empty4"), 
									jsonCard.getString("card_empty5"));
						}
					} catch (Exception e) {
						// card_empty1, card_empty2 없이 다시 복원한다
							for (int i = 0; i < jsonArrayCard.length(); i++) {
								JSONObject jsonCard = jsonArrayCard.getJSONObject(i);
								DataHelper.insertDB_Card(jsonCard.getString("card_datetime"), 
										jsonCard.getString("card_company"), 
										jsonCard.getString("card_company_id"), 
										jsonCard.getString("card_company_tel"), 
										jsonCard.getString("card_company_addr"), 
										jsonCard.getString("card_company_no"), 
										jsonCard.getString("card_saupja"), 
										jsonCard.getString("card_approval_num"), 
										jsonCard.getString("card_approval_date"), 
										jsonCard.getString("card_fi_code"), 
										jsonCard.getString("card_card_plan"), 
										jsonCard.getString("card_amount"), 
										jsonCard.getString("card_member_addr"), 
										jsonCard.getString("card_sale_no"), 
										jsonCard.getString("card_cardcash_type"), 
										jsonCard.getString("card_memo"), 
										jsonCard.getString("card_approval_date_cancel"), 
										jsonCard.getString("card_server_send"), 
										"", 
										"", 
										jsonCard.getString("card_empty3"), 
										jsonCard.getString("card_empty4"), 
										jsonCard.getString("card_empty5"));
							}
					}
					
					// Only the first two spare message fields are restored, and a failure here is
					// ignored without a retry.
					try {

						for (int i = 0; i < jsonArrayMessage.length(); i++) {
							JSONObject jsonMessage = jsonArrayMessage.getJSONObject(i);
							DataHelper.insertDB_Message(jsonMessage.getString("message_msgtype"), 
									jsonMessage.getString("message_msgtime"), 
									jsonMessage.getString("message_msg"), 
									jsonMessage.getString("message_empty1"), 
									jsonMessage.getString("message_empty2"));
						}
					} catch (Exception e) {
						
					}
					
					br.close();
				} catch (IOException e) {
					throw e; // a failed read is shown as 불러오기 실패 below
				}
				
				// On success the decrypted text is deleted, a toast confirms the restore, and the
				// settings screen closes.
				try {
					File f1 = new File(path + File.separator + title +subtitle+ ".txt");
					f1.delete(); // 파일삭제
					Toast.makeText(getApplicationContext(), "불러오기 완료", Toast.LENGTH_SHORT).show();
					// Closing the screen prevents the values loaded in onCreate from being saved
					// back over the restored settings.
					finish();
				}
				catch(Exception e) {
					Toast.makeText(getApplicationContext(), "불러오기 완료_데이터 삭제 실패", Toast.LENGTH_SHORT).show();
				}
			
		} catch (Exception e) {
			// Any failure to find, decrypt, parse or read the backup ends here with the failure
			// toast.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "불러오기 실패", Toast.LENGTH_SHORT).show();
		}
		
		try {
			// Dismisses the restore dialog on the paths that reach this point; the 10-second timer
			// in Progress covers the rest.
			mProgress.dismiss();
		} catch (Exception e) {
			
		}
	}



	/**
	 * Map style spinner, assigned in onCreate next to the other option spinners.
	 */
	Spinner sp_map_style;
	
	/**
	 * Position chosen in the map style spinner, as a string. It is set only by that spinner's
	 * listener and written on Save.
	 */
	String map_style;
}
