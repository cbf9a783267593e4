/*
 * Runs the card-payment cancellation screen. The caller passes the sale and the original approval
 * in the intent, and the card is read through the reader that settingManager.getMachine() selects:
 * "0" is a Bluetooth terminal driven through MCTAppDef.MCT, "1" a USB reader, "2" track data
 * arriving by broadcast, and any other value the MRReader service. A signature comes either from
 * the terminal pad (sign_handle fills points and sign_iss) or from the on-screen SignView.
 * Approval_Cancel_Proc then checks card_reading and the signature, builds the request string and
 * sends it through KiccModule.KiccApproval. On success it updates the local card table, prints a
 * receipt and returns the result with setResult before finishing.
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
import kr.co.galvazo.cardprocess.CardUtils;

/**
 * Implements OnReadListener so that the MRReader service can deliver swipes to onMRRead. The
 * listener is attached in onResume and reStartReaderService and detached in onPause.
 */
public class KiccCardMain extends Activity implements OnReadListener {
	private Vibrator mVibrator;
	/**
	 * Compared by isUsbHostExistVersion against HONEYCOMB_MR1 (API 12), the first platform level
	 * with the USB host APIs.
	 */
	private static final int DEVICE_SOFTWARE_VERSION = Build.VERSION.SDK_INT;
	private SignView viewSign;
	/**
	 * Filled from the launching intent's extras in onCreate. com_first_tel1 and com_all_tel are
	 * derived from company_tel afterwards, and the company_* values are also copied into
	 * settingManager.
	 */
	private String company_no, company_code1, sale_no1, total_price1,
			company_name, company_tel, bt_id,
			company_addr, member_addr, van_id1, company_ext1, com_first_tel1,
			com_all_tel;
	/**
	 * Holds card data from whichever reader fired last and is sent as S09 in the cancel request.
	 * Approval_Cancel_Proc refuses to continue while it is empty or shorter than 16 characters, so
	 * every reader path must set it first.
	 */
	private String card_reading = "";
	private String pos_trno1, pos_trno2, card_name;
	private String approval_no1 = "";
	private String approval_date1 = "";
	private String work_approval_no = "";
	private String work_approval_date = "";
	/**
	 * Returned to the caller by Close_End as approval_chk. print_img prints the cancellation
	 * header only when this is "F".
	 */
	private String work_approval_chk = "X";
	private String error_message = "";
	private String button_click_check = "0";
	/**
	 * Working directory passed to every KiccModule call. sizeChange writes the signature file
	 * zimage.bmp here, and Print_SPP_R200II reads it back.
	 */
	private String KiccPath = "/sdcard/kicc/";
	private String[] response, com_tel;
	/**
	 * Set by mReceiver from the broadcast bundle and read later by a delayed runnable, so it must
	 * stay a field rather than a local.
	 */
	private byte[] mTrack2Data;
	private byte[] image_Data;
	private TextView tv, mem_addr_text;
	private EditText edit_plan2;
	private Button bt_request_cancel;
	/**
	 * Parallel to points: entry i of both lists comes from the same terminal message. drawBitmap
	 * treats a 0 here as a break between strokes.
	 */
	private ArrayList<Integer> sign_iss;
	private List<Point> points;
	private Paint paint;
	NumberFormat numberformat;
	Resources mRes;
	CrpApplication mApp;
	private TextView card_label;
	SettingManager settingManager;

	/**
	 * Fill colour drawBitmap paints before drawing strokes, so it becomes the background of
	 * zimage.bmp for terminal signatures.
	 */
	private static final int BACK_COLOR = 0xFFE0E0E0; // background 색
	private static final int SIGN_COLOR = 0xff000000; // 사인 색깔

	SoundManager soundManager;
	String CardNumber_Anycard;
	int 노랑 = Color.YELLOW;
	/**
	 * Used as the background of the Approval_NO failure dialog.
	 */
	int 빨강 = Color.RED;

	/**
	 * Created lazily by startCardReading and set back to null by stopCardReading, so a later start
	 * builds a fresh reader.
	 */
	private UsbDeviceReader usbReader = null;

	private String work_card_reading = "";

	/**
	 * Details of the original approval taken from the intent. They become S14, S15 and S11 of the
	 * cancel request; d_approval_date is cut to its first six characters in onCreate.
	 */
	String d_approval_num;
	String d_approval_date;
	String d_plan;

	/**
	 * Input_number titles the message "[카드]" when this is "0" and "[카드취소]" for any other value.
	 */
	String SMS_TYPE = "";

	String LOG = "KiccCardMain";

	/**
	 * Close_End removes '|', '^', ',' and '*' from this before returning it as approval_fi.
	 */
	String approval_fi = "x";
	
	/**
	 * Reset to false by the init button and whenever the signature check in Approval_Cancel_Proc
	 * fails.
	 */
	boolean 중복체크 = false;

	/**
	 * Receives terminal messages once mpt700_connect(0) registers it. msg.what selects card data,
	 * card errors, ID-card data or ID-card errors, and any exception is appended to the error log
	 * by ExceptionFile.
	 */
	Handler _btHandle = new Handler() {
		public void handleMessage(Message msg) {
			String str_space = "";
			try {
				if (msg.what == MCTAppDef.MH_CARD_DATA) {
					byte[] rawdata = (byte[]) msg.obj;
					String str_data = "";
					byte cardtype = 0;
					// The first byte is the card type and the rest is the card text; a 41-byte
					// message yields 40 bytes of card data.
					byte[] carddata = new byte[rawdata.length - 1];
					System.arraycopy(rawdata, 1, carddata, 0,
							rawdata.length - 1);
					cardtype = rawdata[0];
					// 0x31 is the character '1'; that byte is labelled RF and every other byte
					// magnetic.
					if (cardtype == 0x31) {
						str_data = "(RF카드)";
					} else {
						str_data = "(마그네틱카드)";
					}
					String strMsg = new String(carddata);

					MCTAppDef.CARD_DATA = str_data + strMsg;

					// Right-pads to 40 characters: a 37-character track gets 3 trailing spaces,
					// while longer text is kept whole.
					if (strMsg.length() < 40) {
						str_space = "                                        ";
						card_reading = strMsg
								+ str_space.substring(0, 40 - strMsg.length());
					} else {
						card_reading = strMsg;
					}
					// Shows only the first six characters. Text shorter than six throws here and
					// ends in the catch.
					set_msg(str_data + strMsg.substring(0, 6) + "*******");
					// Moves the terminal into sign mode and hands its messages to sign_handle, so
					// the signature can be taken right after the card.
					Sign_Pad_Proc();
				} else if (msg.what == MCTAppDef.MH_CARD_CARD_ERROR_CONTINUE) {
					byte[] rawdata = new byte[1];
					// Only the first byte of the payload is examined, as an error code.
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
						// On code 0x01 the handler returns to normal mode. The show_dialog(0) on
						// failure closes the activity once confirmed.
						if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
						} else {
							show_dialog(0,
									"타임 아웃 오류가 발생하였습니다. ", "확인", "");
						}

					} else if (rawdata[0] == 0x02) {
						set_msg("오류가 발생하였습니다. 다시 시도해주세요.");
					} else {
						set_msg("알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.");
					}

				} else if (msg.what == MCTAppDef.MH_CARD_ID_DATA) {
					byte[] rawdata = (byte[]) msg.obj;
					String strMsg = new String(rawdata);
					String str_data = "";
					// Formats the first eight characters as four spaced pairs, e.g. "A1B2C3D4"
					// becomes "A1 B2 C3 D4". Shorter data throws into the catch.
					str_data += strMsg.substring(0, 2) + " ";
					str_data += strMsg.substring(2, 4) + " ";
					str_data += strMsg.substring(4, 6) + " ";
					str_data += strMsg.substring(6, 8);
					MCTAppDef.CARD_DATA = str_data;
					show_dialog(0, "ID카드데이터 : "
							+ MCTAppDef.CARD_DATA + "\n 일반모드로 전환되었습니다.",
							"확인", "");

					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;

				} else if (msg.what == MCTAppDef.MH_CARD_ID_ERROR_CONTINUE) {
					byte[] rawdata = new byte[1];
					System.arraycopy(msg.obj, 0, rawdata, 0, 1);
					if (rawdata[0] == 0x02) {
						show_dialog(1,
								"두장의 카드가 인식되었습니다. 한장만 사용해주세요.", "확인", "");
					} else {
						show_dialog(1,
								"알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.", "확인", "");
					}
				} else if (msg.what == MCTAppDef.MH_CARD_ID_ERROR_END) {
					byte[] rawdata = new byte[1];
					System.arraycopy(msg.obj, 0, rawdata, 0, 1);
					if (rawdata[0] == 0x01) {
						if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
							Toast.makeText(getApplicationContext(),
									"일반 모드 진입이 성공하였습니다.",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"일반 모드 진입이 실패하였습니다.",
									Toast.LENGTH_LONG).show();
						}

						// Shown after either toast, so a timeout on the ID path always ends with a
						// dialog that closes the activity.
						show_dialog(0,
								"타임 아웃 오류가 발생하였습니다. 일반 모드로 전환되었습니다.", "확인", "");

					} else {
						show_dialog(
								1,
								"알수 없는 오류로 카드 인식이 실패하였습니다. 다시 시도해주세요.",
								"확인", "");
					}
				}

			} catch (Exception e) {
				ExceptionFile("_btHandle", e);
			}
		}
	};

	/**
	 * Each message carries int[3]: a flag in point[0] and x, y in point[1] and point[2]. The point
	 * is drawn on the terminal pad view and recorded in the parallel lists that drawBitmap later
	 * replays.
	 */
	Handler sign_handle = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MCTAppDef.MH_SIGN_POINT_DATA) {
					int[] point = (int[]) msg.obj;
					MCTAppDef.SiGNPAD.drawSignFromPrt(point[0], point[1],
							point[2]);
					points.add(new Point(point[1], point[2]));
					sign_iss.add(point[0]);
				}

			} catch (Exception e) {
				ExceptionFile("sign_handle", e);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kicccardmain);

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		settingManager = SettingManager.getInstance(this);

		numberformat = new DecimalFormat("###,###,###");

		soundManager = new SoundManager(this);

		soundManager.create();

		// Sound id 15 is the one anycard_cardnumber plays on each USB swipe.
		soundManager.load(15, R.raw.a52);

		// A missing extra throws here and the outer empty catch swallows it. Every field assigned
		// after the failing line keeps its previous value, and card_label is left untouched.
		try {
			company_code1 = getIntent().getExtras().get("company_code")
					.toString();
			sale_no1 = getIntent().getExtras().get("sale_no").toString();
			total_price1 = getIntent().getExtras().get("total_price")
					.toString();
			approval_no1 = getIntent().getExtras().get("approval_no")
					.toString().trim();
			approval_date1 = getIntent().getExtras().get("approval_date")
					.toString().trim();
			bt_id = getIntent().getExtras().get("bt_id").toString();
			company_name = getIntent().getExtras().get("company").toString();
			company_tel = getIntent().getExtras().get("com_phone").toString();
			company_addr = getIntent().getExtras().get("com_addr").toString();
			member_addr = getIntent().getExtras().get("mem_addr").toString();
			van_id1 = getIntent().getExtras().get("van_id").toString();
			company_ext1 = getIntent().getExtras().get("com_ext1").toString();

			d_approval_num = getIntent().getStringExtra("approval_num");
			d_approval_date = getIntent().getStringExtra("approval_date");
			try {
				// Keeps the first six characters. A null or shorter value throws and is left as
				// received.
				d_approval_date = d_approval_date.substring(0, 6);
			} catch (Exception E) {
			}
			d_plan = getIntent().getStringExtra("plan");

			settingManager.setSAUPJA(company_ext1);
			settingManager.setCompanyTel(company_tel);
			settingManager.setCompanyAddr(company_addr);
			settingManager.setCompanyName(company_name);
			
			try
			{
				// Uses the text after the first ']', e.g. "[12]Store" gives "Store". Without a ']'
				// there is no data[1], and the whole trimmed name is used.
				String[] data = company_name.split("\\]");
				company_name = data[1].trim();
				settingManager.setCompanyName(data[1].trim());
			}
			catch( Exception e )
			{
				settingManager.setCompanyName(company_name.trim());
			}
			

			card_label = (TextView) findViewById(R.id.card_label);
			card_label.setText("KICC) " + company_name.trim());
		} catch (Exception E) {
		}

		com_first_tel1 = "";
		com_all_tel = "";

		// Outside any try block, so company_tel must be non-null and at least three characters
		// long here.
		com_first_tel1 = company_tel.substring(0, 3);
		com_all_tel = company_tel;

		// Log folders are created before the first KiccModule call, which is given KiccPath as its
		// working directory.
		File path = new File("/sdcard/kicc/LOG");
		if (!path.isDirectory()) {
			path.mkdirs();
		}

		File path_trlog = new File("/sdcard/kicc/TRLOG");
		if (!path_trlog.isDirectory()) {
			path_trlog.mkdirs();
		}

		try {

			// The replies are EUC-KR text split on '|'. The code treats a first field of "0" as
			// success; otherwise it downloads the shop information and shows the second field if
			// that also fails.
			String shopinfo = new String(KiccModule.KiccGetShopInfo("1300",
					KiccPath), "EUC-KR");
			if (!"0".equals(shopinfo.split("\\|")[0])) {
				String down_shopinfo = new String(KiccModule.KiccDownShopInfo(
						company_ext1, com_first_tel1, van_id1, "3500",
						com_all_tel, "203.233.72.21", 4110, KiccPath), "EUC-KR");

				String[] A_down_shopinfo = down_shopinfo.split("\\|");
				if (!"0".equals(A_down_shopinfo[0])) {
					show_dialog(1, A_down_shopinfo[1],
							"가맹점정보 수신실패 확인", "");
				}
			}

		} catch (UnsupportedEncodingException e) {
			show_dialog(0, "종료후 다시 시작해보세요.", "확인", "");
		}

		// Created for every machine type because the cancel, print and close paths call
		// MCTAppDef.MCT.
		MCTAppDef.MCT = new MCT_API1();
		MCTAppDef.MCT.MCT_set_printSleep(50);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		MCTAppDef.SCREEN_WIDTH = display.getWidth();
		MCTAppDef.SCREEN_HEIGHT = display.getHeight();

		MCTAppDef.SiGNPAD = (MCT_SignPad) findViewById(R.id.signPad);
		viewSign = (SignView) findViewById(R.id.signPad2);

		String text = "사인을 해주세요.";
		MCTAppDef.SiGNPAD
				.MCT_set_SignPad(384, 256, 4, Color.WHITE, SIGN_COLOR, SIGN_COLOR, text, 20);

		tv = (TextView) findViewById(R.id.ResultView);

		mem_addr_text = (TextView) findViewById(R.id.JusoView);
		TextView text_price = (TextView) findViewById(R.id.edit_price);
		edit_plan2 = (EditText) findViewById(R.id.edit_plan);

		mem_addr_text.setText(member_addr);

		// An empty plan field defaults to "0", which print_img prints as a lump-sum payment.
		if (StringUtils.isEmpty(edit_plan2.getText().toString())) {
			edit_plan2.setText("0");
		}
		// total_price1 must parse as an int here. Anything else throws outside a try block.
		text_price.setText(numberformat.format(Integer.parseInt(total_price1)));

		// 카드 승인 취소
		bt_request_cancel = (Button) findViewById(R.id.bt_request_cancel);
		bt_request_cancel.setEnabled(true);
		bt_request_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Approval_FullBack();
			}
		});

		// 종료하기
		Button bt_end = (Button) findViewById(R.id.bt_end); // 종료
		bt_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Close_End();
			}
		});

		Button bt_init = (Button) findViewById(R.id.bt_init);
		bt_init.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears signature points, card data and both pads, then reconnects the terminal
				// (type "0") or restarts the MR reader (type "3").
				try {

					중복체크 = false;
					MCTAppDef.SiGNPAD.init_sign();
					points.clear();
					sign_iss.clear();
					tv.setText("");
					card_reading = "";
					viewSign.DrawClear();
					if( settingManager.getMachine().equals("0") ){
						// Bluetooth is closed before mpt700_connect(0), which reconnects,
						// registers _btHandle again and re-enters card mode.
						if (MCTAppDef.MCT.MCT_bt_close() == true) {
							MCTAppDef.mBluetoothStatus = false;
						} else {
							show_dialog(1, "블루투스 종료가 실패하였습니다.", "확인", "");
						}
						
						
						mpt700_connect(0);
					}else if( "3".equals(settingManager.getMachine()) ){
						reStartReaderService();
					}
					
					Toast.makeText(getApplicationContext(), "초기화 완료", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					ExceptionFile("bt_init", e);
				}
			}
		});

		// Runs before any reader is started, so the handlers that append to points and sign_iss
		// find the lists already created.
		initPoint(); // 사인 좌표 목록과 펜 초기화

		try {
			// The machine type decides which signature view is visible: the terminal pad for "0"
			// and the on-screen SignView for every other type.
			if (settingManager.getMachine().equals("0")) {
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				mpt700_connect(0);
				viewSign.setVisibility(View.GONE);
				MCTAppDef.SiGNPAD.setVisibility(View.VISIBLE);
			} else if (settingManager.getMachine().equals("1")){
				startCardReading();
				tv.setText("");
				viewSign.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
			} else if( "2".equals(settingManager.getMachine()) ){
				viewSign.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
				// The broadcast is sent only while GalvazoOrderActivity.mIsConnected is false.
				if (!GalvazoOrderActivity.mIsConnected) {
					Intent intent = new Intent(
							"Galvazo");
					intent.putExtra("msg", "BixolonLoad"); // 이거 우리가 정의한 action
															// 이름을 넣는다.
					sendBroadcast(intent);
				}
				
				// Track data for type "2" arrives through mReceiver. It is unregistered in
				// Close_End and again, ignoring failure, in onDestroy.
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.bixolon.anction.GET_MSR_TRACK_DATA");
				registerReceiver(mReceiver, filter);
			} else {
				
				tv.setText("");
				viewSign.setVisibility(View.VISIBLE);
				MCTAppDef.SiGNPAD.setVisibility(View.GONE);
				
				// mApp must be set in this branch because getApp() returns it to onResume, onPause
				// and reStartReaderService.
				mRes = getResources();
				mApp = (CrpApplication) getApplication();
				CrpApplication app = (CrpApplication) getApplication();
				app.startMRReaderService(this);
				useMRReader(true);
			}
		} catch (Exception e) {
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		
		// onCreate has already set mReaderUse for type "3". The listener is attached at once, and
		// a full restart follows one second later on the main thread.
		if( "3".equals(settingManager.getMachine()) && mReaderUse) {
			MRReaderService svc = getApp().getMRReaderService();
			if(svc != null) {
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
	
	@Override
	protected void onPause() {
		super.onPause();

		
		// Detaching while paused stops swipes from reaching this activity when it is not in front.
		if( "3".equals(settingManager.getMachine()) && mReaderUse) {
			MRReaderService svc = getApp().getMRReaderService();
			if(svc != null) {
				MRReader mr = svc.getMRReader();
				mr.detachOnReadListener(this);
			}
		}
	}

	/**
	 * Clears the signature, shuts down the machine-specific connection, and returns the launching
	 * intent (extras included) with work_* values and the cleaned approval_fi as RESULT_OK.
	 */
	private void Close_End() {
		try {

			points.clear();
			sign_iss.clear();
			
			if( settingManager.getMachine().equals("0") ){
				if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
					MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
				} else {
					set_msg("일반 모드 진입이 실패하였습니다.");
				}
				if (MCTAppDef.MCT.MCT_bt_close() == true) {
					MCTAppDef.mBluetoothStatus = false;
					set_msg("블루투스가 성공적으로 종료되었습니다.");
				} else {
					set_msg("블루투스 종료가 실패하였습니다.");
				}

				// A second close is tried only when the first left mBluetoothStatus true.
				if (MCTAppDef.mBluetoothStatus == true) {
					if (MCTAppDef.MCT.MCT_bt_close() == true) {
						MCTAppDef.mBluetoothStatus = false;
						set_msg("블루투스가 성공적으로 종료되었습니다.");
					} else {
						set_msg("블루투스 종료가 실패하였습니다.");
					}
				}
			}else if( "2".equals(settingManager.getMachine()) ){
				try {
					unregisterReceiver(mReceiver);
					GalvazoOrderActivity.mBixolonPrinter.cancelMsrReaderMode();
					GalvazoOrderActivity.mBixolonPrinter.disconnect();
					GalvazoOrderActivity.mIsConnected = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			Intent intent = getIntent();
			intent.putExtra("company_code", company_code1);
			intent.putExtra("sale_no", sale_no1);
			intent.putExtra("approval_no", work_approval_no);
			intent.putExtra("approval_date", work_approval_date);
			intent.putExtra("approval_chk", work_approval_chk);
			// e.g. " AB|C*" becomes "ABC".
			String approval_fi2 = approval_fi.trim().replace("|", "")
					.replace("^", "").replace(",", "").replace("*", "");
			intent.putExtra("approval_fi", approval_fi2);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			ExceptionFile("Close_End", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the USB reader for every machine type; stopCardReading does nothing when no reader
		// was created.
		stopCardReading();
		if ("2".equals(settingManager.getMachine())) {
			try {
				unregisterReceiver(mReceiver); // Close_End may have done it already
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Red failure dialog. Closing it only dismisses it, so the user can retry the cancellation.
	 */
	private void Approval_NO(String msg_title, String msg) {
		try {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(msg_title).setMessage(msg)
					.setBackColor(빨강)
					.setIcon(R.drawable.sky2)
					.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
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
	 * Confirmation step: only "예" calls Approval_Cancel_Proc.
	 */
	private void Approval_FullBack() {
		try {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle("승인 취소").setMessage(" 취소하시겠습니까?")
					.setIcon(R.drawable.sky2)
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									mVibrator.vibrate(200);
									Approval_Cancel_Proc();
									dialog.dismiss();
								}
							})
					.setNeutralButton("아니요", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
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
	 * The terminal must be in normal mode before its handler is switched to sign_handle. Sign mode
	 * is entered only when mpt700_connect read SIGN_YN as "Y" from the device info.
	 */
	private void Sign_Pad_Proc() {

		if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
			MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		} else {
			show_dialog(0, "일반 모드 진입이 실패하였습니다.", "확인", "");
		}

		MCTAppDef.MCT.set_bluetooth_handler(sign_handle);
		if (MCTAppDef.SIGN_YN.equals("Y")) {

			if (MCTAppDef.MCT.MCT_set_signMode(384, 256, 30) == 1) {
				MCTAppDef.cur_Mode = MCTAppDef.SIGN_MODE;
				Toast.makeText(getApplicationContext(),
						"단말기에서 사인이 가능합니다.", Toast.LENGTH_LONG).show();
			} else {
				show_dialog(0,
						"사인 모드 진입이 실패하였습니다. 사인 화면을 종료합니다.", "확인", "");
			}
		}
	}

	/**
	 * Checks the card and signature, builds and sends the cancel request, then on success updates
	 * the database, prints, optionally saves the signature image and finishes with RESULT_OK.
	 * Failures show Approval_NO, and exceptions show a toast.
	 */
	private void Approval_Cancel_Proc() {
		try {
			// 카드상 체크 처리
			if (StringUtils.isEmpty(card_reading)
					|| card_reading.length() < 16) {
				Toast.makeText(getApplicationContext(), "카드 리딩 바랍니다.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 사인 확인
			if (settingManager.getMachine().equals("0")) {

				if (MCTAppDef.MCT.MCT_set_normalMode() != 1) {// -----------> 단말기 체크
					set_msg("일반 모드 진입이 실패하였습니다.");
					return;
				}
				MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;

				if (MCTAppDef.SiGNPAD == null) {
					show_dialog(1,
							"사인 화면을 생성하지 않았습니다. 다시 확인하시기 바랍니다.", "확인", "");
					return;
				}
				if (!MCTAppDef.SiGNPAD.isSignPrint()) {
					show_dialog(1,
							"싸인할 내용이 없습니다. 다시 확인하시기 바랍니다.", "확인", "");
					중복체크 = false;
					return;
				}
			} else {
				// 서명 데이터를 문자열로 이어 붙인 길이로 빈 서명인지 확인
				image_Data = viewSign.getBytes(1, 384, 256, 128, 64);
				String DATA = "";
				for (int i = 0; i < image_Data.length; i++) {
					// Each byte is appended as decimal text, so 0 adds one character and -1 adds
					// two. The signature counts as missing when the total is exactly 1024
					// characters.
					DATA = DATA + image_Data[i];
				}
				if (DATA.length() == 1024) {
					new AlertDialog.Builder(this).setMessage("서명확인 바랍니다.")
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
					중복체크 = false;
					return;
				}
			}

			String transMsg = "";

			transMsg = "S01=EX;S02=D4;S03=;S04=40;"; // 거래구분 ~ 요청 거래 구분
			// Fields are KEY=value pairs ended by ';'. The plan is left-padded with zeros to two
			// digits, e.g. "3" becomes "03".
			transMsg += "S05=" + van_id1 + ";S08=A;"; // 단말기 ID ~ 사용자 구분 번호
			transMsg += "S09="
					+ card_reading
					+ ";S11="
					+ StringUtils.lpad_(d_plan, "0", 2)
					+ ";"; // 원거래 카드 번호 ~ 할부 개월
			transMsg += "S12=" + total_price1 + ";S14=" + d_approval_num + ";"; // 거래 금액 ~ 승인번호
			transMsg += "S15=" + d_approval_date + ";S19=Y;"; // 승인 일자 ~ 복합
																// 구분

			pos_trno1 = new String(KiccModule.KiccGetTRNO("KICC", KiccPath),
					"EUC-KR");

			String[] pos_seq = pos_trno1.split("\\|");
			// The code treats a reply of "0|n" as success and takes n; otherwise it uses "000001".
			if ("0".equals(pos_seq[0])) {
				pos_trno2 = pos_seq[1];
			} else {
				pos_trno2 = "000001";
			}

			int value = Integer.parseInt(pos_trno2);
			DecimalFormat format = new DecimalFormat("000000");
			// e.g. "000041" becomes "000042". The fallback "000001" becomes "000002".
			pos_trno2 = format.format(value + 1);

			// Writes zimage.bmp to KiccPath; the approval call below refers to it by that file
			// name.
			sizeChange(1, 384, 256, 128, 64);

			String ApprovalMsg = new String(KiccModule.KiccApproval(3, transMsg,
					transMsg.length(), 3, "zimage.bmp", "203.233.72.21", 15700,
					0, "KICC", van_id1, pos_trno2, KiccPath), "EUC-KR");

			// Field 0 of "0" means a reply was received. Field 1 holds ';'-separated items whose
			// first four characters are a prefix that substring(4) strips.
			String[] AppMsg = ApprovalMsg.split("\\|");

			if ("0".equals(AppMsg[0])) {

				response = AppMsg[1].split("\\;");

				// Characters 4 to 7 of item 6 are the result code, and "0000" is treated as
				// success.
				String command = response[6].substring(4, 8);

				if ("0000".equals(command)) {

					// Marks the local row cancelled, matching it by sale number and the approval
					// number returned in item 11. The cancel date comes from item 9.
					DataHelper.update(
							"cardtable",
							new String[] { "cardcash_type", "server_send",
									"memo", "approval_date_cancel" },
							new String[] { "F", "0", "카드 승인취소",
									response[9].substring(4) },
							"sale_no=? and approval_num=?",
							new String[] { sale_no1,
									response[11].substring(4) });

					if ("0".equals(settingManager.getMachine())) {
						
						Print_Process("F", response[11].substring(4),
								response[9].substring(4),
								response[17].substring(4),
								StringUtils.getOnlyDigit(total_price1), d_plan,
								card_reading, response[16].substring(4));
					} else if ("2".equals(settingManager.getMachine())) {
						String 물품금액 = total_price1;
						// Splits the amount into net and tax by truncation: 1000 / 1.1 = 909.09,
						// giving 909 net and 91 tax.
						int 거래금액 = (int)(Integer.parseInt(물품금액) / 1.1); 
						int 세금 = Integer.parseInt(물품금액) - 거래금액;
						int 봉사료 = 0;
						
						Print_SPP_R200II("F", response[16].substring(4),
								response[11].substring(4), response[9]
										.substring(4), response[17]
										.substring(4), 물품금액,
										Integer.toString(거래금액),
										Integer.toString(세금),
										Integer.toString(봉사료),
										d_plan, card_reading);
					}
					// The terminal is released only after Print_Process, because printing goes
					// over the same Bluetooth link.
					if (settingManager.getMachine().equals("0")) {
						if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
							MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
						} else {
							set_msg("일반 모드 진입이 실패하였습니다.");
						}
						if (MCTAppDef.MCT.MCT_bt_close() == true) {
							MCTAppDef.mBluetoothStatus = false;
							set_msg("블루투스가 성공적으로 종료되었습니다.");
						} else {
							set_msg("블루투스 종료가 실패하였습니다.");
						}

						if (MCTAppDef.mBluetoothStatus == true) {
							if (MCTAppDef.MCT.MCT_bt_close() == true) {
								MCTAppDef.mBluetoothStatus = false;
								set_msg("블루투스가 성공적으로 종료되었습니다.");
							} else {
								set_msg("블루투스 종료가 실패하였습니다.");
							}
						}
					}
					
					// The image is scaled to 128x64 before saving, from the terminal pad for type
					// "0" and from SignView otherwise.
					if ("1".equals(settingManager.getCardSignSave())) {

						Bitmap bitmap = null;
						if ("0".equals(settingManager.getMachine())) {
							bitmap = Bitmap.createScaledBitmap(
									MCTAppDef.SiGNPAD.get_bitmapSignData(), 128,
									64, true);
						} else {
							bitmap = Bitmap.createBitmap(384, 256, Bitmap.Config.ARGB_8888);
							viewSign.drawBitmap(new Canvas(bitmap));
							bitmap = Bitmap.createScaledBitmap(bitmap, 128, 64, true);
						}
						CardUtils.saveSignImg(bitmap, company_code1, sale_no1,
								card_reading, "F");
					}

					String approval_date = response[9].substring(4);

					Toast.makeText(getApplicationContext(),
							"취소가 정상적으로 이루어졌습니다.", Toast.LENGTH_SHORT).show();

					// A new intent is returned, so none of the launching extras go back on this
					// path, unlike Close_End.
					Intent intent = new Intent();

					intent.putExtra("approval_date_cancel",
							approval_date);
					intent.putExtra("approval_num", response[11]
							.substring(4));
					intent.putExtra("sale_no", sale_no1);
					intent.putExtra("com_id", company_code1);
					intent.putExtra("fi_code", response[17].substring(4));
					intent.putExtra("price", StringUtils
							.getOnlyDigit(total_price1));
					intent.putExtra("state", "ok");
					intent.putExtra("company_name", company_name);

					setResult(RESULT_OK, intent);

					finish();

				} else {
					error_message = "Error";

					// When the fifth character of item 18 is "D", item 19 holds the error text;
					// otherwise the message stays "Error".
					if ("D".equals(response[18].substring(4, 5))) {
						error_message = response[19].substring(4);
					}

					Approval_NO("카드 승인취소 실패 ", error_message);
				}

			} else {
				error_message = "Error";

				// "-1" is a communication failure and "1" a rejection; any other code shows the
				// third '|' field.
				if ("-1".equals(AppMsg[0])) {
					error_message = "통신실패";
				} else if ("1".equals(AppMsg[0])) {
					error_message = "승인거절";
				} else {
					error_message = AppMsg[2];
				}

				Approval_NO("카드 승인취소 실패 ", error_message);
			}

		} catch (UnsupportedEncodingException e) {
			Toast.makeText(KiccCardMain.this, e.getMessage(),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(KiccCardMain.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copied from AnyCard_OK's parameters so that the dialog button listeners can read them later.
	 */
	String m타이틀, m승인번호, m승인일자, m카드사, m금액, m합부, m카드정보;

	/**
	 * Shows the success dialog with SMS, MMS and close buttons. approval_chk "C" titles the
	 * message as a card approval, and any other value as a cancellation.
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
				// Turns a 12-character value like "AABBCCDDEEFF" into "AA/BB/CC DD:EE:FF". Shorter
				// input throws before assignment and stays unchanged.
				m승인일자 = m승인일자.substring(0, 2) + "/"
						+ m승인일자.substring(2, 4) + "/"
						+ m승인일자.substring(4, 6) + " "
						+ m승인일자.substring(6, 8) + ":"
						+ m승인일자.substring(8, 10) + ":"
						+ m승인일자.substring(10, 12);
			} catch (Exception e) {
			}

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.pop_sms,
					(ViewGroup) findViewById(R.id.layout_root));

			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);

			aDialog.setTitle("정상승인");
			aDialog.setMessage("요청내역이 정상적으로 처리되었습니다.");
			aDialog.setView(layout);
			
			aDialog.setPositiveButton("SMS 전송",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EditText et_number = (EditText) ((AlertDialog) dialog)
									.findViewById(R.id.et_number);
							String number = et_number.getText().toString();
							String message = m타이틀 + m승인일자 + "\n승인번호 : " + m승인번호
									+ "\n금액 : " + m금액 + "\n" + company_name;
							sendSMS(number, message);
						}
					});

			aDialog.setNegativeButton("MMS 전송",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							EditText et_number = (EditText) ((AlertDialog) dialog)
									.findViewById(R.id.et_number);
							String number = et_number.getText().toString();

							// The MMS option starts PrintActivity with the receipt fields and the
							// number typed into the pop_sms layout.
							Intent intent = new Intent(KiccCardMain.this,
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

			aDialog.setNeutralButton("닫기", new DialogInterface.OnClickListener() {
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
	 * Splits long text with divideMessage and sends it as one multipart SMS. An empty number sends
	 * nothing, and a failure shows no toast.
	 */
	private void sendSMS(String phonenumber, String message) {
		try {
			if (phonenumber.length() > 0) {
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendMultipartTextMessage(phonenumber, null, smsManager.divideMessage(message), null,
						null);
				Toast.makeText(this, "전송되었습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception E) {
		}
	}

	// ------------------------------프린터 출력-----------------------------------------

	// 포트 열기
	private void mpt700_connect(int Part) {
		if (MCTAppDef.MCT.MCT_set_normalMode() == 1) {
			MCTAppDef.cur_Mode = MCTAppDef.NORMAL_MODE;
		} else {
			set_msg("일반 모드 진입이 실패하였습니다.");
		}

		if (MCTAppDef.MCT.MCT_bt_isEnabled() == false) {
			if (MCTAppDef.MCT.MCT_bt_enabled() == false) {
				set_msg("블루투스 연결이 실패하였습니다.");
			}
		}

		// The address comes from the bt_id extra; an empty value stops before any connect attempt.
		MCTAppDef.mBTAddress = bt_id;

		if (MCTAppDef.mBTAddress.length() == 0) {
			show_dialog(1, "연결할 블루투스 아이디가 존재하지 않습니다.",
					"확인", "");
		} else {
			String deviceInfo;
			int ret = MCTAppDef.MCT.MCT_bt_connect(MCTAppDef.mBTAddress);
			if (ret == 1) {
				MCTAppDef.mBluetoothStatus = true;
				set_msg("블루투스가 성공적으로 연결되었습니다.");
				// Device info is read as fixed-width columns and must be at least 23 characters
				// long.
				deviceInfo = MCTAppDef.MCT.MCT_get_deviceInfo();
				MCTAppDef.PRINT_CODE = deviceInfo.substring(0, 1).trim(); // 프린터
																			// 코드
				MCTAppDef.PSNO = deviceInfo.substring(1, 11).trim(); // 시리얼번호
				MCTAppDef.FW_VERSION = deviceInfo.substring(11, 19).trim(); // 버전
				MCTAppDef.PRINT_YN = deviceInfo.substring(19, 20).trim(); // 프린터
																			// 유무
				MCTAppDef.RF_YN = deviceInfo.substring(20, 21).trim(); // RF리더기 유무
				MCTAppDef.MSR_YN = deviceInfo.substring(21, 22).trim(); // MSR리더기
																		// 유무
				MCTAppDef.SIGN_YN = deviceInfo.substring(22, 23).trim(); // 사인기능
																		// 유무
				
				if (Part == 0) {
					MCTAppDef.MCT.set_bluetooth_handler(_btHandle);
					if (MCTAppDef.MCT.MCT_set_cardMode() == 1) {
						MCTAppDef.cur_Mode = MCTAppDef.CARD_MODE;
						Toast.makeText(getApplicationContext(),
								"카드 모드 진입이 성공하였습니다. 카드를 인식해 주시기 바랍니다.",
								Toast.LENGTH_LONG).show();
					}else {
						if (Part == 0) {
							show_dialog(0, "카드 모드 진입이 실패하였습니다.", "확인",
									"");
						} else {
							show_dialog(1, "카드 모드 진입이 실패하였습니다.", "확인",
									"");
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
					show_dialog(0, "Bluetooh 연결 무응답 장애 오류.", "확인",
							"");
				} else {
					show_dialog(1, "Bluetooh 연결 무응답 장애 오류.", "확인",
							"");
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
	}

	// 이미지 출력.
	private int print_img() {
		int ret = -1;
		int total1 = (int) Math
				.round(StringUtils.string2int(total_price1) / 1.1);
		int total2 = (int) (total1 * 0.1);

		if (StringUtils.string2int(total_price1) > (total1 + total2)) {
			total2 += StringUtils.string2int(total_price1)
					- (total1 + total2);
		}

		MCTAppDef.MCT.MCT_send_print_double_font();
		if ("F".equals(work_approval_chk)) {
			MCTAppDef.MCT.MCT_send_print_string("[신용취소정보]");
		} else {
			MCTAppDef.MCT.MCT_send_print_string("[신용승인정보]");
		}
		
		SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz);

		String sDate1 = date_df.format(Calendar.getInstance().getTime());

		MCTAppDef.MCT.MCT_send_print_normal_font();
		MCTAppDef.MCT.MCT_send_print_string("판매  일자:" + sDate1);
		MCTAppDef.MCT.MCT_send_print_string("상      호:"
				+ settingManager.getCompanyName());
		MCTAppDef.MCT.MCT_send_print_string("사업자  No:" + company_ext1);
		MCTAppDef.MCT.MCT_send_print_string("전      화:" + company_tel);

		// Addresses longer than 30 characters print as the first 29 characters, then the rest on a
		// second line.
		if (company_addr.length() > 30) {
			int total_strLeng = company_addr.length();
			String addr1 = company_addr.substring(0, 29);
			String addr2 = company_addr.substring(29, total_strLeng);

			MCTAppDef.MCT.MCT_send_print_string("주      소:" + addr1);
			MCTAppDef.MCT.MCT_send_print_string(addr2);

		} else {
			MCTAppDef.MCT.MCT_send_print_string("주      소:" + company_addr);
		}

		MCTAppDef.MCT.MCT_send_print_string("카드  번호:"
				+ card_reading.substring(0, 6) + "********");
		MCTAppDef.MCT.MCT_send_print_string("가맹점번호:" + company_no);
		MCTAppDef.MCT.MCT_send_print_string("승인  번호:" + work_approval_no);
		MCTAppDef.MCT.MCT_send_print_string("승인  일자:" + work_approval_date);
		MCTAppDef.MCT.MCT_send_print_string("매  입  사:" + card_name);

		if (StringUtils.string2int(edit_plan2.getText().toString()) == 0) {
			MCTAppDef.MCT.MCT_send_print_string("일시(할부):" + "일시");
		} else {
			MCTAppDef.MCT.MCT_send_print_string("일시(할부):" + "할부 "
					+ edit_plan2.getText().toString() + " 개월");
		}

		// Column width is the digit count of the total plus 3. Each amount is formatted with
		// commas and padded with spaces by StringUtils.lpad_ to that width.
		int length_1 = total_price1.length() + 3;
		String total1_1 = StringUtils.makeStringWithComma(
				Integer.toString(total1), false);
		total1_1 = StringUtils.lpad_(total1_1, " ", length_1);
		String total2_1 = StringUtils.makeStringWithComma(
				Integer.toString(total2), false);
		total2_1 = StringUtils.lpad_(total2_1, " ", length_1);
		String total3_1 = StringUtils.makeStringWithComma(
				total_price1, false);
		total3_1 = StringUtils.lpad_(total3_1, " ", length_1);
		MCTAppDef.MCT.MCT_send_print_string("판매  금액:" + total1_1 + "원");
		MCTAppDef.MCT.MCT_send_print_string("부  가  세:" + total2_1 + "원");
		MCTAppDef.MCT.MCT_send_print_string("합계  금액:" + total3_1 + "원");

		// A failed image print is retried once, and ret reports the last attempt.
		ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3,
				MCTAppDef.SiGNPAD.get_PrtSignData());
		MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");

		if (ret == 1) {
			set_msg("사인 이미지를 성공적으로  출력하였습니다.");
		} else {
			set_msg("사인 이미지 출력이 실패하였습니다.");

			ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3,
					MCTAppDef.SiGNPAD.get_PrtSignData());
			MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");

			if (ret == 1) {
				set_msg("사인 이미지를 성공적으로  출력하였습니다.");
			} else {
				set_msg("사인 이미지 출력이 실패하였습니다.");
			}
		}
		MCTAppDef.MCT.MCT_send_print_blackMarking();

		return ret;
	}

	private void set_msg(String msg) {
		tv.setText(msg);
	}

	/**
	 * Called once from onCreate. Later resets call clear() on these same lists, so sign_handle
	 * keeps appending to them.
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
	 * Renders the signature into a srcWidth x srcHeight bitmap, from terminal points for type "0"
	 * or from SignView otherwise, and saves it as zimage.bmp. On failure the dialog only
	 * dismisses, and the caller still sends the request.
	 */
	private void sizeChange(int bmp_sign, int srcWidth, int srcHeight,
			int dstWidth, int dstHeight) {
		Bitmap bitmap = Bitmap
				.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if ("0".equals(settingManager.getMachine())) drawBitmap(canvas); else viewSign.drawBitmap(canvas);

		if (KiccSaveBmp.Image2Kiccbmp(bitmap, KiccPath + "zimage.bmp") == -1) {
			show_dialog(1, "사인이미지를  파일로 저장하는데 실패하였습니다. ",
					"확인", "");
		}
	}

	public void drawBitmap(Canvas canvas) {
		canvas.drawColor(BACK_COLOR);
		int i;
		int check = 0;
		for (i = 1; i < points.size(); i++) {

			if (i > 1 && sign_iss.get(i) == 0) {
				check = check + 1;
			} else if (check > 0) {
				canvas.drawLine(points.get(i).x, points.get(i).y,
						points.get(i).x, points.get(i).y, paint);
				check = 0;
			}

			else {
				canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y,
						points.get(i).x, points.get(i).y, paint);
				check = 0;
			}
		}
	}

	/**
	 * check 0 runs Close_End on confirm, which returns the result and finishes. Any other value
	 * only dismisses the dialog. The message is shown as the title.
	 */
	private void show_dialog(int check, String msg, String bt_1, String bt_2) {
		if (check == 0) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(msg).setIcon(R.drawable.sky2)
					.setPositiveButton(bt_1, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									mVibrator.vibrate(200);
									Close_End();
									finish();
									dialog.dismiss();
								}
							});
			customBuilder.create().show();
		} else {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(msg).setIcon(R.drawable.sky2)
					.setPositiveButton(bt_1, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									mVibrator.vibrate(200);
									dialog.dismiss();
								}
							});
			customBuilder.create().show();
		}
	}
	
	public void startCardReading() {
	    // Only on API 12 or later; an existing reader is reused and started again.
	    if (isUsbHostExistVersion()) {
	      if (usbReader == null) {
	        usbReader = new UsbDeviceReader(this, usbListener);
	      }
	      usbReader.start();
	    }
	}
	
	private boolean isUsbHostExistVersion() {
		return Build.VERSION_CODES.HONEYCOMB_MR1 <= DEVICE_SOFTWARE_VERSION;
	};

	public void stopCardReading() {
	    if (usbReader != null) {
	      usbReader.stop();
	    }
	    usbReader = null;
	}
	
	private UsbDeviceReader.Listener usbListener = new UsbDeviceReader.Listener() {
		
		@Override
		public void onDeviceId(Integer arg0) {
			
		}
		
		@Override
		public void deviceDisconnected() {
			
		}
		
		@Override
		public void deviceConnected() {
			
		}
		
		// Removes every ';' from the track text before anycard_cardnumber pads it.
		@Override
		public void cardReadingSuccess(String track2Data) {
			try {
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
	 * Applies the same 40-character padding as _btHandle and stores the result in both
	 * card_reading and work_card_reading.
	 */
	private void anycard_cardnumber() {
		try {

			soundManager.play(15);

			String str_data = "";
			String str_space = "";

			str_data = "(마그네틱카드)";

			String strMsg = "";
			strMsg = CardNumber_Anycard;

			if (strMsg.length() < 40) {
				str_space = "                                        ";
				card_reading = strMsg
						+ str_space.substring(0, 40 - strMsg.length());
				work_card_reading = card_reading;
			} else {
				card_reading = strMsg;
				work_card_reading = card_reading;
			}
			set_msg(str_data + strMsg.substring(0, 6) + "*******");
		} catch (Exception e) {
			ExceptionFile("anycard_cardnumber", e);
		}
	}
	
	/**
	 * The title "카드 승인취소" relabels the send button. Confirming opens Input_number.
	 */
	private void Anycard_OK(String msg_title, String msg) {

		String button = "승인전송";

		if (msg_title.equals("카드 승인취소")) {
			button = "승인취소전송";
		}

		new AlertDialog.Builder(KiccCardMain.this).setTitle(msg_title)
				.setMessage(msg)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						Input_number();
					}

				}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}
	
	/**
	 * Must be set before Input_number runs. A null SMS_승인일자 throws in it and is logged.
	 */
	String SMS_승인일자, SMS_승인번호, SMS_금액, SMS_카드명, SMS_업소명;

	public void Input_number() {
		try {

			String 타이틀;
			
			if( SMS_TYPE.equals("0") ){
				타이틀 = "[카드]";				
			}else{
				타이틀 = "[카드취소]";
			}
			

			// Inserts slashes after the second and fourth characters, e.g. "AABBCC" becomes
			// "AA/BB/CC". Needs at least four characters.
			SMS_승인일자 = SMS_승인일자.substring(0, 2) + "/"
					+ SMS_승인일자.substring(2, 4) + "/"
					+ SMS_승인일자.substring(4, SMS_승인일자.length());

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.pop_sms,
					(ViewGroup) findViewById(R.id.layout_root));

			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);

			aDialog.setTitle("승인전송"); // 타이틀 설정
			aDialog.setView(layout); // pop_sms 레이아웃을 뷰로 셋팅

			final String s = 타이틀;

			aDialog.setPositiveButton("SMS 전송",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EditText et_number = (EditText) ((AlertDialog) dialog)
									.findViewById(R.id.et_number);
							String number = et_number.getText().toString();
							String message = s + SMS_승인일자 + "\n승인번호 : "
									+ SMS_승인번호 + "\n금액 : " + SMS_금액 + "\n"
									+ SMS_업소명;
							sendSMS(number, message);
						}
					});

			aDialog.setNegativeButton("MMS 전송",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							EditText et_number = (EditText) ((AlertDialog) dialog)
									.findViewById(R.id.et_number);
							String number = et_number.getText().toString();

							Intent intent = new Intent(KiccCardMain.this,
									PrintActivity.class);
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
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Never calls super.onKeyDown, and every key, including Back, is reported as unhandled.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
		}

		return false;
	}

	/**
	 * Writes the SignView drawing cache under /sdcard/galvazo/. FileOutputStream truncates any
	 * earlier file of the same name.
	 */
	private void saveImage() {
		try {
			viewSign.buildDrawingCache();
			File path_trlog = new File("/sdcard/galvazo/");
			if (!path_trlog.isDirectory()) {
				path_trlog.mkdirs();
			}

			Bitmap captureImage = viewSign.getDrawingCache();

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

	
	/**
	 * Appends one line per failure to Galvazo_Error_Log.txt, giving the Seoul time, the LOG tag,
	 * the method name and the exception. IO errors while logging are ignored.
	 */
	public void ExceptionFile(String method, Exception e) {

		SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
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

			String msg = Date + " " + this.LOG + "_" + method + " --> "
					+ e.toString() + "\r\n";
			RandomAccessFile raf = new RandomAccessFile(file1, "rw");
			// Seeking to the current length makes the write an append without reopening in append
			// mode.
			raf.seek(raf.length());
			// Re-reading the UTF-8 bytes as ISO-8859-1 gives one char per byte, so writeBytes,
			// which keeps each char's low byte, writes the original UTF-8 bytes unchanged.
			String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
			raf.writeBytes(r_msg);
			raf.close();

		} catch (IOException e1) {
		}

	}

	/**
	 * Uses the same net/tax split as print_img but takes the values as parameters. The signature
	 * image is printed only for "C", so a cancellation receipt ends with blank lines.
	 */
	public void Print_Process(String approval_chk, String approval_num,
			String approval_date, String approval_fi, String price,
			String plan, String card_reading, String company_no) {

		int total1 = (int) Math
				.round(StringUtils.string2int(price) / 1.1);
		int total2 = (int) (total1 * 0.1);

		if (StringUtils.string2int(price) > (total1 + total2)) {
			total2 += StringUtils.string2int(price) - (total1 + total2);
		}

		MCTAppDef.MCT.MCT_send_print_double_font();

		if ("F".equals(approval_chk)) {
			MCTAppDef.MCT.MCT_send_print_string("[신용취소정보]");
		} else {
			MCTAppDef.MCT.MCT_send_print_string("[신용승인정보]");
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		sdf.setTimeZone(tz);
		String sDate1 = sdf.format(Calendar.getInstance().getTime());
		MCTAppDef.MCT.MCT_send_print_normal_font();
		MCTAppDef.MCT.MCT_send_print_string("판매  일자:" + sDate1);
		MCTAppDef.MCT.MCT_send_print_string("상      호:" + company_name);
		MCTAppDef.MCT.MCT_send_print_string("사업자  No:" + company_ext1);
		MCTAppDef.MCT.MCT_send_print_string("전      화:" + company_tel);

		if (company_addr.length() > 30) {
			int total_strLeng = company_addr.length();
			String addr1 = company_addr.substring(0, 29);
			String addr2 = company_addr.substring(29, total_strLeng);

			MCTAppDef.MCT.MCT_send_print_string("주      소:" + addr1);
			MCTAppDef.MCT.MCT_send_print_string(addr2);
		} else {
			MCTAppDef.MCT.MCT_send_print_string("주      소:" + company_addr);
		}

		MCTAppDef.MCT.MCT_send_print_string("카드  번호:"+ card_reading.substring(0, 6) + "********");
		MCTAppDef.MCT.MCT_send_print_string("가맹점번호:" + company_no);
		MCTAppDef.MCT.MCT_send_print_string("승인  번호:" + approval_num);
		MCTAppDef.MCT.MCT_send_print_string("승인  일자:" + approval_date);
		MCTAppDef.MCT.MCT_send_print_string("매  입  사:" + approval_fi);

		if (StringUtils.string2int(plan) == 0) {
			MCTAppDef.MCT.MCT_send_print_string("일시(할부):" + "일시");
		} else {
			MCTAppDef.MCT.MCT_send_print_string("일시(할부):" + "할부 "+ plan + " 개월");
		}

		int length_1 = price.length() + 3;
		String total1_1 = StringUtils.makeStringWithComma(
				Integer.toString(total1), false);
		total1_1 = StringUtils.lpad_(total1_1, " ", length_1);
		String total2_1 = StringUtils.makeStringWithComma(
				Integer.toString(total2), false);
		total2_1 = StringUtils.lpad_(total2_1, " ", length_1);
		String total3_1 = StringUtils.makeStringWithComma(price, false);
		total3_1 = StringUtils.lpad_(total3_1, " ", length_1);
		MCTAppDef.MCT.MCT_send_print_string("판매  금액:" + total1_1	+ "원");
		MCTAppDef.MCT.MCT_send_print_string("부  가  세:" + total2_1 + "원");
		MCTAppDef.MCT.MCT_send_print_string("합계  금액:" + total3_1 + "원");
		int ret;
		// 신용 승인이면
		if ("C".equals(approval_chk)) {

			try {
				ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3,
						MCTAppDef.SiGNPAD.get_PrtSignData());
				MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");

				if (ret == 1) {

					tv.setText("사인 이미지를 성공적으로  출력하였습니다.");
				} else {

					tv.setText("사인 이미지 출력이 실패하였습니다.");

					ret = MCTAppDef.MCT.MCT_send_print_Image(128, 64, 0, 3, 3,
							MCTAppDef.SiGNPAD.get_PrtSignData());
					MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");

					if (ret == 1) {

						tv.setText("사인 이미지를 성공적으로  출력하였습니다.");
					} else {

						tv.setText("사인 이미지 출력이 실패하였습니다.");
					}
				}
			} catch (Exception e) {
				MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
			}
		} else {
			MCTAppDef.MCT.MCT_send_print_string("\r\n\r\n");
		}
		MCTAppDef.MCT.MCT_send_print_blackMarking();
	}

	/**
	 * Prints on GalvazoOrderActivity.mBixolonPrinter. Every exception is only printed to the stack
	 * trace, so a failure part-way leaves a partial receipt with no cut.
	 */
	public void Print_SPP_R200II(String cashtype, String 가맹점번호, String 승인번호,
			String 거래승인일시, String 발급사명, String 물품금액, String 거래금액, String 세금,
			String 봉사료, String 할부개월, String cardreading) {
		try {

			int attribute = 0;
			int size = 0;
			
			if( "C".equals(cashtype) ){
				GalvazoOrderActivity.mBixolonPrinter.printText("[신용승인정보]", 1, attribute, size, false);
			}else if( "F".equals(cashtype) ){
				GalvazoOrderActivity.mBixolonPrinter.printText("[신용취소정보]", 1, attribute, size, false);
			}else if( "K".equals(cashtype) ){
				GalvazoOrderActivity.mBixolonPrinter.printText("[현금영수증]", 1, attribute, size, false);
			}else{
				GalvazoOrderActivity.mBixolonPrinter.printText("[영수증]", 1, attribute, size, false);
			}
			
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(2, false);
			GalvazoOrderActivity.mBixolonPrinter.printText("판매 일자 : " + StringUtils.DateTime(), 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			GalvazoOrderActivity.mBixolonPrinter.printText("상      호: " + company_name, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			GalvazoOrderActivity.mBixolonPrinter.printText("사업자  No: " + company_ext1, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			GalvazoOrderActivity.mBixolonPrinter.printText("전      화: " + company_tel, 0, attribute, size, false);
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			
			if (company_addr.length() > 30) {
				int total_strLeng = company_addr.length();
				String addr1 = company_addr.substring(0, 29);
				String addr2 = company_addr.substring(29, total_strLeng);
				GalvazoOrderActivity.mBixolonPrinter.printText("주      소: " + addr1,0, attribute, size, false);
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

			// The plan must parse as an int. A null d_plan throws here and ends the receipt
			// through the outer catch.
			if (Integer.parseInt(할부개월) == 0) {
				GalvazoOrderActivity.mBixolonPrinter.printText("일시(할부): " + "일시", 0, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			} else {
				GalvazoOrderActivity.mBixolonPrinter.printText("일시(할부): " + "할부 "+ 할부개월 + " 개월", 0, attribute, size, false);
				GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			}

			int length_1 = 물품금액.length() + 5;
			String total1_1 = StringUtils.makeStringWithComma(거래금액, false);
			total1_1 = StringUtils.lpad_(total1_1, " ", length_1);
			String total2_1 = StringUtils.makeStringWithComma(세금, false);
			total2_1 = StringUtils.lpad_(total2_1, " ", length_1);
			String total3_1 = "";

			try {
				// The total is re-added from its parts, e.g. 909 + 91 = 1000. If either part fails
				// to parse, the item price is printed instead.
				total3_1 = StringUtils.makeStringWithComma(Integer.toString(Integer
						.parseInt(거래금액) + Integer.parseInt(세금)), false);
				total3_1 = StringUtils.lpad_(total3_1, " ", length_1);
			} catch (Exception e) {
				total3_1 = StringUtils.makeStringWithComma(물품금액, false);
				total3_1 = StringUtils.lpad_(total3_1, " ", length_1);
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
			Bitmap bitmap = null;
			try {
				// Prints the signature file written by sizeChange, which is skipped when the file
				// cannot be decoded.
				bitmap = BitmapFactory.decodeFile(KiccPath+"zimage.bmp");
				if(bitmap != null) {
					GalvazoOrderActivity.mBixolonPrinter.printDotMatrixBitmap(bitmap, mAlignment, width, level, false);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			GalvazoOrderActivity.mBixolonPrinter.lineFeed(1, false);
			GalvazoOrderActivity.mBixolonPrinter.cutPaper(true);
			GalvazoOrderActivity.mBixolonPrinter.kickOutDrawer(1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * mApp is set only in onCreate's MR-reader branch, so this is null for machine types "0" to
	 * "2".
	 */
	public CrpApplication getApp() {
        return mApp;
    }

    /**
     * The flag gates the listener handling in onResume and onPause. Turning it on also clears any
     * previous card number.
     */
    void useMRReader(boolean use) {
        mReaderUse = use;
        if(use) {
           resetCardNum();
        }
    }
    boolean mReaderUse = false;


    void resetCardNum() {
        if(tv != null) {
        	tv.setText("");
            card_reading = "";
        }
    }

    public void onMRStatusChanged(int newStatus, int oldStatus) {
    	
    }

    public void onMRStop() {
    	
    	
    }

    /**
     * Pads or cuts the swipe to exactly 37 characters, so a 20-character read gains 17 spaces. The
     * display part ends at the first '=' or, if there is none, at the first space.
     */
    public void onMRRead(char[] buffer, short len) {
        String track2 = String.format("%-37.37s", String.copyValueOf(buffer, 0, len));

        // = 필드 구분 문자 있는경우 = 까지, 없으면 공백까지
        int idx = track2.indexOf("=");
        if( idx <= 0 ) {
            idx = track2.indexOf(" ");
        }
        // A separator at index 0 or no separator at all rejects the read without touching
        // card_reading.
        if( idx <= 0 ) {
            Log.e("Unknown Result", "length=" + len);
            return ;
        }
        final String track2disp = track2.substring(0, idx);

        Runnable prepareRun = new Runnable() {
            public void run() { 
            	prepareOnMRRead(); 
            }
        };
        // Both runnables go to the UI thread in order, so prepareOnMRRead always runs before the
        // card number is stored.
        runOnUiThread(prepareRun);

        Runnable run = new CardNumPostRunnable(track2, track2disp);
        runOnUiThread(run);
    }

    protected void prepareOnMRRead() {
        // 인식할때 처리
    }
    /**
     * Carries the 37-character track and its display part into the UI thread. card_reading gets
     * the whole track without the 40-character padding the other paths use.
     */
    private class CardNumPostRunnable implements Runnable {
        String track2;
        String track2disp;

        public CardNumPostRunnable(String track2, String track2disp){
            this.track2 = track2;
            this.track2disp = track2disp;
        }

        public void run() {
            // 인식 완료후 처리
            card_reading = track2;

            try{
            	mVibrator.vibrate(200);
            } catch(Exception e) {

            }
            // The display part must be at least four characters long; only those four are shown.
            tv.setText(track2disp.substring(0, 4) + "************");
        }
    }

    /**
     * Re-registers this activity on the MRReader and restarts it. Only called for machine type
     * "3", where getApp() is non-null.
     */
    void reStartReaderService() {
    	
		MRReaderService svc = getApp().getMRReaderService();
		if(svc != null) {
			MRReader mr = svc.getMRReader();

			// detach and reattach the listener, then restart
			mr.detachOnReadListener(this);
			mr.attachOnReadListener(this);

			mr.restart();
			
			if( mr.isRecording()){
				Log.i("Reader", "recording......");
			}
			
		}else{
			Log.i("Reader", "svc is null");
		}
	}
	
	/**
	 * Receives track data for machine type "2". The bytes are turned into card_reading after a 100
	 * ms delay on the main thread, with no padding, and at least four characters are needed for
	 * the display.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.bixolon.anction.GET_MSR_TRACK_DATA")) {
				Bundle bundle = intent.getBundleExtra("MsrTrackData");
				tv.setText("");

				mTrack2Data = bundle.getByteArray("msr_track2");

				if( mTrack2Data != null ){
					new Handler().postDelayed(new Runnable() { 
         			   @Override 
         			   public void run() { 
         				  card_reading = new String(mTrack2Data);
         				  tv.setText(card_reading.substring(0, 4) + "************");
         			   } 
         		  }, 100);
				}
			}
		}
	};
}
