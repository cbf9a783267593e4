/*
 * Runs a split card payment for one sale, in which the total is paid through several card
 * approvals. Each approval goes through KiccModule, is stored as a PartitionDB row keyed by
 * company code and sale number, and is listed with its own cancel button. One of four reader
 * setups, chosen by settingManager.getMachine(), supplies card_reading and a signature, and
 * Request() needs both before it sends an approval. price_total, price_paid and price_left track
 * the running amounts and change after each approval or cancel. Cash_Complete() copies the rows
 * into DataHelper, packs them into the result intent, clears the table and finishes; the other
 * exit paths return process "card_no".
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kicc.module.KiccModule;

import kr.co.zendero.KiccSaveBmp.KiccSaveBmp;
import kr.co.galvazo.delivery.CustomDialog;
import kr.co.galvazo.delivery.DataHelper;
import kr.co.galvazo.delivery.MCTAppDef;
import kr.co.galvazo.delivery.Order;
import kr.co.galvazo.delivery.PrintActivity;
import kr.co.galvazo.delivery.R;
import kr.co.galvazo.delivery.SettingManager;
import kr.co.galvazo.delivery.SignView;
import kr.co.galvazo.delivery.SoundManager;
import kr.co.galvazo.delivery.StringUtils;
import kr.co.galvazo.delivery.GalvazoOrderActivity;

/**
 * The activity handles clicks for its four buttons and receives reads from the MRReader used by
 * setup "3". Most fields are filled in onCreate and then shared by the approval, cancel, complete
 * and finish paths, so anything added there must be set before those paths can run.
 */
public class Kicc_Partition extends Activity implements View.OnClickListener, OnReadListener {
	
	
	/**
	 * Compared with HONEYCOMB_MR1 in isUsbHostExistVersion() to decide whether the USB reader of
	 * setup "1" is started.
	 */
	private static final int DEVICE_SOFTWARE_VERSION = Build.VERSION.SDK_INT;
	
    ListView lv_list;
	TextView tv, tv_addr, tv_price, tv_price2, tv_price3, tv_companyname;
	EditText et_plan, et_price;
	Button bt_partition_request, bt_partition_reset, bt_complte, bt_finish;
	String company_code;
	String sale_no;
	String total_price;
	String approval_no;
	String approval_date;
	String company;
	String member_addr;
	/**
	 * total_money is parsed from the total_price extra in onCreate. complete_money stays 0 and
	 * only feeds the first paid label when no temp_price is given.
	 */
	int total_money = 0;
	int complete_money = 0;
	
	/**
	 * Backing list for customAdapter. DataView() clears and refills it, and the position passed to
	 * Request_Cancel() indexes into it, so it must match what the list shows.
	 */
	ArrayList<Partition_Item> card_item;
	CustomAdapter customAdapter;
	
	byte[] 		image_Data;
    String[] 	response;
	String 		van_id;
	String 		pos_trno1;
	String 		pos_trno2;
	/**
	 * Folder passed to every KiccModule call. The signature file zimage.bmp written by
	 * sizeChange() also lives here and is read back by Print_SPP_R200II().
	 */
	String 		KiccPath = "/sdcard/kicc/";
	
	String 		CardNumber_Anycard;
    /**
     * Card data from the latest read, written by every reader path (receiver, USB listener,
     * Bluetooth handler, MRReader runnable). Request() requires at least 16 characters and clears
     * it after building the message, so each approval needs a fresh read.
     */
    String 		card_reading = "";
    String 		company_tel;
    String 		company_addr;
    String company_saupja;
    String company_no;
	String error_message = "";
	
	private UsbDeviceReader usbReader = null;
	
	/**
	 * True while a Request() is in progress. A second call sees it and only shows a wait toast.
	 * The failure returns and the end of a successful approval set it back to false, and the reset
	 * button clears it as well.
	 */
	boolean 승인버튼클릭 = false;
	
	ProgressDialog progress_request, progress_request_cancel, progress_complete, progress_finish;
	
	Resources     mRes;
	CrpApplication mApp;
	Vibrator mVibrator;
	
	/**
	 * Number of approvals made on this screen. Request() raises it after each approval and
	 * Request_Cancel() lowers it after each cancel. When it reaches 4 after an approval, the
	 * amount field is locked to the remaining balance.
	 */
	int 분할결제카운트 = 0;
	String bt_id;
	SettingManager settingManager;
	NumberFormat numberformat;
	/**
	 * These three are read back from the labels at the end of onCreate, so price_paid + price_left
	 * equals price_total at start. Request() and Request_Cancel() move each amount between paid
	 * and left, and the complete and finish buttons branch on which of them equals price_total.
	 */
	int price_total = 0;
	int price_paid = 0;
	int price_left = 0;
	/**
	 * Guard for Cash_Complete(). While both are empty the method may run, and it fills them so
	 * that a second call returns at once. They are cleared again only when Cash_Complete() throws.
	 */
	String currentComId = "";
	String currentSaleNo = "";
	/**
	 * Copy of card_reading taken just before the approval is sent. It is saved with the row,
	 * printed, and passed to the signature store after card_reading itself has been cleared.
	 */
	String current_cardreading = "";
	Handler mHandler;
	
	SoundManager soundManager;
	
	/**
	 * Values of the latest approval or cancel, kept in fields because the SMS and MMS listeners in
	 * AnyCard_OK() read them after that method has returned.
	 */
	String m타이틀;
	String m승인번호;
	String m승인일자;
	String m카드사;
	String m금액;
	String m합부;
	String m카드정보;
	
	/**
	 * Amount already paid, passed in by the caller. When it is not empty it replaces
	 * complete_money in the paid label and is subtracted from the total for the remaining label.
	 */
	String temp_price = "";
	
	SignView viewSign;
	boolean mReaderUse = false;
	/**
	 * Message code handled by dHandler; onCreate posts it 500 ms after starting the reader service
	 * in setup "3".
	 */
	int PayFun_Restart_Service 	= 1;

	/**
	 * Raw track 2 bytes from the latest track broadcast. They are read 100 ms later by the posted
	 * runnable, so a newer broadcast in between replaces them.
	 */
	private byte[] mTrack2Data;
	
	/**
	 * Registered only for setup "2" and unregistered in onDestroy. For each track broadcast it
	 * clears the status text, keeps the track 2 bytes, and 100 ms later turns them into
	 * card_reading and shows the first four characters followed by a mask.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.bixolon.anction.GET_MSR_TRACK_DATA")) {
				Bundle bundle = intent.getBundleExtra("MsrTrackData");
				tv.setText("");
				mTrack2Data = bundle.getByteArray("msr_track2"); 
				
				if (mTrack2Data != null) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							card_reading = new String(mTrack2Data);
							
							tv.setText(card_reading.substring(0, 4) + "************");
						}
					}, 100);
				}
			}
		}
	};	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kicc_partition);

		try {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			settingManager = SettingManager.getInstance(this);
			numberformat = new DecimalFormat("###,###,###");
			mHandler = new Handler();
			soundManager = new SoundManager(this);
			soundManager.create();
	        soundManager.load(15, R.raw.a52);
	        
	        lv_list  = (ListView) findViewById(R.id.lv_list);
	        tv 		 = (TextView) findViewById(R.id.tv);
	        bt_complte      = (Button)   findViewById(R.id.bt_complte);
	        bt_finish      = (Button)   findViewById(R.id.bt_finish);
	        
	        bt_complte.setOnClickListener(this);
	        bt_finish.setOnClickListener(this);
	        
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
	        
			// temp_price is optional and may be null, which StringUtils.isEmpty is then used to
			// test further down.
			try {
				temp_price = getIntent().getStringExtra("temp_price");
			} catch (Exception ex) {}
			
			// total_price must be a plain integer string. Otherwise parseInt throws and onCreate
			// leaves through the outer catch without starting a reader.
			total_money = Integer.parseInt(total_price);
			
			// Keeps the text after the first "] ". When the name has no such separator, split
			// returns one element, the [1] access throws, and company stays as passed in.
			try {
				company = company.split("\\] ")[1];
			} catch (Exception ex) {}
			
			try {
				tv_companyname = (TextView) findViewById(R.id.tv_companyname);
				if (!StringUtils.isEmpty(company)) {
					tv_companyname.setText("KICC) " + company);
				}
			} catch (Exception ex) {}

			card_item = new ArrayList<Partition_Item>();
			
			/** mPRT Library */
			MCTAppDef.MCT = new MCT_API1();
			// MCT is a shared static in MCTAppDef, so every screen that uses it sees this instance
			// and this print sleep setting.
			MCTAppDef.MCT.MCT_set_printSleep(50);
			
			WindowManager manger  = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = manger.getDefaultDisplay();
			// Screen size is stored globally in MCTAppDef for other code to read.
			// Display.getWidth/getHeight give the raw display size.
			MCTAppDef.SCREEN_WIDTH  = display.getWidth();
			MCTAppDef.SCREEN_HEIGHT = display.getHeight();
			
			//MPT-700(블루투스,카드,프린터)
			MCTAppDef.SiGNPAD = (MCT_SignPad) findViewById(R.id.signPad);
			viewSign = (SignView) findViewById(R.id.signPad2);
			String text = "사인을 해주세요.";
			// The terminal sign pad is set up at 384x256, the same size that sizeChange() renders
			// and MCT_set_signMode() requests, so the signature keeps one coordinate space
			// throughout.
			MCTAppDef.SiGNPAD.MCT_set_SignPad(384, 256, 4, Color.WHITE, Color.BLACK, Color.BLACK, text, 20);
					
			// Log folders under the KICC path are created before the first KiccModule call.
			File path = new File("/sdcard/kicc/LOG");
			if (!path.isDirectory()) {path.mkdirs();}
			
			File path_trlog = new File("/sdcard/kicc/TRLOG");
			if (!path_trlog.isDirectory()) {path_trlog.mkdirs();}
			
			try {
				String down_shopinfo;
				String[] A_down_shopinfo;
				// The shop-info reply is EUC-KR text split on "|", and only "0" in the first field
				// counts as success. Any other value triggers a download using the business
				// number, the first three characters of company_tel, van_id and company_tel, so
				// company_tel must have at least three characters here.
				String shopinfo = new String(KiccModule.KiccGetShopInfo("1300",KiccPath),"EUC-KR");
				String[] A_shopinfo = shopinfo.split("\\|");
				// download the shop info when it is not stored yet
				if (!"0".equals(A_shopinfo[0])) {
					down_shopinfo = new String(KiccModule.KiccDownShopInfo(company_saupja,company_tel.substring(0,3), van_id, "3500", company_tel,"203.233.72.21",4110, KiccPath),"EUC-KR");
					A_down_shopinfo = down_shopinfo.split("\\|");
					
					// A failed download shows a dismiss-only dialog with the module's message; the
					// screen stays open and payment can still be tried.
					if(!"0".equals(A_down_shopinfo[0])){
						show_dialog(1, A_down_shopinfo[1],"가맹점정보 수신실패 확인","");			
					}
				}
			} catch (UnsupportedEncodingException e) {
				show_dialog(0,"종료후 다시 시작해보세요.","확인","");
			}
			
			tv_addr  = (TextView) findViewById(R.id.tv_addr);
			tv_price = (TextView) findViewById(R.id.tv_price);
			tv_price2 = (TextView) findViewById(R.id.tv_price2);
			tv_price3 = (TextView) findViewById(R.id.tv_price3);
			et_price   = (EditText) findViewById(R.id.et_price);
			et_plan  = (EditText) findViewById(R.id.et_plan);
			bt_partition_request  = (Button)   findViewById(R.id.bt_partition_request);
			bt_partition_reset    = (Button)   findViewById(R.id.bt_partition_reset);
			bt_partition_request.setOnClickListener(this);
			bt_partition_reset.setOnClickListener(this);
			
			tv_addr.setText(member_addr);
			tv_price.setText("금액 : " + numberformat.format(total_money) + " 원");
			// The paid and remaining labels use temp_price when it is given. For example, total
			// 30000 with temp_price "10000" shows paid 10,000 and remaining 20,000; with no
			// temp_price it shows paid 0 and remaining 30,000.
			if (StringUtils.isEmpty(temp_price)) {
				tv_price2.setText("결제한 금액 : " + complete_money + " 원");
				tv_price3.setText("남은 금액 : " + numberformat.format(total_money - complete_money) + " 원");
			} else {
				tv_price2.setText("결제한 금액 : " + numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(temp_price))) + " 원");
				tv_price3.setText("남은 금액 : " + numberformat.format(total_money - Integer.parseInt(temp_price)) + " 원");
			}
			
			// The totals are parsed back out of the label text through StringUtils.getOnlyDigit,
			// so the labels above are the source of truth for the starting values. The amount
			// field is then prefilled with the formatted remainder, which is "20,000" in the
			// example above.
			price_total = Integer.parseInt(StringUtils.getOnlyDigit(tv_price.getText().toString()));
			price_paid  = Integer.parseInt(StringUtils.getOnlyDigit(tv_price2.getText().toString()));
			price_left  = Integer.parseInt(StringUtils.getOnlyDigit(tv_price3.getText().toString()));
			et_price.setText(numberformat.format(price_left));
			int et_price_cnt = et_plan.getText().toString().length();
			et_price.setSelection(et_price_cnt);
			// DataView() shows the rows already stored for this sale. initPoint() must run before
			// any signature point arrives, because sign_handle, drawBitmap() and the reset paths
			// use the lists it creates.
			DataView();
			
			initPoint();
		} catch (Exception ex) {
			ex.printStackTrace();
			GalvazoOrderActivity.isCardProcess = true;
			return;
		}
  
        // Setup "0" connects the Bluetooth terminal in card mode and signs on its own pad. "1"
        // starts the USB reader and signs on SignView. "2" asks GalvazoOrderActivity through a
        // "Galvazo" broadcast to load the printer if it is not connected, then listens for track
        // broadcasts. "3" starts the MRReader service and restarts the reader after 500 ms.
        // Exceptions here are ignored.
        try {
        	if(settingManager.getMachine().equals("0")) {	 
        		MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
        		mpt700_connect(0);
        		viewSign.setVisibility(View.GONE);
        		MCTAppDef.SiGNPAD.setVisibility(View.VISIBLE);
        	}
        	else if (settingManager.getMachine().equals("1")) {
        		startCardReading();
        		tv.setText("");
        		viewSign.setVisibility(View.VISIBLE);
        		MCTAppDef.SiGNPAD.setVisibility(View.GONE);
        	}
        	else if ("2".equals(settingManager.getMachine())) {
        		viewSign.setVisibility(View.VISIBLE);
        		MCTAppDef.SiGNPAD.setVisibility(View.GONE);
        		if (GalvazoOrderActivity.mIsConnected == false) {
        			Intent intent = new Intent("Galvazo");
        			intent.putExtra("msg", "BixolonLoad");
        			sendBroadcast(intent);   
        		}
				
        		// register receiver.
				IntentFilter filter = new IntentFilter();

				filter.addAction("com.bixolon.anction.GET_MSR_TRACK_DATA");

				registerReceiver(mReceiver, filter);
        	} else if ("3".equals(settingManager.getMachine())) {
        		tv.setText("");
        		viewSign.setVisibility(View.VISIBLE);
        		MCTAppDef.SiGNPAD.setVisibility(View.GONE);
        		
        		mRes = getResources();
        	    mApp = (CrpApplication)getApplication();

        	    CrpApplication app = ((CrpApplication)getApplication());
    			app.startMRReaderService(this);
    			useMRReader(true);
    			dHandler.sendEmptyMessageDelayed(PayFun_Restart_Service, 500);
        	}
        	
        } catch(Exception ex) {
        }
        // Set once setup has run, whether or not the reader setup above threw.
        GalvazoOrderActivity.isCardProcess = true;
	}
	
	/** REader Operate Method Start */
    Handler dHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) { 
    		if( PayFun_Restart_Service == msg.what ) {
    			reStartReaderService( );    			
    		}
    	};
	};
	
	@Override
	protected void onResume( ) {
		super.onResume( );
		
		if ("3".equals(settingManager.getMachine()) && mReaderUse == true) { 
	    	MRReaderService svc = getApp( ).getMRReaderService( );
			if( svc != null ) {
		   		MRReader mr = svc.getMRReader( );
		   		mr.attachOnReadListener(this);    		
			}
			
			// restart the reader after a short delay
			new Handler( ).postDelayed(new Runnable( ) { 
				@Override
				public void run( ) {
					reStartReaderService( );
				}
			}, 1000 );			
		}
	}
	
	@Override
	protected void onPause( ) {
		super.onPause( );
		
		if ("3".equals(settingManager.getMachine()) && mReaderUse == true) {
	    	MRReaderService svc = getApp( ).getMRReaderService( );
			if( svc != null ) {
		   		MRReader mr = svc.getMRReader( );
		   		mr.detachOnReadListener(this);    		
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopCardReading();
		
		if ("2".equals(settingManager.getMachine())) {
			try {
				unregisterReceiver(mReceiver);   
				
				GalvazoOrderActivity.mBixolonPrinter.cancelMsrReaderMode();
				GalvazoOrderActivity.mBixolonPrinter.disconnect();
				
				GalvazoOrderActivity.mIsConnected = false;
			} catch (Exception ex) { 
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds card_item from every PartitionDB row of this company and sale, newest datetime
	 * first. It then sets a new adapter and fixes the list height so all rows show. Errors are
	 * ignored.
	 */
	private void DataView() {
		try {
			card_item.clear();
			
			PartitionDB db = new PartitionDB(this);
			String selection = "com_id=? and sale_no=?"; 
			String[] selectionArgs = {company_code, sale_no}; 
			Cursor c = db.query(PartitionDB.PARTITION_DATA_TABLE_NAME, null, selection, selectionArgs, "datetime desc");
			c.moveToFirst();
			
			for (int i=0;i<c.getCount();i++) {
				// Each row becomes a Partition_Item holding the stored strings, including the card
				// data the cancel request needs.
				Partition_Item ci = new Partition_Item(c.getString(c.getColumnIndex("datetime")),c.getString(c.getColumnIndex("cardreading")),c.getString(c.getColumnIndex("price")),c.getString(c.getColumnIndex("plan")),c.getString(c.getColumnIndex("fi_code")),c.getString(c.getColumnIndex("approval_num")),c.getString(c.getColumnIndex("approval_date")),c.getString(c.getColumnIndex("sale_no")),c.getString(c.getColumnIndex("cash_type")));
				card_item.add(ci);
				c.moveToNext();
			}
			c.close();
			db.close();
			
			customAdapter = new CustomAdapter(this, R.layout.kicc_partition_item, card_item);
			lv_list.setAdapter(customAdapter);
			// The list height is set to the sum of its rows so it shows every payment without its
			// own scrolling.
			listViewHeightSet(customAdapter, lv_list);
		} catch (Exception ex) { }
	}

	@Override
	public void onClick(View v) {
		// Every click vibrates for 200 ms before the button is handled.
		mVibrator.vibrate(200);
		
		try {
			if (v == bt_partition_request) {
				ProgressDialog_Request();
			} else if (v == bt_partition_reset) {
				et_price.setText("0");
				et_plan.setText("0");
				tv.setText("");
				승인버튼클릭 = false;
				viewSign.DrawClear();
				MCTAppDef.SiGNPAD.init_sign();
				points.clear();
				sign_iss.clear();
				// Setup "0" closes Bluetooth and connects again, which puts the terminal back in
				// card mode with _btHandle; setup "3" restarts the reader.
				if(settingManager.getMachine().equals("0")) {
					if (MCTAppDef.MCT.MCT_bt_close() == true) {
						MCTAppDef.mBluetoothStatus = false;
					}
					else{
						show_dialog(1,"블루투스 종료를 실패하였습니다.","확인","");
					}		
					mpt700_connect(0);
				} else if ("3".equals(settingManager.getMachine())) {
					reStartReaderService( );
				}
  
				Toast.makeText(getApplicationContext(), "초기화 완료", Toast.LENGTH_SHORT).show();
			} else if (v == bt_complte) {
				ProgressDialog_Complete();
			} else if (v == bt_finish) {
				ProgressDialog_Finish();
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Sends one card approval for the amount in et_price. The checks run in this order: amount,
	 * card data, re-entry, signature. Each failed check dismisses the progress dialog and returns.
	 * On approval it stores the row, prints or shows a receipt, updates the totals and resets the
	 * inputs.
	 */
	private void Request() {
		// The amount may not exceed price_left. For example, price_left 20000 and an entry of
		// "25,000" gives 25000 > 20000, so the request is refused.
		if (price_left < Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()))) {
			Toast.makeText(getApplicationContext(), "결제할 최대금액을 초과하였습니다.", Toast.LENGTH_SHORT).show();
			승인버튼클릭 = false;
			try {progress_request.dismiss();} catch (Exception ex) {}
			return;
		}
		
		// Requires card data of at least 16 characters; reader paths pad their data to 40 or more,
		// so a real read passes.
		if (StringUtils.isEmpty(card_reading) || card_reading.length() < 16) {
			Toast.makeText(getApplicationContext(), "카드 리딩 바랍니다.", Toast.LENGTH_SHORT).show();
			승인버튼클릭 = false;
			try {progress_request.dismiss();} catch (Exception ex) {}
			return;
		}
		
		try {
			// Blocks a second approval while one is in progress; the flag is set before any slow
			// step.
			if (승인버튼클릭 == true) {
				Toast.makeText(this, "승인버튼 클릭 - 잠시 기다려주세요.", Toast.LENGTH_LONG).show();
				try {progress_request.dismiss();} catch (Exception ex) {}
				return;
			}
			승인버튼클릭 = true;
			
			// For setups other than "0", SignView is rendered to bytes at 128x64 and each byte is
			// appended as a decimal number. A result of exactly 1024 characters makes it ask the
			// user to check the signature and stop.
			if (!"0".equals(settingManager.getMachine())) {
				image_Data = viewSign.getBytes(1, 384, 256, 128, 64);
				String DATA = "";
				for(int i=0;i<image_Data.length;i++) {
					DATA += image_Data[i];
				}
				if (DATA.length() == 1024) {
					new AlertDialog.Builder(this).setMessage("서명확인 바랍니다.").setPositiveButton("닫기", new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface arg0, int arg1) {}}).show();
					승인버튼클릭 = false;
					try {progress_request.dismiss();} catch (Exception ex) {}
					return;
				}
			} else {
				// Setup "0" must switch the terminal to normal mode, have a sign pad, and have
				// something drawn on it before approving.
				if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				}
				else{
				    show_dialog(0,"일반 모드 진입이 실패하였습니다.","확인","");
				    
				    승인버튼클릭 = false;
				    try {progress_request.dismiss();} catch (Exception ex) {}
				    return;
				}
				
			  	if (MCTAppDef.SiGNPAD == null) {
			  		show_dialog(1,"사인 화면을 생성하지 않았습니다. 다시 확인하시기 바랍니다.","확인","");
			  		try {progress_request.dismiss();} catch (Exception ex) {}
        			return;
			  	}
			  	
		        if (MCTAppDef.SiGNPAD.isSignPrint() == false) {
		        	show_dialog(1,"싸인할 내용이 없습니다. 다시 확인하시기 바랍니다.","확인","");
		        	승인버튼클릭 = false;
		        	try {progress_request.dismiss();} catch (Exception ex) {}
		        	return;
		        }
			}		
			
			// Fields are joined as key=value pairs, each ending in ";". With van_id V, card data
			// C, plan "3" and amount "15,000", the message is
			// "S01=EX;S02=D1;S03=;S04=40;S05=V;S08=A;S09=C;S11=03;S12=15000;S19=Y;".
			String S01 = "EX"; 	        		// 모듈아이디
			 
			String S02 = "D1";		        // 업무구분
			 
			String S03 = "";    // 단말기고유번호
			 
			String S04 = "40";   	            // 디바이스타입 
	               											  
			String S05 = van_id; // 벤사 아이디
			 
			String S08 = "A";		            // 입력구분
			 
			String S09 = card_reading;    // 카드/거래단말기정보
		 
			String S11 = StringUtils.lpad_(et_plan.getText().toString(), "0", 2);		// 할부개월수
			 
			String S12 = StringUtils.getOnlyDigit(et_price.getText().toString());       // 거래금액
			 
			String S19 = "Y";   // 단말기선응답
			
			String transMsg = "";
			
			transMsg = "S01="+S01+";S02="+S02+";S03="+S03+";S04="+S04+";S05="+S05+";S08="+S08+";S09="+S09+
						";S11="+S11+";S12="+S12+";"+"S19="+S19+";";	
      
			// The card data is moved to current_cardreading and cleared, so later code uses the
			// copy and the next approval needs a new read.
			current_cardreading = card_reading;
			card_reading = "";
			
			try {
				
				// The signature is written to zimage.bmp under KiccPath before the approval call,
				// which is given that file name.
				sizeChange(1, 384, 256, 128, 64);
				
				// The next transaction number is the module's stored number plus one, formatted to
				// six digits. A reply of "0|000123" gives "000124". Any other status starts from
				// "000001" and sends "000002".
				pos_trno1 = new String(KiccModule.KiccGetTRNO("KICC",KiccPath),"EUC-KR");
				String[] pos_seq = pos_trno1.split("\\|");
				if ("0".equals(pos_seq[0])) {
					pos_trno2 = pos_seq[1];
				}else{
					pos_trno2 = "000001";
				}
				
				int value = Integer.parseInt(pos_trno2);
				DecimalFormat format = new DecimalFormat("000000");
				pos_trno2 =format.format(value + 1);
				
				// The reply is EUC-KR text. Its first "|" field is the status, with "0" meaning a
				// reply was received, and the second field holds ";" separated response items.
				String ApprovalMsg = new String(KiccModule.KiccApproval(3, transMsg, transMsg.length(), 3, "zimage.bmp", "203.233.72.21", 15700, 0,"KICC",van_id,pos_trno2,KiccPath),"EUC-KR");  
				
				try {progress_request.dismiss();} catch (Exception ex) {}
				
				String[] AppMsg = ApprovalMsg.split("\\|");
				if ("0".equals(AppMsg[0])) {
					response = AppMsg[1].split("\\;");
							
					// Characters 4 to 8 of item 6 must be "0000" for the card to count as
					// approved; anything else goes to the rejection branch.
					String command = response[6].substring(4,8);
					if ("0000".equals(command)) {
						// The card company is the part of item 15 after "=", with "|", "^", ",",
						// "*" and spaces removed. If that part is missing, a fixed text is kept
						// instead.
						String[] fi_code_split = response[15].trim().split("\\=");
						
						String fi_code = "카드사정보없음";
						try {
							fi_code = fi_code_split[1].trim().replaceAll("\\|","").replaceAll("\\^","").replaceAll("\\,","").replaceAll("\\*","").replaceAll(" ","");
						} catch (Exception ex) {}
						
						// Items 11, 9 and 16 give the approval number, approval date and merchant
						// number with their first four characters dropped. A field too short to
						// cut is kept whole.
						String approval_num =  response[11];
						try {
							approval_num = response[11].substring(4,response[11].length());
						} catch (Exception ex) {}
						
						String approval_date =  response[9];
						try {
							approval_date = response[9].substring(4,response[9].length());
						} catch (Exception ex) {}
						
						company_no =  response[16];
						try {
							company_no = response[16].substring(4);
						} catch (Exception ex) {}
   					
						// The row is written with cash type "C", "kicc" and van_id. A negative
						// result from insertPartition triggers one more identical insert.
						PartitionDB db = new PartitionDB(this);
						if (db.insertPartition(company_code, company_no, current_cardreading, StringUtils.getOnlyDigit(et_price.getText().toString()), et_plan.getText().toString(), fi_code, approval_num, approval_date, sale_no, "C", "", "kicc", van_id) < 0) {
							db.insertPartition(company_code, company_no, current_cardreading, StringUtils.getOnlyDigit(et_price.getText().toString()), et_plan.getText().toString(), fi_code, approval_num, approval_date, sale_no, "C", "", "kicc", van_id);
						}
						db.close();
						
						분할결제카운트++;
						
						// The receipt follows the setup: "0" prints on the terminal, "1" and "3"
						// save the SignView image and show the SMS/MMS dialog, and "2" prints on
						// the shared printer.
						if ("0".equals(settingManager.getMachine())) {
							Print_Process("C", approval_num, approval_date, fi_code, StringUtils.getOnlyDigit(et_price.getText().toString()), et_plan.getText().toString(), current_cardreading);
						} else if ("1".equals(settingManager.getMachine()) || "3".equals(settingManager.getMachine())) {
							saveImage();
							AnyCard_OK("C", approval_num, approval_date, fi_code, StringUtils.getOnlyDigit(et_price.getText().toString()), et_plan.getText().toString(), current_cardreading);
						} else if ("2".equals(settingManager.getMachine())) {
							String 물품금액  = StringUtils.getOnlyDigit(et_price.getText().toString());
							// The amount is split into net and tax by truncating amount / 1.1. For
							// 10005 this gives net 9095 and tax 910, which add back to 10005.
							int 거래금액  = (int) (Integer.parseInt(물품금액) / 1.1);
							int 세금     = Integer.parseInt(물품금액) - 거래금액;
							int 봉사료    = 0;
							
							Print_SPP_R200II("C", company_no, approval_num, approval_date, fi_code, 물품금액, Integer.toString(거래금액), Integer.toString(세금), Integer.toString(봉사료), et_plan.getText().toString(), current_cardreading);
						}
							
						//일반전표 싸인보관
						if ("1".equals(settingManager.getCardSignSave())) {
							Bitmap bitmap;
							if ("0".equals(settingManager.getMachine())) {
								bitmap = Bitmap.createScaledBitmap(MCTAppDef.SiGNPAD.get_bitmapSignData(), 128, 64, true);
							} else {
								bitmap = Bitmap.createBitmap(384, 256, Bitmap.Config.ARGB_8888);
								viewSign.drawBitmap(new Canvas(bitmap));
								bitmap = Bitmap.createScaledBitmap(bitmap, 128, 64, true);
							}

							CardUtils.saveSignImg(bitmap, company_code, sale_no, current_cardreading, "C");
						} 
						
						// The labels are set from the old totals plus or minus the amount before
						// the fields change. With paid 10000, left 20000 and amount 5000, both
						// labels show 15,000, and then price_paid and price_left become 15000
						// each.
						tv_price2.setText("결제한 금액 : " + numberformat.format(price_paid + Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()))) + " 원");
						tv_price3.setText("남은 금액 : " + numberformat.format(price_left - Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()))) + " 원");
						price_paid += Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()));
						price_left -= Integer.parseInt(StringUtils.getOnlyDigit(et_price.getText().toString()));
						
						try {progress_request.dismiss();} catch (Exception ex) {}
						
						// The list is reloaded and the inputs reset: amount set to the new
						// remainder, plan "0", card text and signatures cleared, and the re-entry
						// flag lowered.
						DataView();
						bt_complte.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_card_button_no));
						DisplayMetrics dm = getResources().getDisplayMetrics( );
						int size = Math.round(10 * dm.density);
						bt_complte.setPadding(0, size, 0, size);
						
						et_price.setText(numberformat.format(price_left));
						et_plan.setText("0");
						tv.setText("");
						current_cardreading = "";
						승인버튼클릭 = false;
						viewSign.DrawClear();
						MCTAppDef.SiGNPAD.init_sign();
						points.clear();
						sign_iss.clear();
						
						// When everything is paid, the complete button shows its done state, the
						// amount field is locked and the method returns without re-arming the card
						// reader.
						if (price_total == price_paid) {
			        		bt_complte.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_card_button_ok));
							bt_complte.setPadding(0, size, 0, size);
							et_price.setEnabled(false);
			        		new AlertDialog.Builder( this )
		            		.setTitle( "결제완료" )
		            		.setMessage( "정상적으로 결제가 완료되었습니다." )
		            		.setCancelable( false )
		            		.setPositiveButton( "확인", new DialogInterface.OnClickListener( ) {
			            		public void onClick( DialogInterface dialog, int arg1 ) {
			            			dialog.dismiss();
			            		}
			            	} )            		
		            		.show( );
			        		
			        		return;
			        	}
			        	
			        	// After the fourth approval the remaining balance is put in the field and
			        	// locked, so the next approval must cover all of it.
			        	if (분할결제카운트 == 4) {
	            			new AlertDialog.Builder( this )
            				.setTitle( "확인" )
            				.setMessage( "최대 분할결제는 5건 입니다.\n남은 금액을 카드결제 진행합니다." )
            				.setCancelable( false )
            				.setPositiveButton( "확인", new DialogInterface.OnClickListener( ) {
            					public void onClick( DialogInterface dialog, int arg1 ) {
            						dialog.dismiss();
            					}
            				} )            		
            				.show( );
	            			
	            			et_price.setText(numberformat.format(price_left));
	            			et_price.setEnabled(false);
	            		}
			        	
			        	// Setup "0" returns the terminal to card mode with _btHandle as the
			        	// handler. The one-second sleep runs on the main thread, so the screen
			        	// does not respond during it.
			        	if("0".equals(settingManager.getMachine()) && MCTAppDef.MCT.MCT_set_normalMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
							Thread.sleep(1000);
							MCTAppDef.MCT.set_bluetooth_handler(_btHandle);	
							
							if(MCTAppDef.MCT.MCT_set_cardMode() == 1) {
								MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;
								Toast.makeText(getApplicationContext(),"카드 모드 진입이 성공하였습니다. 카드를 인식해 주시기 바랍니다.",Toast.LENGTH_SHORT).show();
							}
				        }
			        	return;
					}
					else{
							// Rejection text comes from item 19, minus its first four characters,
							// when character 4 of item 18 is "D"; otherwise the text "Error" is
							// shown.
							error_message = "Error";
							
							if ("D".equals(response[18].substring(4,5))) {
								error_message = response[19].substring(4);
							}
							
							Approval_NO("카드 승인 실패",error_message);	
							승인버튼클릭 = false;
					}
					
				}else{
					error_message = "Error";
					if(AppMsg[0].equals("-1")){
						error_message = "통신실패";
						
					}else{
						if(AppMsg[0].equals("1")){
							error_message = "승인거절";
							
						}else{
							error_message = AppMsg[2];
							
						}						
					}
					
					Approval_NO("카드 승인 실패",error_message);
					승인버튼클릭 = false;
				}
			} catch (Exception ex_approve){
				승인버튼클릭 = false;
					Approval_NO("카드 승인 실패","에러번호2 - 본사문의바람");
			}
		} catch(Exception ex) { 
			승인버튼클릭 = false;
			try {progress_request.dismiss();} catch (Exception e) {}
			return;
		}
		
		try {progress_request.dismiss();} catch (Exception ex) {}
	}

	/**
	 * Cancels the stored approval at a list position with an S02=D2 message that also carries the
	 * original approval number and date (S14, S15) taken from the row. On success it deletes the
	 * row, moves the amount back to price_left, prints or shows a cancel receipt and resets the
	 * inputs. The card data comes from the stored row, so no new read is needed.
	 */
	public void Request_Cancel(int position) {
		Partition_Item p = card_item.get(position);
		
		try {
			// Setup "0" must enter normal mode first. On failure the status text says so and the
			// cancel stops.
			if(settingManager.getMachine().equals("0"))	{ 
				if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				}
				else{
					tv.setText("일반 모드 진입이 실패하였습니다.");
					try {progress_request_cancel.dismiss();} catch (Exception ex) {}
					return;
				}
		 	}
			
			String S01 = "EX"; 	        		// 모듈아이디
			 
			String S02 = "D2";		        // 업무구분
			 
			String S03 = ""; 					// 단말기고유번호
			 
			String S04 = "40";   	            // 디바이스타입 
	               											  
			String S05 = van_id; 					// 벤사 아이디
			 
			String S08 = "A";		            // 입력구분
			 
			String S09 = p.getCardReading();    // 카드/거래단말기정보
		 
			String S11 = StringUtils.lpad_(p.getPlan(), "0", 2); // 할부개월수
			 
			String S12 = p.getPrice();       	// 거래금액
			 
			String S14 = p.getApproval_Num();   // 원거래승인번호
			 
			String S15 = p.getApproval_Date();   // 원거래승인일시
			 
			String S19 = "Y";   				// 단말기선응답
			
			String transMsg = "";
			
			transMsg = "S01="+S01+";S02="+S02+";S03="+S03+";S04="+S04+";S05="+S05+";S08="+S08+";S09="+S09+
						";S11="+S11+";S12="+S12+";S14="+S14+";S15="+S15+";S19="+S19+";";	
			
			// Transaction numbering is the same as in Request(): stored number plus one, six
			// digits.
			pos_trno1 = new String(KiccModule.KiccGetTRNO("KICC",KiccPath),"EUC-KR");
			String[] pos_seq = pos_trno1.split("\\|");
			if ("0".equals(pos_seq[0])) {
				pos_trno2 = pos_seq[1];
			}else{
				pos_trno2 = "000001";
			}
			pos_trno2 = new DecimalFormat("000000").format(Integer.parseInt(pos_trno2) + 1);
			
			String ApprovalMsg = new String(KiccModule.KiccApproval(3, transMsg, transMsg.length(), 3, "zimage.bmp", "203.233.72.21", 15700, 0,"KICC",van_id,pos_trno2,KiccPath),"EUC-KR");  
			
			String[] AppMsg = ApprovalMsg.split("\\|");
			
			if(AppMsg[0].equals("0")){
				
				response = AppMsg[1].split("\\;");
			
				String command = response[6].substring(4,8);
				if(command.equals("0000")){
					
					PartitionDB db = new PartitionDB(this);
					// The row is deleted by approval number and the totals are adjusted here,
					// before the receipt fields below are parsed.
					db.delete(PartitionDB.PARTITION_DATA_TABLE_NAME, "approval_num=?", new String[]{p.getApproval_Num()});
					
					분할결제카운트--;
					// Cancelling a 5000 row with paid 15000 and left 15000 gives paid 10000 and
					// left 20000.
					price_paid -= Integer.parseInt(p.getPrice());
					price_left += Integer.parseInt(p.getPrice());
					
					tv_price2.setText("결제한 금액 : " + numberformat.format(price_paid) + " 원");
					tv_price3.setText("남은 금액 : " + numberformat.format(price_left) + " 원");

					// Unlike Request(), these fields are not parsed one by one inside their own
					// try blocks. A short or missing field throws to the outer catch, which
					// dismisses the dialog and shows the exception message.
					String fi_code = response[15].trim().split("\\=")[1].trim().replaceAll("\\|","").replaceAll("\\^","").replaceAll("\\,","").replaceAll("\\*","");
							
					String approval_num =  response[11].substring(4,response[11].length());
							
					String approval_date =  response[9].substring(4,response[9].length());

					company_no =  response[16].substring(4);

					if(settingManager.getMachine().equals("0")) {
						Print_Process("F", approval_num, approval_date, fi_code, p.getPrice(), p.getPlan(), p.getCardReading());
					} else if(settingManager.getMachine().equals("1") || "3".equals(settingManager.getMachine())) { 
							AnyCard_OK("F", approval_num, approval_date, fi_code, p.getPrice(), p.getPlan(), p.getCardReading());
					} else if ("2".equals(settingManager.getMachine())) {
						String 물품금액  = p.getPrice();
						int 거래금액  = (int) (Integer.parseInt(물품금액) / 1.1);
						int 세금     = Integer.parseInt(물품금액) - 거래금액;
						int 봉사료    = 0;
						Print_SPP_R200II("F", company_no, approval_num, approval_date, fi_code, 물품금액, Integer.toString(거래금액), Integer.toString(세금), Integer.toString(봉사료), p.getPlan(), p.getCardReading());
					}
					
					try {progress_request_cancel.dismiss();} catch (Exception ex) {}
					
					DataView();
					bt_complte.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_card_button_no));
					DisplayMetrics dm = getResources().getDisplayMetrics( );
					int size = Math.round(10 * dm.density);
					bt_complte.setPadding(0, size, 0, size);
					et_price.setText(numberformat.format(price_left));
					et_plan.setText("0");
					tv.setText("");
					card_reading = "";
					승인버튼클릭 = false;
					viewSign.DrawClear();
					MCTAppDef.SiGNPAD.init_sign();
					points.clear();
					sign_iss.clear();
					// The amount field is enabled again, because a cancel always leaves a balance
					// even if an earlier approval had locked it.
					et_price.setEnabled(true);
					
					Toast.makeText(getApplicationContext(), "결제취소가 완료되었습니다.", Toast.LENGTH_SHORT).show();
					db.close();
					
					// Setup "0" returns the terminal to card mode, with the same one-second sleep
					// as after an approval.
					if(settingManager.getMachine().equals("0") && MCTAppDef.MCT.MCT_set_normalMode() == 1) {
						MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
						Thread.sleep(1000);
						MCTAppDef.MCT.set_bluetooth_handler(_btHandle);	
						
						if(MCTAppDef.MCT.MCT_set_cardMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;
							Toast.makeText(getApplicationContext(),"카드 모드 진입이 성공하였습니다. 카드를 인식해 주시기 바랍니다.",Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					error_message = "Error";
					
					if ("D".equals(response[18].substring(4,5))) {
						error_message = response[19].substring(4);
					}
					
					Approval_NO("카드 승인취소 실패 ",error_message);
					
					try {progress_request_cancel.dismiss();} catch (Exception ex) {}
				}
			} else { 
				error_message = "Error";
				
				if (AppMsg[0].equals("-1")) {
					error_message = "통신실패";
				} else {
					if (AppMsg[0].equals("1")) {
						error_message = "승인거절";
					} else {
						error_message = AppMsg[2];
					}						
				} 
				Approval_NO("카드 승인취소 실패 ",error_message);
				
				try {progress_request_cancel.dismiss();} catch (Exception ex) {}
			}
		} catch (UnsupportedEncodingException ex) {
			try {progress_request_cancel.dismiss();} catch (Exception e) {}
			 Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show( );
		} catch (Exception ex) {
			try {progress_request_cancel.dismiss();} catch (Exception e) {}
			 Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show( );
		}
	}
	
	/**
	 * Shows the receipt dialog for setups "1" and "3". The title is "[카드]" for "C" and the cancel
	 * title for anything else. The dialog offers an SMS of the key values to a typed number and an
	 * MMS that opens PrintActivity with the full receipt data.
	 */
	public void AnyCard_OK(String approval_chk, String approval_num, String approval_date, String approval_fi, String price, String plan, String card_reading) {
		m타이틀 = "";
		m승인번호 = approval_num;
		m승인일자 = approval_date;
		m카드사 = approval_fi;
		m금액 = price;
		m합부 = plan;
		m카드정보 = card_reading;
		
    	try {
    		if (approval_chk.equals("C")) {
    			m타이틀 = "[카드]";
    		} else {
    			m타이틀 = "[카드취소]";
    		}
    		
    		// A twelve-digit approval date is shown as pairs. For example, "123456789012" becomes
    		// "12/34/56 78:90:12". A shorter value throws, and the raw value is kept.
    		try {
    			m승인일자 = m승인일자.substring(0, 2)+"/"+m승인일자.substring(2, 4)+"/"+m승인일자.substring(4, 6)+" "+m승인일자.substring(6, 8)+":"+m승인일자.substring(8, 10)+":"+m승인일자.substring(10, 12);
    		} catch (Exception ex) {}
    		
        	LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        	// pop_sms supplies the number field and SMS button; the dialog's own positive button
        	// sends the MMS through PrintActivity.
        	final View layout = inflater.inflate( R.layout.pop_sms,(ViewGroup)findViewById(R.id.layout_root));
    		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
    		aDialog.setTitle("정상승인");
    		aDialog.setMessage("요청내역이 정상적으로 처리되었습니다.");
    		aDialog.setView(layout);

        	Button bt_sendsms  = (Button) layout.findViewById(R.id.bt_sendsms);
        	bt_sendsms.setTextColor(Color.RED);
        	
         	// The SMS holds the title, date, approval number, amount and company name. After
         	// sending, the number field is cleared.
         	bt_sendsms.setOnClickListener(new View.OnClickListener() {
 				public void onClick(View v) {
                	final EditText et_number   = (EditText) layout.findViewById(R.id.et_number);
 					String number = et_number.getText().toString();
 					
 					String 승인일자 = m승인일자;

	                String 승인번호 = m승인번호;

	                String 금액 = m금액;

 					String message = m타이틀 + 승인일자 + "\n승인번호 : " + 승인번호 + "\n금액 : " + 금액 + "\n" + company;
 					sendSMS(number, message);
 					et_number.setText("");
 				}
 			});

         	// Opens PrintActivity with the receipt data, including the masked-source card data,
         	// card company, plan, sale and company ids, and the number typed in the dialog.
         	aDialog.setPositiveButton("MMS 전송", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
    					final EditText et_number   = (EditText) ((AlertDialog)dialog).findViewById(R.id.et_number);
    					String number = et_number.getText().toString();
    					
						String 승인일자 = m승인일자;

                        String 승인번호 = m승인번호;

                        String 금액 = m금액;

						Intent intent = new Intent(Kicc_Partition.this, PrintActivity.class);
						intent.putExtra("타이틀", m타이틀);
						intent.putExtra("승인일자", 승인일자);
						intent.putExtra("승인번호", 승인번호);
						intent.putExtra("금액", 금액);
						intent.putExtra("업소명", company);
						intent.putExtra("식별번호", m카드정보);
						intent.putExtra("고객번호", number);
						intent.putExtra("카드명", m카드사);
						intent.putExtra("할부", m합부);
						intent.putExtra("saleno", sale_no);
						intent.putExtra("comid", company_code);
						intent.putExtra("corporatenum", company_saupja);
						startActivity(intent);
					}
				});
		
			aDialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		
			AlertDialog ad = aDialog.create();
			ad.show();
		} catch(Exception ex) {}
	} 
	
	/**
	 * Numbers shorter than ten characters are refused with a toast. Longer text is split by
	 * divideMessage and sent as a multipart SMS. Failures are ignored.
	 */
	private void sendSMS(String phonenumber,String message) {
    	try {
    		if (phonenumber.length() < 10) {
    			Toast.makeText(getApplicationContext(), "입력번호를 확인해주세요.", Toast.LENGTH_SHORT).show( );
    		} else {
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendMultipartTextMessage(phonenumber, null, smsManager.divideMessage(message), null, null);
				Toast.makeText(this,"전송되었습니다.",Toast.LENGTH_SHORT).show( );
    		}
    	} catch (Exception ex) { }
	}
	
	/**
	 * Records the finished split payment and closes the screen with process "card_ok". It shuts
	 * down the reader, copies each stored row into DataHelper, fills result slots 0 to 4, deletes
	 * the rows and finishes.
	 */
	public void Cash_Complete() {
		// Runs only while the guard fields are empty and fills them at once, so repeated taps or
		// both dialog paths cannot record the payment twice.
		if (StringUtils.isEmpty(currentComId) && StringUtils.isEmpty(currentSaleNo)) {
			currentComId = company_code;
			currentSaleNo = sale_no;
		} else {
			return;
		}
		
		try {
            viewSign.DrawClear();
			MCTAppDef.SiGNPAD.init_sign();
			points.clear();
			sign_iss.clear();
			
			// Setup "0" returns the terminal to normal mode and closes Bluetooth, trying the close
			// a second time if the status flag still shows connected.
			if(settingManager.getMachine().equals("0")) {
				if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				} else { 
					tv.setText("일반 모드 진입이 실패하였습니다.");
				} 
				
				if (MCTAppDef.MCT.MCT_bt_close() == true) {
					MCTAppDef.mBluetoothStatus = false;
					tv.setText("블루투스가 성공적으로 종료되었습니다.");
				}
				else{
					tv.setText("블루투스 종료가 실패하였습니다.");
				}
			
				if (MCTAppDef.mBluetoothStatus == true) {
					if (MCTAppDef.MCT.MCT_bt_close() == true) {
						MCTAppDef.mBluetoothStatus = false;
						tv.setText("블루투스가 성공적으로 종료되었습니다.");
					} else{
						tv.setText("블루투스 종료가 실패하였습니다.");
					}
				}
			} else if(settingManager.getMachine().equals("3")) {
				 MRReaderService svc = getApp( ).getMRReaderService( );
				 if( svc != null ) {
					 svc.getMRReader().stop();
				 }
				 ((CrpApplication)getApplication()).stopMRReaderService();
			}
			
			DataHelper datahelper = new DataHelper(this);
			
			// Rows are read newest datetime first, so slot 0 and memo number 1 refer to the latest
			// approval.
			PartitionDB db = new PartitionDB(this);
			String selection = "com_id=? and sale_no=?"; 
			String[] selectionArgs = {company_code, sale_no};
			Cursor c = db.query(PartitionDB.PARTITION_DATA_TABLE_NAME, null, selection, selectionArgs, "datetime desc");
			c.moveToFirst();
			int count = c.getCount();
			
			// The result reuses the launching intent. Each slot i gets extras "price"+i,
			// "approval_num"+i, "approval_date"+i and "fi_code"+i. Approval dates are cut to 12
			// characters, so stored dates must have at least that many, and unused slots get "0".
			Intent intent = getIntent();
			intent.putExtra("process", "card_ok");
			intent.putExtra("company_code", company_code);
			intent.putExtra("sale_no", sale_no);
            intent.putExtra("company_name", company);
            
			int unpaid_price = price_total;
			Order order = GalvazoOrderActivity.getOrder(company_code, sale_no);
			// With a known order, its company loses the "] " prefix (or takes this screen's name
			// when that fails). approval_ext1 is chosen from the old cardcash_type, with distinct
			// texts for "K", "A" and any other value, and the amount is the full total.
			if (order != null) {
				try {
					order.company = order.company.split("\\] ")[1];
				} catch (Exception ex) {
					order.company = company;
				}
				if ("K".equals(order.cardcash_type)) {
					order.approval_ext1 = "현금->카드변경,  카드결제 승인";
                } else if ("A".equals(order.cardcash_type)) {
					order.approval_ext1 = "선결제->카드변경,  카드결제 승인";
                } else {
					order.approval_ext1 = "카드결제 승인";
                }

				order.amount = total_price;
					
				// A single row also becomes the order's approval number and date, and one
				// DataHelper card record is written with a completion memo.
				if (count == 1) {
					order.approval_num = c.getString(c.getColumnIndex("approval_num"));
					order.approval_date = c.getString(c.getColumnIndex("approval_date"));
					order.cardcash_type = "C";
					intent.putExtra("price" + Integer.toString(0), c.getString(c.getColumnIndex("price")));
					intent.putExtra("approval_num" + Integer.toString(0), c.getString(c.getColumnIndex("approval_num")));
					intent.putExtra("approval_date" + Integer.toString(0), c.getString(c.getColumnIndex("approval_date")).substring(0,12));
					intent.putExtra("fi_code" + Integer.toString(0), c.getString(c.getColumnIndex("fi_code")));
					
					for (int i=1;i<5;i++) {
						intent.putExtra("price" + Integer.toString(i), "0");
						intent.putExtra("approval_num" + Integer.toString(i), "0");
						intent.putExtra("approval_date" + Integer.toString(i), "0");
						intent.putExtra("fi_code" + Integer.toString(i), "0");
					}
					
					String plan = c.getString(c.getColumnIndex("plan"));
					String ficode = c.getString(c.getColumnIndex("fi_code"));
					String price = c.getString(c.getColumnIndex("price"));
						
					datahelper.insertCard(company, order.com_id, company_tel, company_addr, company_no, company_saupja, order.approval_num, order.approval_date, ficode, plan, price, order.member_addr, sale_no, "C", "카드결제 완료", "", "1", "", "kicc", van_id);
				} else {
					// Several rows give one DataHelper record per row, with memo numbers starting
					// at 1. For example, three rows fill slots 0 to 2 with memos -1, -2, -3 and
					// set slots 3 and 4 to "0". With zero rows every slot is "0" and nothing is
					// written; rows beyond five are left out.
					for (int i = 0; i < 5; i++) {
						if (i < count) {
							intent.putExtra("price" + Integer.toString(i), c.getString(c.getColumnIndex("price")));
							intent.putExtra("approval_num" + Integer.toString(i), c.getString(c.getColumnIndex("approval_num")));
							intent.putExtra("approval_date" + Integer.toString(i), c.getString(c.getColumnIndex("approval_date")).substring(0,12));
							intent.putExtra("fi_code" + Integer.toString(i), c.getString(c.getColumnIndex("fi_code")));
							
							if (order != null) {
								order.cardcash_type = "C";
								
								String plan = c.getString(c.getColumnIndex("plan"));
								String ficode = c.getString(c.getColumnIndex("fi_code"));
								String amount = c.getString(c.getColumnIndex("price"));
								String approval_num = c.getString(c.getColumnIndex("approval_num"));
								String approval_date = c.getString(c.getColumnIndex("approval_date"));
								String memo = "분할결제-" + (i+1) + " (카드)";
								
								datahelper.insertCard(company, order.com_id, company_tel, company_addr, company_no, company_saupja, approval_num, approval_date, ficode, plan, amount, order.member_addr, sale_no, "C", memo, "", "1", "", "kicc", van_id);
								
								unpaid_price = unpaid_price - Integer.parseInt(c.getString(c.getColumnIndex("price")));
							}
							
							c.moveToNext();
						} else {
							if (unpaid_price != 0) {
								unpaid_price = 0;
							}
							
							intent.putExtra("price" + Integer.toString(i), "0");
							intent.putExtra("approval_num" + Integer.toString(i), "0");
							intent.putExtra("approval_date" + Integer.toString(i), "0");
							intent.putExtra("fi_code" + Integer.toString(i), "0");
						}
					}
				}
				
				// The order is inserted into "allmember" only when that table has no row for this
				// company and sale yet.
				Cursor orderRows = DataHelper.query("allmember", null, "com_id=? and sale_no=?", new String[]{company_code, sale_no}, null);
	            orderRows.moveToFirst();
	            
				if (orderRows.getCount() == 0) {
					DataHelper.insertOrder(order, company_saupja, company_code, "0", "0", order.add_column1, order.add_column4);
				}
				
				orderRows.close();
			} else {
				Cursor orderRows = DataHelper.query("allmember", null, "com_id=? and sale_no=?", new String[]{company_code, sale_no}, "_id desc");
				if (orderRows.getCount() > 0) {
					if (count == 1) {
						intent.putExtra("price" + Integer.toString(0), c.getString(c.getColumnIndex("price")));
						intent.putExtra("approval_num" + Integer.toString(0), c.getString(c.getColumnIndex("approval_num")));
						intent.putExtra("approval_date" + Integer.toString(0), c.getString(c.getColumnIndex("approval_date")).substring(0,12));
						intent.putExtra("fi_code" + Integer.toString(0), c.getString(c.getColumnIndex("fi_code")));
					
						for (int i=1;i<5;i++) {
							intent.putExtra("price" + Integer.toString(i), "0");
							intent.putExtra("approval_num" + Integer.toString(i), "0");
							intent.putExtra("approval_date" + Integer.toString(i), "0");
							intent.putExtra("fi_code" + Integer.toString(i), "0");
						}
						
						String plan = c.getString(c.getColumnIndex("plan"));
						String ficode = c.getString(c.getColumnIndex("fi_code"));
						String approval_num = c.getString(c.getColumnIndex("approval_num"));
						String approval_date = c.getString(c.getColumnIndex("approval_date"));
						String price = c.getString(c.getColumnIndex("price"));
						
						datahelper.insertCard(company, company_code, company_tel, company_addr, company_no, company_saupja, approval_num, approval_date, ficode, plan, price, member_addr, sale_no, "C", "재 분할결제-1 (카드)", "", "1", "", "kicc", van_id);
					} else {
						for (int i = 0; i < 5; i++) {
							if (i < count) {
								intent.putExtra("price" + Integer.toString(i), c.getString(c.getColumnIndex("price")));
								intent.putExtra("approval_num" + Integer.toString(i), c.getString(c.getColumnIndex("approval_num")));
								intent.putExtra("approval_date" + Integer.toString(i), c.getString(c.getColumnIndex("approval_date")).substring(0,12));
								intent.putExtra("fi_code" + Integer.toString(i), c.getString(c.getColumnIndex("fi_code")));
								
								String plan = c.getString(c.getColumnIndex("plan"));
								String ficode = c.getString(c.getColumnIndex("fi_code"));
								String amount = c.getString(c.getColumnIndex("price"));
								String approval_num = c.getString(c.getColumnIndex("approval_num"));
								String approval_date = c.getString(c.getColumnIndex("approval_date"));
								String memo = "재 분할결제-" + (i+1) + " (카드)";
							
								datahelper.insertCard(company, company_code, company_tel, company_addr, company_no, company_saupja, approval_num, approval_date, ficode, plan, amount, member_addr, sale_no, "C", memo, "", "1", "", "kicc", van_id);
								
								unpaid_price = unpaid_price - Integer.parseInt(c.getString(c.getColumnIndex("price")));
								
								c.moveToNext();
							} else {
								if (unpaid_price != 0) {
									unpaid_price = 0;
								}
								
								intent.putExtra("price" + Integer.toString(i), "0");
								intent.putExtra("approval_num" + Integer.toString(i), "0");
								intent.putExtra("approval_date" + Integer.toString(i), "0");
								intent.putExtra("fi_code" + Integer.toString(i), "0");
							}
						}
					}
				} else {
					try {
						c.moveToFirst();
						intent.putExtra("price" + Integer.toString(0), c.getString(c.getColumnIndex("price")));
						intent.putExtra("approval_num" + Integer.toString(0), c.getString(c.getColumnIndex("approval_num")));
						intent.putExtra("approval_date" + Integer.toString(0), c.getString(c.getColumnIndex("approval_date")).substring(0,12));
						intent.putExtra("fi_code" + Integer.toString(0), c.getString(c.getColumnIndex("fi_code")));
						
						for (int i=1;i<5;i++) {
							intent.putExtra("price" + Integer.toString(i), "0");
							intent.putExtra("approval_num" + Integer.toString(i), "0");
							intent.putExtra("approval_date" + Integer.toString(i), "0");
							intent.putExtra("fi_code" + Integer.toString(i), "0");
						}
					} catch (Exception ex1) {}
				}
				orderRows.close();
			}
			
			// All rows for this sale are deleted before the result is set, so the screen starts
			// empty if it is opened again.
			db.delete(PartitionDB.PARTITION_DATA_TABLE_NAME, "com_id=? and sale_no=?", new String[]{company_code, sale_no});
			c.close();
			db.close();
			
			setResult(RESULT_OK, intent);
			
			finish();
		} catch (Exception ex) {
			currentComId = "";
			currentSaleNo = "";
		}
	}	
	
	/**
	 * Prints an approval ("C") or cancel ("F") receipt on the terminal printer for setup "0". The
	 * net amount is round(price / 1.1) and the tax is 10% of that, truncated; any shortfall is
	 * added to the tax. For 10005, net is 9095, tax is 909 and the sum is 10004, so tax becomes
	 * 910.
	 */
	public void Print_Process(String approval_chk, String approval_num, String approval_date, String approval_fi, String price, String plan, String card_reading) {
		try {
    		int total1 = (int) Math.round(StringUtils.string2int(price) / 1.1);
    		int total2 = (int) (total1 * 0.1);
    		
    		if (StringUtils.string2int(price) > total1 + total2) {
    			total2 += StringUtils.string2int(price) - (total1 + total2); 
    		}
			
			MCTAppDef.MCT.MCT_send_print_double_font();
			
			if ("F".equals(approval_chk)) {
				MCTAppDef.MCT.MCT_send_print_string("[신용취소정보]");
			} else {
				MCTAppDef.MCT.MCT_send_print_string("[신용승인정보]");
			}
			
			// The sale time is printed in the Asia/Seoul zone, whatever the device zone is.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
            sdf.setTimeZone(tz);
            
            String sDate1 = sdf.format(Calendar.getInstance().getTime());     	
            
            MCTAppDef.MCT.MCT_send_print_normal_font();
			MCTAppDef.MCT.MCT_send_print_string("판매  일자:" + sDate1);
			MCTAppDef.MCT.MCT_send_print_string("상      호:" + company);
			MCTAppDef.MCT.MCT_send_print_string("사업자  No:" + company_saupja);
			MCTAppDef.MCT.MCT_send_print_string("전      화:" + company_tel);
			
			// Addresses longer than 30 characters are printed on two lines, split after character
			// 29.
			if (company_addr.length() > 30) {
	            String addr1 = company_addr.substring(0,29);
	            String addr2 = company_addr.substring(29,company_addr.length());
	            
	            MCTAppDef.MCT.MCT_send_print_string("주      소:" + addr1);
	            MCTAppDef.MCT.MCT_send_print_string(addr2);
			} else {
				MCTAppDef.MCT.MCT_send_print_string("주      소:" + company_addr);
			}
			
			// Only the first six characters of the card data are printed, followed by a mask. Card
			// data must have at least six characters or the print stops in the catch.
			MCTAppDef.MCT.MCT_send_print_string("카드  번호:" + card_reading.substring(0, 6) + "********");
			MCTAppDef.MCT.MCT_send_print_string("가맹점번호:" + company_no);
			MCTAppDef.MCT.MCT_send_print_string("승인  번호:" + approval_num);
			MCTAppDef.MCT.MCT_send_print_string("승인  일자:" + approval_date);
			MCTAppDef.MCT.MCT_send_print_string("매  입  사:" + approval_fi);
			
			if (StringUtils.string2int(plan) == 0) {
				MCTAppDef.MCT.MCT_send_print_string("일시(할부):일시");
			} else {
				MCTAppDef.MCT.MCT_send_print_string("일시(할부):할부 " + plan + " 개월");
			}
		
            // Amount lines are left-padded to the price length plus 3. For "10005" that width is
            // 8, so "9,095" prints as "   9,095".
            int length_1 = price.length() + 3; 
			String total1_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(total1), false), " ", length_1);
			String total2_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(total2), false), " ", length_1);
			String total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(price, false), " ", length_1);
			
			MCTAppDef.MCT.MCT_send_print_string("판매  금액:" + total1_1 + "원");
			MCTAppDef.MCT.MCT_send_print_string("부  가  세:" + total2_1 + "원");
			MCTAppDef.MCT.MCT_send_print_string("합계  금액:" + total3_1 + "원");
		
			// Only approvals print the terminal signature, with one retry if the first image print
			// does not return 1. Cancels print blank lines instead.
			if ("C".equals(approval_chk)) {
				try {
					int ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3, MCTAppDef.SiGNPAD.get_PrtSignData());
					MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
					if (ret == 1) {
						tv.setText("사인 이미지를 성공적으로  출력하였습니다.");
					} else {
						tv.setText("사인 이미지 출력이 실패하였습니다.");
						int ret1 = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3, MCTAppDef.SiGNPAD.get_PrtSignData());
						MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
						if (ret1 == 1) {
							tv.setText("사인 이미지를 성공적으로  출력하였습니다.");
						} else {
							tv.setText("사인 이미지 출력이 실패하였습니다.");
						}
					}
				} catch(Exception ex) {
					MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
				}
			} else {
				MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
			}		
  	  	 
  	  		// Ends the receipt with the printer's black mark.
  	  		MCTAppDef.MCT.MCT_send_print_blackMarking();
		} catch(Exception ex) {}
	}
	
	/**
	 * Prints an approval or cancel receipt on the shared printer for setup "2". The header follows
	 * cashtype: "C", "F" and "K" have their own titles and anything else a plain one. The net, tax
	 * and service amounts are passed in already computed as strings.
	 */
	public void Print_SPP_R200II(String cashtype, String 가맹점번호, String 승인번호, String 거래승인일시, String 발급사명, String 물품금액, String 거래금액, String 세금, String 봉사료, String 할부개월, String cardreading) {
		try {
			int attribute = 0;
			int size = 0;
			
			if ("C".equals(cashtype)) {
				GalvazoOrderActivity.mBixolonPrinter.printText("[신용승인정보]", 1, attribute, size, false);
			} else if ("F".equals(cashtype)) {
				GalvazoOrderActivity.mBixolonPrinter.printText("[신용취소정보]", 1, attribute, size, false);
			} else if ("K".equals(cashtype)) {
				GalvazoOrderActivity.mBixolonPrinter.printText("[현금영수증]", 1, attribute, size, false);
			} else {
				GalvazoOrderActivity.mBixolonPrinter.printText("[영수증]", 1, attribute, size, false);
			}
			
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(2, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("판매 일자 : " + StringUtils.DateTime(), 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("상      호: " + company, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("사업자  No: " + company_saupja, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("전      화: " + company_tel, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			if (company_addr.length() > 30) {
	            String addr1 = company_addr.substring(0,29);
	            String addr2 = company_addr.substring(29,company_addr.length());
	            
	            GalvazoOrderActivity.mBixolonPrinter.printText("주      소: " + addr1, 0, attribute, size, false);
	            GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
	            
	            GalvazoOrderActivity.mBixolonPrinter.printText(addr2, 0, attribute, size, false);
	            GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			} else {
				GalvazoOrderActivity.mBixolonPrinter.printText("주      소: " + company_addr, 0, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			}
			
			GalvazoOrderActivity.mBixolonPrinter.printText("카드  번호: " + cardreading.substring(0, 6) + "********", 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("가맹점번호: " + 가맹점번호, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("승인  번호: " + 승인번호, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("승인  일자: " + 거래승인일시, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("매  입  사: " + 발급사명, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			// The plan must be numeric. 0 prints lump sum and any other number prints that many
			// instalment months.
			if (Integer.parseInt(할부개월) == 0) {
				GalvazoOrderActivity.mBixolonPrinter.printText("일시(할부): " + "일시", 0, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			} else {
				GalvazoOrderActivity.mBixolonPrinter.printText("일시(할부): " + "할부 " + 할부개월 + " 개월", 0, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			}
		
            // Amount lines are padded to the goods-amount length plus 5. The total is net + tax,
            // or the goods amount when either does not parse.
            int length_1 = 물품금액.length() + 5; 
            String total1_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(거래금액, false), " ", length_1);
            String total2_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(세금, false), " ", length_1);
            String total3_1;
            
            try {
            	total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(Integer.parseInt(거래금액) + Integer.parseInt(세금)), false), " ", length_1);
            } catch (Exception ex) {
            	total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(물품금액, false), " ", length_1);
            }
			
            GalvazoOrderActivity.mBixolonPrinter.printText("판매  금액: " + total1_1 + "원", 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("부  가  세: " + total2_1 + "원", 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			GalvazoOrderActivity.mBixolonPrinter.printText("합계  금액: " + total3_1 + "원", 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			int width = -1;
	        int level = 50;
	        int mAlignment = 1;
	        
	        // The signature file written by sizeChange() before the approval is printed when it
	        // decodes. A missing file skips the image.
	        try {
	        	Bitmap bitmap = BitmapFactory.decodeFile(KiccPath + "zimage.bmp");

	            if (bitmap != null) {
	            	GalvazoOrderActivity.mBixolonPrinter.printDotMatrixBitmap(bitmap, mAlignment, width, level, false);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
	        // Ends with a full cut and a drawer kick on port 1.
	        GalvazoOrderActivity.mBixolonPrinter.cutPaper(true);
	        GalvazoOrderActivity.mBixolonPrinter.kickOutDrawer(1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * points and sign_iss are parallel lists: sign_handle appends each terminal point and its flag
	 * together, drawBitmap() reads them by the same index, and the reset paths clear both
	 * together.
	 */
	List<Point> points;
	ArrayList<Integer> sign_iss;
	Paint paint;
	public void initPoint() {
		points = new ArrayList<Point>();
		sign_iss = new ArrayList<Integer>();
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
	}
	
	/**
	 * Connects the terminal over Bluetooth to the saved bt_id. On success it reads the device info
	 * string and, when Part is 0, switches to card mode with _btHandle. Each connect failure code
	 * gets its own dialog, and with Part 0 these are type 0 dialogs that close the screen when
	 * confirmed.
	 */
	private void mpt700_connect(int Part)	{  
		try	{
			if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
			} else {
				tv.setText("일반 모드 진입이 실패하였습니다.");
			} 
			
			// Bluetooth is turned on when it is off. A failure only shows status text and the
			// connect is still attempted.
			boolean flag = MCTAppDef.MCT.MCT_bt_isEnabled();
			if(flag == false) {
				flag = MCTAppDef.MCT.MCT_bt_enabled();
				if (flag == false) {
					tv.setText("블루투스 연결이 실패하였습니다.");
				}
			} 
		
			MCTAppDef.mBTAddress = bt_id;
			if(MCTAppDef.mBTAddress.length() == 0) {
				show_dialog(1,"연결할 블루투스 아이디가 존재하지 않습니다.","확인","");
			}
			else {
				int ret = MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);
				if(ret == 1) {
					MCTAppDef.mBluetoothStatus = true;
 
					tv.setText("블루투스가 성공적으로 연결되었습니다.");
				
					// The device info is cut at fixed offsets (1, 10, 8 and four single
					// characters), so it must be at least 23 characters long. SIGN_YN from here
					// decides later whether Sign_Pad_Proc() enters sign mode.
					String deviceInfo = MCTAppDef.MCT.MCT_get_deviceInfo();
					MCTAppDef.PRINT_CODE    = deviceInfo.substring( 0, 1).trim();    			// 지원기종 코드
					MCTAppDef.PSNO          = deviceInfo.substring( 1, 11).trim();   			// Serial No
					MCTAppDef.FW_VERSION    = deviceInfo.substring(11, 19).trim();    			// Version
					MCTAppDef.PRINT_YN      = deviceInfo.substring(19, 20).trim();   			// 프린터 사용 여부
					MCTAppDef.RF_YN         = deviceInfo.substring(20, 21).trim();    			// RF 사용 여부
					MCTAppDef.MSR_YN        = deviceInfo.substring(21, 22).trim();    			// Magnetic 사용 여부
					MCTAppDef.SIGN_YN       = deviceInfo.substring(22, 23).trim();    			// Sign 사용 여부
		    									   
					if(Part == 0) {
						MCTAppDef.MCT.set_bluetooth_handler(_btHandle);	
						if(MCTAppDef.MCT.MCT_set_cardMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;
							Toast.makeText(getApplicationContext(),"카드 모드 진입이 성공하였습니다. 카드를 인식해 주시기 바랍니다.",Toast.LENGTH_LONG).show();
						}
						else{
							if(Part == 0) {
								show_dialog(0,"카드 모드 진입이 실패하였습니다.","확인","");
							}
							else {
								show_dialog(1,"카드 모드 진입이 실패하였습니다.","확인","");
							}
						}
					}
				}
				else if(ret == -1) {
					show_dialog(1,"블루투스가 이미 연결되어 있습니다","확인","");
				}
				else if(ret == -2) {
					if(Part == 0) {
						show_dialog(0,"연결요청후 TimeOut 오류.","확인","");
					}
					else {
						show_dialog(1,"연결요청후 TimeOut 오류.","확인","");
					}
				}
				else if(ret == -3) {
					if(Part == 0) {
						show_dialog(0,"핸드폰 Bluetooh 비활성화.","확인","");
					}
					else {
						show_dialog(1,"핸드폰 Bluetooh 비활성화.","확인","");
					}
				}
				else if(ret == -4) {
					if(Part == 0) {
						show_dialog(0,"Bluetooh 연결 오류.","확인","");
					}
					else {
						show_dialog(1,"Bluetooh 연결 오류.","확인","");
					}
				}
				else if(ret == -5) {
					if(Part == 0) {
						show_dialog(0,"Bluetooh 연결 무응답 장애 오류.","확인","");
					}
					else {
						show_dialog(1,"Bluetooh 연결 무응답 장애 오류.","확인","");
					}
				}
				else if(ret == -6) {
					if(Part == 0) {
						show_dialog(0,"단말기 연결에 실패하였습니다.\n카드단말기 전원을 on/off후 시도 바랍니다.","확인","");
					}
					else {
						show_dialog(1,"단말기 연결에 실패하였습니다.\n카드단말기 전원을 on/off후 시도 바랍니다.","확인","");
					}
				}
				else {
					if(Part == 0) {
						show_dialog(0,"블루투스 연결이 실패하였습니다.","확인","");
					}
					else {
						show_dialog(1,"블루투스 연결이 실패하였습니다.","확인","");
					}
				}
			}
		} catch(Exception ex) {}
	}

	/**
	 * The USB reader is created once and reused; it starts only on API levels from HONEYCOMB_MR1
	 * up.
	 */
	public void startCardReading() {

		if (isUsbHostExistVersion()) {
			if (usbReader == null) {
				usbReader = new UsbDeviceReader(this, usbListener);
			}
			usbReader.start();
		}
	}
	
	private boolean isUsbHostExistVersion() {
		return Build.VERSION_CODES.HONEYCOMB_MR1 <= DEVICE_SOFTWARE_VERSION;
	}

	/**
	 * The reader is stopped and dropped, so the next startCardReading() builds a new one.
	 */
	public void stopCardReading() {
		if (usbReader != null) {
			usbReader.stop();
		}
		usbReader = null;
	}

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

		// Semicolons are removed from the USB card data before it becomes card_reading.
		@Override
		public void cardReadingSuccess(String carddata) {
			try {
				CardNumber_Anycard = carddata.replace(";", "");
				anycard_cardnumber();
			} catch (Exception ex) { }
		}

		@Override
		public void cardReadingFailed() {
			
		}
	};	
	
    /**
     * Plays sound 15, pads the card data with spaces to 40 characters and shows its first six
     * characters followed by a mask. A 37-character read gets three spaces added; 40 or more is
     * kept as is. Data under six characters fails at the display step after card_reading is
     * already set.
     */
    private void anycard_cardnumber() {
        try {
			soundManager.play(15);
			String str_space = "                                        ";
			String card_gubun;
			String strMsg;

			card_gubun = "(마그네틱카드)";
			strMsg = CardNumber_Anycard;
			
			if (strMsg.length() < 40) {
				card_reading = strMsg + str_space.substring(0, 40 - strMsg.length());
			} else {
				card_reading = strMsg;
			}
			
			tv.setText(card_gubun + strMsg.substring(0, 6) + "*******");	
        } catch (Exception ex) { }
    }
     
    /**
     * Type 0 dialogs run Close_End() and finish() when confirmed, so they end the screen with
     * process "card_no". Any other type only dismisses. bt_2 is not used.
     */
    private void show_dialog(int type,String msg,String bt_1,String bt_2) {

        if(type == 0) {
        	CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        	customBuilder.setTitle(msg)
        	.setIcon(R.drawable.sky2)
        	.setPositiveButton(bt_1,new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog,int which )
        		{
        			Close_End();
        			finish();
        			dialog.dismiss();
        		}
        	});
        	customBuilder.create().show();
        }
        else {
        	CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        	customBuilder.setTitle(msg)
        	.setIcon(R.drawable.sky2)
        	.setPositiveButton(bt_1,new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog,int which )
        		{
        			dialog.dismiss();
        		}
        	});
        	customBuilder.create().show();
        }  	  
    }
    
    /**
     * Leaves without paying. Setup "0" returns to normal mode and closes Bluetooth, with a second
     * close if still flagged connected; setup "3" stops the reader service. The result is then set
     * to process "card_no".
     */
    private void Close_End() {
    	try {
    		if(settingManager.getMachine().equals("0")) {
    			if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
    				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
    			} else {
    				Toast.makeText(getApplicationContext(),"일반 모드 진입이 실패하였습니다.",Toast.LENGTH_SHORT).show();
    			}
    			
    			if (MCTAppDef.MCT.MCT_bt_close() == true) {
    				MCTAppDef.mBluetoothStatus = false;
    				Toast.makeText(getApplicationContext(),"블루투스가 성공적으로 종료되었습니다.",Toast.LENGTH_SHORT).show();
    			} else {
    				Toast.makeText(getApplicationContext(),"블루투스 종료를 실패하였습니다.",Toast.LENGTH_SHORT).show();
    			}
    			
    			if (MCTAppDef.mBluetoothStatus == true) {
    				if (MCTAppDef.MCT.MCT_bt_close() == true) {
    					MCTAppDef.mBluetoothStatus = false;
    					Toast.makeText(getApplicationContext(),"블루투가 성공적으로 종료되었습니다.",Toast.LENGTH_SHORT).show();
    				} else {
    					Toast.makeText(getApplicationContext(),"블루투스 종료를 실패하였습니다.",Toast.LENGTH_SHORT).show();
    				}
    			}
    		} else if(settingManager.getMachine().equals("3")) {
    			mApp.stopMRReaderService();
    		}
    		
    		Intent intent = getIntent();
    		intent.putExtra("process", "card_no");
    		setResult(RESULT_OK, intent);
    		finish();
    	} catch(Exception ex) {}
    }
    
	/**
	 * Receives terminal events while in card mode. Card data becomes card_reading and starts
	 * signing. Read errors set status text, while timeouts and ID-card data use dialogs, some of
	 * which close the screen.
	 */
	Handler _btHandle = new Handler(){	
		public void handleMessage(Message msgBT) {
			try {
				if(msgBT.what == MCTAppDef.MH_CARD_DATA) { //크레딧 카드 정보	

					String str_space = "                                        ";
					String card_gubun;
					String strMsg;
					byte[] rawdata = (byte[])msgBT.obj;
	
					// The first byte marks the read type: 0x31 is shown as RF and anything else as
					// magnetic. The remaining bytes are the card data.
					byte[] carddata = new byte[rawdata.length-1];
					System.arraycopy(rawdata, 1, carddata, 0, rawdata.length-1);
	
					if(rawdata[0] == (byte)0x31) {
						card_gubun = "(RF카드)";
					}
					else{
						card_gubun = "(마그네틱카드)";
					}
				 
					strMsg = new String(carddata);
					MCTAppDef.CARD_DATA = card_gubun + strMsg;	
					// Padded to 40 characters as in anycard_cardnumber(). Sign_Pad_Proc() then
					// moves the terminal from card mode to sign mode.
					if(strMsg.length() < 40) {
						card_reading = strMsg + str_space.substring(0, 40-strMsg.length());
					}
					else{
						card_reading = strMsg;
					}
	
					tv.setText(card_gubun + strMsg.substring(0, 6) + "*******");
					Sign_Pad_Proc();
				}
				else if(msgBT.what == MCTAppDef.MH_CARD_CARD_ERROR_CONTINUE) { //Error	Status
					byte[] rawdata = new byte[1];
					System.arraycopy(msgBT.obj, 0, rawdata, 0, 1);
 
					if(rawdata[0] == (byte)1) {
						tv.setText("카드 인식 오류가 발생하였습니다. 다시 시도해주세요.");
					}
					else if(rawdata[0] == (byte)2) {
						tv.setText("두장의 카드가 인식되었습니다. 한장만 사용해주세요.");
					}
					else{
						tv.setText("알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.");
					}
				}	
				else if(msgBT.what == MCTAppDef.MH_CARD_CARD_ERROR_END) {
					byte[] rawdata = new byte[1];
					System.arraycopy(msgBT.obj, 0, rawdata, 0, 1);
	
					if(rawdata[0] == (byte)0x01) {
						if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
						}
						else {	
							show_dialog(0,"타임 아웃 오류가 발생하였습니다. ","확인","");
						}
					}				
					else if(rawdata[0] == (byte)0x02) {
						tv.setText("오류가 발생하였습니다. 다시 시도해주세요.");
					}	
					else{
						tv.setText("알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.");
					}
				}				
				else if(msgBT.what == MCTAppDef.MH_CARD_ID_DATA) {
					byte[] rawdata = (byte[])msgBT.obj;
					String strMsg;
					String CARD_DATA = "";	
		 
					strMsg = new String(rawdata);
					CARD_DATA += strMsg.substring(0,2) + " ";
					CARD_DATA += strMsg.substring(2,4) + " ";
					CARD_DATA += strMsg.substring(4,6) + " ";
					CARD_DATA += strMsg.substring(6,8);
		
					MCTAppDef.CARD_DATA = CARD_DATA;
					show_dialog(0,"ID카드데이터 : "+MCTAppDef.CARD_DATA+"\n"+" 일반모드로 전환되었습니다."  ,"확인","");
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				}			
				else if(msgBT.what == MCTAppDef.MH_CARD_ID_ERROR_CONTINUE) {
					byte[] rawdata = new byte[1];
					System.arraycopy(msgBT.obj, 0, rawdata, 0, 1);
	
					if(rawdata[0] == (byte)0x02) {
						show_dialog(1,"두장의 카드가 인식되었습니다. 한장만 사용해주세요.","확인","");
					}
					else{
						show_dialog(1,"알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요." ,"확인","");
					}
				}				
				else if(msgBT.what == MCTAppDef.MH_CARD_ID_ERROR_END) {
					byte[] rawdata = new byte[1];
					System.arraycopy(msgBT.obj, 0, rawdata, 0, 1);
	
					if(rawdata[0] == (byte)0x01) {
					
						if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		
							Toast.makeText(getApplicationContext(),"일반 모드 진입이 성공하였습니다.",Toast.LENGTH_LONG).show();
						}
						else{
		
							Toast.makeText(getApplicationContext(),"일반 모드 진입이 실패하였습니다.",Toast.LENGTH_LONG).show();
						}
						show_dialog(0,"타임 아웃 오류가 발생하였습니다. 일반 모드로 전환되었습니다.","확인","");
					}
				
					else {
										show_dialog(1,"알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요." ,"확인","");
					}
				}
			}catch(Exception ex) {}
		}    		  	   
	};   
		

	/**
	 * Set as the terminal handler by Sign_Pad_Proc(). Each point is an int array of flag, x and y;
	 * it is drawn on the terminal pad and kept in points and sign_iss for drawBitmap().
	 */
	Handler sign_handle = new Handler(){
		public void handleMessage(Message msgBT) {
			try {
				if(msgBT.what == MCTAppDef.MH_SIGN_POINT_DATA) {//사인패드
					int[] point = (int[])msgBT.obj;
					MCTAppDef.SiGNPAD.drawSignFromPrt(point[0], point[1], point[2]);
					points.add(new Point(point[1], point[2]));
					sign_iss.add(point[0]);
				}
			}catch(Exception ex) {}
		}    		  	   
	}; 
	
	/**
	 * Switches the terminal from card mode to sign mode at 384x256 with sign_handle receiving
	 * points. Sign mode is entered only when the device reported SIGN_YN "Y", and a failure to
	 * enter it closes the screen.
	 */
	private void Sign_Pad_Proc()
	{
			
		if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
			MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		}
		else{
			show_dialog(0,"일반 모드 진입이 실패하였습니다.","확인","");
		}
			
		MCTAppDef.MCT.set_bluetooth_handler(sign_handle);	
		if(MCTAppDef.SIGN_YN.equals("Y")){
			if(MCTAppDef.MCT.MCT_set_signMode(384, 256, 30) == 1) {
				MCTAppDef.cur_Mode = MCTAppDef.SIGN_MODE;
				Toast.makeText(getApplicationContext(),"단말기에서 사인이 가능합니다.",Toast.LENGTH_LONG).show();
			}
			else{
				show_dialog(0,"사인 모드 진입이 실패하였습니다. 사인 화면을 종료합니다.","확인","");
			}
		}
	}
	
	/**
	 * Shows a failure title and message on a red dialog that only dismisses.
	 */
	private void Approval_NO(String title,String msg) {
	    try {
	    	CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
	    	customBuilder.setTitle(title)
	    	.setMessage(msg)
	    	.setBackColor(Color.RED)
	    	.setIcon(R.drawable.sky2)
	    	.setPositiveButton("닫기",new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog,int which )
	    		{
	    			dialog.dismiss();
	    		}
	    	});
	    	customBuilder.create().show();
	    } catch(Exception ex) {}
	}   
	
    /**
     * Renders the signature at 384x256 and saves it as /sdcard/kicc/zimage.bmp through
     * KiccSaveBmp, which is the file the approval call and Print_SPP_R200II() use. Setup "0" draws
     * from the stored terminal points and the others from SignView. A return of -1 shows a
     * dismiss-only dialog.
     */
    private void sizeChange(int bmp_sign, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		
		if ("0".equals(settingManager.getMachine())) drawBitmap(c); else viewSign.drawBitmap(c);
				
		if (KiccSaveBmp.Image2Kiccbmp(bitmap,"/sdcard/kicc/zimage.bmp") == -1) {
			show_dialog(1,"사인이미지를  파일로 저장하는데 실패하였습니다. " ,"확인","");
		}
    }  
    
    /**
     * Draws the stored terminal points on a grey background. Past index 1, a point with flag 0 is
     * skipped and counted. The next point after skipped ones is drawn as a dot, and any other
     * point draws a line from the previous point. For flags 1,1,0,1,1 this draws 0 to 1, skips 2,
     * dots 3, then draws 3 to 4.
     */
    public void drawBitmap(Canvas canvas)
	{
		canvas.drawColor(0xFFE0E0E0);
		
		int check = 0;
		for(int i=1;i<points.size();i++)
		{
			if(i > 1 && sign_iss.get(i) == 0)
			{
				check++;
			}
			else if(check > 0)
			{
				canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i).x, points.get(i).y, paint);
				check = 0;
			}
			else 
			{
				canvas.drawLine(points.get(i-1).x, points.get(i-1).y, points.get(i).x, points.get(i).y, paint);
				check = 0;
			}
		}
	}  
	
	/**
	 * Returns false for every key without calling the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN ) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
			}
		}
		return false;
	}
	
	/**
	 * Saves SignView's drawing cache, PNG-compressed at quality 100, to
	 * /sdcard/galvazo/receipt.jpg, creating the folder if needed. Errors are ignored.
	 */
	private void saveImage(){
		try {
			viewSign.buildDrawingCache();
			
			File path_trlog = new File("/sdcard/galvazo/");
			if (!path_trlog.isDirectory()) {path_trlog.mkdirs();}
			
			Bitmap captureImage = viewSign.getDrawingCache();
			
			String Dir = "/sdcard/galvazo/";
			String filename = "receipt.jpg";
			try {
				File f = new File(Dir,filename);
				f.createNewFile();
				OutputStream outStream = new FileOutputStream(f);
				captureImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
			}catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}catch (Exception ex) {}
	}
	
	/**
	 * Sets the list height to the sum of the measured rows plus dividers between them. For three
	 * rows of 80 px with a 2 px divider, the height is 240 + 2 × 2 = 244.
	 */
	private void listViewHeightSet(Adapter listAdapter, ListView listView) { 
		int totalHeight = 0;
		
		for (int i = 0; i < listAdapter.getCount(); i++) { 
			View listItem = listAdapter.getView(i, null, listView); 
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight(); 
		} 
		
		ViewGroup.LayoutParams params=listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()-1)); 
		listView.setLayoutParams(params); 		
	}
	
	/**
	 * Shows a progress dialog and runs Request() 100 ms later on the main handler, so the dialog
	 * is drawn before the blocking approval call. A background thread also dismisses the dialog
	 * after 5 s whatever happens.
	 */
	public void ProgressDialog_Request( ) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {progress_request.dismiss();} catch (Exception ex) {}
				progress_request = ProgressDialog.show(Kicc_Partition.this, "", "잠시만 기다려 주세요.", true);
				mHandler.postDelayed(new Runnable() {
     				public void run () {
     					try {
         					Request();
     					} catch(Exception ex) {
     						try {progress_request.dismiss();} catch (Exception e) {}
     						ex.printStackTrace();
     					}
     				}
     			}, 100);
				
				try {
					new Thread(new Runnable() {
						public void run() {
							try {Thread.sleep(5000);} catch (Throwable e) {}
							try {progress_request.dismiss(); } 
					     	catch (Exception ex) {}
						}
					}).start();
				} catch (Exception ex) {}
			}
  	  	});
	}
	
	/**
	 * Shows a progress dialog and runs Request_Cancel() for the position 100 ms later on the main
	 * handler; Request_Cancel() dismisses the dialog on each of its exits.
	 */
	public void ProgressDialog_Request_Cancel(final int position) {
		runOnUiThread(new Runnable() {
			public void run() {
				progress_request_cancel = ProgressDialog.show(Kicc_Partition.this, "", "잠시만 기다려 주세요.", true);
				mHandler.postDelayed(new Runnable() {
 	 				public void run () {
 	 					try {
 	     					Request_Cancel(position);	    					
 	 					} catch(Exception ex) {
 	 						try {progress_request_cancel.dismiss();} catch (Exception e) {}
 	 						ex.printStackTrace();
 	 					}
 	 				}
 	 			}, 100);
			}
	  	});
	}
	
	/**
	 * Complete button. If everything is paid, it calls Cash_Complete(). If nothing is paid, it
	 * shuts down the reader and returns "card_no". Otherwise it asks whether the rest counts as
	 * cash, and confirming calls Cash_Complete().
	 */
	public void ProgressDialog_Complete( ) {
		runOnUiThread(new Runnable() {
			public void run() {
				progress_complete = ProgressDialog.show(Kicc_Partition.this, "", "잠시만 기다려 주세요.", true);
				mHandler.postDelayed(new Runnable() {
 	 				public void run () {
 	 					try {
 	 						// Checked in this order, so a zero total counts as fully paid and goes
 	 						// to Cash_Complete().
 	 						if (price_total == price_paid) {
    	                        Cash_Complete();
    	                    } else if (price_total == price_left) {
    	                    	if(settingManager.getMachine().equals("0")) {
    	                    		if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
	    	        					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
    	                    		} else {
	    	        					tv.setText("일반 모드 진입이 실패하였습니다.");
    	                    		}
    	                    		
    	                    		if (MCTAppDef.MCT.MCT_bt_close() == true) {
    	                    			MCTAppDef.mBluetoothStatus = false;
    	                    			tv.setText("블루투스가 성공적으로 종료되었습니다.");
    	                    		} else {
    	                    			tv.setText("블루투스 종료가 실패하였습니다.");
    	                    		}
    	                      	
    	                    		if (MCTAppDef.mBluetoothStatus == true) {
    	                    			if (MCTAppDef.MCT.MCT_bt_close() == true) {
    	                    				MCTAppDef.mBluetoothStatus = false;
    	                    				tv.setText("블루투스가 성공적으로 종료되었습니다.");
    	                    			} else {
    	                    				tv.setText("블루투스 종료가 실패하였습니다.");
    	                    			}
    	                    		}
    	                    	} else if(settingManager.getMachine().equals("3")) {
    	                    		MRReaderService svc = getApp( ).getMRReaderService( );
    	   		                    	if( svc != null ) {
    	   		                    		MRReader mr = svc.getMRReader( );
    	   		            			mr.stop();
    	   		                    	}
	    	   		            	CrpApplication app = ((CrpApplication)getApplication());
	    	   		            	app.stopMRReaderService();
    	                    	}
 	 							
 	 							try {progress_complete.dismiss();} catch (Exception ex) {}
 	 							
 	 							Intent intent = getIntent();
 	 							intent.putExtra("process", "card_no");
 	 							setResult(RESULT_OK, intent);
 	 							finish();
    	                    } else {
    	                        try {progress_complete.dismiss();} catch (Exception ex) {}
    	            			new AlertDialog.Builder( Kicc_Partition.this )
    	                		.setTitle( "결제확인" )
    	                		.setMessage( "미 결제된 금액이 있습니다.\n남은 " + numberformat.format(price_left) + " 원을 현금처리하시겠습니까?" )
    	                		.setCancelable( false )
    	                		.setPositiveButton( "확인", new DialogInterface.OnClickListener( ) {
    	                    		public void onClick( DialogInterface dialog, int arg1 ) {
    	                    			Cash_Complete();
    	                    			dialog.dismiss();
    	                    		}
    	                    	} )
    	                    	.setNegativeButton( "닫기", new DialogInterface.OnClickListener( ) {
    	                    		public void onClick( DialogInterface dialog, int arg1 ) {
    	                    			dialog.dismiss();
    	                    		}
    	                    	} )
    	                		.show( );
    	                    } 
 	 					} catch(Exception ex) {
 	 						try {progress_complete.dismiss();} catch (Exception e) {}
			    			ex.printStackTrace();
 	 					}
 	 				}
 	 			}, 100);
			}
	  	});
	}
	
	/**
	 * Finish button. It follows the complete button, except that a zero total leaves with
	 * "card_no" instead of recording, and leaving with nothing paid also clears the signature
	 * point lists. The remainder in the cash question is shown unformatted.
	 */
	public void ProgressDialog_Finish( ) {
		runOnUiThread(new Runnable() {
			public void run() {
				progress_finish = ProgressDialog.show(Kicc_Partition.this, "", "잠시만 기다려 주세요.", true);
				mHandler.postDelayed(new Runnable() {
 	 				public void run () {
 	 					try {
 	 						if (price_total == price_paid) {
 	 							if (price_total == 0) {
    	 	                    	if(settingManager.getMachine().equals("0")) {
    	 	                    		if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
    		    	        					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
    	 	                    		} else {
    		    	        					tv.setText("일반 모드 진입이 실패하였습니다.");
    	 	                    		}
    	 	                    		
    	 	                    		if (MCTAppDef.MCT.MCT_bt_close() == true) {
    	 	                    			MCTAppDef.mBluetoothStatus = false;
    	 	                    			tv.setText("블루투스가 성공적으로 종료되었습니다.");
    	 	                    		} else {
    	 	                    			tv.setText("블루투스 종료가 실패하였습니다.");
    	 	                    		}
    	 	                      	
    	 	                    		if (MCTAppDef.mBluetoothStatus == true) {
    	 	                    			if (MCTAppDef.MCT.MCT_bt_close() == true) {
    	 	                    				MCTAppDef.mBluetoothStatus = false;
    	 	                    				tv.setText("블루투스가 성공적으로 종료되었습니다.");
    	 	                    			} else {
    	 	                    				tv.setText("블루투스 종료가 실패하였습니다.");
    	 	                    			}
    	 	                    		}
    	 	                    	} else if(settingManager.getMachine().equals("3")) {
    	 	                    		MRReaderService svc = getApp( ).getMRReaderService( );
    	 	   		                    	if( svc != null ) {
    	 	   		                    		MRReader mr = svc.getMRReader( );
    	 	   		            			mr.stop();
    	 	   		                    	}
    		   		            	CrpApplication app = ((CrpApplication)getApplication());
    		   		            	app.stopMRReaderService();
    	 	                    	}
    	 	                    	
    	 	                    	try {progress_finish.dismiss();} catch (Exception ex) {}
    	 	                    	
    	 	                    	Intent intent = getIntent();
    	 	 					intent.putExtra("process", "card_no");
    	 	 					setResult(RESULT_OK, intent);
    	 	 					finish();
 	 							} else {
 	 								Cash_Complete();
     	 	                    }
    	                    } else if (price_total == price_left) {
    	                    	points.clear();
    							sign_iss.clear();
    	                    	if(settingManager.getMachine().equals("0")) {
    	                    		if(MCTAppDef.MCT.MCT_set_normalMode() == 1) {
	    	        					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
    	                    		} else {
	    	        					tv.setText("일반 모드 진입이 실패하였습니다.");
    	                    		}
    	                    		
    	                    		if (MCTAppDef.MCT.MCT_bt_close() == true) {
    	                    			MCTAppDef.mBluetoothStatus = false;
    	                    			tv.setText("블루투스가 성공적으로 종료되었습니다.");
    	                    		} else {
    	                    			tv.setText("블루투스 종료가 실패하였습니다.");
    	                    		}
    	                      	
    	                    		if (MCTAppDef.mBluetoothStatus == true) {
    	                    			if (MCTAppDef.MCT.MCT_bt_close() == true) {
    	                    				MCTAppDef.mBluetoothStatus = false;
    	                    				tv.setText("블루투스가 성공적으로 종료되었습니다.");
    	                    			} else {
    	                    				tv.setText("블루투스 종료가 실패하였습니다.");
    	                    			}
    	                    		}
    	                    	} else if(settingManager.getMachine().equals("3")) {
    	                    		MRReaderService svc = getApp( ).getMRReaderService( );
    	   		                    	if( svc != null ) {
    	   		                    		MRReader mr = svc.getMRReader( );
    	   		            			mr.stop();
    	   		                    	}
	    	   		            	CrpApplication app = ((CrpApplication)getApplication());
	    	   		            	app.stopMRReaderService();
    	                    	}
							
    	                    	try {progress_finish.dismiss();} catch (Exception ex) {}
 	 							
 	 							Intent intent = getIntent();
 	 							intent.putExtra("process", "card_no");
 	 							setResult(RESULT_OK, intent);
 	 							finish();
    	                    } else {
    	                        try {progress_finish.dismiss();} catch (Exception ex) {}
    	            			new AlertDialog.Builder( Kicc_Partition.this )
    	                		.setTitle( "결제확인" )
    	                		.setMessage( "미 결제된 금액이 있습니다.\n남은 " + price_left + " 원을 현금처리하시겠습니까?" )
    	                		.setCancelable( false )
    	                		.setPositiveButton( "확인", new DialogInterface.OnClickListener( ) {
    	                    		public void onClick( DialogInterface dialog, int arg1 ) {
    	                    			Cash_Complete();
    	                    			dialog.dismiss();
    	                    		}
    	                    	} )
    	                    	.setNegativeButton( "닫기", new DialogInterface.OnClickListener( ) {
    	                    		public void onClick( DialogInterface dialog, int arg1 ) {
    	                    			dialog.dismiss();
    	                    		}
    	                    	} )
    	                		.show( );
    	                    } 
 	 					} catch(Exception ex) {
 	 						try {progress_finish.dismiss();} catch (Exception e) {}
			    			ex.printStackTrace();
 	 					}
 	 				}
 	 			}, 100);
			}
	  	});
	}
	
	/**
	 * One stored split payment as read from PartitionDB; all values are kept as the stored
	 * strings.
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
		
		Partition_Item(String m_datetime,String m_cardreading,String m_price,String m_plan,String m_fi_code,String m_approval_num,String m_approval_date,String m_sale_no,String m_cash_type) {
			datetime = m_datetime;
			cardreading = m_cardreading;
			price  = m_price;
			plan  = m_plan;
			fi_code = m_fi_code;
			approval_num = m_approval_num;
			approval_date = m_approval_date;
			sale_no = m_sale_no;
			cash_type = m_cash_type;
		}

		String getDateTime() {
			return datetime;
		}

		String getCardReading() {
			return cardreading;
		}
		
		String getPrice() {
			return price;
		}
		
		String getPlan() {
			return plan;
		}
			
		String getFi_Code() {
			return fi_code;
		}
		
		String getApproval_Num() {
			return approval_num;
		}
		
		String getApproval_Date() {
			return approval_date;
		}
		
		String getSale_No() {
			return sale_no;
		}
		
		String getCash_Type() {
			return cash_type;
		}
	}
	
	/**
	 * Shows each payment as card company plus card digits and the formatted amount, with a cancel
	 * button that carries its row position as a tag.
	 */
	private class CustomAdapter extends ArrayAdapter<Partition_Item> {
		private ArrayList<Partition_Item> items;
    	
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<Partition_Item> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		 
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)Kicc_Partition.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.kicc_partition_item, null);
			}
			
			Partition_Item p = items.get(position);
			if (p != null) {
				TextView tv_card_name   = (TextView) v.findViewById(R.id.tv_card_name);
				TextView tv_cash_money   = (TextView) v.findViewById(R.id.tv_cash_money);
				Button bt_cancel      = (Button)   v.findViewById(R.id.bt_cancel);
				bt_cancel.setTag(position);
				bt_cancel.setFocusable(false);							
				
				try {
					// Characters 12 to 16 of the card data are added after the company; shorter
					// data shows the company alone.
					tv_card_name.setText(p.getFi_Code() + "(" + p.getCardReading().substring(12, 16) + ")");
				} catch (Exception ex) {
					tv_card_name.setText(p.getFi_Code());
				}
				
				try {
					tv_cash_money.setText(numberformat.format(Integer.parseInt(p.getPrice()))); 
				} catch (Exception ex) {}
				
				// The position is read back from the tag when the button is clicked. A confirm
				// dialog then starts ProgressDialog_Request_Cancel() for it.
				bt_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int pos = StringUtils.string2int(v.getTag().toString());
						
						new AlertDialog.Builder(Kicc_Partition.this)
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
	 * Detaches this activity before attaching it again, so the listener is attached once, then
	 * restarts the reader. It only logs when the service is not there.
	 */
	void reStartReaderService( ) {
		MRReaderService svc = getApp( ).getMRReaderService( );
		if( svc != null ) {
			MRReader mr = svc.getMRReader( );
			mr.detachOnReadListener( this );
			mr.attachOnReadListener( this );
			mr.restart( );
			if( mr.isRecording( ) ) {
				Log.i( "Reader", "recording......" );
			}
		} else {
			Log.i( "Reader", "svc is null" );
		}
	}
	
	/**
	 * mApp is set only in onCreate for setup "3", so this returns null for the other setups.
	 */
	public CrpApplication getApp( ) {
		return mApp;
	}	
	
	@Override
	public void onMRStatusChanged(int newStatus, int oldStatus) {
	}

	@Override
	public void onMRStop() {
	}

	/**
	 * Pads or cuts the read to exactly 37 characters and looks for "=", then a space, as the end
	 * of the shown part. A result at position 0 or none only logs the length. Otherwise both
	 * runnables are posted to the UI thread, since this callback may come from the reader's
	 * thread.
	 */
	@Override
	public void onMRRead(char[] result, short len) {
		String track2 = String.format( "%-37.37s", String.copyValueOf( result, 0, len ) );
		int idx = track2.indexOf("=");
		if( idx <= 0 ) {
			idx = track2.indexOf( " " );
		}
		
		if( idx <= 0 ) {
			Log.e( "Unknown Result", String.format( "['%d chars']", track2.length( ) ) );
		} else {
	 		String track2disp = track2.substring( 0, idx );
			Runnable prepareRun = new Runnable( ) {
	 			public void run( ) {
	 				prepareOnMRRead( );
	 			}
	 		};
	 		
	 		runOnUiThread( prepareRun );
	 		
	 		CardNumPostRunnable run = new CardNumPostRunnable( track2, track2disp );
	 		runOnUiThread( run );
		}
	}
	
	/**
	 * Turning the reader on clears any earlier card data and status text.
	 */
	void useMRReader( boolean use ) {
		mReaderUse = use;
		if( use ) {
			resetCardNum( );
		}
	}
	
	/**
	 * Sets card_reading to the full 37-character track, vibrates, and shows the first four
	 * characters of the shown part followed by a mask.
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
			try {mVibrator.vibrate(200);} catch (Exception ex) {}
		    tv.setText( track2disp.substring(0,4) + "************" );
		}
	}
	
	/**
	 * Runs on the UI thread before each posted read and does nothing here.
	 */
	protected void prepareOnMRRead() {

	}
	
	/**
	 * Clears the status text and card_reading only once the views exist.
	 */
	void resetCardNum( ) {
		if( tv != null ) {
			tv.setText( "" );
			card_reading = "";
		}
	}	
}
