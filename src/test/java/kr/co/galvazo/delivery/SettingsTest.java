package kr.co.galvazo.delivery;

import static java.nio.charset.StandardCharsets.UTF_8;
import static kr.co.galvazo.delivery.GalvazoOrderActivity.getOrder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowToast;

/** S1–S7: the settings screen and the screens it opens, reached from the main screen's "설정". */
public class SettingsTest extends AppTestBase {
	/**
	 * GZ is the folder that the backup test writes into and the diagnostics test attaches its
	 * error log from.
	 */
	static final Path SD = Paths.get("/sdcard"), GZ = SD.resolve("galvazo");
	/**
	 * Holds every path found under GZ before the test, each mapped to its bytes, or to null for a
	 * folder; the cleanup treats a key as "existed before" and restores only non-null contents.
	 */
	final Map<Path, byte[]> before = new HashMap<>();
	/**
	 * Set when /sdcard itself was absent, so the cleanup can remove the folder it leaves behind.
	 */
	boolean noSdcard;

	/** The backup writes real files under /sdcard/galvazo: keep what was there and remove what the test made. */
	@Before
	public void keepSdcard() throws Exception {
		noSdcard = !Files.exists(SD);
		// Files.walk also returns GZ itself, so the folder is recorded along with its contents;
		// the stream is closed by the try block.
		if (Files.exists(GZ)) try (Stream<Path> s = Files.walk(GZ)) {
			// Casting s::iterator to Iterable lets a for-each run over the stream; folders map to
			// null, so they are only kept, never rewritten.
			for (Path p : (Iterable<Path>) s::iterator) before.put(p, Files.isDirectory(p) ? null : Files.readAllBytes(p));
		}
	}

	@After
	public void cleanSdcard() throws Exception {
		// Reverse order puts a child before its parent, for example
		// /sdcard/galvazo/backup/GalvazoDB3.zdb before /sdcard/galvazo/backup, so files are gone
		// before their folder's delete, which only succeeds on an empty folder.
		if (Files.exists(GZ)) try (Stream<Path> s = Files.walk(GZ).sorted(Comparator.reverseOrder())) {
			// A path not in the snapshot was made by the test and is deleted; a file that existed
			// but whose bytes changed gets its old bytes written back.
			for (Path p : (Iterable<Path>) s::iterator)
				if (!before.containsKey(p)) p.toFile().delete();
				else if (before.get(p) != null && !Arrays.equals(before.get(p), Files.readAllBytes(p))) Files.write(p, before.get(p));
		}
		// This delete succeeds only when nothing is left inside /sdcard.
		if (noSdcard) SD.toFile().delete();
	}

	/** The settings screen as the main screen's "설정" opens it. */
	ActivityController<SetupActivity> setup(GalvazoOrderActivity main) {
		// The click only records the started intent; Robolectric does not launch the screen, so
		// the intent is taken and setup() runs create, start and resume.
		main.findViewById(R.id.button_program).performClick();
		return Robolectric.buildActivity(SetupActivity.class, next(main, SetupActivity.class)).setup();
	}

	static Intent next(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so each started intent can be
		// read just once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// idle(0) runs whatever the click posted that is already due, so handlers finish before
		// the caller asserts.
		idle(0);
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs tasks that fall due; idle(200),
		// for example, runs anything posted with a delay of up to 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String title() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string while no alert dialog has been shown, so waitFor can compare
		// titles without a null check.
		return d == null ? "" : String.valueOf(shadowOf(d).getTitle());
	}

	/** One column of a table of addrdb.db (juso_*) or master.db, in this order. */
	static List<String> rows(String table, String column, String order) {
		List<String> r = new ArrayList<>();
		// A table name starting with "juso" goes to AddrDBHelper, and any other name goes to
		// DataHelper; a null order leaves the database's own order.
		try (Cursor c = table.startsWith("juso") ? AddrDBHelper.query(table, null, null, null, order) : DataHelper.query(table, null, null, null, order)) {
			while (c.moveToNext()) r.add(c.getString(c.getColumnIndex(column)));
		}
		return r;
	}

	static View byText(View v, String text) {
		// A depth-first search that returns the first Button whose text matches exactly, or null;
		// the loop condition skips children of views that are not groups.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** S1: the center list of "manload", every setting saved, the picked center's IP, id and web server. */
	@Test
	public void s1SavesEverySetting() {
		SetupActivity s = setup(startMain()).get();
		Spinner centers = (Spinner) s.findViewById(R.id.sp_center_name);
		// The center list served by "manload" holds two centers, and the first is selected when
		// the screen opens.
		assertEquals(2, centers.getCount());
		assertEquals("갈바조 강남센터", centers.getSelectedItem());
		settings.setWebServer(""); // the saved center must bring its own web server
		centers.setSelection(1);
		int[] ids = { R.id.spinner_server, R.id.spinner_auto, R.id.spinner_mylocation, R.id.spinner_map_style, R.id.spinner_alarm,
				R.id.machine_spinner, R.id.spinner_smartro_ic, R.id.spinner_complete_vibrator, R.id.spinner_tts, R.id.spinner_tts_message,
				R.id.sp_dbautobackup, R.id.sp_cardsignsave, R.id.call_list_spinner };
		// Paired by index with ids; after saving, each setting holds its spinner's position as a
		// string, so spinner_alarm at 3 saves "3".
		int[] pos = { 1, 1, 1, 0, 3, 3, 6, 1, 1, 1, 1, 1, 1 };
		for (int i = 0; i < ids.length; i++) ((Spinner) s.findViewById(ids[i])).setSelection(pos[i]);
		((EditText) s.findViewById(R.id.edit_center_phone)).setText("02-555-0001");
		((EditText) s.findViewById(R.id.edit_font_size)).setText("18");
		((EditText) s.findViewById(R.id.edit_bt_id)).setText("00:11:22:33:44:55");
		((EditText) s.findViewById(R.id.edit_phone_number)).setText("01099990000");
		// Lets the spinners' selection callbacks run before the save reads them.
		idle(0);
		click(s, R.id.button_save);
		assertEquals("1|1|1|0|3|3|6|1|1|1|1|1|1", String.join("|", settings.getServerCheck(), settings.getAcceptAutoCheck(),
				settings.getMyLocation(), settings.getMapStyle(), settings.getAlarm(), settings.getMachine(), settings.getSmartroIC(),
				settings.getCompleteVibrator(), settings.getTTS(), settings.getTTS_Message(), settings.getDataAutoBackup(),
				settings.getCardSignSave(), settings.getCallListView()));
		assertEquals("02-555-0001|18|00:11:22:33:44:55|01099990000", String.join("|", settings.getCenterPhone(), settings.getFontSize(),
				settings.getBtId(), settings.getPhoneNum()));
		assertEquals("127.0.0.3|C02|1|" + server.baseUrl(), String.join("|", settings.getServerIp(), settings.getCenterId(),
				settings.getCenterSelect(), settings.getWebServer()));
		assertTrue(s.isFinishing());
		// Only rider lines sent after the resume are checked, so the count is taken first.
		int before = server.riderLines().size();
		mainScreen.pause().resume();
		waitFor(() -> server.links().equals(Arrays.asList("C02 127.0.0.3", "C02 127.0.0.4")) && GalvazoOrderActivity.lastConnected);
		// Keeps the first three characters of each line that starts with "@C" and joins them, so
		// the expected order is "@C1" and then "@C0".
		assertEquals("@C1@C0", server.riderLines().subList(before, server.riderLines().size()).stream()
				.filter(l -> l.startsWith("@C")).map(l -> l.substring(0, 3)).collect(Collectors.joining()));
	}

	/**
	 * Without a center IP the screen asks for one first (its dialog inflates on its own) and saves it; with no
	 * center list the main screen's "연결" and its next start link both sockets to that IP.
	 */
	@Test
	public void withoutACenterIpSetupAsksForIt() {
		settings.setPhoneNum("01000000009"); // a rider of no center that the web server lists
		server.command("rider|01000000009|박신입|C09|0|0|0|0");
		// With no IP, the main screen shows the toast about missing center information, and the
		// settings screen opens its IP dialog.
		settings.setServerIp("");
		GalvazoOrderActivity main = Robolectric.setupActivity(GalvazoOrderActivity.class);
		waitFor(() -> "센터 정보를 받지 못했습니다.".equals(ShadowToast.getTextOfLatestToast()));
		setup(main);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("설정", title());
		((EditText) d.findViewById(R.id.et_centerip)).setText("127.0.0.3");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("127.0.0.3", settings.getServerIp());
		// Both sockets are expected to link center C02 to the typed IP.
		List<String> typed = Arrays.asList("C02 127.0.0.3", "C02 127.0.0.3");
		click(main, R.id.button_connect);
		waitFor(() -> server.links().equals(typed));
		GalvazoOrderActivity.socket_error_1();
		// The links must drop first; otherwise the fresh main screen's reconnection could not be
		// told apart from the old links.
		waitFor(() -> server.links().isEmpty());
		Robolectric.setupActivity(GalvazoOrderActivity.class);
		waitFor(() -> server.links().equals(typed));
	}

	/** S2: "검색" lists what the MPT-700 search finds and the paired terminals; a pick comes back as "btid". */
	@Test
	public void s2FindsTerminalsAndReturnsTheBtId() {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		// One device is paired and found only through the adapter; the other appears only through
		// the search broadcast.
		BluetoothDevice paired = bt.getRemoteDevice("00:11:22:33:44:55"), found = bt.getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(paired).setName("MPT-700 A");
		shadowOf(found).setName("MPT-700 B");
		shadowOf(bt).setBondedDevices(Set.of(paired));
		SetupActivity s = setup(startMain()).get();
		click(s, R.id.button_search);
		// peek leaves the intent queued for open, and this copy is needed to hand the list's
		// result back through receiveResult.
		Intent search = shadowOf(s).peekNextStartedActivity();
		MCTDeviceList list = open(s, MCTDeviceList.class);
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle(0);
		ListView lv = list.newDevicesListView;
		// Before switching lists, the new-devices list holds only the unpaired device that the
		// search found.
		assertEquals(1, lv.getCount());
		assertEquals("MPT-700 B\n페어링이 되지 않았습니다.\n00:11:22:33:AA:BB", lv.getItemAtPosition(0));
		assertEquals("블루투스 디바이스 검색이 완료되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The button is found by its label; afterwards the same list view shows the one paired
		// device.
		byText(list.getWindow().getDecorView(), "페어링 리스트").performClick();
		assertEquals(1, lv.getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(list.isFinishing());
		// Robolectric does not route results between screens, so the list's result code and intent
		// are delivered to the settings screen by hand.
		shadowOf(s).receiveResult(search, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("00:11:22:33:44:55", text(s, R.id.edit_bt_id));
	}

	/** S3: "DB 받기" loads the center's address DB ("riderjusoload") into the three tables and says so. */
	@Test
	public void s3DownloadsTheAddressDb() {
		SetupActivity s = setup(startMain()).get();
		click(s, R.id.button_dbload);
		waitFor(() -> "설정완료".equals(title()));
		assertFalse(s.dialog.isShowing());
		Map<String, String> r = server.webRequests().get(server.webRequests().size() - 1);
		// The last web request must be "riderjusoload" with the rider's phone and the saved center
		// IP.
		assertEquals("riderjusoload|" + PHONE + "|127.0.0.1", r.get("key1") + "|" + r.get("param1") + "|" + r.get("param2"));
		assertEquals(6, rows("juso_master", "mcode", null).size());
		assertEquals(9, rows("juso_detail", "mcode", null).size());
		// Sorted by dcode, the first detail row must have this mcode, apt and gno.
		assertEquals("JU1168010100|갈바조빌딩|1", String.join("|", rows("juso_detail", "mcode", "dcode").get(0),
				rows("juso_detail", "apt", "dcode").get(0), rows("juso_detail", "gno", "dcode").get(0)));
		assertEquals("[역삼권, 논현삼성권, 서초권]", rows("juso_group", "gname", "gno").toString());
	}

	/** A center without an address DB ("records" 0): "DB 없음", the progress goes away and the tables stay. */
	@Test
	public void anEmptyAddressDbReplyKeepsTheTables() {
		GalvazoOrderActivity main = startMain();
		settings.setServerIp("127.0.0.9");
		SetupActivity s = setup(main).get();
		// A row is added before the download; it is still there afterwards, which shows the tables
		// were not cleared.
		AddrDBHelper.insertMaster("1100000000", "서울", "중구", "명동", "");
		click(s, R.id.button_dbload);
		waitFor(() -> "DB 없음".equals(title()));
		assertFalse(s.dialog.isShowing());
		assertEquals("[1100000000]", rows("juso_master", "mcode", null).toString());
	}

	/** S4: the backup is written encrypted to /sdcard/galvazo/backup/GalvazoDB<d>.zdb and restored from it. */
	@Test
	public void s4BacksUpAndRestores() throws Exception {
		GalvazoOrderActivity main = startMain();
		DataHelper.insertMessage("11", "24-01-01 10:00:00", "곧 도착합니다", "", "");
		settings.setCenterPhone("02-555-0001");
		SetupActivity s = setup(main).get();
		click(s, R.id.bt_dbsave);
		idle(200);
		// The file name ends with character 9 of StringUtils.DateTime(), so the test predicts it
		// the same way the screen does.
		String name = "GalvazoDB" + StringUtils.DateTime().charAt(9);
		Path zdb = GZ.resolve("backup/" + name + ".zdb"), txt = GZ.resolve("backup/" + name + ".txt");
		assertEquals("백업 완료", ShadowToast.getTextOfLatestToast());
		assertFalse(Files.exists(txt));
		// The phone number must not appear as plain UTF-8 text in the .zdb file.
		assertFalse(new String(Files.readAllBytes(zdb), UTF_8).contains(PHONE));

		DataHelper.delete("messagetable", null, null);
		// Both the message and the center phone are cleared so the restore must bring each of them
		// back.
		settings.setCenterPhone("");
		click(s, R.id.bt_dbopen);
		idle(200);
		assertEquals("불러오기 완료", ShadowToast.getTextOfLatestToast());
		assertEquals("[곧 도착합니다]", rows("messagetable", "msg", null).toString());
		assertEquals("02-555-0001", settings.getCenterPhone());
		assertFalse(Files.exists(txt));
		// A successful restore closes the settings screen.
		assertTrue(s.isFinishing());
	}

	/** Restore leaves the rider's data alone when there is no backup, or only another phone's; this phone's next backup restores. */
	@Test
	public void restoreKeepsTheDataWithoutThisPhonesBackup() throws Exception {
		GalvazoOrderActivity main = startMain();
		DataHelper.insertMessage("11", "24-01-01 10:00:00", "곧 도착합니다", "", "");
		SetupActivity s = setup(main).get();
		// No backup exists yet, so the restore reports "백업데이터가 없습니다." and keeps the one message.
		click(s, R.id.bt_dbopen);
		idle(200);
		assertEquals("백업데이터가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("messagetable", "msg", null).size());
		// The backup is saved under another phone number; restoring as PHONE then finds no data of
		// its own, keeps the row and leaves the screen open.
		settings.setPhoneNum("01099998888");
		click(s, R.id.bt_dbsave);
		idle(200);
		settings.setPhoneNum(PHONE);
		click(s, R.id.bt_dbopen);
		idle(200);
		assertEquals("데이터가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("messagetable", "msg", null).size());
		assertFalse(s.isFinishing());
		click(s, R.id.bt_dbsave);
		idle(200);
		click(s, R.id.bt_dbopen);
		idle(200);
		assertEquals("불러오기 완료", ShadowToast.getTextOfLatestToast());
	}

	/** S5: the title sends the diagnostics mail (settings and error log); "단말기 점검" opens the terminal-check link. */
	@Test
	public void s5SendsTheDiagnosticsMailAndTheTerminalCheck() throws Exception {
		settings.setTestTid("1234567890");
		settings.setSmartroIC("2");
		Files.createDirectories(GZ);
		// The log file is created so the mail has an attachment at this path.
		Files.write(GZ.resolve("Galvazo_Error_Log.txt"), "오류".getBytes(UTF_8));
		SetupActivity s = setup(startMain()).get();
		click(s, R.id.text_title);
		// The title click starts a chooser that wraps the ACTION_SEND mail.
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "errorlog@delivery.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("오류메시지", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(GZ.resolve("Galvazo_Error_Log.txt").toFile()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("위도 : " + settings.getLatitude()) && body.contains("*센터ID : C01\n*센터IP : 127.0.0.1")
				&& body.contains("*단말기선택 : MPT-700"));

		click(s, R.id.bt_terminal);
		Uri link = shadowOf(s).getNextStartedActivity().getData();
		// The first 24 characters are the link's scheme and host.
		assertEquals("smartroapp://freepaylink", link.toString().substring(0, 24));
		assertEquals("1234567890|2|0001", link.getQueryParameter("catid") + "|" + link.getQueryParameter("dongletype") + "|"
				+ link.getQueryParameter("donglecmd"));
		// The transaction number must begin with characters 8 to 10 of StringUtils.TransDate().
		assertEquals(StringUtils.TransDate().substring(8, 10), link.getQueryParameter("tranno").substring(0, 2));
	}

	/** S6: the consent in view mode, GPSType and NaviSelect save the choice, which the settings screen then shows. */
	@Test
	public void s6ShowsConsentAndSavesGpsAndNavi() {
		// A stored consent time is shown on the screen followed by "동의하였습니다.".
		settings.setGPSAgreeNote("2024-01-01 10:00:00");
		ActivityController<SetupActivity> c = setup(startMain());
		SetupActivity s = c.get();
		assertEquals("2024-01-01 10:00:00 동의하였습니다.", text(s, R.id.tv_gpsagreenote));
		click(s, R.id.bt_locationview);
		GPSAgreeActivity g = open(s, GPSAgreeActivity.class);
		assertEquals(View.GONE, g.bt_Agree.getVisibility());
		g.bt_close.performClick();
		assertTrue(g.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(g).getResultCode());

		click(s, R.id.bt_gpstype);
		GPSType t = open(s, GPSType.class);
		// The accuracy group stays hidden until Google's GPS is picked.
		assertEquals(View.GONE, t.rg_accuracy.getVisibility());
		click(t, R.id.radio_google_gps);
		assertEquals(View.VISIBLE, t.rg_accuracy.getVisibility());
		click(t, R.id.radio_accuracy_low);
		click(t, R.id.button_save);
		// The GPS choice saves select "1" and accuracy "2".
		assertEquals("1|2", settings.getGpsSelect() + "|" + settings.getGpsAccuracy());

		click(s, R.id.bt_navi);
		NaviSelect n = open(s, NaviSelect.class);
		click(n, R.id.rb_navi_tmap);
		click(n, R.id.bt_navi_save);
		assertEquals("2", settings.getNaviSelect());
		assertTrue(n.isFinishing() && t.isFinishing());
		// Pausing and resuming the settings screen relabels the GPS and navigation buttons from
		// the saved settings.
		c.pause().resume();
		assertEquals("구글서비스GPS|Tmap", text(s, R.id.bt_gpstype) + "|" + text(s, R.id.bt_navi));
		click(s, R.id.bt_navi);
		assertTrue(((RadioButton) open(s, NaviSelect.class).findViewById(R.id.rb_navi_tmap)).isChecked());
	}

	/** S7: messages are added, edited and deleted from the settings; from an order's "문자" one goes to the customer by SMS (in parts, when longer than one). */
	@Test
	public void s7KeepsMessagesAndTextsTheCustomer() throws Exception {
		GalvazoOrderActivity main = startMain();
		SetupActivity s = setup(main).get();
		click(s, R.id.btn_customer_msg);
		customermsg m = open(s, customermsg.class);
		EditText edit = (EditText) m.findViewById(R.id.edit_msg);
		ListView lv = (ListView) m.findViewById(R.id.ll_msg);
		for (String t : new String[] { "a", "5분 후 도착합니다" }) {
			edit.setText(t);
			click(m, R.id.btn_msg_save);
		}
		// Only the second text was kept, so the one-character "a" was not saved.
		assertEquals("[5분 후 도착합니다]", rows("messagetable", "msg", null).toString());
		// Opened from the settings screen, the list rows hide the send button.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_send).getVisibility());
		// Clicking a row loads that message into the editor and shows its save time.
		lv.performItemClick(null, 0, 0);
		assertEquals(rows("messagetable", "msgtime", null).get(0), text(m, R.id.text_msgtime));
		String late = "10분 후 도착합니다. 건물 정문이 공사 중이라 옆 주차장 입구로 들어가겠습니다. 엘리베이터가 멈춰 있으면 계단으로 올라가니 조금만 기다려 주세요."; // longer than one SMS
		// With row 0 selected, this save replaces "5분 후 도착합니다" rather than adding a row, because
		// the table afterwards no longer holds that message.
		edit.setText(late);
		click(m, R.id.btn_msg_save);
		Thread.sleep(1000); // a message is known by its save time, to the second
		edit.setText("도착했습니다");
		click(m, R.id.btn_msg_save);
		// Ordered by msg, the late text comes first because its leading digit '1' sorts before any
		// Hangul syllable.
		assertEquals("[" + late + ", 도착했습니다]", rows("messagetable", "msg", "msg").toString());
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_del).performClick();
		// The delete asks for confirmation, and only the positive button removes the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("[" + late + "]", rows("messagetable", "msg", null).toString());
		assertEquals(1, lv.getCount());

		waitFor(() -> getOrder("CO02", "S0902") != null);
		ListView orders = (ListView) main.findViewById(R.id.main_order_list);
		// The long-press menu needs the order's position in orderList; its neutralButton2 opens
		// the message screen for that customer.
		orders.getOnItemLongClickListener().onItemLongClick(orders, null, GalvazoOrderActivity.orderList.indexOf(getOrder("CO02", "S0902")), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton2).performClick();
		customermsg toCustomer = open(main, customermsg.class);
		ListView lv2 = (ListView) toCustomer.findViewById(R.id.ll_msg);
		View send = lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.btn_send);
		// Opened from an order, the rows show the send button.
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// The long message goes to the order's customer number in two parts, which join back into
		// the full text.
		assertEquals("010-3333-0902|2|" + late, sms.getDestinationAddress() + "|" + sms.getParts().size() + "|" + String.join("", sms.getParts()));
		assertTrue(toCustomer.isFinishing());
	}
}
