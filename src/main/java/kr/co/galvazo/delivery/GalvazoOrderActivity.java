package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import kr.co.galvazo.cardprocess.JtNet_Partition;
import kr.co.galvazo.cardprocess.Kicc_Partition;

/**
 * The launcher and hub: the rider's orders (OrderDB), the center list ("manload"), the center
 * socket (open calls) and the rider socket (orders), the Bixolon printer, and the screens
 * started from here. Its statics are shared with the screens it starts.
 */
public class GalvazoOrderActivity extends Activity implements View.OnClickListener,
		CenterSocketManager.Center_ReceiveListener, SocketManager.ReceiveListener {

	/** The company Y of one open call, by its company id and sale number. */
	public static class ComY {
		final String comid, saleno, comY;

		ComY(String comid, String saleno, String comY) {
			this.comid = comid;
			this.saleno = saleno;
			this.comY = comY;
		}

		public String getComY() {
			return comY;
		}
	}

	static final String URL = "https://app.example/appdata/deliverymain/deliverymainload.asp";
	static final int REQ_GPS = 1, REQ_CARD = 2;

	public static ArrayList<Order> orderList = new ArrayList<Order>();
	public static OrderAdapter mainAdapterItem;
	public static ArrayList<Man_Info> call_items = new ArrayList<Man_Info>();
	public static ArrayList<ComY> comY_items = new ArrayList<ComY>();
	/** Copied from the order dialog's price and installment fields by its "결제" button. */
	public static String card_Price = "0", card_Installment = "";
	public static BixolonPrinter mBixolonPrinter;
	public static boolean mIsConnected, isCardProcess;
	public static CenterSocketManager centerSocketManager;
	public static SocketManager socketManager;
	/** center_connect: the center socket is up; lastConnected: the rider socket is up; Connect_Flag: the
	 * rider asked to be connected (a link lost meanwhile is a socket error). */
	public static boolean center_connect, lastConnected, Connect_Flag;
	public static String serverIp = "";
	public static String[] centername_arg = {}, centerip_arg = {}, centerid_arg = {}, webserver_arg = {};
	private static String[] riderip_arg = {};
	private static ArrayList<Man_Info> centerInfo = new ArrayList<Man_Info>();
	public static Spinner sp_center_list;
	public static Button button_connect, button_directcall;
	/** "1" shows DirectCall's rider-assign button; the "join" of the manload reply. */
	public static String FAssignView = "0";
	public static Handler handler;
	private static SettingManager settingManager;
	private static TextToSpeech tts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screens write to the sockets from the main thread (StartSocketSend, center_send).
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.main);
		handler = new Handler(Looper.getMainLooper());
		settingManager = SettingManager.getInstance(this);
		new DataHelper(this);

		button_connect = (Button) findViewById(R.id.button_connect);
		button_directcall = (Button) findViewById(R.id.button_directcall);
		sp_center_list = (Spinner) findViewById(R.id.sp_center_list);
		for (int id : new int[] { R.id.button_connect, R.id.button_directcall, R.id.button_program,
				R.id.button_information, R.id.button_map, R.id.button_quit })
			findViewById(id).setOnClickListener(this);

		orderList.clear();
		orderList.addAll(OrderDB.getInstance(this).selectOrderList());
		mainAdapterItem = new OrderAdapter(this, R.layout.order_item, orderList);
		ListView list = (ListView) findViewById(R.id.main_order_list);
		list.setAdapter(mainAdapterItem);
		list.setOnItemClickListener((p, v, pos, id) -> orderDialog(orderList.get(pos)));
		list.setOnItemLongClickListener((p, v, pos, id) -> {
			orderMenu(orderList.get(pos));
			return true;
		});
		showCalls();
		showState();

		tts = new TextToSpeech(this, status -> {
			if (status == TextToSpeech.SUCCESS) tts.setLanguage(Locale.KOREAN);
		});
		mBixolonPrinter = new BixolonPrinter(this, printerHandler);
		registerReceiver(galvazoReceiver, new IntentFilter("Galvazo"));

		centerSocketManager = CenterSocketManager.getInstance(this);
		centerSocketManager.center_addReceiveListener(this);
		socketManager = SocketManager.getInstance(this);
		socketManager.addReceiveListener(this);

		if ("X".equals(settingManager.getGPSAgree()))
			startActivityForResult(new Intent(this, GPSAgreeActivity.class), REQ_GPS);
		new Man_Thread("manload", StringUtils.SpamKey(), settingManager.getPhoneNumber(),
				settingManager.getServerIp(), URL, webHandler, 0, 0).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The card screens change orders of the list.
		mainAdapterItem.notifyDataSetChanged();
		// A center saved in SetupActivity: switch to it as a pick on the spinner does.
		int saved = Arrays.asList(centerip_arg).indexOf(settingManager.getServerIp());
		if (saved >= 0 && !centerip_arg[saved].equals(serverIp)) sp_center_list.setSelection(saved);
	}

	@Override
	protected void onDestroy() {
		centerSocketManager.removeReceiveListener(this);
		socketManager.removeReceiveListener(this);
		unregisterReceiver(galvazoReceiver);
		tts.shutdown();
		super.onDestroy();
	}

	/** The web server's replies: what 0 = the center list, 1 = the location consent. */
	final Handler webHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Man_Info> items = new JsonParser(msg.getData().getString("result"), new ArrayList<Man_Info>()).Parser();
			if (msg.what == 0) {
				loadCenters(items);
			} else if (items.size() > 0 && "1".equals(items.get(0).man_results) && "O".equals(settingManager.getGPSAgree())) {
				settingManager.setGPSAgreeNote(items.get(0).man_regdate);
			}
		}
	};

	/** Fills the center list, selects the saved ServerIp (else the first; with no list, takes it as typed) and connects to it, unless a recreated screen is connected already. */
	private void loadCenters(ArrayList<Man_Info> items) {
		centerInfo.clear();
		for (Man_Info m : items)
			if (!StringUtils.isEmpty(m.man_center_ip)) centerInfo.add(m);
		int n = centerInfo.size(), sel = 0;
		centername_arg = new String[n];
		centerip_arg = new String[n];
		centerid_arg = new String[n];
		webserver_arg = new String[n];
		riderip_arg = new String[n];
		for (int i = 0; i < n; i++) {
			Man_Info m = centerInfo.get(i);
			centername_arg[i] = m.man_center_name;
			centerip_arg[i] = m.man_center_ip;
			centerid_arg[i] = m.man_center_id;
			webserver_arg[i] = m.man_webserver;
			riderip_arg[i] = m.man_rider_server;
			if (m.man_center_ip.equals(settingManager.getServerIp())) sel = i;
		}
		if (items.size() > 0) FAssignView = StringUtils.nvl(items.get(0).man_join, "0");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, centername_arg);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_center_list.setAdapter(adapter);
		if (n == 0) {
			Toast.makeText(this, "센터 정보를 받지 못했습니다.", Toast.LENGTH_SHORT).show();
			serverIp = settingManager.getServerIp();
			if (!StringUtils.isEmpty(serverIp) && !Connect_Flag) connect();
			return;
		}
		sp_center_list.setSelection(sel);
		useCenter(sel);
		if (!Connect_Flag) connect();
		sp_center_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Another center: log off, drop both links and its calls, connect to the new one.
				// serverIp is already the picked one when the call board makes the switch itself.
				if (centerip_arg[position].equals(serverIp)) return;
				StartSocketSend('C', '1', "0", "0", "0", "x", "x");
				socket_error_1();
				useCenter(position);
				connect();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private static void useCenter(int i) {
		serverIp = centerip_arg[i];
		settingManager.setServerIp(centerip_arg[i]);
		settingManager.setCenterId(centerid_arg[i]);
		settingManager.setWebServer(webserver_arg[i]);
	}

	/** Opens the center socket to serverIp and the rider socket to that center's rider_ip. */
	public static void connect() {
		Connect_Flag = true;
		final String ip = serverIp;
		String rider = ip;
		for (int i = 0; i < centerip_arg.length; i++)
			if (centerip_arg[i].equals(ip) && !StringUtils.isEmpty(riderip_arg[i])) rider = riderip_arg[i];
		final String riderIp = rider;
		new Thread(() -> {
			if (!centerSocketManager.center_connect(ip, Constants.SERVER_PORT)
					| !socketManager.connect(riderIp, Constants.SERVER_PORT))
				linkChanged(false);
		}).start();
	}

	/** Writes one frame on the rider socket: '@', cmd, sub, then phone and a..e split by '|', '\n'. */
	public static void StartSocketSend(char cmd, char sub, String a, String b, String c, String d, String e) {
		socketManager.send("" + (char) SocketManager.STX + cmd + sub + "|" + settingManager.getPhoneNumber()
				+ "|" + a + "|" + b + "|" + c + "|" + d + "|" + e + (char) SocketManager.ETX, false);
	}

	/** After a socket failure: drops both links and the open calls and shows the screen unconnected. */
	public static void socket_error_1() {
		Connect_Flag = false;
		socketManager.disconnect();
		centerSocketManager.center_disconnect();
		call_items.clear();
		comY_items.clear();
		showCalls();
		showState();
	}

	/** Speaks the text when the TTS setting is on. */
	public static void TextToSpeak(String text) {
		if (tts != null && "1".equals(settingManager.getTTS())) tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
	}

	/** The order of the list with this company id and sale number (the list's own element), or null. */
	public static Order getOrder(String comId, String saleNo) {
		for (Order o : orderList)
			if (comId.equals(o.com_id) && saleNo.equals(o.sale_no)) return o;
		return null;
	}

	// A link lost on a socket thread (end of stream, failed connect) is a socket error; a
	// disconnect made on the main thread is not.
	private static void linkChanged(boolean up) {
		if (!up && Connect_Flag && Looper.myLooper() != Looper.getMainLooper()) new SocketErrorPoster().run();
		handler.post(GalvazoOrderActivity::showState);
	}

	private static void showState() {
		boolean up = center_connect && lastConnected;
		button_connect.setText(up ? "연결됨" : "연결");
		button_connect.setTextColor(up ? Color.BLUE : Color.RED);
	}

	private static void showCalls() {
		button_directcall.setText("콜=" + call_items.size());
		button_directcall.setTextColor(call_items.isEmpty() ? Color.BLACK : Color.RED);
	}

	@Override
	public void onCenterConnectChanged(boolean up) {
		center_connect = up;
		linkChanged(up);
	}

	@Override
	public void onConnectChanged(boolean up) {
		lastConnected = up;
		if (up) StartSocketSend('C', '0', "0", "0", "0", "x", "x");
		linkChanged(up);
	}

	@Override
	public void onCenterReceive(String message) {
		handler.post(() -> centerLine(message));
	}

	@Override
	public void onReceive(String message) {
		handler.post(() -> riderLine(message));
	}

	/** A center line goes out as "Galvazo_Socket_Send"; open calls and notices are kept or spoken. */
	private void centerLine(String line) {
		sendBroadcast(new Intent("Galvazo_Socket_Send").putExtra("data", line));
		try {
			String[] head = line.split("\\|");
			String[] recs = line.split("\\|\\|");
			String cmd = head[0];
			if ("ZPHONE5009_P".equals(cmd)) {
				for (int r = 1; r < recs.length; r++) {
					String[] c = recs[r].split("\\|", -1);
					removeCall(c[0], c[1]);
					call_items.add(new Man_Info(head[2], c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9],
							c[10], c[11], c[12], "0", c[13], c[14], settingManager.getDirectCall_DelayTimer(),
							settingManager.getDirectCall_AppDelayTimer()));
					comY_items.add(new ComY(c[0], c[1], c[8]));
				}
			} else if ("ZPHONE5008_P".equals(cmd)) {
				HashSet<String> keep = new HashSet<String>();
				for (int r = 1; r < recs.length; r++) {
					String[] c = recs[r].split("\\|");
					keep.add(c[0] + "|" + c[1]);
				}
				call_items.removeIf(m -> !keep.contains(m.direct_comid + "|" + m.direct_salno));
				comY_items.removeIf(y -> !keep.contains(y.comid + "|" + y.saleno));
			} else if ("ZPHONE5021_P".equals(cmd)) {
				for (int r = 1; r < recs.length; r++) {
					String[] c = recs[r].split("\\|");
					removeCall(c[0], c[1]);
				}
			} else if ("ZPHONE5001_P".equals(cmd) || "ZPHONE5010_P".equals(cmd)) {
				call_items.clear();
				comY_items.clear();
			} else if ("ZPHONE003_P".equals(cmd)) {
				notice("사무실 메세지", head[1]);
			} else if ("ZPHONE006_P".equals(cmd)) {
				notice("공지사항", head[1]);
			} else if ("ZPHONE1003_P".equals(cmd)) {
				notice(head[2], head[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showCalls();
	}

	private static void removeCall(String comid, String saleno) {
		call_items.removeIf(m -> comid.equals(m.direct_comid) && saleno.equals(m.direct_salno));
		comY_items.removeIf(y -> comid.equals(y.comid) && saleno.equals(y.saleno));
	}

	// The TTS message setting speaks the notice's text, otherwise only its kind.
	private static void notice(String title, String text) {
		TextToSpeak("1".equals(settingManager.getTTS_Message()) ? text : title);
	}

	/**
	 * A line of the rider socket: ORDER with the 39 fields of Order in declaration order, or TIMER with the
	 * center's call-board rules for the rider (delay timer, delay timer two, app delay timer, lock timer).
	 */
	private void riderLine(String line) {
		String[] f = line.split("\\|", -1);
		if (line.startsWith("TIMER|") && f.length == 5) {
			settingManager.setDirectCall_DelayTimer(f[1]);
			settingManager.setDirectCall_DelayTimerTwo(f[2]);
			settingManager.setDirectCall_AppDelayTimer(f[3]);
			settingManager.setDirectCall_LockTimer(f[4]);
		}
		if (!line.startsWith("ORDER|")) return;
		if (f.length < 40) return;
		Order o = new Order();
		int i = 1;
		o.no = f[i++]; o.callid = StringUtils.string2int(f[i++]); o.company = f[i++]; o.company_tel = f[i++];
		o.company_addr = f[i++]; o.amount = f[i++]; o.distance = f[i++]; o.time1 = f[i++]; o.delivery_fee = f[i++];
		o.member_addr = f[i++]; o.member_tel = f[i++]; o.com_id = f[i++]; o.sale_no = f[i++];
		o.company_map_x = f[i++]; o.company_map_y = f[i++]; o.member_map_x = f[i++]; o.member_map_y = f[i++];
		o.flag = StringUtils.string2int(f[i++]); o.vanid = f[i++]; o.cardcash_type = f[i++]; o.approval_num = f[i++];
		o.approval_date = f[i++]; o.approval_ext1 = f[i++]; o.add_column1 = f[i++]; o.add_column2 = f[i++];
		o.add_column3 = f[i++]; o.add_column4 = f[i++]; o.add_column5 = f[i++]; o.add_column6 = f[i++];
		o.add_column7 = f[i++]; o.add_column8 = f[i++]; o.add_column9 = f[i++]; o.add_column10 = f[i++];
		o.call_cancel = f[i++]; o.order_type = f[i++]; o.pickup_before_dt = f[i++]; o.other_saleno = f[i++];
		o.created_dt = f[i++]; o.modified_dt = f[i];
		int k = orderList.size();
		while (--k >= 0 && !o.no.equals(orderList.get(k).no));
		if (k < 0) orderList.add(o);
		else orderList.set(k, o);
		saveOrder(o);
	}

	/** Writes the order to the order provider (replacing its row by no) and shows the list again. */
	private void saveOrder(Order o) {
		OrderDB db = OrderDB.getInstance(this);
		db.deleteOrders(new String[] { o.no });
		db.insertOrder(o);
		mainAdapterItem.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_connect) {
			if (!center_connect || !lastConnected) {
				if (centerip_arg.length == 0) serverIp = settingManager.getServerIp();
				socket_error_1();
				connect();
			}
		} else if (id == R.id.button_directcall) {
			Intent i = new Intent(this, DirectCall.class);
			i.putParcelableArrayListExtra("direct_call", new ArrayList<Man_Info>(call_items));
			i.putExtra("open1", "1");
			startActivity(i);
		} else if (id == R.id.button_program) {
			Intent i = new Intent(this, SetupActivity.class);
			i.putParcelableArrayListExtra("CenterInfo", new ArrayList<Man_Info>(centerInfo));
			i.putExtra("lat", settingManager.getLatitude());
			i.putExtra("lng", settingManager.getLongitude());
			startActivity(i);
		} else if (id == R.id.button_information) {
			startActivity(new Intent(this, List_Tabs.class));
		} else if (id == R.id.button_map) {
			Order all = new Order();
			all.com_id = all.sale_no = all.amount = all.member_map_x = all.member_map_y = all.company_map_x = all.company_map_y = "0";
			all.member_addr = all.company_addr = "";
			startActivity(mapIntent(all, "0", "0"));
		} else if (id == R.id.button_quit) {
			StartSocketSend('C', '1', "0", "0", "0", "x", "x");
			socket_error_1();
			finish();
		}
	}

	/** GeoMapView's extras for an order: points in degrees x 1E6, my position, key and select. */
	private Intent mapIntent(Order o, String key, String select) {
		return new Intent(this, GeoMapView.class).putExtra("memberx1", o.member_map_x).putExtra("membery1", o.member_map_y)
				.putExtra("companyx1", o.company_map_x).putExtra("companyy1", o.company_map_y)
				.putExtra("jkmapx1", settingManager.getLongitude()).putExtra("jkmapy1", settingManager.getLatitude())
				.putExtra("comid", o.com_id).putExtra("saleno", o.sale_no).putExtra("phoneNumber", settingManager.getPhoneNumber())
				.putExtra("price", o.amount).putExtra("mylocation", settingManager.getMyLocation())
				.putExtra("addr", o.member_addr).putExtra("comaddr", o.company_addr).putExtra("key", key).putExtra("select", select);
	}

	/** The order's latest cardtable row of this type (saved by the card screens), or null. */
	private Cursor card(Order o, String type) {
		Cursor c = DataHelper.query("cardtable", null, "company_id=? and sale_no=? and cardcash_type=?",
				new String[] { o.com_id, o.sale_no, type }, "_id desc");
		if (c.moveToFirst()) return c;
		c.close();
		return null;
	}

	/** The shop's business number, as the center sends it with the order. */
	private static String saupja(Order o) {
		return StringUtils.nvl(o.add_column3);
	}

	private static String col(Cursor c, String name) {
		return c == null ? "" : StringUtils.nvl(c.getString(c.getColumnIndex(name)));
	}

	/** Tap on an order: 지도, 전표, 취소, 결제 (price and installment), 닫기. */
	private void orderDialog(final Order o) {
		new CustomDialog.Builder(this).setTitle(o.company).setMessage(o.member_addr)
				.setPrice(o.amount).setInstallment("00")
				.setCustom_Button1("지도", (d, w) -> {
					d.dismiss();
					startActivity(mapIntent(o, "1", "1"));
				}).setCustom_Button2("전표", (d, w) -> {
					d.dismiss();
					boolean cancel = "F".equals(o.cardcash_type);
					Cursor c = card(o, cancel ? "F" : "C");
					startActivity(new Intent(this, PrintActivity.class).putExtra("타이틀", cancel ? "[카드취소]" : "[카드]")
							.putExtra("승인일자", o.approval_date).putExtra("승인번호", o.approval_num).putExtra("금액", o.amount)
							.putExtra("업소명", o.company).putExtra("식별번호", "").putExtra("고객번호", o.member_tel)
							.putExtra("할부", col(c, "card_plan")).putExtra("카드명", col(c, "fi_code"))
							.putExtra("saleno", o.sale_no).putExtra("comid", o.com_id).putExtra("corporatenum", col(c, "saupja")));
					if (c != null) c.close();
				}).setCustom_Button3("취소", (d, w) -> {
					d.dismiss();
					Cursor c = card(o, "C");
					if (c == null) {
						Toast.makeText(this, "취소할 카드 승인이 없습니다.", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent i = cardIntent("kicc".equals(col(c, "empty4")) ? KiccCardMain.class : CardMain.class, o, col(c, "amount"))
							.putExtra("approval_no", col(c, "approval_num"))
							.putExtra("approval_date", col(c, "approval_date")).putExtra("approval_num", col(c, "approval_num"))
							.putExtra("plan", col(c, "card_plan")).putExtra("bt_id", settingManager.getBtId());
					c.close();
					startActivityForResult(i, REQ_CARD);
				}).setCustom_Button4("결제", (d, w) -> {
					d.dismiss();
					new CustomDialog.Builder(this).setTitle("결제").setMessage(card_Price + "원")
							.setPositiveButton("JTNET", (d2, w2) -> {
								d2.dismiss();
								startActivityForResult(cardIntent(JtNet_Partition.class, o, card_Price), REQ_CARD);
							}).setNeutralButton("KICC", (d2, w2) -> {
								d2.dismiss();
								startActivityForResult(cardIntent(Kicc_Partition.class, o, card_Price), REQ_CARD);
							}).setNegativeButton("닫기", (d2, w2) -> d2.dismiss()).create().show();
				}).setCustom_Button5("닫기", (d, w) -> d.dismiss()).create().show();
	}

	/** The extras the card screens read of an order, with the amount to pay or cancel. */
	private Intent cardIntent(Class<?> screen, Order o, String price) {
		return new Intent(this, screen).putExtra("company_code", o.com_id).putExtra("sale_no", o.sale_no)
				.putExtra("total_price", price).putExtra("approval_no", StringUtils.nvl(o.approval_num))
				.putExtra("approval_date", StringUtils.nvl(o.approval_date)).putExtra("company", o.company)
				.putExtra("com_phone", o.company_tel).putExtra("com_addr", o.company_addr).putExtra("mem_addr", o.member_addr)
				.putExtra("van_id", o.vanid).putExtra("com_ext1", saupja(o));
	}

	/** Long press on an order: 메뉴, 문자, 영수증, 닫기. */
	private void orderMenu(final Order o) {
		new CustomDialog.Builder(this).setTitle(o.company).setMessage(o.member_addr)
				.setPositiveButton2("메뉴", (d, w) -> {
					d.dismiss();
					startActivity(new Intent(this, MenuDialog.class).putExtra("menu", StringUtils.nvl(o.add_column1)));
				}).setNeutralButton2("문자", (d, w) -> {
					d.dismiss();
					startActivity(new Intent(this, customermsg.class).putExtra("customertel", o.member_tel));
				}).setNegativeButton2("영수증", (d, w) -> {
					d.dismiss();
					startActivity(new Intent(this, ReceiptPrint.class).putExtra("bt_id", settingManager.getBtId())
							.putExtra("company_code", o.com_id).putExtra("sale_no", o.sale_no).putExtra("total_price", o.amount)
							.putExtra("company", o.company).putExtra("com_phone", o.company_tel)
							.putExtra("com_addr", o.company_addr).putExtra("com_ext1", saupja(o)));
				}).setFourthButton2("닫기", (d, w) -> d.dismiss()).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CARD) isCardProcess = false;
		if (resultCode != RESULT_OK || data == null) return;
		if (requestCode == REQ_GPS) {
			String gps = data.getStringExtra("GPS");
			settingManager.setGPSAgree(gps);
			if ("O".equals(gps)) settingManager.setGPSAgreeNote(StringUtils.DateTime().substring(0, 10));
			new Man_Thread("locationagree", StringUtils.SpamKey(), settingManager.getPhoneNumber(), gps, URL, webHandler, 1, 0).start();
		} else if (requestCode == REQ_CARD) {
			cardResult(data);
		}
	}

	/**
	 * A payment (process "card_ok": the card screen changed the order already) or a cancel (state
	 * "ok") is saved with the order and shown in SMS_Activity: data1 C/F, data2 approval number,
	 * data3 approval date, data4 card company, data5 amount, data6 installment (as the card
	 * screen saved the approval), data7 card, data8 shop.
	 */
	private void cardResult(Intent data) {
		String comId = data.getStringExtra("company_code");
		if (comId == null) comId = data.getStringExtra("com_id");
		Order o = getOrder(StringUtils.nvl(comId), StringUtils.nvl(data.getStringExtra("sale_no")));
		String type, num, date, fi, price, plan = "";
		if ("card_ok".equals(data.getStringExtra("process"))) {
			type = "C";
			num = data.getStringExtra("approval_num0");
			date = data.getStringExtra("approval_date0");
			fi = data.getStringExtra("fi_code0");
			price = data.getStringExtra("price0");
		} else if ("ok".equals(data.getStringExtra("state"))) {
			type = "F";
			num = data.getStringExtra("approval_num");
			date = data.getStringExtra("approval_date_cancel");
			fi = data.getStringExtra("fi_code");
			price = data.getStringExtra("price");
			if (o != null) {
				o.cardcash_type = type;
				o.approval_num = num;
				o.approval_date = date;
				o.approval_ext1 = "카드결제 취소";
			}
		} else {
			return;
		}
		Cursor c = DataHelper.query("cardtable", null, "approval_num=?", new String[] { StringUtils.nvl(num) }, "_id desc");
		if (c.moveToFirst()) plan = col(c, "card_plan");
		c.close();
		if (o != null) saveOrder(o);
		startActivity(new Intent(this, SMS_Activity.class).putExtra("process", type).putExtra("data1", type)
				.putExtra("data2", num).putExtra("data3", date).putExtra("data4", fi).putExtra("data5", price)
				.putExtra("data6", plan).putExtra("data7", "")
				.putExtra("saleno", StringUtils.nvl(data.getStringExtra("sale_no"))).putExtra("comid", StringUtils.nvl(comId))
				.putExtra("data8", o != null ? o.company : data.getStringExtra("company_name")));
	}

	/** "Galvazo" with msg "BixolonLoad": a card screen wants the printer's card reader. */
	private final BroadcastReceiver galvazoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("BixolonLoad".equals(intent.getStringExtra("msg"))) mBixolonPrinter.connect(settingManager.getBtId());
		}
	};

	/** The printer's state and its MSR swipes, relayed to the card screens. */
	private final Handler printerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BixolonPrinter.MESSAGE_STATE_CHANGE) {
				mIsConnected = msg.arg1 == BixolonPrinter.STATE_CONNECTED;
				if (mIsConnected) mBixolonPrinter.setMsrReaderMode();
			} else if (msg.what == BixolonPrinter.MESSAGE_MSR) {
				sendBroadcast(new Intent("com.bixolon.anction.GET_MSR_TRACK_DATA").putExtra("MsrTrackData", (Bundle) msg.obj));
			}
		}
	};
}
