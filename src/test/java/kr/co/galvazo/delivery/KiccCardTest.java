/*
 * Robolectric tests that drive the split-payment screen (Kicc_Partition) and the approval-cancel
 * screen (KiccCardMain) from the main order list, with each Machine setting selecting a different
 * card reader. Each test calls startOrder to bind the reader service and load order CO02/S0902,
 * then open to tap the order and start a screen. It reads a card, signs, approves or cancels, and
 * finally calls back to hand the result to the main screen. The files under /sdcard are
 * snapshotted before each test and restored after it. The module's transaction counter, shop info
 * and signature file, the partition and card tables, and the printer logs are all checked.
 */
package kr.co.galvazo.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bixolon.printer.BixolonPrinter;
import com.cork.anycard.cardreader.UsbDeviceReader;
import com.cylezo.android.lib.cardreader.CrpApplication;
import com.cylezo.android.lib.cardreader.MRReaderService;
import com.mcpay.mct.MCT_API1;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kicc.module.KiccModule;
import kr.co.galvazo.cardprocess.Kicc_Partition;
import kr.co.galvazo.cardprocess.PartitionDB;

/** C2 Kicc_Partition and C4 KiccCardMain, opened from the main screen's order dialog, on the four readers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KiccCardTest extends AppTestBase {
	/**
	 * CARD and BAD differ only in the digit before '='. KICC is the directory passed to every
	 * KiccModule call, and ink() reads zimage.bmp from it.
	 */
	static final String CARD = "4111111111111111=2512101", BAD = "4111111111111112=2512101", KICC = "/sdcard/kicc/";
	/** The business number and terminal id of the order's company (CO02), as the stand-in center sends them; the shop info KICC keeps of them. */
	static final String SAUPJA = "211-87-20202", SHOP = "0|R01=2118720202;R02=7100000202;";
	/**
	 * Snapshot of /sdcard: each path seen before the test, mapped to its bytes, or to null for a
	 * directory.
	 */
	private final Map<File, byte[]> sdcard = new HashMap<>();
	private GalvazoOrderActivity main;
	/**
	 * The intent the main screen started in open(). back() needs it to route the screen's result
	 * through receiveResult.
	 */
	private Intent started;
	/**
	 * Controller of the screen opened last, so back() can pause, stop and destroy it.
	 */
	private ActivityController<? extends Activity> screen;

	/** The files under /sdcard are real: keep what is there, and take away after the test what it made. */
	@Before
	public void keepSdcard() throws IOException {
		// Directories map to null, so restoreSdcard keeps them but does not rewrite them.
		for (Path p : walk()) sdcard.put(p.toFile(), Files.isRegularFile(p) ? Files.readAllBytes(p) : null);
		// Cleared so the print assertions see only lines printed during this test.
		MCT_API1.printLog().clear();
		BixolonPrinter.printLog().clear();
		settings.setBtId("00:11:22:33:44:55");
	}

	/**
	 * Stops the bound reader service's reader, if any, before restoring files. Paths absent from
	 * the snapshot are deleted, and files that had content get their old bytes back.
	 */
	@After
	public void restoreSdcard() throws IOException {
		MRReaderService svc = ((CrpApplication) RuntimeEnvironment.getApplication()).getMRReaderService();
		if (svc != null) svc.getMRReader().stop();
		for (Path p : walk()) {
			File f = p.toFile();
			// walk() lists children before parents, so a new directory is already empty when its
			// turn comes and File.delete can remove it.
			if (!sdcard.containsKey(f)) f.delete();
			else if (sdcard.get(f) != null) Files.write(p, sdcard.get(f));
		}
	}

	private static List<Path> walk() throws IOException {
		// With no /sdcard there is nothing to keep or restore.
		if (!new File("/sdcard").exists()) return new ArrayList<>();
		try (Stream<Path> s = Files.walk(new File("/sdcard").toPath())) {
			// Reverse natural order puts "/sdcard/a/b" ahead of "/sdcard/a", i.e. deepest paths
			// first.
			return s.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		}
	}

	private static void run(long ms) {
		// Advances the paused main looper's clock by ms and runs every task that falls due. run(0)
		// runs only what is already posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void startOrder(String machine) {
		CrpApplication app = (CrpApplication) RuntimeEnvironment.getApplication();
		// Makes binding to MRReaderService resolve to a real Robolectric service instance, so the
		// screens can reach the reader through CrpApplication.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MRReaderService.class),
				Robolectric.setupService(MRReaderService.class).onBind(null));
		settings.setMachine(machine);
		main = startMain();
		// The order list loads asynchronously, so the test waits until order S0902 of CO02 is
		// present.
		waitFor(() -> GalvazoOrderActivity.getOrder("CO02", "S0902") != null);
	}

	/** Taps the order, presses the dialogs' buttons and sets up the screen the main screen started. */
	private <T extends Activity> T open(Class<T> screen, int... buttons) {
		Order o = GalvazoOrderActivity.getOrder("CO02", "S0902");
		((ListView) main.findViewById(R.id.main_order_list)).performItemClick(null, GalvazoOrderActivity.orderList.indexOf(o), 0);
		// Each id is pressed on the newest dialog in turn, e.g. custom_Button4 then neutralButton
		// for the split-payment screen. run(0) lets the click's posted work start the next dialog
		// or screen.
		for (int b : buttons) {
			ShadowDialog.getLatestDialog().findViewById(b).performClick();
			run(0);
		}
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The screen is built from the very intent the main screen sent, so it sees the same
		// extras.
		ActivityController<T> c = Robolectric.buildActivity(screen, started).setup();
		this.screen = c;
		// Gives the screen 1.1 s of looper time to finish its delayed start-up before the test
		// acts on it.
		run(1100);
		return c.get();
	}

	/** Hands the finished screen's result to the main screen and closes the screen; gives the screen the main screen started then. */
	private Intent back(Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		this.screen.pause().stop().destroy();
		// Null when the main screen starts nothing after the result, as the cancelled split
		// payment checks.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The last transaction number KICC keeps. */
	private static int trno() {
		// The reply is decoded as EUC-KR and split on '|', and the second field is parsed; a reply
		// "x|17" gives 17.
		return Integer.parseInt(new String(KiccModule.KiccGetTRNO("KICC", KICC), Charset.forName("EUC-KR")).split("\\|")[1]);
	}

	/** The rider's hand: a card on the reader of this Machine setting, shown masked on the screen. */
	private static void read(String m, Activity a, String track) throws Exception {
		// Machine "0" swipes on MCT_API1, "1" on UsbDeviceReader, "2" on BixolonPrinter, and any
		// other value feeds the audio track to AudioRecord.
		if ("0".equals(m)) assertTrue(MCT_API1.userSwipe(track));
		else if ("1".equals(m)) assertTrue(UsbDeviceReader.userSwipe(track));
		else if ("2".equals(m)) assertTrue(BixolonPrinter.userSwipe(track));
		else ShadowAudioRecord.setSource(audio(track));
		// Kicc_Partition shows the read card in R.id.tv; KiccCardMain uses R.id.ResultView.
		TextView tv = a.findViewById(a instanceof Kicc_Partition ? R.id.tv : R.id.ResultView);
		waitFor(() -> {
			// Each poll advances 110 ms, so reader threads and posted UI updates get to run
			// between checks.
			run(110);
			// Done once the first four digits of the track appear, e.g. "4111".
			return tv.getText().toString().contains(track.substring(0, 4));
		});
	}

	/** The rider's signature: on the MPT-700's pad, else on the screen's SignView. */
	private static void sign(String m, Activity a) {
		// Four x,y points: (20,20), (120,90), (200,40), (300,110).
		int[] s = { 20, 20, 120, 90, 200, 40, 300, 110 };
		// Only Machine "0" gets the points on the device's pad. Other readers get one touch-down
		// at the first point and moves to the other three (actions 0 then 2).
		if ("0".equals(m)) assertTrue(MCT_API1.userSign(s));
		else for (int i = 0; i < s.length; i += 2)
			a.findViewById(R.id.signPad2).dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : 2, s[i], s[i + 1], 0));
		run(0);
	}

	/** The audio-jack reader hears the swipe (R1's recording of a track, then silence). */
	private static ShadowAudioRecord.AudioRecordSource audio(String track) throws Exception {
		// The swipe waveform comes from the private static swipe(String) of MRReaderTest, reached
		// by reflection.
		Method swipe = Class.forName("com.cylezo.android.lib.cardreader.MRReaderTest").getDeclaredMethod("swipe", String.class);
		swipe.setAccessible(true);
		short[] s = (short[]) swipe.invoke(null, track);
		return new ShadowAudioRecord.AudioRecordSource() {
			int pos;

			@Override
			public int readInShortArray(short[] d, int off, int n, boolean blocking) {
				// k is the number of samples still unread, capped at n. With 1,000 samples, pos
				// 900 and n 256, k is 100 and the other 156 are zero-filled.
				int k = Math.max(0, Math.min(n, s.length - pos));
				System.arraycopy(s, pos, d, off, k);
				Arrays.fill(d, off + k, off + n, (short) 0);
				pos += k;
				// Once the recording is used up, each read returns n zeros after a 5 ms pause, so
				// the reader keeps hearing silence rather than an end of stream.
				if (k == 0) try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				return n;
			}
		};
	}

	/**
	 * A null price leaves the amount field as the screen filled it, e.g. the remaining 17,000.
	 */
	private static void approve(Activity k, String price, String plan) {
		if (price != null) ((EditText) k.findViewById(R.id.et_price)).setText(price);
		((EditText) k.findViewById(R.id.et_plan)).setText(plan);
		k.findViewById(R.id.bt_partition_request).performClick();
		run(200);
	}

	/** The cancel button of the paid part of this amount, confirmed. */
	private static void cancelPart(Kicc_Partition k, String amount) {
		// Each row is built fresh from the adapter, and its own cancel button is clicked.
		ListView lv = k.findViewById(R.id.lv_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (amount.equals(((TextView) v.findViewById(R.id.tv_cash_money)).getText().toString())) {
				v.findViewById(R.id.bt_cancel).performClick();
				assertEquals("취소확인", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				run(200);
				return;
			}
		}
		// No row shows this amount, e.g. "10,000" with a comma as the list displays it.
		throw new AssertionError(amount);
	}

	/** KiccCardMain: 승인취소, then 예 in its dialog. */
	private static void cancelApproval(Activity c) {
		c.findViewById(R.id.bt_request_cancel).performClick();
		// The confirm dialog is a custom one, so its 예 button is found by id rather than through
		// AlertDialog.getButton.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		run(200);
	}

	private static String dialog(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/**
	 * Copies every remaining row into ContentValues and closes the cursor, so callers get plain
	 * values.
	 */
	private static List<ContentValues> rows(Cursor c) {
		List<ContentValues> l = new ArrayList<>();
		while (c.moveToNext()) {
			ContentValues v = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, v);
			l.add(v);
		}
		c.close();
		return l;
	}

	private static List<ContentValues> parts() {
		PartitionDB db = new PartitionDB(RuntimeEnvironment.getApplication());
		// Parts of order S0902 of CO02, oldest first by _id.
		List<ContentValues> l = rows(db.query("partition", null, "com_id=? and sale_no=?", new String[] { "CO02", "S0902" }, "_id"));
		db.close();
		return l;
	}

	private static List<ContentValues> cards() {
		return rows(DataHelper.query("cardtable", null, "sale_no=?", new String[] { "S0902" }, "_id"));
	}

	/** An earlier KICC approval of the order, as the payment screen saves it. */
	private void approved(String num) {
		// Inserts a paid card row ("C") of 27,000 with this approval number and the terminal id
		// 7100000202, the state KiccCardMain cancels.
		new DataHelper(main).insertCard("한강피자 삼성점", "CO02", "02-555-0202", "", "", SAUPJA, num, "250101120000", "비자", "3",
				"27000", "", "S0902", "C", "카드결제 완료", "", "1", "", "kicc", "7100000202");
	}

	/** The shop info KICC keeps, as downloaded on an earlier day. */
	private static void shop() {
		KiccModule.KiccDownShopInfo(SAUPJA, "02", "7100000202", "3500", "02-555-0202", "", 0, KICC);
	}

	private static String shopInfo() {
		// Decoded as EUC-KR. A reply starting "1|" means nothing is kept, and one starting with
		// SHOP means the order's shop is kept.
		return new String(KiccModule.KiccGetShopInfo("1300", KICC), Charset.forName("EUC-KR"));
	}

	/** Dots of ink in the signature file sent to KICC (1-bit BMP after its 62-byte header, ink = 0). */
	private static int ink() throws IOException {
		byte[] b = Files.readAllBytes(new File(KICC + "zimage.bmp").toPath());
		int n = 0;
		// Each byte holds 8 pixels and ink is a 0 bit, so a byte 0xF0 adds 8 − 4 = 4 dots.
		for (int i = 62; i < b.length; i++) n += 8 - Integer.bitCount(b[i] & 0xFF);
		return n;
	}

	/** The signature images kept with the CardSignSave setting, of this kind (C or F). */
	private static File[] signImages(String kind) {
		// Only names with "_CO02_S0902_" that end in "_C.jpg" or "_F.jpg" for the kind asked.
		File[] f = new File("/sdcard/galvazo/signimg").listFiles((d, n) -> n.contains("_CO02_S0902_") && n.endsWith("_" + kind + ".jpg"));
		// listFiles gives null when the folder does not exist, so this returns an empty array
		// instead.
		return f == null ? new File[0] : f;
	}

	/** C2 on a new phone: the shop info downloaded; a card, a part of 10,000 in 3 months, the rest, the part cancelled,
	 * finished with the rest in cash (AnyCard reader). */
	@Test
	public void splitPaymentFromTheOrderDialog() throws Exception {
		// With CardSignSave "1", each approval and cancel also keeps a signature JPEG under
		// /sdcard/galvazo/signimg.
		settings.setCardSignSave("1");
		startOrder("1");
		Kicc_Partition k = open(Kicc_Partition.class, R.id.custom_Button4, R.id.neutralButton);
		// Opening the screen alone downloaded the shop info for SAUPJA.
		assertTrue(shopInfo().startsWith(SHOP));
		assertEquals("남은 금액 : 27,000 원", ((TextView) k.findViewById(R.id.tv_price3)).getText().toString());
		read("1", k, CARD);
		sign("1", k);
		approve(k, "10000", "3");
		ContentValues p = parts().get(0);
		assertEquals("10000|3|kicc|7100000202|C|비자", String.join("|", p.getAsString("price"), p.getAsString("plan"),
				p.getAsString("empty4"), p.getAsString("empty5"), p.getAsString("cash_type"), p.getAsString("fi_code")));
		// Kept to tell this part's approval number apart from the second part's.
		String first = p.getAsString("approval_num");
		assertTrue(ink() > 0);
		assertTrue(new File("/sdcard/galvazo/receipt.jpg").length() > 0);
		File[] kept = signImages("C");
		assertEquals(1, kept.length);
		// The name ends with the card's last four digits before '=', "1111".
		assertTrue(kept[0].getName().endsWith("_1111_C.jpg"));
		assertEquals(128, BitmapFactory.decodeFile(kept[0].getPath()).getWidth());
		AlertDialog slip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("정상승인", shadowOf(slip).getTitle());
		((EditText) slip.findViewById(R.id.et_number)).setText("01099998888");
		slip.findViewById(R.id.bt_sendsms).performClick();
		// The SMS button sends the slip as a multipart text that carries this part's approval
		// number.
		assertTrue(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()).contains("승인번호 : " + first));
		((EditText) slip.findViewById(R.id.et_number)).setText("01099998888");
		slip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(0);
		// Closing the slip with a number typed in starts PrintActivity with the slip's fields.
		Intent mms = shadowOf(k).getNextStartedActivity();
		assertEquals(PrintActivity.class.getName(), mms.getComponent().getClassName());
		assertEquals("[카드]|10000|3|S0902|CO02|01099998888|" + SAUPJA, String.join("|", mms.getStringExtra("타이틀"), mms.getStringExtra("금액"),
				mms.getStringExtra("할부"), mms.getStringExtra("saleno"), mms.getStringExtra("comid"), mms.getStringExtra("고객번호"),
				mms.getStringExtra("corporatenum")));
		// 27,000 − 10,000 leaves 17,000, which the screen puts in the amount field for the next
		// part.
		assertEquals("17,000", ((EditText) k.findViewById(R.id.et_price)).getText().toString());

		read("1", k, CARD);
		sign("1", k);
		// Paying the 17,000 left completes the order, hence 결제완료.
		approve(k, null, "0");
		assertEquals("결제완료", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(2, parts().size());

		int trno = trno();
		cancelPart(k, "10,000");
		assertEquals("결제취소가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		// Each cancel takes its own number, so the counter rises by one.
		assertEquals(trno + 1, trno()); // the cancel takes a transaction number of its own
		assertEquals(1, parts().size());
		assertEquals("17000", parts().get(0).getAsString("price"));
		// Only the 17,000 part is left, so 27,000 − 17,000 = 10,000 is again unpaid.
		assertEquals("남은 금액 : 10,000 원", ((TextView) k.findViewById(R.id.tv_price3)).getText().toString());

		// Completing with 10,000 unpaid asks to take it as cash.
		k.findViewById(R.id.bt_complte).performClick();
		run(200);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("10,000 원을 현금처리"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(0);
		// The card part comes back in the slot-0 extras; slot 1 is empty, with price and approval
		// "0".
		Intent r = shadowOf(k).getResultIntent();
		String second = r.getStringExtra("approval_num0");
		assertFalse(second.equals(first));
		assertEquals("card_ok|17000|비자|0|0", String.join("|", r.getStringExtra("process"), r.getStringExtra("price0"),
				r.getStringExtra("fi_code0"), r.getStringExtra("price1"), r.getStringExtra("approval_num1")));
		// Finishing moves the parts into cardtable as a single paid row.
		assertTrue(parts().isEmpty());
		List<ContentValues> c = cards();
		assertEquals(1, c.size());
		assertEquals("C|17000|" + second + "|카드결제 완료|kicc|7100000202", String.join("|", c.get(0).getAsString("cardcash_type"),
				c.get(0).getAsString("amount"), c.get(0).getAsString("approval_num"), c.get(0).getAsString("memo"),
				c.get(0).getAsString("empty4"), c.get(0).getAsString("empty5")));

		Intent sms = back(k);
		// The USB reader stops accepting swipes once the screen is closed.
		assertFalse(UsbDeviceReader.userSwipe(CARD)); // the closed screen let its USB reader go
		assertEquals(SMS_Activity.class.getName(), sms.getComponent().getClassName());
		assertEquals("C|" + second + "|17000|0", String.join("|", sms.getStringExtra("data1"), sms.getStringExtra("data2"),
				sms.getStringExtra("data5"), sms.getStringExtra("data6")));
		assertEquals(second, GalvazoOrderActivity.getOrder("CO02", "S0902").approval_num);
	}

	/** C4: an order's KICC approval cancelled; the shop info is not kept yet, so it is downloaded first (AnyCard reader). */
	@Test
	public void cancelFromTheOrderDialog() throws Exception {
		settings.setCardSignSave("1");
		startOrder("1");
		approved("30001234");
		// No shop info is kept before KiccCardMain opens.
		assertTrue(shopInfo().startsWith("1|"));
		Activity c = open(KiccCardMain.class, R.id.custom_Button3);
		assertTrue(shopInfo().startsWith(SHOP));
		read("1", c, CARD);
		sign("1", c);
		cancelApproval(c);
		assertTrue(ink() > 0);
		assertEquals(1, signImages("F").length);
		Intent r = shadowOf(c).getResultIntent();
		assertEquals("ok|30001234|CO02|27000|비자|한강피자 삼성점", String.join("|", r.getStringExtra("state"), r.getStringExtra("approval_num"),
				r.getStringExtra("com_id"), r.getStringExtra("price"), r.getStringExtra("fi_code"), r.getStringExtra("company_name")));
		ContentValues row = cards().get(0);
		assertEquals("F|카드 승인취소|" + r.getStringExtra("approval_date_cancel"), row.getAsString("cardcash_type") + "|"
				+ row.getAsString("memo") + "|" + row.getAsString("approval_date_cancel"));
		// Twelve characters, like the approval date given in approved().
		assertEquals(12, row.getAsString("approval_date_cancel").length());

		Intent sms = back(c);
		assertFalse(UsbDeviceReader.userSwipe(CARD)); // the closed screen let its USB reader go
		assertEquals("F|30001234|3", String.join("|", sms.getStringExtra("data1"), sms.getStringExtra("data2"), sms.getStringExtra("data6")));
		// The cancel marks the order "F" in the main screen's list.
		assertEquals("F", GalvazoOrderActivity.getOrder("CO02", "S0902").cardcash_type);
	}

	/** Each other reader (MPT-700, Bixolon MSR, audio jack): reset, a part paid and cancelled with its receipt, then an approval cancelled. */
	@Test
	public void eachReaderPaysCancelsAndPrints() throws Exception {
		startOrder("0");
		// The order is loaded once, and every pass reopens both screens with the next Machine
		// value.
		for (String m : new String[] { "0", "2", "3" }) {
			settings.setMachine(m);
			// Machine "0" prints through MCT_API1, the others through BixolonPrinter.
			List<String> log = "0".equals(m) ? MCT_API1.printLog() : BixolonPrinter.printLog();
			log.clear();
			Kicc_Partition k = open(Kicc_Partition.class, R.id.custom_Button4, R.id.neutralButton);
			ShadowToast.reset();
			// Reset is checked first, so a reader left from the last pass cannot carry a card
			// over.
			k.findViewById(R.id.bt_partition_reset).performClick();
			assertEquals(m, "초기화 완료", ShadowToast.getTextOfLatestToast());
			read(m, k, CARD);
			sign(m, k);
			approve(k, "10000", "3");
			assertEquals(m, 1, parts().size());
			assertTrue(m, ink() > 0);
			if ("0".equals(m)) {
				assertTrue(log.containsAll(List.of("TEXT:[신용승인정보]", "TEXT:사업자  No:" + SAUPJA)));
				assertTrue(log.contains("TEXT:합계  금액:  10,000원"));
				assertTrue(log.stream().anyMatch(s -> s.startsWith("IMAGE:128x64:") && !s.endsWith(":0")));
			} else if ("2".equals(m)) {
				assertTrue(log.containsAll(List.of("TEXT:[신용승인정보]", "TEXT:사업자  No: " + SAUPJA)));
				assertTrue(log.contains("TEXT:합계  금액:     10,000원"));
				assertTrue(log.contains("BITMAP:128x64"));
			} else {
				// Machine "3" has no printer assertion; the approval shows only the 정상승인 slip
				// dialog.
				assertEquals("정상승인", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			}
			log.clear();
			cancelPart(k, "10,000");
			assertTrue(m, parts().isEmpty());
			if ("0".equals(m)) assertTrue(log.containsAll(List.of("TEXT:[신용취소정보]", "TEXT:일시(할부):할부 3 개월")));
			if ("2".equals(m)) assertTrue(log.containsAll(List.of("TEXT:[신용취소정보]", "TEXT:일시(할부): 할부 3 개월")));
			// Finishing with nothing paid returns card_no, the main screen starts nothing, and the
			// reader service is unbound.
			k.findViewById(R.id.bt_finish).performClick();
			run(200);
			assertEquals("card_no", shadowOf(k).getResultIntent().getStringExtra("process"));
			assertNull(back(k));
			assertNull(((CrpApplication) RuntimeEnvironment.getApplication()).getMRReaderService());

			// A different approval number per reader: 30000000, 30000002, 30000003.
			approved("3000000" + m);
			log.clear();
			// Removed so ink() can only pass on a file this cancel writes.
			new File(KICC + "zimage.bmp").delete();
			Activity c = open(KiccCardMain.class, R.id.custom_Button3);
			ShadowToast.reset();
			c.findViewById(R.id.bt_init).performClick();
			assertEquals(m, "초기화 완료", ShadowToast.getTextOfLatestToast());
			read(m, c, CARD);
			sign(m, c);
			cancelApproval(c);
			assertEquals(m, "3000000" + m, shadowOf(c).getResultIntent().getStringExtra("approval_num"));
			assertTrue(m, ink() > 0);
			// Machine "3" has no print log check, so only printing readers are checked for the
			// cancel slip.
			if (!"3".equals(m)) assertTrue(m, log.containsAll(List.of("TEXT:[신용취소정보]")));
			if ("2".equals(m)) assertTrue(log.contains("BITMAP:128x64"));
			back(c);
		}
	}

	/** Pad widths; the shop info refused without a business number, kept once there; refusals, a missing signature,
	 * a lost MPT-700 link. */
	@Test
	public void padsShopInfoAndRefusals() throws Exception {
		// lpad_ pads "3" to "03" but leaves "12345", which is longer than 2, whole. rpad_ pads
		// "ab" to width 4 with spaces.
		assertEquals("03|12345|ab  ", StringUtils.lpad_("3", "0", 2) + "|" + StringUtils.lpad_("12345", "0", 2) + "|"
				+ StringUtils.rpad_("ab", " ", 4));
		startOrder("1");
		// With no business number, opening the screen reports 사업자번호 오류 and downloads no shop info.
		GalvazoOrderActivity.getOrder("CO02", "S0902").add_column3 = ""; // a center that sends no business number
		Kicc_Partition k = open(Kicc_Partition.class, R.id.custom_Button4, R.id.neutralButton);
		assertEquals("사업자번호 오류", dialog(R.id.title));
		read("1", k, CARD);
		sign("1", k);
		approve(k, "10000", "0");
		// Without shop info the approval is refused before a part is saved.
		assertEquals("카드 승인 실패|가맹점정보 없음", dialog(R.id.title) + "|" + dialog(R.id.message));

		// Kept directly, so the screen that stays open can now approve.
		shop();
		read("1", k, BAD);
		approve(k, "10000", "0");
		assertEquals("카드 승인 실패|카드번호 오류", dialog(R.id.title) + "|" + dialog(R.id.message));
		// After the refusal the read card is cleared, and a new swipe of the valid track follows.
		k.findViewById(R.id.bt_partition_reset).performClick();
		assertEquals("초기화 완료", ShadowToast.getTextOfLatestToast());
		read("1", k, CARD);
		approve(k, "10000", "0");
		// Approval without a signature stops at the sign prompt and saves nothing.
		assertEquals("서명확인 바랍니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(parts().isEmpty());
		sign("1", k);
		approve(k, "10000", "0");
		assertEquals(1, parts().size());

		approved("30001234");
		String info = shopInfo();
		Activity c = open(KiccCardMain.class, R.id.custom_Button3);
		// Shop info already kept is left as it was when KiccCardMain opens.
		assertEquals(info, shopInfo());
		read("1", c, BAD);
		sign("1", c);
		cancelApproval(c);
		// A refused cancel keeps the screen open and leaves the card row paid ("C").
		assertEquals("카드 승인취소 실패 |카드번호 오류", dialog(R.id.title) + "|" + dialog(R.id.message));
		assertFalse(c.isFinishing());
		assertEquals("C", cards().get(0).getAsString("cardcash_type"));

		settings.setMachine("0"); // the MPT-700's link lost before 승인: no approval goes out
		k = open(Kicc_Partition.class, R.id.custom_Button4, R.id.neutralButton);
		read("0", k, CARD);
		sign("0", k);
		// The MPT-700's link is closed after the card and signature are taken, so the approval
		// cannot enter its normal mode.
		MCTAppDef.MCT.MCT_bt_close();
		approve(k, "10000", "0");
		assertEquals("일반 모드 진입이 실패하였습니다.", dialog(R.id.title));
		// The failed approval adds no part to the one saved earlier.
		assertEquals(1, parts().size());
	}
}
