package kr.co.galvazo.delivery;

import static kr.co.galvazo.delivery.GalvazoOrderActivity.call_items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** D1–D8: the call board (DirectCall) as the main screen's "콜" button opens it, against the stand-in center server. */
public class DirectCallTest extends AppTestBase {
	private GalvazoOrderActivity main;
	private ActivityController<DirectCall> board;
	private String rules = "0|0|0|0";

	/** Opens the main screen, waits for the center's three calls and rules and opens the board from "콜" (it shows the calls after 4 s). */
	private DirectCall board() {
		DirectCall.isPopupShow = false;
		main = startMain();
		waitFor(() -> call_items.size() == 3 && rulesKept());
		main.findViewById(R.id.button_directcall).performClick();
		board = Robolectric.buildActivity(DirectCall.class, next(main, DirectCall.class)).setup();
		idle(4000);
		return board.get();
	}

	/** The center's call-board rules for the rider (delay timer, delay timer two, app delay timer, lock timer), set in
	 * its stand-in record, which sends them; with the main screen open, until it has kept them. */
	private void rules(String delay, String two, String app, String lock) {
		rules = String.join("|", delay, two, app, lock);
		assertTrue(server.command(String.join("|", "rider", PHONE, "김갈바", "C01", rules)));
		if (main != null) waitFor(this::rulesKept);
	}

	private boolean rulesKept() {
		return rules.equals(String.join("|", settings.getDirectCall_DelayTimer(), settings.getDirectCall_DelayTimerTwo(),
				settings.getDirectCall_AppDelayTimer(), settings.getDirectCall_LockTimer()));
	}

	/** Runs the main looper's clock on. */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits, running the clock on, until a pushed line has reached the board. */
	private static void until(BooleanSupplier c) {
		waitFor(() -> {
			idle(500);
			return c.getAsBoolean();
		});
	}

	private static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static ListView list(DirectCall d) {
		return d.findViewById(R.id.directcall_list);
	}

	/** The board's rows as its adapter makes them. */
	private static List<View> rows(DirectCall d) {
		ListView l = list(d);
		List<View> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) r.add(l.getAdapter().getView(i, null, l));
		return r;
	}

	private static String saleNos(DirectCall d) {
		List<String> s = new ArrayList<>();
		for (View v : rows(d)) s.add(text(v, R.id.tv_salno));
		return String.join(",", s);
	}

	private static View row(DirectCall d, String saleNo) {
		for (View v : rows(d)) if (saleNo.equals(text(v, R.id.tv_salno))) return v;
		throw new AssertionError(saleNo);
	}

	private static void tap(DirectCall d, String saleNo) {
		List<View> r = rows(d);
		for (int i = 0; i < r.size(); i++) if (saleNo.equals(text(r.get(i), R.id.tv_salno))) list(d).performItemClick(null, i, 0);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int colour(View v, int id) {
		return ((TextView) v.findViewById(id)).getCurrentTextColor();
	}

	/** The red toast's title and message. */
	private static String redToast() {
		View v = ShadowToast.getLatestToast().getView();
		return text(v, R.id.tv_title) + ": " + text(v, R.id.tv_message);
	}

	/** D1: the board lists the center's open calls, oldest first, with minutes passed, fee, amount, addresses and memo. */
	@Test
	public void boardListsTheOpenCalls() {
		DirectCall d = board();
		assertEquals("S1002,S1001,S2001", saleNos(d));
		View r = row(d, "S1001");
		assertEquals("[카드]", text(r, R.id.tv_card_cash));
		assertEquals("행복치킨 역삼점", text(r, R.id.tv_com_name));
		assertEquals("4분", text(r, R.id.tv_time2));
		assertEquals("( 강남구 역삼동 823 갈바조빌딩 )", text(r, R.id.tv_com_juso));
		assertEquals("서울 강남구 역삼동 736 역삼래미안", text(r, R.id.tv_member_juso));
		assertEquals("3000", text(r, R.id.tv_amount));
		assertEquals("18000", text(r, R.id.tv_foodprice));
		assertEquals("벨 누르지 말고 전화", text(r, R.id.tv_memo));
		d.findViewById(R.id.btn_close).performClick();
		assertTrue(d.isFinishing());
		// The helpers of times and numbers: a time not in their pattern gives no minutes, as "00:00" does; a minus sign is
		// kept, and a text without digits gives the default.
		assertEquals("", StringUtils.TimeTo("18:20") + StringUtils.TimeToMinute("18:20"));
		assertEquals("-7|5", StringUtils.string2int("-7") + "|" + StringUtils.string2int("없음", 5));
	}

	/** Pay types and minutes have their colours on the black and the white board; calls still to come count down and sort last. */
	@Test
	public void payTypesAndMinutesHaveTheirColours() {
		DirectCall d = board();
		server.command("call|C01|CO02|S2007|1|-7|A8|010-2222-2007|9000|K|");
		server.command("call|C01|CO02|S2008|1|-20|A8|010-2222-2008|9000|K|");
		until(() -> list(d).getCount() == 5);
		assertEquals("S1002,S1001,S2001,S2007,S2008", saleNos(d));
		assertEquals("-6분", text(row(d, "S2007"), R.id.tv_time2));
		int[][] want = { { Color.YELLOW, 0xff00ff00, 0xffefefef, Color.MAGENTA, Color.YELLOW, 0xffefefef },
				{ Color.RED, 0xff22741c, Color.BLACK, Color.MAGENTA, 0xffffbb00, Color.BLACK } };
		for (int type = 0; type < 2; type++) {
			settings.setDirectCall_ColorType("" + type);
			int[] got = { colour(row(d, "S1001"), R.id.tv_card_cash), colour(row(d, "S2001"), R.id.tv_card_cash),
					colour(row(d, "S1002"), R.id.tv_card_cash), colour(row(d, "S1001"), R.id.tv_time2),
					colour(row(d, "S2007"), R.id.tv_time2), colour(row(d, "S2008"), R.id.tv_time2) };
			for (int k = 0; k < got.length; k++) assertEquals("type " + type + " #" + k, want[type][k], got[k]);
		}
		assertEquals("[선결제]", text(row(d, "S2001"), R.id.tv_card_cash));
		assertEquals("[현금]", text(row(d, "S1002"), R.id.tv_card_cash));
	}

	/** D2: lines pushed while the board is open (this app's broadcasts only): a new call (sound and vibration), a changed one, a removed
	 * one, a line with a listed and a new call; notices go to the status bar, whose tap opens the closed board with the open calls.
	 * The closed board leaves no timer and no location updates running. */
	@Test
	public void pushesWhileOpenChangeTheBoard() throws Exception {
		settings.setAlarm("2");
		DirectCall d = board();
		assertTrue(shadowOf(d.getApplication()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver
				instanceof DirectCall.AddrItemBroadcastReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		server.command("call|C01|CO02|S2003|1|20|A8|010-2222-2003|9000|K|");
		until(() -> list(d).getCount() == 4);
		assertEquals("S2003,S1002,S1001,S2001", saleNos(d));
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		assertTrue(shadowOf((SoundPool) f.get(d.soundManager)).wasResourcePlayed(R.raw.a52));
		assertEquals(500, shadowOf(d.getSystemService(Vibrator.class)).getMilliseconds());

		server.command("call|C01|CO01|S1001|1|4|A5|010-2222-1001|18000|C|벨 누르지 말고 전화");
		until(() -> ShadowToast.showedToast("서울 강남구 삼성동 143 건 [주소]가 변경되었습니다."));
		assertEquals("545589", text(row(d, "S1001"), R.id.tv_member_mapy1));
		assertEquals("544712", text(row(d, "S1001"), R.id.tv_com_mapy1));
		String changed = lastBroadcast("Galvazo_Socket_Send").getStringExtra("data");
		server.command("remove|C01|CO01|S1002");
		until(() -> list(d).getCount() == 3);
		d.sendBroadcast(new Intent("Galvazo_Socket_Send").putExtra("data",
				changed + "||" + changed.split("\\|\\|")[1].replace("S1001", "S1009")));
		until(() -> list(d).getCount() == 4);

		NotificationManager nm = d.getSystemService(NotificationManager.class);
		server.command("notice|003|비 조심하세요");
		until(() -> "사무실메세지\n비 조심하세요".equals("" + shadowOf(nm).getNotification(9999).extras.getCharSequence(Notification.EXTRA_TEXT)));
		Notification n = shadowOf(nm).getNotification(9999);
		assertEquals(nm.getNotificationChannels().get(0).getId(), n.getChannelId());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(flags, shadowOf(n.contentIntent).getSavedIntent().getFlags() & flags);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		server.command("notice|1003|배차가 늦어집니다|센터 공지");
		until(() -> "센터 공지\n배차가 늦어집니다".equals("" + shadowOf(nm).getNotification(9999).extras.getCharSequence(Notification.EXTRA_TEXT)));
		board.pause().stop().destroy();
		// a posted runnable is a message 0 of its handler
		assertFalse(d.delaytimerHandler.hasMessages(0) || d.timerHandler.hasMessages(0));
		assertTrue(shadowOf(d.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
		DirectCall again = Robolectric.buildActivity(DirectCall.class,
				shadowOf(shadowOf(nm).getNotification(9999).contentIntent).getSavedIntent()).setup().get();
		idle(4000);
		assertEquals("S2003,S1001,S2001", saleNos(again));
	}

	/** A reconnect's 5008_P drops the calls the center no longer has; a new day (5001_P) empties the board. */
	@Test
	public void centerSyncAndNewDayEmptyTheBoard() throws Exception {
		DirectCall d = board();
		server.stop();
		waitFor(() -> !GalvazoOrderActivity.center_connect && !GalvazoOrderActivity.lastConnected);
		server.command("remove|C01|CO01|S1002");
		server.start();
		main.findViewById(R.id.button_connect).performClick();
		until(() -> list(d).getCount() == 2);
		assertEquals("S1001,S2001", saleNos(d));
		server.command("newday|C01");
		until(() -> list(d).getCount() == 0);
	}

	/** D3: a tap opens the popup, whose "접수" shows after 3 s and claims the call; the center's answer removes it and the order arrives. */
	@Test
	public void popupClaimsTheCall() {
		DirectCall d = board();
		tap(d, "S1001");
		Intent i = next(d, DirectCall_Popup_Original.class);
		DirectCall_Popup_Original p = Robolectric.buildActivity(DirectCall_Popup_Original.class, i).setup().get();
		assertEquals("행복치킨 역삼점", text(p, R.id.title));
		assertEquals("서울 강남구 역삼동 736 역삼래미안", text(p, R.id.message));
		View receipt = p.findViewById(R.id.bt_receipt);
		assertEquals(View.INVISIBLE, receipt.getVisibility());
		idle(3000);
		assertEquals(View.VISIBLE, receipt.getVisibility());
		receipt.performClick();
		shadowOf(d).receiveResult(i, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		waitFor(() -> GalvazoOrderActivity.getOrder("CO01", "S1001") != null && list(d).getCount() == 2);
		assertTrue(server.centerLines().contains("ZPHONE5002|" + PHONE + "|1||CO01|S1001|행복치킨 역삼점|서울 강남구 역삼동 736 역삼래미안"));
		assertEquals("S1002,S2001", saleNos(d));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[접수 성공] 행복치킨 역삼점\n"));
		assertEquals("콜=2", ((Button) main.findViewById(R.id.button_directcall)).getText().toString());
	}

	/** The settings and the center's rules pick the claim path: popup type "0" in its four layouts, a delay timer holding new
	 * calls, then the delay-timer popup or a direct send. */
	@Test
	public void settingsPickTheClaimPath() {
		settings.setDirectCall_Type("0");
		settings.setDirectCall_Process("0");
		DirectCall d = board();
		for (int o = 0; o < 2; o++)
			for (int top = 0; top < 2; top++) {
				settings.setDirectCall_Button_Orientation("" + o);
				settings.setDirectCall_ReceiptButton_Top("" + top);
				tap(d, "S1001");
				ActivityController<DirectCall_Popup_Original> c = Robolectric.buildActivity(DirectCall_Popup_Original.class,
						next(d, DirectCall_Popup_Original.class)).setup();
				View r = c.get().findViewById(R.id.bt_receipt);
				assertEquals(View.VISIBLE, r.getVisibility());
				LinearLayout g = (LinearLayout) r.getParent();
				assertEquals(o == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, g.getOrientation());
				assertEquals(1 - top, g.indexOfChild(r));
				c.get().findViewById(R.id.bt_close).performClick();
				c.destroy();
			}

		rules("5", "3", "0", "0");
		server.command("call|C01|CO02|S2003|1|1|A8|010-2222-2003|9000|C|");
		waitFor(() -> list(d).getCount() == 4);
		assertEquals("5", text(row(d, "S2003"), R.id.tv_delay_timer));
		tap(d, "S2003");
		assertTrue(ShadowToast.showedToast("정보 확인이 필요한 콜 입니다."));
		assertNull(shadowOf(d).getNextStartedActivity());
		idle(5000);
		assertEquals("", text(row(d, "S2003"), R.id.tv_delay_timer));
		tap(d, "S2003");
		ActivityController<DirectCall_DelayTimer_Two> t = Robolectric.buildActivity(DirectCall_DelayTimer_Two.class,
				next(d, DirectCall_DelayTimer_Two.class)).setup();
		assertEquals("카드결제", text(t.get(), R.id.tv_paymenttype));
		assertEquals("3", text(t.get(), R.id.tv_delaytime));
		idle(3000);
		assertEquals("0", text(t.get(), R.id.tv_delaytime));
		assertFalse(t.get().isFinishing());
		idle(1000);
		assertTrue(t.get().isFinishing());
		t.destroy();
		tap(d, "S2003");
		t = Robolectric.buildActivity(DirectCall_DelayTimer_Two.class, next(d, DirectCall_DelayTimer_Two.class)).setup();
		t.get().findViewById(R.id.bt_accept).performClick();
		waitFor(() -> list(d).getCount() == 3);
		assertTrue(server.centerLines().contains("ZPHONE5002|" + PHONE + "|1||CO02|S2003|한강피자 삼성점|서울 강남구 수서동 714"));
		t.destroy();

		rules("5", "0", "0", "0");
		tap(d, "S1001");
		waitFor(() -> list(d).getCount() == 2);
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	/** The center's answers to a claim: 1 claimed (removed), 2 taken already (red toast), 0 no such call (red toast, kept). */
	@Test
	public void claimAnswersRemoveOrKeepTheCall() {
		rules("1", "0", "0", "0");
		DirectCall d = board();
		idle(1000);
		tap(d, "S1001");
		tap(d, "S1001");
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("접수실패: [직원접수된 주문] 행복치킨 역삼점", redToast());
		assertEquals("S1002,S2001", saleNos(d));
		server.command("clear|C01");
		waitFor(() -> call_items.isEmpty());
		tap(d, "S1002");
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("접수실패: [접수 실패] 행복치킨 역삼점", redToast());
		assertEquals("S1002,S2001", saleNos(d));
	}

	/** D4: "설정" opens the options; colour, company address and font size are saved and the board shows them. */
	@Test
	public void optionsChangeTheBoard() {
		DirectCall d = board();
		d.findViewById(R.id.bt_setup).performClick();
		DirectCall_Option o = Robolectric.buildActivity(DirectCall_Option.class, next(d, DirectCall_Option.class)).setup().get();
		o.findViewById(R.id.bt_type2).performClick();
		((CheckBox) o.findViewById(R.id.cb_com_addr)).setChecked(false);
		((EditText) o.findViewById(R.id.tv_directcall_fontsize)).setText("42");
		o.findViewById(R.id.bt_saveclose).performClick();
		assertTrue(o.isFinishing());
		assertEquals("1", settings.getDirectCall_ColorType());
		assertEquals("0", settings.getDirectCall_ComAddr());
		assertEquals("30", settings.getListFontSize());
		board.pause().resume();
		assertEquals(Color.WHITE, ((ColorDrawable) d.findViewById(R.id.ll_relativemain).getBackground()).getColor());
		View r = row(d, "S1001");
		assertEquals(View.GONE, r.findViewById(R.id.tv_com_juso).getVisibility());
		assertEquals(Color.BLACK, colour(r, R.id.tv_com_name));
		assertEquals(30f, ((TextView) r.findViewById(R.id.tv_com_name)).getTextSize(), 0.01);
	}

	/** D5: with the center's lock rule, five taps on the empty board arm the lock; the next call opens lock_timer, which counts down and lets go. */
	@Test
	public void fiveTapsArmTheLock() {
		rules("0", "3", "0", "1");
		DirectCall d = board();
		server.command("newday|C01");
		until(() -> list(d).getCount() == 0);
		View area = d.findViewById(R.id.list_area);
		for (int k = 0; k < 4; k++) area.performClick();
		assertEquals("0", settings.getDirectCall_LockTimerOn());
		area.performClick();
		assertEquals("1", settings.getDirectCall_LockTimerOn());
		server.command("call|C01|CO02|S2003|1|1|A8|010-2222-2003|9000|K|");
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		ActivityController<lock_timer> l = Robolectric.buildActivity(lock_timer.class, next(d, lock_timer.class)).setup();
		assertEquals("3 초 후에\n잠금이 해제됩니다.", text(l.get(), R.id.txt_info));
		assertEquals("3", text(l.get(), R.id.tv_time));
		idle(1000);
		assertEquals("2", text(l.get(), R.id.tv_time));
		l.get().onBackPressed();
		idle(2000);
		assertFalse(l.get().isFinishing());
		idle(1000);
		assertTrue(l.get().isFinishing());
		l.pause();
		assertEquals("0", settings.getDirectCall_LockTimerOn());
	}

	/** D6: "지점호출" opens Rider_Assign with the open orders of the center's riders from the web server. */
	@Test
	public void riderAssignListsTheCentersOrders() {
		DirectCall d = board();
		assertEquals(View.GONE, d.findViewById(R.id.tv_title).getVisibility());
		d.findViewById(R.id.btn_rider_assign).performClick();
		Rider_Assign r = Robolectric.buildActivity(Rider_Assign.class, next(d, Rider_Assign.class)).setup().get();
		ListView l = r.findViewById(R.id.lv_list);
		waitFor(() -> l.getCount() == 3);
		View v = l.getAdapter().getView(2, null, l);
		String time = server.orders("01087654321").get(0)[7].substring(11, 16);
		assertEquals("3 한강피자 삼성점 선결제 " + time + " 이배달 삼성동 143", String.join(" ", text(v, R.id.tv_no), text(v, R.id.tv_company),
				text(v, R.id.tv_payment), text(v, R.id.tv_calltime), text(v, R.id.tv_rider_name), text(v, R.id.tv_end_addr)));
		assertEquals("C01", server.webRequests().stream().filter(q -> "rider_assign".equals(q.get("key1"))).findFirst().get().get("param7"));
		r.findViewById(R.id.btn_close).performClick();
		assertTrue(r.isFinishing());
	}

	/** D7: picking the other center on the board logs off, connects to it and shows its calls. */
	@Test
	public void centerSpinnerSwitchesTheCenter() {
		DirectCall d = board();
		Spinner s = d.findViewById(R.id.sp_center_list);
		assertEquals("갈바조 강남센터", s.getSelectedItem());
		int before = server.riderLines().size();
		s.setSelection(1);
		waitFor(() -> server.riderLines().contains("@C1|" + PHONE + "|0|0|0|x|x"));
		assertEquals("C02", settings.getCenterId());
		assertEquals("127.0.0.3", settings.getServerIp());
		until(() -> list(d).getCount() == 1 && GalvazoOrderActivity.center_connect && GalvazoOrderActivity.lastConnected);
		assertEquals("서초분식", text(row(d, "S3001"), R.id.tv_com_name));
		assertEquals(1, GalvazoOrderActivity.sp_center_list.getSelectedItemPosition());
		assertEquals("연결됨", ((Button) main.findViewById(R.id.button_connect)).getText().toString());
		assertEquals(1, server.riderLines().subList(before, server.riderLines().size()).stream().filter(l -> l.startsWith("@C0|")).count());
	}

	/** Degrees x 1E6 within 30 m of the point. */
	private static void assertPoint(double lat, double lng, Intent i, String who) {
		assertEquals(who, lng * 1e6, Long.parseLong(i.getStringExtra(who + "x1")), 300);
		assertEquals(who, lat * 1e6, Long.parseLong(i.getStringExtra(who + "y1")), 300);
	}

	/**
	 * D8: "위치" opens the call on the map MapSelect names, its KATEC points in degrees x 1E6; a call whose customer
	 * shares the company's Y takes the company's Y of that very call.
	 */
	@Test
	public void locationOpensTheCallOnTheMap() {
		DirectCall d = board();
		server.command("addr|AZ|1168010500|D0010|서울|강남구|삼성동||150||봉은사로|530|2|317500|545589|37.508700|127.064600");
		server.command("call|C01|CO02|S2005|1|20|AZ|010-2222-2005|9000|K|");
		until(() -> list(d).getCount() == 4);
		row(d, "S2005").findViewById(R.id.btn_location).performClick();
		Intent i = next(d, GeoMapView.class);
		assertPoint(37.5087, 127.0615, i, "company");
		assertPoint(37.5087, 127.0646, i, "member");
		assertEquals("CO02 서울 강남구 삼성동 150 강남구 삼성동 143 3", String.join(" ", i.getStringExtra("comid"), i.getStringExtra("addr"),
				i.getStringExtra("comaddr"), i.getStringExtra("key")));
		String[] maps = { "google", "daum" };
		Class<?>[] screens = { GoogleMapView.class, DaumMapView.class };
		for (int k = 0; k < 2; k++) {
			settings.setMapSelect(maps[k]);
			row(d, "S1001").findViewById(R.id.btn_location).performClick();
			i = next(d, screens[k]);
			assertPoint(37.5006, 127.0364, i, "company");
			assertPoint(37.5028, 127.0415, i, "member");
		}
	}
}
