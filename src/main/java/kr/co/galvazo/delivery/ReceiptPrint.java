/*
 * Shows a receipt screen that connects to a Bluetooth printer through the shared MCTAppDef.MCT
 * object and prints a receipt from values passed in the launching intent. onCreate reads the
 * extras, creates a new MCT_API1 in MCTAppDef.MCT, wires the buttons and then calls
 * mpt700_connect. All later calls rely on that object and on the static MCTAppDef fields: the
 * printer handler, the paper set and query handlers, and the cancel handler that closes the link
 * and finishes the activity. Connection state lives in MCTAppDef.mBluetoothStatus, which the
 * cancel handler and onDestroy both read before closing. Exceptions are appended to a text log
 * file by ExceptionFile.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mcpay.mct.MCT_API1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ReceiptPrint extends Activity {

	private Button btn_text_print;
	private Button btn_set_paper1;
	private Button btn_set_paper2;
	private Button btn_get_paper;
	private Button btn_cancel;
	private TextView txt_display;
	
	/**
	 * Filled from intent extras in onCreate; if an extra is missing, the fields read before it
	 * keep their values and the rest stay null.
	 */
	private String bt_id;
	private String company_code1;
	private String sale_no1;
	private String total_price1;
	private String company_name;
	private String company_tel;
	private String company_addr;
	private String company_ext1;
	
	SettingManager settingManager;
	String LOG = "ReceiptPrint";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_print);
		
		settingManager = SettingManager.getInstance(this);
		
		Intent intent = getIntent();

		try 
		{
			// get(...) returns null for an absent key, so toString() throws and the catch logs it,
			// skipping every later assignment.
			bt_id = intent.getExtras().get("bt_id").toString();
			company_code1 = intent.getExtras().get("company_code").toString();
			sale_no1 = intent.getExtras().get("sale_no").toString();
			total_price1 = intent.getExtras().get("total_price").toString();
			company_name =intent.getExtras().get("company").toString();
			company_tel =intent.getExtras().get("com_phone").toString();
			company_addr =intent.getExtras().get("com_addr").toString();
			company_ext1 =intent.getExtras().get("com_ext1").toString();

		} catch (Exception e) {
			ExceptionFile("getIntent", e);
		}
		

		// Every handler and mpt700_connect go through this static instance, so it must be created
		// before the listeners are set and before the connect call at the end of onCreate.
		MCTAppDef.MCT = new MCT_API1();
		
		MCTAppDef.MCT.MCT_set_printSleep(50);
		
		btn_text_print = (Button) findViewById(R.id.text_print_button);
		
		btn_set_paper1 = (Button) findViewById(R.id.set_paper1_button);

		btn_set_paper2 = (Button) findViewById(R.id.set_paper2_button);

		btn_get_paper = (Button) findViewById(R.id.get_paper_button);
		btn_cancel = (Button) findViewById(R.id.print_cancel_button);
		
		txt_display = (TextView) findViewById(R.id.display_text);
		
		btn_text_print.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				print_img();
			}
		});

		btn_set_paper1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// MCT_set_paper returns 1 on success; code 1 is the normal-paper setting here,
				// code 2 is the black-mark setting in the next handler, and MCT_get_paper reports
				// the same codes.
				int ret = MCTAppDef.MCT.MCT_set_paper(1);
				if (ret == 1) {
					show_dialog("일반 용지 설정이 성공하였습니다.","확인","");
				} else {
					show_dialog("일반 용지 설정이 실패하였습니다.","확인","");
				}
			}
		});

		btn_set_paper2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int ret = MCTAppDef.MCT.MCT_set_paper(2);
				if (ret == 1) {
					show_dialog("블랙마킹 용지 설정이 성공하였습니다.","확인","");
				} else {
					show_dialog("블랙마킹 용지 설정이 실패하였습니다.","확인","");
				}
			}
		});

		btn_get_paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// One-element array used as an out-parameter: MCT_get_paper puts the paper code in
				// index 0 and returns 1 on success, otherwise index 0 is shown in the failure
				// dialog.
				int[] ret_val = new int[1];
				int ret = MCTAppDef.MCT.MCT_get_paper(ret_val);
				if (ret == 1) {
					int paper_status = ret_val[0];
					if (paper_status == 1) {
						show_dialog("현재 일반 용지로 설정되어 있습니다.","확인","");
					} else if (paper_status == 2) {
						show_dialog("현재 블랙마킹 용지로 설정되어 있습니다.","확인","");
					} else {
						show_dialog("알수 없는 용지로 설정되어 있습니다.","확인","");
					}
				} else {
					show_dialog("용지 조회 실패 ["+ret_val[0]+"]","확인","");
				} 
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A failed switch to normal mode is only reported in the text view and does not
				// stop the Bluetooth close that follows.
				if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				} else {
					set_msg("일반 모드 진입이 실패하였습니다.");
				}
				
				if (MCTAppDef.MCT.MCT_bt_close()) {
					MCTAppDef.mBluetoothStatus = false;
					set_msg("블루투스가 성공적으로 종료되었습니다.");
				} else {
					set_msg("블루투스 종료가 실패하였습니다.");
				}	
				
				// Tries the close once more if the flag is still set after the first attempt.
				if (MCTAppDef.mBluetoothStatus == true) {
					if (MCTAppDef.MCT.MCT_bt_close()) {
						MCTAppDef.mBluetoothStatus = false;
						set_msg("블루투스가 성공적으로 종료되었습니다.");
					} else {
						set_msg("블루투스 종료가 실패하였습니다.");
					}	
				}
				
				// finish() leads to onDestroy, which skips its own close once mBluetoothStatus has
				// been cleared here.
				finish();
			}
		});
		
		MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		
		mpt700_connect(1);

	}
	

	protected void onDestroy() {
		super.onDestroy();
		// Leaving by the back button closes the link as the cancel button does.
		if (MCTAppDef.mBluetoothStatus && MCTAppDef.MCT.MCT_bt_close()) {
			MCTAppDef.mBluetoothStatus = false;
		}
	}
	

	/**
	 * Sets normal mode, turns Bluetooth on if it is off, then connects to bt_id and on success
	 * parses the device info into MCTAppDef fields. Codes -1 to -6 each get their own dialog and
	 * any other non-1 code gets a generic one. Exceptions are logged, including the one from a
	 * null bt_id.
	 */
	private void mpt700_connect(int Part) {

		try {
		if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
			MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		} else {
			set_msg("일반 모드 진입이 실패하였습니다.");
		}

		// Short-circuit: MCT_bt_enabled runs only when Bluetooth is off, and the message shows
		// only if that also fails. The connect attempt goes ahead either way.
		if (!MCTAppDef.MCT.MCT_bt_isEnabled() && !MCTAppDef.MCT.MCT_bt_enabled()) {
			set_msg("블루투스 연결이 실패하였습니다.");
		}
		
			MCTAppDef.mBTAddress = bt_id;
			
			if (MCTAppDef.mBTAddress.length() == 0) {	
				show_dialog("연결할 블루투스 아이디가 존재하지 않습니다.","확인","");
			} else {	
				int ret = MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);
				if (ret == 1) {
					MCTAppDef.mBluetoothStatus = true;
					set_msg("블루투스가 성공적으로 연결되었습니다.");
					
					String deviceInfo = MCTAppDef.MCT.MCT_get_deviceInfo();
					
					// deviceInfo is split at fixed positions: 1 character, 10 at indexes 1–10, 8
					// at 11–18, then single characters at 19 through 22. It needs at least 23
					// characters, or substring throws and the catch logs it.
					MCTAppDef.PRINT_CODE = deviceInfo.substring(0,1).trim();
					MCTAppDef.PSNO = deviceInfo.substring(1,11).trim();
					MCTAppDef.FW_VERSION = deviceInfo.substring(11,19).trim();
					MCTAppDef.PRINT_YN = deviceInfo.substring(19,20).trim();
					MCTAppDef.RF_YN = deviceInfo.substring(20,21).trim();
					MCTAppDef.MSR_YN = deviceInfo.substring(21,22).trim();
					MCTAppDef.SIGN_YN = deviceInfo.substring(22,23).trim();
					
				} else if (ret == -1) {
					show_dialog("블루투스가 이미 연결되어 있습니다","확인","");
				} else if (ret == -2) {
					show_dialog("연결요청후 TimeOut 오류.","확인","");
				} else if (ret == -3) {
					show_dialog("핸드폰 Bluetooh 비활성화.","확인","");
				} else if (ret == -4) {
					show_dialog("Bluetooh 연결 오류.","확인","");
				} else if (ret == -5) {
					show_dialog("Bluetooh 연결 무응답 장애 오류.","확인","");
				} else if (ret == -6) {
					show_dialog("지원하지 않는 단말기입니다.","확인","");
				} else {
					show_dialog("블루투스 연결이 실패하였습니다.","확인","");
				}
			}

		} catch (Exception e) {
			ExceptionFile("mpt700_connect", e);
		}
	}	
	
	/**
	 * Returns 1 only when every send completes without an exception. An exception is logged and
	 * shown; the button handler ignores the result.
	 */
	private int print_img() {
		
		int result = 0;
		
		try
		{
			MCTAppDef.MCT.MCT_send_print_double_font();
			MCTAppDef.MCT.MCT_send_print_string("   [영수증]");
			
			// The timestamp is formatted in Seoul time whatever the phone's own zone is.
			SimpleDateFormat date_df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
	        date_df.setTimeZone(tz);
	        
	        String sDate1 = date_df.format(Calendar.getInstance().getTime());
	        
	        String sName = "상     호:";
	        String sPhone = "전     화:";
	        
			MCTAppDef.MCT.MCT_send_print_normal_font();
			MCTAppDef.MCT.MCT_send_print_string(" ");
			MCTAppDef.MCT.MCT_send_print_string("판매 일자:"+sDate1);

			MCTAppDef.MCT.MCT_send_print_string(sName+company_name);
			
			MCTAppDef.MCT.MCT_send_print_string("사업자-No:"+company_ext1);
			
			MCTAppDef.MCT.MCT_send_print_string(sPhone+company_tel);

			// Addresses over 30 characters are split at index 29. A 35-character address prints 29
			// characters after the label and the last 6 on the next line, while one of exactly 30
			// stays on a single line.
			if ( company_addr.length() > 30 ) {
				String addr1 = company_addr.substring(0,29);
				String addr2 = company_addr.substring(29,company_addr.length());
				MCTAppDef.MCT.MCT_send_print_string("주     소:"+addr1); 
				MCTAppDef.MCT.MCT_send_print_string(addr2);
			}
			else {
				MCTAppDef.MCT.MCT_send_print_string("주     소:"+company_addr);
			}
			
			MCTAppDef.MCT.MCT_send_print_string("금     액:"+total_price1); 

			MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");

			// result becomes 1 only after this last send returns without throwing.
			MCTAppDef.MCT.MCT_send_print_blackMarking();
			result = 1;
		}
		catch (Exception e) {
			ExceptionFile("print_img", e);
			show_dialog("출력이 실패하였습니다.","확인","");
		}
		
		return result;
	}
	
	private void set_msg(String msg) {
		txt_display.setText(msg);
	}

	/**
	 * Builds a CustomDialog titled with msg whose single positive button, labelled bt_1, just
	 * dismisses it.
	 */
	private void show_dialog(String msg, String bt_1, String bt_2)
	{

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(msg)
		.setIcon(R.drawable.sky2)
		.setPositiveButton(bt_1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		customBuilder.create().show();
	}
	
	/**
	 * Appends one line per exception to Galvazo_Error_Log.txt under /sdcard/galvazo. A failed write is
	 * ignored.
	 */
	public void ExceptionFile(String method, Exception e){
		SimpleDateFormat date_df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        date_df.setTimeZone(tz);

        // Time comes from settingManager, which onCreate assigns before anything can fail, so
        // logging depends on that order.
        String Date = date_df.format( settingManager.getNow());

		String path = "/sdcard/galvazo/";
		String title = "Galvazo_Error_Log";
		File file = new File("/sdcard/galvazo/");
		if( !file.exists() ){
			file.mkdirs();
		}

		File file1 = new File( path+File.separator+title+".txt" );

		try{

			String msg = Date+" "+LOG+"_"+method+" --> "+e.toString()+"\r\n";
			RandomAccessFile raf = new RandomAccessFile(file1, "rw");
			// Seeking to the current length makes each call append to the file instead of
			// overwriting it.
			raf.seek(raf.length());
			// Round-tripping through ISO-8859-1 turns each UTF-8 byte into one char, and
			// writeBytes keeps the low byte of each char, so the file receives the message's UTF-8
			// bytes.
			String r_msg = new String(msg.getBytes("UTF8"),"8859_1");

			raf.writeBytes(r_msg);
			raf.close();
		}catch ( IOException e2 ){
		}

	}
	

}
