/*
 * Robolectric tests drive the main order screen, GalvazoOrderActivity, against the test server
 * that AppTestBase provides. They cover startup (saved orders, the center list, both socket
 * logins, location consent), server lines turning into calls, orders and spoken notices, each
 * button and order dialog starting its screen with the right extras, the printer relaying card
 * swipes, quitting, and link loss. The tests share the activity's static state (call_items,
 * orderList, the socket managers, the connection flags) with its socket threads. So every check on
 * server-driven results sits inside waitFor rather than being asserted right after the triggering
 * step.
 */
package kr.co.galvazo.delivery;

import static kr.co.galvazo.delivery.GalvazoOrderActivity.call_items;
import static kr.co.galvazo.delivery.GalvazoOrderActivity.getOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Parcel;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bixolon.printer.BixolonPrinter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import kr.co.galvazo.cardprocess.JtNet_Partition;
import kr.co.galvazo.cardprocess.Kicc_Partition;
import kr.co.galvazo.delivery.Order.Orders;

/** M1–M5: the main screen against the stand-in servers. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Casts to Button, so an id of any other view type fails with a ClassCastException; it reads
	 * status labels such as "연결됨" or "콜=3".
	 */
	private static String text(Activity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	/** The next screen the main screen started, checked to be this one. */
	private static Intent next(ShadowActivity main, Class<?> screen) {
		// getNextStartedActivity removes the intent from the shadow's queue, so successive calls
		// walk the started screens in order; an empty queue gives null and fails at getComponent.
		Intent i = main.getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Clicks a button of the dialog on top. */
	private static void press(int id) {
		// getLatestDialog is the most recently shown dialog, so this must follow the click that
		// opened it; the always-true waitFor makes the click pass through the same wait as other
		// steps before the next check.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** M1: saved orders, the center list, both sockets connected, the location consent asked and reported (noted only when given). */
	@Test
	public void startShowsOrdersAndCentersAndConnects() {
		// Consent is stored as "X" before start; the screen is then expected to launch
		// GPSAgreeActivity, which is checked once the sockets are up.
		settings.setGPSAgree("X");
		// A row is inserted through the content provider before the screen starts, so the list's
		// first item can only have come from storage.
		ContentValues v = new ContentValues();
		v.put(Orders.NO, "CO09-S9");
		v.put(Orders.COMPANY, "저장된 업소");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Orders.CONTENT_URI, v);

		GalvazoOrderActivity main = startMain();
		assertEquals("저장된 업소", ((Order) ((ListView) main.findViewById(R.id.main_order_list)).getItemAtPosition(0)).company);
		Spinner centers = (Spinner) main.findViewById(R.id.sp_center_list);
		// The server offers two centers; the first is selected and its id "C01" is written to
		// settings.
		assertEquals(2, centers.getCount());
		assertEquals("갈바조 강남센터", centers.getSelectedItem());
		assertEquals("C01", settings.getCenterId());
		// The rider socket's login line is matched exactly, phone included, before the button is
		// expected to read "연결됨".
		waitFor(() -> server.riderLines().contains("@C0|" + PHONE + "|0|0|0|x|x"));
		assertEquals("연결됨", text(main, R.id.button_connect));

		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(GPSAgreeActivity.class.getName(), ask.getComponent().getClassName());
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("GPS", "X"));
		waitFor(() -> server.webRequests().stream().anyMatch(r -> "locationagree".equals(r.get("key1")) && "X".equals(r.get("param2"))));
		// No event marks that the note was not written after an "X" reply, so the test waits 500
		// ms and then checks that the note is still empty.
		long replied = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > replied);
		assertEquals("X|", settings.getGPSAgree() + "|" + settings.getGPSAgreeNote());
		// The same request intent is answered again with "O": the value is stored at once, while
		// the web report and the 19-character note arrive later and are polled.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("GPS", "O"));
		assertEquals("O", settings.getGPSAgree());
		waitFor(() -> server.webRequests().stream().anyMatch(r -> "locationagree".equals(r.get("key1")) && "O".equals(r.get("param2"))));
		waitFor(() -> settings.getGPSAgreeNote().length() == 19);
	}

	/** M2: open calls follow the center's lines (and go out as a broadcast), a claimed call arrives as an order, notices are spoken;
	 * a listener that leaves while a line is handed out leaves the others their line. */
	@Test
	public void centerLinesKeepCallsAndRiderOrdersAreSaved() throws Exception {
		// Both speech settings are "1" so the notice sent later is spoken and can be read back
		// from the last TextToSpeech instance.
		settings.setTTS("1");
		settings.setTTS_Message("1");
		GalvazoOrderActivity main = startMain();
		// Three open calls arrive at startup; the call button's label tracks call_items.size().
		waitFor(() -> call_items.size() == 3);
		assertEquals("콜=3", text(main, R.id.button_directcall));

		// One more call line raises the count to 4, is rebroadcast as "Galvazo_Socket_Send", and
		// lands as the fourth entry of both call_items and comY_items.
		server.command("call|C01|CO02|S2009|1|1|A8|010-2222-2009|9000|K|");
		waitFor(() -> call_items.size() == 4);
		assertEquals("콜=4", text(main, R.id.button_directcall));
		assertTrue(lastBroadcast("Galvazo_Socket_Send").getStringExtra("data").startsWith("ZPHONE5009_P|C01|1||CO02|S2009|"));
		assertEquals("S2009", call_items.get(3).direct_salno);
		assertEquals("545589", GalvazoOrderActivity.comY_items.get(3).getComY());

		// Sending the claim for S2009 must take it out of the open calls (back to 3) and add it as
		// an order whose saved row keeps the call's amount, 9000.
		GalvazoOrderActivity.centerSocketManager.center_send("ZPHONE5002|" + PHONE + "|1||CO02|S2009|한강피자 삼성점|x\n", false);
		waitFor(() -> call_items.size() == 3 && getOrder("CO02", "S2009") != null);
		ListView list = (ListView) main.findViewById(R.id.main_order_list);
		assertEquals(GalvazoOrderActivity.orderList.size(), list.getCount());
		// Saved rows are keyed by company code and sale number joined with a dash.
		Cursor c = main.getContentResolver().query(Orders.CONTENT_URI, null, "_id=?", new String[] { "CO02-S2009" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("9000", c.getString(c.getColumnIndex(Orders.AMOUNT)));
		c.close();

		server.command("notice|003|비 조심하세요");
		waitFor(() -> "비 조심하세요".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));

		// a screen leaves while the socket thread hands it a line: the listener after it still gets that line
		List<String> held = new CopyOnWriteArrayList<>(), got = new CopyOnWriteArrayList<>();
		// handed tells the test that the leaving listener is inside onCenterReceive; left keeps it
		// blocked there, up to 5 s, while it is removed, so the removal happens mid-dispatch.
		CountDownLatch handed = new CountDownLatch(1), left = new CountDownLatch(1);
		CenterSocketManager.Center_ReceiveListener leaving = new CenterSocketManager.Center_ReceiveListener() {
			public void onCenterReceive(String m) {
				held.add(m);
				handed.countDown();
				try {
					left.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}

			public void onCenterConnectChanged(boolean up) {
			}
		}, staying = new CenterSocketManager.Center_ReceiveListener() {
			public void onCenterReceive(String m) {
				got.add(m);
			}

			public void onCenterConnectChanged(boolean up) {
			}
		};
		GalvazoOrderActivity.centerSocketManager.center_addReceiveListener(leaving);
		GalvazoOrderActivity.centerSocketManager.center_addReceiveListener(staying);
		server.command("notice|006|내일 휴무");
		// If this times out, the line never reached the first listener and the race was not set
		// up.
		assertTrue(handed.await(5, TimeUnit.SECONDS));
		GalvazoOrderActivity.centerSocketManager.removeReceiveListener(leaving);
		left.countDown();
		// The staying listener must receive the very line the leaving one held; if removal during
		// dispatch skipped the next listener, this wait fails.
		waitFor(() -> got.contains(held.get(0)));
	}

	/** M3, M4: each button and each order dialog's button starts its screen with the extras it reads (the calls keep the center's
	 * rules through a Parcel); a card result updates the order. */
	@Test
	public void buttonsAndOrderDialogsStartTheirScreens() {
		GalvazoOrderActivity main = startMain();
		// Clicking before the order and the three calls exist would start screens with empty data.
		waitFor(() -> getOrder("CO02", "S0902") != null && call_items.size() == 3);
		ShadowActivity sa = shadowOf(main);
		main.findViewById(R.id.button_directcall).performClick();
		Intent i = next(sa, DirectCall.class);
		assertEquals(3, i.getParcelableArrayListExtra("direct_call").size());
		assertEquals("1", i.getStringExtra("open1"));
		// Writing the intent to a Parcel and reading it back makes Man_Info's own parceling carry
		// app_delay_timer; the class loader is needed to unparcel Man_Info extras.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent passed = Intent.CREATOR.createFromParcel(p);
		passed.setExtrasClassLoader(Man_Info.class.getClassLoader());
		assertEquals(settings.getDirectCall_AppDelayTimer(), passed.<Man_Info> getParcelableArrayListExtra("direct_call").get(0).app_delay_timer);
		main.findViewById(R.id.button_program).performClick();
		i = next(sa, SetupActivity.class);
		assertEquals(2, i.getParcelableArrayListExtra("CenterInfo").size());
		assertEquals(settings.getLatitude(), i.getStringExtra("lat"));
		main.findViewById(R.id.button_information).performClick();
		next(sa, List_Tabs.class);
		main.findViewById(R.id.button_map).performClick();
		i = next(sa, GeoMapView.class);
		assertEquals("0", i.getStringExtra("comid"));
		assertEquals("0", i.getStringExtra("key"));

		Order o = getOrder("CO02", "S0902");
		ListView list = (ListView) main.findViewById(R.id.main_order_list);
		int pos = GalvazoOrderActivity.orderList.indexOf(o);
		// The position comes from orderList, which matches the adapter because the list count
		// equals orderList.size().
		list.performItemClick(null, pos, 0);
		press(R.id.custom_Button1);
		i = next(sa, GeoMapView.class);
		assertEquals("S0902", i.getStringExtra("saleno"));
		assertEquals("1", i.getStringExtra("select"));
		assertEquals(o.member_map_y, i.getStringExtra("membery1"));
		list.performItemClick(null, pos, 0);
		press(R.id.custom_Button2);
		assertEquals("27000", next(sa, PrintActivity.class).getStringExtra("금액"));
		list.performItemClick(null, pos, 0);
		press(R.id.custom_Button3);
		// With no card record for the sale, the third button starts nothing.
		assertNull(sa.getNextStartedActivity());
		// A card approval stored for S0902 makes the same button open KiccCardMain with that
		// approval number and the company's VAN and business numbers.
		new DataHelper(main).insertCard(o.company, "CO02", "", "", "", "123-45-67890", "30001234", "250101120000", "신한", "00",
				"27000", "", "S0902", "C", "카드결제 완료", "", "1", "", "kicc", "VAN77");
		list.performItemClick(null, pos, 0);
		press(R.id.custom_Button3);
		i = next(sa, KiccCardMain.class);
		assertEquals("30001234", i.getStringExtra("approval_no"));
		assertEquals("7100000202|211-87-20202", i.getStringExtra("van_id") + "|" + i.getStringExtra("com_ext1"));
		list.performItemClick(null, pos, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.price)).setText("15000");
		press(R.id.custom_Button4);
		press(R.id.positiveButton);
		i = next(sa, JtNet_Partition.class);
		assertEquals("15000", i.getStringExtra("total_price"));
		assertEquals("S0902", i.getStringExtra("sale_no"));
		list.performItemClick(null, pos, 0);
		press(R.id.custom_Button4);
		press(R.id.neutralButton);
		Intent pay = next(sa, Kicc_Partition.class);
		assertEquals("27000", pay.getStringExtra("total_price"));

		// approval_num is set on the in-memory order before the "card_ok" result, which must then
		// start SMS_Activity and write the approval number to the saved row.
		o.approval_num = "40005678";
		sa.receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("process", "card_ok").putExtra("company_code", "CO02")
				.putExtra("sale_no", "S0902").putExtra("approval_num0", "40005678").putExtra("approval_date0", "250101120000")
				.putExtra("fi_code0", "신한").putExtra("price0", "27000"));
		i = next(sa, SMS_Activity.class);
		assertEquals("C", i.getStringExtra("data1"));
		assertEquals("40005678", i.getStringExtra("data2"));
		Cursor c = main.getContentResolver().query(Orders.CONTENT_URI, null, "_id=?", new String[] { "CO02-S0902" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("40005678", c.getString(c.getColumnIndex(Orders.APPROVAL_NUM)));
		c.close();

		// The long-click listener is called directly with a null view, so it must not depend on
		// the row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
		press(R.id.positiveButton2);
		assertEquals("현관 비밀번호 1234", next(sa, MenuDialog.class).getStringExtra("menu"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
		press(R.id.neutralButton2);
		assertEquals("010-3333-0902", next(sa, customermsg.class).getStringExtra("customertel"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
		press(R.id.negativeButton2);
		i = next(sa, ReceiptPrint.class);
		assertEquals("27000|211-87-20202", i.getStringExtra("total_price") + "|" + i.getStringExtra("com_ext1"));
		// The four-button row given a price and a 2_1_1 button as well is still built.
		CustomDialog four = new CustomDialog.Builder(main).setPrice("27000").setCustom_Button2_1_1("재출력", null)
				.setFourthButton2("닫기", null).create();
		assertEquals("닫기", ((Button) four.findViewById(R.id.fourthButton2)).getText().toString());
	}

	/** M5: on a recreated screen (turned phone) "BixolonLoad" connects the printer, its swipes go out to the card screens,
	 * "종료" logs off its only pair of links. */
	@Test
	public void printerRelaysSwipesAndQuitLogsOff() {
		// A Bluetooth address is stored before start so the later "BixolonLoad" message has a
		// printer to connect to.
		settings.setBtId("00:11:22:33:44:55");
		ActivityController<GalvazoOrderActivity> turned = Robolectric.buildActivity(GalvazoOrderActivity.class).setup();
		// Both links must be up before recreate, so the recreated screen has to reuse them rather
		// than log in afresh.
		waitFor(() -> GalvazoOrderActivity.center_connect && GalvazoOrderActivity.lastConnected);
		GalvazoOrderActivity main = turned.recreate().get();
		waitFor(() -> ((Spinner) main.findViewById(R.id.sp_center_list)).getCount() == 2);
		main.sendBroadcast(new Intent("Galvazo").putExtra("msg", "BixolonLoad"));
		waitFor(() -> GalvazoOrderActivity.mIsConnected);
		// The swipe must come back as the GET_MSR_TRACK_DATA broadcast whose track-2 bytes equal
		// the swiped text.
		assertTrue(BixolonPrinter.userSwipe("9410000000000008=2512"));
		waitFor(() -> lastBroadcast("com.bixolon.anction.GET_MSR_TRACK_DATA") != null);
		assertEquals("9410000000000008=2512", new String(lastBroadcast("com.bixolon.anction.GET_MSR_TRACK_DATA")
				.getBundleExtra("MsrTrackData").getByteArray("msr_track2")));

		main.findViewById(R.id.button_quit).performClick();
		waitFor(() -> server.riderLines().contains("@C1|" + PHONE + "|0|0|0|x|x"));
		// Exactly one "@C0|" login across creation and recreation shows the recreated screen kept
		// the first pair of links.
		assertEquals(1, server.riderLines().stream().filter(l -> l.startsWith("@C0|")).count());
		assertTrue(main.isFinishing());
		assertFalse(GalvazoOrderActivity.lastConnected);
	}

	/** The socket managers see a closed server (end of stream): the screen is reset through socket_error_1; "연결" connects
	 * again on Wi-Fi alone. A link reset under the readers is seen too; a link the app closes stays closed. */
	@Test
	public void aClosedServerResetsTheScreen() throws Exception {
		GalvazoOrderActivity main = startMain();
		waitFor(() -> call_items.size() == 3);
		server.stop();
		// Closing the server ends both streams; the screen must clear both flags and the call
		// list, which resets the labels to "연결" and "콜=0".
		waitFor(() -> !GalvazoOrderActivity.center_connect && !GalvazoOrderActivity.lastConnected && call_items.isEmpty());
		assertEquals("연결", text(main, R.id.button_connect));
		assertEquals("콜=0", text(main, R.id.button_directcall));
		assertFalse(GalvazoOrderActivity.Connect_Flag);

		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		// Mobile is removed and only Wi-Fi reports CONNECTED, so the connect button must accept
		// Wi-Fi alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		server.start();
		main.findViewById(R.id.button_connect).performClick();
		waitFor(() -> GalvazoOrderActivity.center_connect && GalvazoOrderActivity.lastConnected);

		GalvazoOrderActivity.socket_error_1();
		// Port 0 takes any free port on loopback; the backlog of 4 is enough for the two links.
		try (ServerSocket ss = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
			assertTrue(GalvazoOrderActivity.centerSocketManager.center_connect("127.0.0.1", ss.getLocalPort())
					&& GalvazoOrderActivity.socketManager.connect("127.0.0.1", ss.getLocalPort()));
			for (int k = 0; k < 2; k++) {
				Socket reset = ss.accept();
				// Linger of zero makes close send a reset instead of a normal end of stream, so
				// the readers see a connection-reset error.
				reset.setSoLinger(true, 0);
				reset.close();
			}
			waitFor(() -> !GalvazoOrderActivity.center_connect && !GalvazoOrderActivity.lastConnected);

			assertTrue(GalvazoOrderActivity.socketManager.connect("127.0.0.1", ss.getLocalPort()));
			ss.accept();
			// After one more connect and a send, disconnect is app-initiated; accept timing out
			// after 3 s shows nothing reconnects.
			assertTrue(GalvazoOrderActivity.socketManager.send("NOOP", true));
			GalvazoOrderActivity.socketManager.disconnect();
			ss.setSoTimeout(3000);
			assertThrows(SocketTimeoutException.class, ss::accept);
		}
	}
}
