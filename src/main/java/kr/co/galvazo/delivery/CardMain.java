/*
 * Cancels an earlier card approval. It reads the card from one of four reader set-ups chosen by
 * settingManager.getMachine(), collects a signature and packs it into a 128×64 one-bit image. It
 * then builds a cancel request with JTNet_MakeAuth and sends it through JTNet_Module.AuthProc.
 * When the response code is "0000", it updates the local cardtable row, prints a cancellation
 * receipt, stops the reader and returns the result through setResult. Every reader callback writes
 * the shared card_reading string, which Approval_Cancel_Proc later reads. The Bluetooth terminal's
 * sign handler fills the parallel points/sign_iss lists, so initPoint must run before any of them
 * is used.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.io.RandomAccessFile;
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

import kr.co.galvazo.cardprocess.CardUtils;

/**
 * Single screen that drives card reading, signature capture, the cancel request and receipt
 * printing. It also implements OnReadListener so the machine "3" reader service can deliver track
 * data straight to it.
 */
public class CardMain extends Activity implements OnReadListener {
	/**
	 * Background painted by drawBitmap; getBytes treats any pixel of another colour as ink.
	 */
	private final static int BACK_COLOR = 0xffe0e0e0;
	private final static int SIGN_COLOR = 0xff000000;

	/**
	 * SDK level compared against HONEYCOMB_MR1 in isUsbHostExistVersion to decide whether the USB
	 * reader can start.
	 */
	private static final int DEVICE_SOFTWARE_VERSION = Build.VERSION.SDK_INT;

	private Vibrator mVibrator;

	private TextView tv, card_label;
	private TextView mem_addr_text;
	Bitmap bitmap;
	private Button bt_request_cancel;

	/**
	 * Filled from intent extras in onCreate. total_price1 must hold plain digits, because onCreate
	 * and the printer branch parse it directly with Integer.parseInt.
	 */
	private String total_price1, van_id1, sale_no1, company_code1,
			approval_no1 = "", approval_date1 = "", bt_id;
	/**
	 * Track text shared by every reader path. The Bluetooth and USB paths pad it to 40 characters
	 * with spaces, and Approval_Cancel_Proc refuses to send when it is shorter than 16.
	 */
	private String card_reading = "";
	private String work_result = "";
	private String work_approval_no = "";
	private String work_approval_date = "";
	private String work_approval_chk = "X";
	private String error_message = "";
	private String company_name;
	private String company_tel;
	private String company_addr;
	private String company_no;
	private String member_addr;
	private String company_ext1;
	private String card_name;
	private String button_click_check="0";
	
	SoundManager soundManager;
	/**
	 * 빨강 is the dialog background colour used by Approval_NO for failure reports.
	 */
	int 노랑 = Color.YELLOW;
	int 빨강 = Color.RED;

	/**
	 * Original approval number, date and installment read with getStringExtra. These values, not
	 * approval_no1/approval_date1, go into the cancel request's Authority, AuthorityDate and
	 * Installment fields, and any of them may be null.
	 */
	String d_approval_num, d_approval_date, d_plan;
	/**
	 * Copies of the approval values kept by AnyCard_OK so its SMS and MMS button handlers can read
	 * them after the method returns.
	 */
	String m승인번호, m승인일자, m금액, m카드사, m카드정보, m합부, m타이틀;
	
	NumberFormat numberformat;
	private EditText edit_plan2;
	private byte[] image_Data;
	JTNet_Module module;

	
	// READER 사용할 때, 호출되는 리스너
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
		public void cardReadingSuccess(String track2Data) {
			try {
				    // Every ';' is removed, not only a leading one. anycard_cardnumber then pads
				    // the result and shows it masked.
				    CardNumber_Anycard = track2Data.replace(";", "");
					anycard_cardnumber();
			} catch (Exception e) {
				ExceptionFile("cardReadingSuccess", e);
			}
		}

		@Override
		public void cardReadingFailed() {

		}
	};
	
	
	/**
	 * Registered only for machine "2" in onCreate. Close_End unregisters it, and onDestroy tries
	 * again while ignoring the exception a second unregister throws.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bixolon.anction.GET_MSR_TRACK_DATA")) {

				Bundle bundle = intent.getBundleExtra("MsrTrackData");

				tv.setText("");
				// Kept in a field so the delayed runnable can read it. If another broadcast
				// arrives within the 100 ms, the runnable sees the newer bytes.
				mTrack2Data = bundle.getByteArray("msr_track2");
				if (mTrack2Data != null) {
					// Waits 100 ms before converting the bytes into card_reading and showing the
					// first four characters followed by a fixed mask; the track text must
					// therefore be at least four characters long.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							card_reading = new String(mTrack2Data);
							tv.setText(card_reading.substring(0,4)+"************");
						}
					}, 100);
				}
			}
		
		}
	};

	SettingManager settingManager;
	Resources mRes;
	CrpApplication mApp;

	/**
	 * Reads the sale and shop extras, stores shop details in SettingManager, sets up the shared
	 * MCT API and sign pad, wires the three buttons, and then starts the reader that matches the
	 * machine setting.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cardmain);
		settingManager = SettingManager.getInstance(this);
		numberformat = new DecimalFormat("###,###,###");
		mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		soundManager = new SoundManager(this);
		soundManager.create();
		// Sound id 15 is the one anycard_cardnumber plays after each successful USB read.
		soundManager.load(15, R.raw.a52);
		try {
			// 인텐트에서 값을 받아서 처리===========
			Intent intent = getIntent();
			// If any extra is missing, toString throws and the outer catch skips the rest of this
			// block. Later fields then stay null and card_label is never set.
			company_code1 = intent.getExtras().get("company_code").toString();
			sale_no1 = intent.getExtras().get("sale_no").toString();
			van_id1 = intent.getExtras().get("van_id").toString();
			total_price1 = intent.getExtras().get("total_price").toString();
			approval_no1 = intent.getExtras().get("approval_no").toString().trim();
			approval_date1 = intent.getExtras().get("approval_date").toString().trim();
			bt_id = intent.getExtras().get("bt_id").toString();
			company_name = intent.getExtras().get("company").toString();
			company_tel = intent.getExtras().get("com_phone").toString();
			company_addr = intent.getExtras().get("com_addr").toString();
			company_ext1 = intent.getExtras().get("com_ext1").toString();
			member_addr = intent.getExtras().get("mem_addr").toString();

			d_approval_num = getIntent().getStringExtra("approval_num");
			d_approval_date = getIntent().getStringExtra("approval_date");
			d_plan = getIntent().getStringExtra("plan");
			
			// The raw company name is stored first; the trimmed form below replaces it only when
			// the split succeeds.
			settingManager.setSAUPJA(company_ext1);
			settingManager.setCompanyTel(company_tel);
			settingManager.setCompanyAddr(company_addr);
			settingManager.setCompanyName(company_name);
			
			try {
				// Example: "[A01] Shop" splits on "]" into "[A01" and " Shop", so both the field
				// and the setting become "Shop". A name without "]" gives a one-element array;
				// data[1] then throws, and the catch stores the whole trimmed name while the field
				// keeps its original text.
				String[] data = company_name.split("\\]");
				this.company_name = data[1].trim();
				settingManager.setCompanyName(data[1].trim());
			} catch (Exception e) {
				settingManager.setCompanyName(company_name.trim());
			}
			card_label = (TextView) findViewById(R.id.card_label);
			card_label.setText("JTNET) " + company_name.trim());
		} catch (Exception e) {
		}

		// Created for every machine type and stored in the static MCTAppDef, so the other MCT
		// calls in this class use this instance.
		MCTAppDef.MCT = new MCT_API1();
		MCTAppDef.MCT.MCT_set_printSleep(50);
		WindowManager manger = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manger.getDefaultDisplay();
		MCTAppDef.SCREEN_WIDTH = display.getWidth();
		MCTAppDef.SCREEN_HEIGHT = display.getHeight();

		MCTAppDef.SiGNPAD = (MCT_SignPad) findViewById(R.id.signPad);
		String text = "사인을 해주세요.";
		// The 384×256 pad size matches the size requested from the terminal in Sign_Pad_Proc's
		// MCT_set_signMode call.
		MCTAppDef.SiGNPAD.MCT_set_SignPad(384, 256, 4, Color.WHITE,
				Color.BLACK, Color.BLACK, text, 20);

		signView = (JTNet_SignView) findViewById(R.id.signView);
		makeAuth = new JTNet_MakeAuth(this);
		module = new JTNet_Module();

		tv = (TextView) findViewById(R.id.ResultView);
		mem_addr_text = (TextView) findViewById(R.id.JusoView);
		final TextView text_price = (TextView) findViewById(R.id.edit_price);
		edit_plan2 = (EditText) findViewById(R.id.edit_plan);
		
		mem_addr_text.setText(member_addr);
		mem_addr_text.setTextSize(18);
		// Defaults the installment box to "0". Only Input_number's MMS path reads this box; the
		// cancel request uses d_plan.
		if(StringUtils.isEmpty(edit_plan2.getText().toString())){
			edit_plan2.setText("0");
		}
		// This parse runs outside the try above, so a missing or non-numeric total_price1 throws
		// here.
		text_price.setText(numberformat.format(Integer.parseInt(total_price1)));
 
		bt_request_cancel = (Button) findViewById(R.id.bt_request_cancel);
		bt_request_cancel.setEnabled(true);
		// The cancel button only opens a confirmation dialog; the request itself is sent from that
		// dialog's "예" button.
		bt_request_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Approval_FullBack();// 승인취소
			}
		});

		Button bt_end = (Button) findViewById(R.id.bt_end);
		bt_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Close_End();// 취소
			}
		});
		// 바텀버튼 > 초기화
		Button bt_init = (Button) findViewById(R.id.bt_init);
		// Clears the signature, both point lists and the card reading, then restarts the reader
		// for the current machine type.
		bt_init.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					중복체크 = false;
					MCTAppDef.SiGNPAD.init_sign();
					points.clear();
					sign_iss.clear();
					tv.setText("");
					card_reading = "";
					signView.init();
					
					// For machine "0", the Bluetooth link is closed and then reopened by
					// mpt700_connect(0), which also puts the terminal back into card mode.
					if (settingManager.getMachine().equals("0")) {
						if (MCTAppDef.MCT.MCT_bt_close()) {
							MCTAppDef.mBluetoothStatus = false;
						} else {
							// 실패
							show_dialog(1, "블루투스 종료가 실패하였습니다.", "확인", "");
						}
						mpt700_connect(0);
					} else if("3".equals(settingManager.getMachine())){
						reStartReaderService();
					}
					Toast.makeText(getApplicationContext(), "초기화 완료", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					ExceptionFile("bt_init", e);
				}
			}
		});

		// Must run before any sign_handle message or button handler touches points, sign_iss or
		// paint.
		initPoint();

		try {
			// "0" uses the Bluetooth MCT terminal and its own sign pad. "1" starts the USB reader,
			// "2" waits for track-data broadcasts, and "3" starts the MRReader service; "1" to "3"
			// all sign on signView. Any other value starts no reader at all.
			if (settingManager.getMachine().equals("0")) {
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				mpt700_connect(0); // MPT-700에 블루투스 연결 호출
				signView.setVisibility(View.GONE);
				MCTAppDef.SiGNPAD.setVisibility(View.VISIBLE);
			}else if (settingManager.getMachine().equals("1")) {
				startCardReading();
				tv.setText("");
				signView.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
			} else if ("2".equals(settingManager.getMachine())) {
				signView.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
				// When the order activity reports no printer connection, this sends it a "Galvazo"
				// broadcast asking it to connect. The receiver registered below then collects
				// track data.
				if (GalvazoOrderActivity.mIsConnected == false) {
					Intent intent = new Intent("Galvazo");
					intent.putExtra("msg", "BixolonLoad");
					sendBroadcast(intent);
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.bixolon.anction.GET_MSR_TRACK_DATA");
				registerReceiver(mReceiver, filter);
			}else if("3".equals(settingManager.getMachine())){
				tv.setText("");
				signView.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
				
				// mApp is set only in this branch, so getApp(), and with it onResume, onPause and
				// reStartReaderService, works only for machine "3".
				mRes = this.getResources();
				mApp = (CrpApplication) getApplication();
				CrpApplication app = ((CrpApplication)getApplication());
				app.startMRReaderService(this);
				// Sets mReaderUse, which onResume and onPause check before touching the reader
				// service.
				useMRReader(true);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * For machine "3", reattaches this activity as the read listener and restarts the reader one
	 * second after resuming.
	 */
	protected void onResume() {
		super.onResume();
		if ("3".equals(settingManager.getMachine()) && mReaderUse) {
			MRReaderService svc = getApp().getMRReaderService();
			if (svc != null) {
				MRReader mr = svc.getMRReader();
				mr.attachOnReadListener(this);
			}
			new Handler().postDelayed(new Runnable(){
				public void run() {
					reStartReaderService();
				}}, 1000);
		}
	}

	/**
	 * Detaches the read listener while paused so track data is not delivered to a screen in the
	 * background.
	 */
	protected void onPause() {
		super.onPause();
		if ("3".equals(settingManager.getMachine()) && mReaderUse) {
			MRReaderService svc = getApp().getMRReaderService();
			if (svc != null) {
				MRReader mr = svc.getMRReader();
				mr.detachOnReadListener(this);
			}
		}
	}
	
	/**
	 * 종료처리
	 */
	private void Close_End() {
		try {
			points.clear();
			sign_iss.clear();
			
			if(settingManager.getMachine().equals("0")){
				if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				} else {
					set_msg("일반 모드 진입이 실패하였습니다.");
				}
				// The second close below is tried only if mBluetoothStatus is still true after
				// this first attempt.
				if (MCTAppDef.MCT.MCT_bt_close()) {
					MCTAppDef.mBluetoothStatus = false;
					set_msg("블루투스가 성공적으로 종료되었습니다.");
				} else {
					set_msg("블루투스 종료가 실패하였습니다.");
				}
				if (MCTAppDef.mBluetoothStatus) {
					if (MCTAppDef.MCT.MCT_bt_close()) {
						MCTAppDef.mBluetoothStatus = false;
						set_msg("블루투스가 성공적으로 종료되었습니다.");
					} else {
						set_msg("블루투스 종료가 실패하였습니다.");
					}
				}
				
			}else if("2".equals(settingManager.getMachine())){
				try {
					// Each step is wrapped so a failure here still lets finish() run below.
					unregisterReceiver(mReceiver);
					GalvazoOrderActivity.mBixolonPrinter.cancelMsrReaderMode();
					GalvazoOrderActivity.mBixolonPrinter.disconnect();
					GalvazoOrderActivity.mIsConnected = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
				
			CardMain.this.finish();
		} catch (Exception e) {
			ExceptionFile("Close_End", e);
		}
	}
	
	/**
	 * Releases sounds and stops the USB reader; stopCardReading does nothing when no reader was
	 * created.
	 */
	protected void onDestroy() {
		soundManager.destroy();
		stopCardReading();
		if ("2".equals(settingManager.getMachine())) {
			try {
				unregisterReceiver(mReceiver); // Close_End may have done it already
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	/**
	 * Returns false without calling super for every key; the back-key branch is empty.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {}
		}
		return false;
	}
	
	/**
	 * Both are created in onCreate. signView supplies the signature bitmap for machines other than
	 * "0", and makeAuth builds the request bytes.
	 */
	JTNet_SignView signView;
	JTNet_MakeAuth makeAuth;

	/**
	 * 승인번호가 없을떄 표시
	 */
	private void Approval_NO(String Title, String message) {
		try {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					CardMain.this);
			customBuilder
					.setTitle(Title)
					.setMessage(message)
					.setBackColor(빨강)
					.setIcon(R.drawable.sky2)
					.setPositiveButton("닫기",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mVibrator.vibrate(200);
									dialog.dismiss();
								}
							});
			customBuilder.create().show();
		} catch (Exception e) {
			ExceptionFile("Approval_NO", e);
		}
	}

	/**
	 * 승인취소
	 */
	private void Approval_FullBack() {
		try {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(CardMain.this);
			customBuilder
					.setTitle("승인 취소")
					.setMessage(" 취소하시겠습니까?")
					.setIcon(R.drawable.sky2)
					.setPositiveButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mVibrator.vibrate(200);
									Approval_Cancel_Proc();
									dialog.dismiss();
								}
							})
					.setNeutralButton("아니요",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mVibrator.vibrate(200);
									dialog.dismiss();
								}
							});
			customBuilder.create().show();
		} catch (Exception e) {
			ExceptionFile("Approval_FullBack", e);
		}
	}

	/**
	 * 사인패드 시작
	 */
	private void Sign_Pad_Proc() {
		try {
			if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
			} else {
				show_dialog(0, "일반 모드 진입이 실패하였습니다.", "확인", "");
			}
			MCTAppDef.MCT.set_bluetooth_handler(sign_handle);

			if (MCTAppDef.SIGN_YN.equals("Y"))
			{
				int ret = MCTAppDef.MCT.MCT_set_signMode(384, 256, 30); // 사인패드
																		// 요청
				if (ret == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.SIGN_MODE;
					Toast.makeText(getApplicationContext(),
							"단말기에서 사인이 가능합니다.", Toast.LENGTH_LONG).show();
				} else {
					show_dialog(0,
							"사인 모드 진입이 실패하였습니다. 사인 화면을 종료합니다.", "확인", "");
				}
			}
		} catch (Exception e) {
			ExceptionFile("Sign_Pad_Proc", e);
		}
	}

	/**
	 * Checks the card reading, packs the signature, fills makeAuth, sends the request and handles
	 * the reply. It runs straight from the dialog click, so the exchange happens on the main
	 * thread.
	 */
	private void Approval_Cancel_Proc() {
		try {
			// Padded readings from the Bluetooth and USB paths always pass this 16-character
			// check; broadcast readings depend on the track length.
			if (StringUtils.isEmpty(card_reading) || card_reading.length() < 16) {
				Toast.makeText(getApplicationContext(), "카드 리딩 바랍니다.",	Toast.LENGTH_SHORT).show();
				return;
			}

			if (settingManager.getMachine().equals("0")) {
				if (MCTAppDef.MCT.MCT_set_normalMode() != 1) {
					set_msg("일반 모드 진입이 실패하였습니다.");
					return;
				} else {
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				}
			}

			// 사인처리
			byte[] RawData;
			int IDX_TmpChar = 0;
			int pixelCnt = 0;
			int[] data;
			byte[] tmpChar = new byte[1];

			// The signature comes from the MCT sign pad for machine "0" and from signView
			// otherwise. Both are scaled to 128×64 so the 1024-byte buffer holds exactly 128*64/8
			// bits.
			if ("0".equals(settingManager.getMachine())) {
				bitmap = MCTAppDef.SiGNPAD.get_bitmapSignData();
				bitmap = Bitmap.createScaledBitmap(bitmap, 128, 64, true); // 이미지사이즈를
																			// 변경
				data = new int[bitmap.getWidth() * bitmap.getHeight()];
				bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
				RawData = new byte[1024];
			} else {
				bitmap = signView.getBitmap();
				bitmap = Bitmap.createScaledBitmap(bitmap, 128, 64, true); // 이미지사이즈를
																			// 변경
				data = new int[bitmap.getWidth() * bitmap.getHeight()];
				bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
				RawData = new byte[1024];
			}

			// Each byte holds eight vertically stacked pixels of one column: index (y/8)*128+x,
			// bit y%8. Example: an ink pixel at x=5, y=10 ORs 0x04 into byte 1*128+5 = 133. Only
			// pixels equal to -1 (opaque white) count as background.
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 128; x++) {
					if (data[y * 128 + x] != -1) { // 흰색 배경색이 아니면 사인으로
													// 간주
						IDX_TmpChar = y / 8 * 128 + x;
						pixelCnt++;
						tmpChar[0] = 1;
						// The compound shift narrows back to byte; for y%8 = 7 the result is 0x80
						// (negative as a byte), which still sets the top bit when ORed.
						tmpChar[0] <<= y % 8;
						RawData[IDX_TmpChar] |= tmpChar[0];
					}
				}
			}
			
			int price = Integer.parseInt(StringUtils.getOnlyDigit(total_price1));
			// Splits the total into supply amount and tax. Example: 1000/1.1 = 909.09 truncates to
			// 909, so the tax is 1000-909 = 91.
			int salePrice = (int) (price / 1.1);
			int taxPrice = (price - salePrice);

			makeAuth.Wcc = "S";
			makeAuth.TransType = " ";
			makeAuth.MsgType = "1050";
			makeAuth.MsgVer = "S01";
			makeAuth.Track2Data = card_reading;
			makeAuth.FullChipOption = " ";
			makeAuth.Installment = d_plan;
			makeAuth.Amount = Integer.toString(salePrice);
			makeAuth.Tax = Integer.toString(taxPrice);
			makeAuth.Service = "0";
			// The original approval number and date identify which approval is being cancelled.
			makeAuth.Authority = d_approval_num;
			makeAuth.AuthorityDate = d_approval_date;
			makeAuth.AuthBusinessNum = company_ext1;
			makeAuth.UniqueNum = "XXXXXXXXXX";
			makeAuth.PayCode = "";
			makeAuth.UserInfo = "";
			makeAuth.DongleInfo = "";
			makeAuth.etcInfo = "";
			makeAuth.etcInfoA = "";
			makeAuth.etcInfoB = "";
			makeAuth.S01Reserved = "";
			makeAuth.TransCode = "AP";
			makeAuth.DeviceInfo = "1111";
			makeAuth.SoftWareVer = "";
			makeAuth.TID = van_id1;
			makeAuth.TransDate = StringUtils.TransDate();
			makeAuth.ResCode = "R";
			makeAuth.HdReserved = "";
			makeAuth.PassWord = "";
			makeAuth.PayCode = "";
			makeAuth.ProductCode = "SmartPhone Pad";
			
			// Disabled while the request is out; both the normal path and the catch re-enable it.
			bt_request_cancel.setEnabled(false);

			// MakeAuthProc builds the request bytes from the fields above together with the packed
			// signature, and AuthProc sends them to IP_WIFI:PORT_WIFI.
			final byte[] SendData = makeAuth.MakeAuthProc(RawData);
			byte[] RecvData = module.AuthProc(IP_WIFI, PORT_WIFI, SendData);

			// A null reply is reported as a failure, and no database or receipt work is done.
			if (RecvData == null) {
				Approval_NO("카드승인실패", "밴사로부터 전달받은 데이터가 없습니다.");
			} else {
				JTNET_Response response = new JTNET_Response();
				response.setByte(RecvData);

				if ("0000".equals(response.응답코드)) {
					// Marks the row matching this sale and the returned approval number as
					// cancelled ("F"). It resets server_send to "0" and stores the cancel time
					// from the response.
					DataHelper.update(
							"cardtable",
							new String[] { "cardcash_type", "server_send",
									"memo", "approval_date_cancel" },
							new String[] { "F", "0", "카드 승인취소",
									response.거래승인일시 },
							"sale_no=? and approval_num=?",
							new String[] { sale_no1, response.승인번호.trim() });

					// Only machines "0" and "2" print. In both, the acquirer name has '|', '^',
					// ',', '*' and spaces removed before printing.
					if ("0".equals(settingManager.getMachine())) {
						Print_Process(
								"F", // 취소영수증
								response.승인번호.trim(), // 승인번호
								response.거래승인일시, // 승인일자
								response.매입사명
										.trim()
										.replaceAll("\\|", "") // 매입사
										.replaceAll("\\^", "")
										.replaceAll("\\,", "")
										.replaceAll("\\*", "")
										.replaceAll(" ", ""),
								StringUtils.getOnlyDigit(total_price1), // 결재금액
								d_plan, // 할부
								card_reading, // 카드번호
								response.가맹점번호 // 업소번호
						);
						
					}else if("2".equals(settingManager.getMachine())){
						String 물품금액 = total_price1; // 결재금액
						// Same split as the request: for 1000 the amount is 909 and the tax 91.
						// Here total_price1 is parsed directly, without getOnlyDigit.
						int 거래금액 = (int)(Integer.parseInt(물품금액)/1.1);  // 거래금액
						int 세금 = Integer.parseInt(물품금액)-거래금액; // 세금
						int 봉사료 = 0; // 봉사료
						
						Print_SPP_R200II("F", // 취소영수증
								 response.가맹점번호,
								response.승인번호.trim(), // 승인번호
								response.거래승인일시, // 승인일자
								response.매입사명
										.trim()
										.replaceAll("\\|", "") // 매입사
										.replaceAll("\\^", "")
										.replaceAll("\\,", "")
										.replaceAll("\\*", "")
										.replaceAll(" ", ""),
							    물품금액,
							    Integer.toString(거래금액),
							    Integer.toString(세금),
							    Integer.toString(봉사료),
								d_plan, // 할부
								card_reading // 카드번호
								);
						
					}

					// 사인 저장
					if ("1".equals(settingManager.getCardSignSave())) {
						// Saved only when the card-sign-save setting is "1", using the 128×64
						// scaled bitmap.
						CardUtils.saveSignImg(bitmap, company_code1, sale_no1, card_reading, "F");
					}

					// 사인 좌표 초기화
					points.clear();
					sign_iss.clear();

					// 블루투스 프린터 기기 종료
					if (settingManager.getMachine().equals("0")) {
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
						if (MCTAppDef.mBluetoothStatus) {
							if (MCTAppDef.MCT.MCT_bt_close()) {
								MCTAppDef.mBluetoothStatus = false;
								set_msg("블루투스가 성공적으로 종료되었습니다.");
							} else {
								set_msg("블루투스 종료가 실패하였습니다.");
							}
						}
					}else if (settingManager.getMachine().equals("3")) {                
							MRReaderService svc = getApp().getMRReaderService();
							if (svc != null) {
								MRReader mr = svc.getMRReader();
								mr.stop();
							}
							CrpApplication app = ((CrpApplication)getApplication());
							app.stopMRReaderService();
					}

					String approval_date = response.거래승인일시;
					Toast.makeText(getApplicationContext(), "취소가 정상적으로 이루어졌습니다.",	Toast.LENGTH_SHORT).show();

					// Result extras for the calling screen. fi_code carries the cleaned acquirer
					// name and price carries only the digits of the total.
					Intent intent = new Intent();
					intent.putExtra("approval_date_cancel", approval_date);
					intent.putExtra("approval_num", response.승인번호.trim());
					intent.putExtra("sale_no", sale_no1);
					intent.putExtra("com_id", company_code1);
					intent.putExtra("fi_code",
							response.매입사명.trim().replaceAll("\\|", "")
									.replaceAll("\\^", "").replaceAll("\\,", "")
									.replaceAll("\\*", "").replaceAll(" ", ""));
					intent.putExtra("price", StringUtils.getOnlyDigit(total_price1));
					intent.putExtra("state", "ok");
					intent.putExtra("company_name", company_name);
					setResult(RESULT_OK, intent);
					CardMain.this.finish();

				} else {
					// Any code other than "0000" shows the server's response message, and the
					// screen stays open for a retry.
					Approval_NO("카드 승인취소 실패 ", response.응답메세지.trim());
				}
			}
			// Reached after a null reply, a refused cancel and also a success, where finish() has
			// already been called.
			bt_request_cancel.setEnabled(true);
		} catch (Exception e) {
			bt_request_cancel.setEnabled(true);
			ExceptionFile("Approval_Cancel_Proc", e);
		}

	}

	/**
	 * 승인 결과 SMS/MMS 전송 다이얼로그
	 */
	public void AnyCard_OK(String approval_chk, String approval_num,
			String approval_date, String approval_fi, String price,
			String plan, String card_reading) {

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
			try {
				// Reformats a 12-digit value: "123456789012" becomes "12/34/56 78:90:12". A
				// shorter value throws inside the expression, so m승인일자 keeps its raw form.
				m승인일자 = m승인일자.substring(0, 2) + "/"
						+ m승인일자.substring(2, 4) + "/"
						+ m승인일자.substring(4, 6) + " "
						+ m승인일자.substring(6, 8) + ":"
						+ m승인일자.substring(8, 10) + ":"
						+ m승인일자.substring(10, 12);
			} catch (Exception ea) {
			}

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.pop_sms,
					(ViewGroup) findViewById(R.id.layout_root));

			AlertDialog.Builder aDialog = new AlertDialog.Builder(
					CardMain.this);
			aDialog.setTitle("정상승인");
			aDialog.setMessage("요청내역이 정상적으로 처리되었습니다.");
			aDialog.setView(layout);
			aDialog.setPositiveButton("SMS 전송",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The number box lives in the inflated pop_sms layout, so it is found
							// through the dialog rather than the activity.
							EditText et_number = (EditText) ((AlertDialog) dialog)
									.findViewById(R.id.et_number);
							String number = et_number.getText().toString();

							String message = m타이틀 + m승인일자 + "\n승인번호 : "
									+ m승인번호 + "\n금액 : " + m금액 + "\n"
									+ company_name;
							sendSMS(number, message);
						}
					});

			aDialog.setNegativeButton("MMS 전송",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							EditText et_number = (EditText) ((AlertDialog) dialog)
									.findViewById(R.id.et_number);
							String number = et_number.getText().toString();

							// The MMS choice sends nothing from here; it passes all values to
							// PrintActivity under Korean extra keys.
							Intent intent = new Intent(CardMain.this,
									PrintActivity.class);
							intent.putExtra("타이틀", m타이틀);
							intent.putExtra("승인일자", m승인일자);
							intent.putExtra("승인번호", m승인번호);
							intent.putExtra("금액", m금액);
							intent.putExtra("업소명", company_name);
							intent.putExtra("식별번호", m카드정보);
							intent.putExtra("고객번호", number);
							intent.putExtra("카드명", m카드사);
							intent.putExtra("할부", m합부);
							startActivity(intent);
						}
					});

			aDialog.setNeutralButton("닫기",
					new DialogInterface.OnClickListener() {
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
	 * An empty number does nothing. divideMessage splits long text into parts, and any exception
	 * is swallowed, in which case no toast appears.
	 */
	private void sendSMS(String phonenumber, String message) {
		try {
			if (phonenumber.length() > 0) {
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendMultipartTextMessage(phonenumber, null, smsManager.divideMessage(message), null,
						null);
				Toast.makeText(this, "전송되었습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * mpt700연결시키기
	 * 
	 * @param Part
	 */
	private void mpt700_connect(int Part) {
		try {
			// 일반모드 설정
			if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
			} else {
				set_msg("일반 모드 진입이 실패하였습니다.");
			}

			if (!MCTAppDef.MCT.MCT_bt_isEnabled()) {
				if (!MCTAppDef.MCT.MCT_bt_enabled()) {
					set_msg("블루투스 연결이 실패하였습니다.");
				}
			}
			try {
				MCTAppDef.mBTAddress = bt_id;
			} catch (Exception ee) {
				ExceptionFile("bt_id", ee);
			}

			if (MCTAppDef.mBTAddress.length() == 0) {
				show_dialog(1, "연결할 블루투스 아이디가 존재하지 않습니다.", "확인", "");
			} else {
				int ret = MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);

				if (ret == 1) {
					MCTAppDef.mBluetoothStatus = true;
					set_msg("블루투스가 성공적으로 연결되었습니다.");

					String deviceInfo = MCTAppDef.MCT.MCT_get_deviceInfo();

					// Device info is fixed-width: index 0 PRINT_CODE, 1–10 PSNO, 11–18 FW_VERSION,
					// then single-character flags at 19 (print), 20 (RF), 21 (MSR) and 22 (sign).
					if (deviceInfo.length() < 10) {
						if (Part == 0) {
							show_dialog(0, "단말기의 정보를 가져오지 못하였습니다.", "확인", "");
						} else {
							show_dialog(1, "단말기의 정보를 가져오지 못하였습니다.", "확인",
									"");
						}
					} else {
						MCTAppDef.PRINT_CODE = deviceInfo.substring(0, 1)
								.trim();
						MCTAppDef.PSNO = deviceInfo.substring(1, 11).trim();
						MCTAppDef.FW_VERSION = deviceInfo.substring(11, 19)
								.trim();
						MCTAppDef.PRINT_YN = deviceInfo.substring(19, 20).trim();
						MCTAppDef.RF_YN = deviceInfo.substring(20, 21).trim();
						MCTAppDef.MSR_YN = deviceInfo.substring(21, 22).trim();
						MCTAppDef.SIGN_YN = deviceInfo.substring(22, 23).trim();

						if (Part == 0) {
							// The handler must be set before card mode is entered so the first
							// card message reaches _btHandle.
							MCTAppDef.MCT.set_bluetooth_handler(_btHandle);

							int ret1 = MCTAppDef.MCT.MCT_set_cardMode(); // 카드모드
							// 진입요청
							if (ret1 == 1) {
								MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;
								Toast.makeText(
										getApplicationContext(),
										"카드 모드 진입이 성공하였습니다. 카드를 인식해 주시기 바랍니다.",
										Toast.LENGTH_LONG).show();
							} else {
								if (Part == 0) {
									show_dialog(0, "카드 모드 진입이 실패하였습니다.",
											"확인", "");
								} else {
									show_dialog(1, "카드 모드 진입이 실패하였습니다.",
											"확인", "");
								}
							}
						}
					}
				} else if (ret == -1) {
					show_dialog(1, "블루투스가 이미 연결되어 있습니다", "확인", "");
				} else if (ret == -2) {
					if (Part == 0) {
						show_dialog(0, "연결요청후 TimeOut 오류.", "확인", "");
					} else {
						show_dialog(1, "연결요청후 TimeOut 오류.", "확인", "");
					}
				} else if (ret == -3) {
					if (Part == 0) {
						show_dialog(0, "핸드폰 Bluetooh 비활성화.", "확인", "");
					} else {
						show_dialog(1, "핸드폰 Bluetooh 비활성화.", "확인", "");
					}
				} else if (ret == -4) {
					if (Part == 0) {
						show_dialog(0, "Bluetooh 연결 오류.", "확인", "");
					} else {
						show_dialog(1, "Bluetooh 연결 오류.", "확인", "");
					}
				} else if (ret == -5) {
					if (Part == 0) {
						show_dialog(0, "Bluetooh 연결 무응답 장애 오류.", "확인", "");
					} else {
						show_dialog(1, "Bluetooh 연결 무응답 장애 오류.", "확인", "");
					}
				} else if (ret == -6) {
					if (Part == 0) {
						show_dialog(0, "지원하지 않는 단말기입니다.", "확인", "");
					} else {
						show_dialog(1, "지원하지 않는 단말기입니다.", "확인", "");
					}
				} else {
					if (Part == 0) {
						show_dialog(0, "블루투스 연결이 실패하였습니다.", "확인", "");
					} else {
						show_dialog(1, "블루투스 연결이 실패하였습니다.", "확인", "");
					}
				}
			}
		} catch (Exception ex) {
			ExceptionFile("mpt700_connect", ex);
		}
	}

	/**
	 * 화면에 메시지 표시
	 * 
	 * @param msg
	 */
	private void set_msg(String msg) {
		// Status and the masked card number share this view, so each message overwrites the card
		// display.
		tv.setText(msg);
	}

	/**
	 * Each signature message carries int[3] {flag, x, y}. The point is drawn on the pad and
	 * appended to points and sign_iss at the same index; drawBitmap depends on the two lists
	 * staying the same length.
	 */
	Handler sign_handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MCTAppDef.MH_SIGN_POINT_DATA) { // 단말기 사인 좌표 수신
					int[] point = (int[]) msg.obj;
					MCTAppDef.SiGNPAD.drawSignFromPrt(point[0], point[1],
							point[2]);
					points.add(new Point(point[1], point[2]));
					sign_iss.add(point[0]);
				}
			} catch (Exception ex) {
				ExceptionFile("sign_handle", ex);
			}
		}
	};

	private List<Point> points;
	private ArrayList<Integer> sign_iss;
	private Paint paint;
	private byte[] mTrack2Data;

	/**
	 * Creates the point lists and a 3-pixel, anti-aliased black paint for drawBitmap.
	 */
	public void initPoint() {
		points = new ArrayList<Point>();
		sign_iss = new ArrayList<Integer>();
		paint = new Paint();
		paint.setColor(SIGN_COLOR);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
	}

	/**
	 * Renders the stored points at the source size, scales them to the target size and packs them
	 * one bit per pixel. Mode 0 packs eight horizontal pixels per byte, most significant bit
	 * first. Any other mode packs eight vertical pixels per byte like Approval_Cancel_Proc, which
	 * requires dstHeight to be a multiple of 8. Example: 128×64 gives 1024 bytes.
	 */
	private byte[] getBytes(int bmp_sign, int srcWidth, int srcHeight,
			int dstWidth, int dstHeight) {
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawBitmap(canvas);

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth,
				dstHeight, true);
		bitmap.recycle();

		int pixelsCount = dstWidth * dstHeight;
		int[] pixels = new int[pixelsCount];
		scaledBitmap.getPixels(pixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
		scaledBitmap.recycle();

		int bytesCount = pixelsCount / 8;
		byte[] bytes = new byte[bytesCount];

		if (bmp_sign == 0) {
			for (int i = 0; i < bytesCount; i++) {
				// Example: when only pixels i*8 and i*8+7 are ink, the byte becomes 0x80 | 0x01 =
				// 0x81.
				int bits = ((pixels[i * 8] != BACK_COLOR) ? 1 : 0) << 7
						| ((pixels[i * 8 + 1] != BACK_COLOR) ? 1 : 0) << 6
						| ((pixels[i * 8 + 2] != BACK_COLOR) ? 1 : 0) << 5
						| ((pixels[i * 8 + 3] != BACK_COLOR) ? 1 : 0) << 4
						| ((pixels[i * 8 + 4] != BACK_COLOR) ? 1 : 0) << 3
						| ((pixels[i * 8 + 5] != BACK_COLOR) ? 1 : 0) << 2
						| ((pixels[i * 8 + 6] != BACK_COLOR) ? 1 : 0) << 1;
				bytes[i] = (byte) (bits | ((pixels[i * 8 + 7] != BACK_COLOR) ? 1
						: 0) << 0);
			}
			return bytes;
		} else {
			int IDX_TmpChar = 0;
			int wSignX, wSignY;
			byte[] tmpChar = new byte[1];
			tmpChar[0] = 0x01;

			for (wSignX = 0; wSignX < dstWidth; wSignX++) {
				for (wSignY = 0; wSignY < dstHeight; wSignY++) {
					// Example with dstWidth 128: ink at x=3, y=9 ORs bit 1 (0x02) into byte
					// (9/8)*128+3 = 131.
					if (pixels[wSignY * dstWidth + wSignX] != BACK_COLOR) {
						IDX_TmpChar = wSignY / 8 * dstWidth + wSignX;
						tmpChar[0] = 0x01;
						tmpChar[0] <<= wSignY % 8;
						bytes[IDX_TmpChar] |= tmpChar[0];
					}
				}
			}

			return bytes;
		}

	}

	/**
	 * Joins consecutive points with lines. A flag of 0 at any index above 1 adds to a pen-up
	 * count, and the first point after such a run is drawn as a zero-length dot. Example: flags
	 * 1,1,0,0,1 draw p0→p1, skip p2 and p3, then a dot at p4. The loop starts at 1, so p0 only
	 * begins the first segment.
	 */
	public void drawBitmap(Canvas canvas) {
		try {
			canvas.drawColor(BACK_COLOR);

			int check = 0;
			for (int i = 1; i < points.size(); i++) {

				if (i > 1 && sign_iss.get(i) == 0) {
					check++;
				} else if (check > 0) {
					canvas.drawLine(points.get(i).x, points.get(i).y,
							points.get(i).x, points.get(i).y, paint);
					check = 0;
				} else {
					canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y,
							points.get(i).x, points.get(i).y, paint);
					check = 0;
				}
			}
		} catch (Exception ex) {
			ExceptionFile("drawBitmap", ex);
		}
	}

	Handler _btHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The first byte marks the card kind (0x31 is labelled RF, anything else magnetic)
				// and the remaining bytes are the card text.
				if (msg.what == MCTAppDef.MH_CARD_DATA) { // 카드 데이터 전달
					String str_space = "                                        ";
					byte[] rawdata = (byte[]) msg.obj;

					byte[] carddata = new byte[rawdata.length - 1];
					System.arraycopy(rawdata, 1, carddata, 0, rawdata.length - 1);

					String card_gubun;
					if (rawdata[0] == 0x31) {
						card_gubun = "(RF카드)";
					} else {
						card_gubun = "(마그네틱카드)";
					}

					String strMsg = new String(carddata);
					MCTAppDef.CARD_DATA = card_gubun + strMsg;
					
					// Pads to 40 characters: a 37-character read gets 3 spaces, and 40 or more is
					// kept unchanged. The masked display below needs at least 6 characters.
					if (strMsg.length() < 40) {
						card_reading = strMsg
								+ str_space.substring(0, 40 - strMsg.length());
					} else {
						card_reading = strMsg;
					}

					set_msg(card_gubun + strMsg.substring(0, 6) + "*******");

					// Moving to the signature step reroutes later Bluetooth messages to
					// sign_handle.
					Sign_Pad_Proc();
				} else if (msg.what == MCTAppDef.MH_CARD_CARD_ERROR_CONTINUE) { // 카드 인식 실패
					byte[] rawdata = new byte[1];
					System.arraycopy(msg.obj, 0, rawdata, 0, 1);

					if (rawdata[0] == 0x01) {
						set_msg("카드 인식 오류가 발생하였습니다. 다시 시도해주세요.");
					} else if (rawdata[0] == 0x02) {
						set_msg("두장의 카드가 인식되었습니다. 한장만 사용해주세요.");
					} else {
						set_msg("알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.");
					}
				} else if (msg.what == MCTAppDef.MH_CARD_CARD_ERROR_END) {
					byte[] rawdata = new byte[1];
					System.arraycopy(msg.obj, 0, rawdata, 0, 1);

					if (rawdata[0] == 0x01) {
						if (1 == MCTAppDef.MCT.MCT_set_normalMode()) {
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
						} else {
							show_dialog(0,
									"타임 아웃 오류가 발생하였습니다. ",
									"확인", "");
						}
					} else if (rawdata[0] == 0x02) {
						set_msg("오류가 발생하였습니다. 다시 시도해주세요.");
					} else {
						set_msg("알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.");
					}
				} else if (msg.what == MCTAppDef.MH_CARD_ID_DATA) { // IC
																		// ID카드
																		// 데이터
																		// 전달
					byte[] rawdata = (byte[]) msg.obj;
					// Groups the first eight characters in pairs: "A1B2C3D4" becomes "A1 B2 C3
					// D4". Fewer than eight characters throws and is logged.
					String strMsg = new String(rawdata);

					String strReturn = "";

					strReturn = strReturn + strMsg.substring(0, 2) + " ";
					strReturn = strReturn + strMsg.substring(2, 4) + " ";
					strReturn = strReturn + strMsg.substring(4, 6) + " ";
					strReturn = strReturn + strMsg.substring(6, 8);

					MCTAppDef.CARD_DATA = strReturn;

					show_dialog(0, "ID카드데이터 : " + MCTAppDef.CARD_DATA
							+ "\n 일반모드로 전환되었습니다.", "확인", "");

					// Only the local mode flag changes here; no normal-mode command is sent to the
					// terminal.
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				} else if (msg.what == MCTAppDef.MH_CARD_ID_ERROR_CONTINUE) { // IC
																			// ID카드
																			// 장애
																			// 에러
																			// 전달
					byte[] rawdata = new byte[1];
					System.arraycopy(msg.obj, 0, rawdata, 0, 1);

					if (rawdata[0] == 0x02) {
						show_dialog(1,
								"두장의 카드가 인식되었습니다. 한장만 사용해주세요.", "확인", "");
					} else {
						show_dialog(1,
								"알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.", "확인", "");
					}
				} else if (msg.what == MCTAppDef.MH_CARD_ID_ERROR_END) { // 타임 아웃
																	// 장애 발생시
																	// 일반모드로
																	// 전환
					byte[] rawdata = new byte[1];
					System.arraycopy(msg.obj, 0, rawdata, 0, 1);

					if (rawdata[0] == 0x01) {
						if (1 == MCTAppDef.MCT.MCT_set_normalMode()) {
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;

							Toast.makeText(getApplicationContext(),
									"일반 모드 진입이 성공하였습니다.",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"일반 모드 진입이 실패하였습니다.", Toast.LENGTH_LONG)
									.show();
						}
						show_dialog(0,
								"타임 아웃 오류가 발생하였습니다. 일반 모드로 전환되었습니다.", "확인",
								"");
					} else {
						show_dialog(1,
								"알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.", "확인",
								"");
					}
				}
			} catch (Exception ex) {
				ExceptionFile("_btHandle", ex);
			}
		}
	};

	/**
	 * Maps a two-character result code to a message. Unknown codes and "XX" both return the
	 * default "카드사 전화 요망".
	 */
	private String card_result(String result) {
		String return_check = "카드사 전화 요망";
		if ("20".equals(result)) {
			return_check = "미등록 가맹점 ";
		} else if ("21".equals(result)) {
			return_check = "비할부 가맹점";
		} else if ("22".equals(result)) {
			return_check = "불량 가맹점";
		} else if ("23".equals(result)) {
			return_check = "사용불가 가맹점";
		} else if ("24".equals(result)) {
			return_check = "가맹점 계약 종료";
		} else if ("25".equals(result)) {
			return_check = "신용판매 계약종료";
		} else if ("26".equals(result)) {
			return_check = "자기 매출 불가";
		} else if ("27".equals(result)) {
			return_check = "가맹점 한도 초과";
		} else if ("28".equals(result)) {
			return_check = "KEYIN 불가";
		} else if ("30".equals(result)) {
			return_check = "카드사무응답";
		} else if ("31".equals(result)) {
			return_check = "거래오류 확인요망";
		} else if ("32".equals(result)) {
			return_check = "해당카드사 통신장애";
		} else if ("33".equals(result)) {
			return_check = "기취소된 거래임";
		} else if ("34".equals(result)) {
			return_check = "취소불가 거래";
		} else if ("40".equals(result)) {
			return_check = "위.변조 카드";
		} else if ("41".equals(result)) {
			return_check = "승인불가 카드";
		} else if ("42".equals(result)) {
			return_check = "분실 카드";
		} else if ("43".equals(result)) {
			return_check = "카드번호 오류";
		} else if ("44".equals(result)) {
			return_check = "연체 카드";
		} else if ("45".equals(result)) {
			return_check = "도난 분실 카드";
		} else if ("46".equals(result)) {
			return_check = "거래 정지 카드";
		} else if ("47".equals(result)) {
			return_check = "사용 불가 카드";
		} else if ("48".equals(result)) {
			return_check = "할부 불가 카드";
		} else if ("50".equals(result)) {
			return_check = "할부 기간 오류";
		} else if ("51".equals(result)) {
			return_check = "유효기간 경과카드";
		} else if ("52".equals(result)) {
			return_check = "거래 일자 오류";
		} else if ("60".equals(result)) {
			return_check = "회원 번호 오류";
		} else if ("61".equals(result)) {
			return_check = "미등록 회원번호";
		} else if ("62".equals(result)) {
			return_check = "비밀번호 오류";
		} else if ("63".equals(result)) {
			return_check = "해당 계좌 없음";
		} else if ("64".equals(result)) {
			return_check = "카드 재발급 요망";
		} else if ("65".equals(result)) {
			return_check = "비밀번호오류횟수초과";
		} else if ("66".equals(result)) {
			return_check = "주민번호/사업자번호 오류";
		} else if ("70".equals(result)) {
			return_check = "개인월간 한도초과";
		} else if ("71".equals(result)) {
			return_check = "금액 한도초과";
		} else if ("72".equals(result)) {
			return_check = "할부 금액 오류";
		} else if ("73".equals(result)) {
			return_check = "거래금액 오류";
		} else if ("74".equals(result)) {
			return_check = "소액거래 한도초과";
		} else if ("75".equals(result)) {
			return_check = "1회 한도금액 초과";
		} else if ("76".equals(result)) {
			return_check = "3일 한도금액 초과";
		} else if ("77".equals(result)) {
			return_check = "이용 횟수 초과";
		} else if ("78".equals(result)) {
			return_check = "할부 금액 한도초과";
		} else if ("XX".equals(result)) {
			return_check = "카드사 전화 요망";
		}
		return return_check;
	}

	/**
	 * 다이얼로그 팝업
	 * 
	 * @param type
	 * @param msg
	 * @param bt_1
	 * @param bt_2
	 */
	private void show_dialog(int type, String msg, String bt_1, String bt_2) {
		try {
			if (type == 0) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						CardMain.this);
				customBuilder
						.setTitle(msg)
						.setIcon(R.drawable.sky2)
						.setPositiveButton(bt_1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mVibrator.vibrate(200);
										Close_End();
										CardMain.this.finish();
										dialog.dismiss();
									}
								});
				customBuilder.create().show();
			} else {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						CardMain.this);
				customBuilder
						.setTitle(msg)
						.setIcon(R.drawable.sky2)
						.setPositiveButton(bt_1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mVibrator.vibrate(200);
										dialog.dismiss();
									}
								});
				customBuilder.create().show();
			}
		} catch (Exception e) {
			ExceptionFile("show_dialog", e);
		}
	}

	/**
	 * 카드사명 추출
	 * 
	 * @param msg
	 * @return
	 */
	private String card_FIcode(String msg) {
		String card_name = "은행명";
		if (msg.equals("0100")) {
			card_name = "비씨";
		} else if (msg.equals("0200")) {
			card_name = "국민";
		} else if (msg.equals("0201")) {
			card_name = "농협";
		} else if (msg.equals("0203")) {
			card_name = "한미";
		} else if (msg.equals("0205")) {
			card_name = "평화";
		} else if (msg.equals("0206")) {
			card_name = "시티";
		} else if (msg.equals("0207")) {
			card_name = "신세계비자";
		} else if (msg.equals("0300")) {
			card_name = "외환";
		} else if (msg.equals("0305")) {
			card_name = "산은캐피탈";
		} else if (msg.equals("0306")) {
			card_name = "신한";
		} else if (msg.equals("0309")) {
			card_name = "주택";
		} else if (msg.equals("0310")) {
			card_name = "하나";
		} else if (msg.equals("0400")) {
			card_name = "삼성";
		} else if (msg.equals("0500")) {
			card_name = "엘지";
		} else if (msg.equals("0700")) {
			card_name = "제이씨비";
		} else if (msg.equals("0800")) {
			card_name = "현대";
		} else if (msg.equals("0900")) {
			card_name = "롯데";
		} else if (msg.equals("1000")) {
			card_name = "해외비자";
		} else if (msg.equals("1100")) {
			card_name = "해외마스터";
		} else if (msg.equals("1200")) {
			card_name = "롯데";
		} else if (msg.equals("1300")) {
			card_name = "엔젤플러스";
		} else if (msg.equals("1400")) {
			card_name = "KT월드패스";
		} else if (msg.equals("1500")) {
			card_name = "신한";
		} else if (msg.equals("1501") || msg.equals("0301")) {
			card_name = "제주";
		} else if (msg.equals("1502") || msg.equals("0202")) {
			card_name = "수협";
		} else if (msg.equals("1503") || msg.equals("0304")) {
			card_name = "조흥";
		} else if (msg.equals("1504") || msg.equals("0302")) {
			card_name = "광주";
		} else if (msg.equals("1505") || msg.equals("0303")) {
			card_name = "전북";
		} else if (msg.equals("1600")) {
			card_name = "K-MERCE";
		} else if (msg.equals("1700")) {
			card_name = "해외아멕스";
		} else if (msg.equals("2100")) {
			card_name = "직불";
		} else if (msg.equals("3000")) {
			card_name = "리더스";
		} else if (msg.equals("3001")) {
			card_name = "지오비";
		} else if (msg.equals("3002")) {
			card_name = "CASHBAG";
		} else if (msg.equals("3003")) {
			card_name = "LGPOINT";
		} else if (msg.equals("3008")) {
			card_name = "LG텔레콤";
		} else if (msg.equals("3009")) {
			card_name = "글로벌캐쉬";
		} else if (msg.equals("3010")) {
			card_name = "신보람";
		} else if (msg.equals("3013")) {
			card_name = "KTF";
		} else if (msg.equals("9500")) {
			card_name = "신한면세";
		}
		return card_name;
	}

	/**
	 * Starts the USB reader only when the SDK is at least HONEYCOMB_MR1. An existing reader is
	 * reused; on older systems nothing starts and no message is shown.
	 */
	public void startCardReading() {
		if (isUsbHostExistVersion()) {
			if (usbReader == null) {
				usbReader = new UsbDeviceReader(this, usbListener);
			}
			usbReader.start();
		}
	}

	/**
	 * 안드로이드 OS가 3.1 이상인지 여부 리턴
	 *
	 * @return
	 */
	private boolean isUsbHostExistVersion() {
		return (Build.VERSION_CODES.HONEYCOMB_MR1 <= DEVICE_SOFTWARE_VERSION);
	}

	/**
	 * 애니카드인식 중지
	 */
	public void stopCardReading() {
        if(usbReader != null){
		usbReader.stop();
	}
        usbReader = null;
	}

	private UsbDeviceReader usbReader = null;
	private String work_card_reading = "";

	String SMS_TYPE = "";
	String CardNumber_Anycard,SMS_카드명,SMS_금액,SMS_승인번호,SMS_승인일자,SMS_업소명;

	/**
	 * Plays the read sound, pads the track to 40 characters as the Bluetooth path does, keeps a
	 * copy in work_card_reading, and shows the first six characters masked.
	 */
	private void anycard_cardnumber() {
		try {
			soundManager.play(15);
			String str_space = "                                        ";
			String card_gubun = "(마그네틱카드)";

			String strMsg = CardNumber_Anycard;
			if (strMsg.length() < 40) {
				card_reading = strMsg+ str_space.substring(0, 40 - strMsg.length());
				work_card_reading = card_reading;
			} else {
				card_reading = strMsg;
				work_card_reading = card_reading;
			}

			set_msg(card_gubun+ strMsg.substring(0, 6) + "*******");
		} catch (Exception e) {
			ExceptionFile("anycard_cardnumber", e);
		}
	}

	/**
	 * Separate from AnyCard_OK, which differs only in letter case. The send button reads "승인취소전송"
	 * only for the exact title "카드 승인취소", and pressing it opens Input_number.
	 */
	private void Anycard_OK(String title, String message) {

		String button = "승인전송";
		if (title.equals("카드 승인취소")) {
			button = "승인취소전송";
		}

		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						Input_number();
					}
				})
				.setNegativeButton("닫기", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}

	/**
	 * Builds the SMS/MMS dialog from the SMS_ fields; SMS_TYPE "0" gives the title "[카드]" and any
	 * other value "[카드취소]".
	 */
	public void Input_number() {
		try {
			final String s;
			if (SMS_TYPE.equals("0")) {
				s = "[카드]";
			} else {
				s = "[카드취소]";
			}
			// Inserts two slashes: "123456..." becomes "12/34/56...". A null or short date throws,
			// and the error goes to ExceptionFile before the dialog appears.
			SMS_승인일자 = SMS_승인일자.substring(0, 2) + "/" + SMS_승인일자.substring(2, 4) + "/" + SMS_승인일자.substring(4, SMS_승인일자.length());

			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.pop_sms,
					(ViewGroup) findViewById(R.id.layout_root));

			AlertDialog.Builder aDialog = new AlertDialog.Builder(CardMain.this);
			aDialog.setTitle("승인전송");
			aDialog.setView(layout);

			aDialog.setPositiveButton("SMS 전송", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					EditText et_number = (EditText) ((AlertDialog) dialog).findViewById(R.id.et_number);
					String number = et_number.getText().toString();

					String message = s + SMS_승인일자 + "\n승인번호 : " + SMS_승인번호
							+ "\n금액 : " + SMS_금액+ "\n" + SMS_업소명;
					sendSMS(number, message);
				}
			});

			aDialog.setNegativeButton("MMS 전송",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						EditText et_number = (EditText) ((AlertDialog)dialog).findViewById(R.id.et_number);
						String number = et_number.getText().toString();

						Intent intent = new Intent(CardMain.this,PrintActivity.class);
						intent.putExtra("타이틀", s);
						intent.putExtra("승인일자", SMS_승인일자);
						intent.putExtra("승인번호", SMS_승인번호);
						intent.putExtra("금액", SMS_금액);
						intent.putExtra("업소명", company_name);
						intent.putExtra("식별번호", card_reading);
						intent.putExtra("고객번호", number);
						intent.putExtra("카드명", SMS_카드명);
						intent.putExtra("할부", edit_plan2.getText().toString());
						startActivity(intent);
					}
			});
			AlertDialog ad = aDialog.create();
			ad.show();
		} catch (Exception e) {
			ExceptionFile("Input_number", e);
		}
	}

	/**
	 * Captures signView's drawing cache and writes it, PNG-compressed, to receipt.jpg in the app
	 * directory. FileOutputStream replaces any earlier contents of that file.
	 */
	private void saveImage() {

		try {
			signView.buildDrawingCache();
			String path_trlog = "/sdcard/galvazo/";
			File file3 = new File(path_trlog);
			if (!file3.isDirectory()) {
				file3.mkdirs();
			}
			Bitmap captureImage = signView.getDrawingCache();

			String Dir = "/sdcard/galvazo/";
			String filename = "receipt.jpg";

			try {
				File f = new File(Dir, filename);
				f.createNewFile();
				OutputStream outStream = new FileOutputStream(f);
				captureImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			ExceptionFile("saveImage", e);
		}
	}

	String LOG = "CardMain";
	String work_approval_fi = "x";

	/**
	 * Appends one line, "time CardMain_method --> exception", to the error log, with the time
	 * taken from settingManager.getNow() in the Asia/Seoul zone. Any IOException while writing is
	 * ignored.
	 */
	public void ExceptionFile(String method, Exception e) {
		SimpleDateFormat date_df;
		date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz);
		String Date = date_df.format(settingManager.getNow());
		String path = "/sdcard/galvazo/";
		String title = "Galvazo_Error_Log";
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();

		File file1 = new File(path + File.separator + title + ".txt");
		try {
			String msg = Date + " " + LOG + "_" + method + " --> "
					+ e.toString() + "\r\n";
			RandomAccessFile raf = new RandomAccessFile(file1, "rw");
			raf.seek(raf.length());

			// Decoding the UTF-8 bytes as ISO-8859-1 maps each byte to one char, and writeBytes
			// writes the low byte of each char, so the file receives the UTF-8 bytes unchanged.
			String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
			raf.writeBytes(r_msg);
			raf.close();
		} catch (IOException ee) {
		}
	}

	/**
	 * Prints the receipt on the MCT terminal with a title, shop details, the masked card, approval
	 * data and the amount split.
	 */
	public void Print_Process(String approval_chk, String approval_num,
			String approval_date, String approval_fi, String price,
			String plan, String card_reading, String company_no) {
		
		// Example with price 1000: total1 = round(909.09) = 909 and total2 = (int)90.9 = 90.
		// total3 = 1000 exceeds 999, so the shortfall of 1 goes to VAT, giving 91. No adjustment
		// is made when the parts already exceed the total.
		int total1 = (int)Math.round(StringUtils.string2int(price)/1.1); // 금액
		int total2 = (int)(total1*0.1); // VAT
		int total3 = StringUtils.string2int(price); // 총금액
		if (total3 > (total1 + total2)){
			total2 += (total3 - (total1 + total2));
		}
		
		MCTAppDef.MCT.MCT_send_print_double_font();
		if ("F".equals(approval_chk)) {
			MCTAppDef.MCT.MCT_send_print_string("[신용취소정보]");
		} else {
			MCTAppDef.MCT.MCT_send_print_string("[신용승인정보]");
		}

		// 일자
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		sdf.setTimeZone(tz);
		String sDate1 = sdf.format(Calendar.getInstance().getTime());

		MCTAppDef.MCT.MCT_send_print_normal_font();
		MCTAppDef.MCT.MCT_send_print_string("판매  일자:" + sDate1);
		MCTAppDef.MCT.MCT_send_print_string("상      호:" + company_name);
		MCTAppDef.MCT.MCT_send_print_string("사업자  No:" + company_ext1);
		MCTAppDef.MCT.MCT_send_print_string("전      화:" + company_tel);

		// Addresses longer than 30 characters print the first 29 on the labelled line and the rest
		// on the next line; exactly 30 stays on one line.
		if (company_addr.length() > 30) {
			String addr1 = company_addr.substring(0, 29);
			String addr2 = company_addr.substring(29, company_addr.length());

			MCTAppDef.MCT.MCT_send_print_string("주      소:" + addr1);
			MCTAppDef.MCT.MCT_send_print_string(addr2);
		} else {
			MCTAppDef.MCT.MCT_send_print_string("주      소:"
					+ company_addr);
		}

		MCTAppDef.MCT.MCT_send_print_string("카드  번호:"
				+ card_reading.substring(0, 6) + "********");
		MCTAppDef.MCT.MCT_send_print_string("가맹점번호:" + company_no);

		MCTAppDef.MCT.MCT_send_print_string("승인  번호:" + approval_num);
		MCTAppDef.MCT.MCT_send_print_string("승인  일자:" + approval_date);
		MCTAppDef.MCT.MCT_send_print_string("매  입  사:" + approval_fi);

		if (StringUtils.string2int(plan) == 0) {
			MCTAppDef.MCT.MCT_send_print_string("일시(할부):일시");
		} else {
			MCTAppDef.MCT.MCT_send_print_string("일시(할부):"+ "할부 " + plan + " 개월");
		}

		// Example: price "1000" gives width 7 for StringUtils.lpad_, leaving room for the comma in
		// "1,000".
		int length_1 = price.length() + 3;

		String total1_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(total1),false), " ", length_1);
		String total2_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(total2),false), " ", length_1);
		String total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(price,false), " ", length_1);

		MCTAppDef.MCT.MCT_send_print_string("판매  금액:" + total1_1 + "원");
		MCTAppDef.MCT.MCT_send_print_string("부  가  세:" + total2_1 + "원");
		MCTAppDef.MCT.MCT_send_print_string("합계  금액:" + total3_1 + "원");

		// The signature image is printed only on "C" receipts, with one retry after a failed
		// print; cancellation receipts get blank lines instead.
		if ("C".equals(approval_chk)) {
			try {
				int ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3,
						MCTAppDef.SiGNPAD.get_PrtSignData());
				MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
				if (ret == 1) {
					tv.setText("사인 이미지를 성공적으로  출력하였습니다.");
				} else {
					tv.setText("사인 이미지 출력이 실패하였습니다.");
					int ret1 = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3,
							MCTAppDef.SiGNPAD.get_PrtSignData());
					MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
					if (ret1 == 1) {
						tv.setText("사인 이미지를 성공적으로  출력하였습니다.");
					} else {
						tv.setText("사인 이미지 출력이 실패하였습니다.");
					}
				}
			} catch (Exception ee) {
				MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
			}
		} else {
			MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
		}
		MCTAppDef.MCT.MCT_send_print_blackMarking();
	}

	
	/**
	 * Prints the receipt on the order activity's shared printer. The caller supplies the amount
	 * split, and cashtype chooses the title: "C" approval, "F" cancel, "K" cash receipt, anything
	 * else a plain receipt.
	 */
	public void Print_SPP_R200II(String cashtype,  // 취소여부
			String 가맹점번호,
			String 승인번호, // 승인번호
			String 거래승인일시, // 승인일자
			String 발급사명,
			String 물품금액, // 결재금액
			String 거래금액,  // 거래금액
			String 세금, // 세금
			String 봉사료, // 봉사료
			String 할부개월, // 할부
			String cardreading // 카드번호

	){
		try {
			int attribute = 0; // [in] 속성	0(normal), 1(on), 2(bold), 3(reserved)
			int size = 0; // [in] 크기   0(normal), 1(width), 2(height), 3(width + height)
			int mAlignment = 1; // 중앙정렬
			
			if("C".equals(cashtype)){
				GalvazoOrderActivity.mBixolonPrinter.printText("[신용승인정보]", mAlignment, attribute, size, false);
			}else if("F".equals(cashtype)){
				GalvazoOrderActivity.mBixolonPrinter.printText("[신용취소정보]", mAlignment, attribute, size, false);
			}else if("K".equals(cashtype)){
				GalvazoOrderActivity.mBixolonPrinter.printText("[현금영수증]", mAlignment, attribute, size, false);
			}else{
				GalvazoOrderActivity.mBixolonPrinter.printText("[영수증]", mAlignment, attribute, size, false);
			}
			
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(2,false); // 라인 피드
			mAlignment = 0; // 왼쪽정렬 

			GalvazoOrderActivity.mBixolonPrinter.printText("판매 일자 : "+StringUtils.DateTime(), mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드
			
			GalvazoOrderActivity.mBixolonPrinter.printText("상      호: "+company_name, mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드
			
			GalvazoOrderActivity.mBixolonPrinter.printText("사업자  No: "+company_ext1, mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드
			
			GalvazoOrderActivity.mBixolonPrinter.printText("전      화: "+company_tel, mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			if (company_addr.length() > 30) {
				String addr1 = company_addr.substring(0, 29);
				String addr2 = company_addr.substring(29, company_addr.length());

				GalvazoOrderActivity.mBixolonPrinter.printText("주      소: "+addr1, mAlignment, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

				GalvazoOrderActivity.mBixolonPrinter.printText(addr2, mAlignment, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드
			} else {
				GalvazoOrderActivity.mBixolonPrinter.printText("주      소: "+company_addr, mAlignment, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드
			}

			GalvazoOrderActivity.mBixolonPrinter.printText("카드  번호: "+cardreading.substring(0, 6)+ "********", mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			GalvazoOrderActivity.mBixolonPrinter.printText("가맹점번호: "+가맹점번호, mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			GalvazoOrderActivity.mBixolonPrinter.printText("승인  번호: "+승인번호 , mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			GalvazoOrderActivity.mBixolonPrinter.printText("승인  일자: "+거래승인일시 , mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			GalvazoOrderActivity.mBixolonPrinter.printText("매  입  사: "+발급사명, mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			// A null or non-numeric installment throws here; the outer catch then stops printing,
			// so the remaining lines, the cut and the drawer kick are never sent.
			if (Integer.parseInt(할부개월) == 0) {
				GalvazoOrderActivity.mBixolonPrinter.printText("일시(할부): 일시", mAlignment, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드
			} else {
				GalvazoOrderActivity.mBixolonPrinter.printText("일시(할부): " + "할부 " + 할부개월+ " 개월", mAlignment, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드
			}

			// Pad width is the total's length plus 5: "1000" gives 9.
			int length_1 = 물품금액.length() + 5;

			String total1_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(거래금액,false), " ", length_1);
			String total2_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(세금,false), " ", length_1);
			String total3_1 = "";
			try {
				// The printed total is the supply amount plus tax; if either fails to parse, the
				// caller's 물품금액 is printed instead.
				total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(Integer.toString(Integer.parseInt(거래금액) + Integer.parseInt(세금)),false), " ", length_1);
			} catch (Exception e) {
				total3_1 = StringUtils.lpad_(StringUtils.makeStringWithComma(물품금액,false), " ", length_1);
			}

			GalvazoOrderActivity.mBixolonPrinter.printText("판매  금액: " + total1_1 + "원", mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			GalvazoOrderActivity.mBixolonPrinter.printText("부  가  세: " + total2_1 + "원", mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			GalvazoOrderActivity.mBixolonPrinter.printText("합계  금액: " + total3_1 + "원", mAlignment, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			mAlignment = 1; // 중앙정렬
			try {				
					
					// bitmap is the 128×64 signature set in Approval_Cancel_Proc; when it is null,
					// the image is skipped.
					if(bitmap != null)
					GalvazoOrderActivity.mBixolonPrinter.printDotMatrixBitmap(bitmap, mAlignment, -1, 50, false);
					
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1,false); // 라인 피드

			// Cuts the paper, then signals drawer 1.
			GalvazoOrderActivity.mBixolonPrinter.cutPaper(true);
			
			//돈통열기
			GalvazoOrderActivity.mBixolonPrinter.kickOutDrawer(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ================================================== START ==================================================
	// CONNECTION check
	// 
	String IP_WIFI = "203.0.113.28";
	int PORT_WIFI = 11047;

	boolean 중복체크 = false;

	/**
	 * Codes returned by isCheckConnect; 0 means no connection.
	 */
	public static final int NETWORT_WIFI = 1;
	public static final int NETWORT_3G = 2;
	public static final int NETWORT_4G = 3;
	int iRet;

	/**
	 * Wi-Fi wins whenever it is connected. Otherwise a mobile connection returns 2, then WiMAX
	 * returns 3, and nothing connected returns 0. Only the WiMAX info is checked for null before
	 * use.
	 */
	public int isCheckConnect() {

		int wifi_result = NETWORT_WIFI;

		Log.d("isCheckConnect", "통신연결체크");

		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo lte_4g = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		boolean blte_4g = false;
		if (lte_4g != null) {
			blte_4g = lte_4g.isConnected();
		}

		if (!wifi.isConnected()) {
			if (mobile.isConnected()) {
				wifi_result = NETWORT_3G;
			} else if (blte_4g) {
				wifi_result = NETWORT_4G;
			} else {
				wifi_result = 0;
			}

		}

		return wifi_result;
	}

	// -------------------------------------------------- END --------------------------------------------------

	boolean mReaderUse = false;

	/**
	 * The flag gates the listener handling in onResume and onPause; enabling it also clears any
	 * earlier card reading.
	 */
	void useMRReader(boolean use)
    {
		mReaderUse = use;
        if(use)
            resetCardNum();
    }

    void resetCardNum()
    {
        // card_reading is cleared only when tv exists, so before the layout is bound it keeps its
        // value.
        if(tv != null)
        {
            tv.setText("");
            card_reading="";
        }
    }

    /**
     * mApp is set only in onCreate's machine "3" branch, so this returns null for every other
     * machine type.
     */
    public CrpApplication getApp()
    {
    	return mApp;
    }

	public void onMRStatusChanged(int newStatus, int oldStatus) {
	}

	public void onMRStop() {
	}

	public void onMRRead(char[] result, short len) {
		// "%-37.37s" pads or cuts the read to exactly 37 characters, so card_reading is always 37
		// long on this path.
		String track2 = String.format("%-37.37s", String.copyValueOf(result, 0, len));
		int idx = track2.indexOf("=");
		// The display part ends at the first '=' or, failing that, the first space. Example:
		// "1234567890123456=2512" gives idx 16 and shows "1234567890123456". An index of 0 or not
		// found is only logged and the read is dropped.
		if(idx <=0) {
			idx = track2.indexOf(" ");
		}
		if(idx <= 0) {
			Log.e("Unknown Result", String.format("['%s']", track2));
		} else {
			String track2disp = track2.substring(0, idx);
			Runnable prepareRun = new Runnable()
	        {
	            public void run()
	            {
	            	prepareOnMRRead();
	            }
	        };
	        // Both runnables go through runOnUiThread in this order, so views and card_reading are
	        // updated on the main thread after prepareOnMRRead.
	        runOnUiThread(prepareRun);

	        CardNumPostRunnable run = new CardNumPostRunnable(track2, track2disp);
	        runOnUiThread(run);
		}
	}

	
	/**
	 * Detaching before attaching keeps this activity registered only once before the reader
	 * restarts. A missing service is only logged.
	 */
	void reStartReaderService() {
		MRReaderService svc = getApp().getMRReaderService();
		if (svc != null) {
			MRReader mr = svc.getMRReader();
			mr.detachOnReadListener(this);
			mr.attachOnReadListener(this);
			mr.restart();
			if (mr.isRecording()) {
				Log.i("Reader", "recording......");				
			}
		} else {
			Log.i("Reader", "svc is null");
		}
	}

	protected void prepareOnMRRead() {
    }

	/**
	 * Carries the full track and its display part to the main thread. run() needs track2disp to
	 * have at least four characters for the masked display.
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
			
			try {
				mVibrator.vibrate(200);
			} catch (Exception e) {
			}
			
			tv.setText(track2disp.substring(0, 4) + "************");
		}
	}	
	
	
}
