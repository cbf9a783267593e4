/*
 * Drives card payments end to end through the main screen's order dialog on each card reader.
 * open() sets the Machine setting, clicks through the dialog, builds the screen it starts and
 * keeps that screen's controller in screen and its intent in started. swipe() and sign() feed the
 * chosen reader, and click(), press() and yes() advance the main looper after each tap. back()
 * hands the finished screen's result to main and destroys the screen. Assertions read the app's
 * SQLite files through rows() and the static print logs of the reader and printer libraries, while
 * setUp and cleanUp keep /sdcard as it was before each test.
 */
package kr.co.galvazo.delivery;

import static kr.co.galvazo.delivery.GalvazoOrderActivity.getOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.JTNetLibrary.JTNet_Module;
import com.bixolon.printer.BixolonPrinter;
import com.cork.anycard.cardreader.UsbDeviceReader;
import com.cylezo.android.lib.cardreader.MRReaderService;
import com.cylezo.android.lib.cardreader.MRReaderTest;
import com.mcpay.mct.MCT_API1;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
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

import kr.co.galvazo.cardprocess.JtNet_Partition;

/** C1 JtNet_Partition and C3 CardMain, opened from the main screen's order dialog, on the four readers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JtNetCardTest extends AppTestBase {
	/**
	 * swipe() waits for the first four characters of the track in the status line, and the two
	 * constants differ there; the tests expect CARD to be approved and BAD to be refused with a
	 * card-number error.
	 */
	static final String CARD = "4111111111111111=2512101", BAD = "5111111111111111=2512101";
	static final String COMPANY = "한강피자 삼성점";
	/** What the audio-jack reader hears next; silence once played. */
	static volatile ShortBuffer audio = ShortBuffer.allocate(0);
	/**
	 * Created by the first order() call and reused by every later open() in the same test, so its
	 * order list and started-activity queue carry over between steps.
	 */
	GalvazoOrderActivity main;
	/**
	 * back() passes this to receiveResult so that the main screen matches the result to the
	 * request that opened the screen.
	 */
	Intent started;
	ActivityController<? extends Activity> screen;
	/**
	 * Every path under /sdcard before the test ran; cleanUp deletes only paths not in this list.
	 */
	List<Path> sdcard;

	/**
	 * Runs before each test so that print logs, reader settings and the audio source start fresh.
	 */
	@Before
	public void setUp() throws Exception {
		// Taken before any step writes receipt or signature images, so none of them land in the
		// snapshot and cleanUp removes them all.
		sdcard = tree();
		// The print logs are static lists shared by all tests; clearing them keeps receipt() from
		// matching an earlier test's lines.
		MCT_API1.printLog().clear();
		BixolonPrinter.printLog().clear();
		settings.setBtId("00:11:22:33:44:55");
		// AudioRecord reads are served from the static audio buffer, so the audio-jack reader
		// (Machine 3) hears whatever swipe() stored last.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				ShortBuffer a = audio;
				if (a.hasRemaining()) {
					// Serves at most size samples and returns how many it gave, so the last read
					// of a swipe can be short.
					int n = Math.min(size, a.remaining());
					a.get(data, offset, n);
					return n;
				}
				// Once the buffer is drained, each read returns a full block of silence and waits
				// 5 ms, pacing the recorder's reading loop.
				Arrays.fill(data, offset, offset + size, (short) 0);
				sleep(5);
				return size;
			}
		});
	}

	/** Whether a signature image of this kind (C or F) of the order is kept (CardSignSave). */
	private static boolean signImages(String kind) {
		// list returns null when the folder does not exist, which the next line turns into false
		// instead of a NullPointerException.
		String[] f = new File("/sdcard/galvazo/signimg").list((d, n) -> n.endsWith("_CO02_S0902_1111_" + kind + ".jpg"));
		return f != null && f.length > 0;
	}

	/** Removes what the test wrote under /sdcard (a folder only when empty). */
	@After
	public void cleanUp() throws Exception {
		// Without this, a later test's AudioRecord would still read from this test's buffer.
		ShadowAudioRecord.clearSource();
		List<Path> made = tree();
		made.removeAll(sdcard);
		// Reverse order puts each path before its parent folder, so files go first; deleting a
		// folder that still holds something throws, and the empty catch leaves that folder in
		// place.
		made.sort(Comparator.reverseOrder());
		for (Path p : made)
			try {
				Files.deleteIfExists(p);
			} catch (IOException e) {
			}
	}

	/** C1: three parts approved, one cancelled, the rest taken as cash; the result goes back to the main screen. */
	@Test
	public void splitPaymentFromTheOrderDialog() throws Exception {
		// Turns on signature image keeping, which is checked at the end of this test.
		settings.setCardSignSave("1");
		JtNet_Partition p = open(JtNet_Partition.class, "1", R.id.custom_Button4, R.id.positiveButton);
		assertEquals("JTNET) " + COMPANY, text(R.id.tv_companyname));
		assertEquals("27,000", text(R.id.et_price));
		swipe("1", CARD, R.id.tv);
		// The null step keeps whatever the price field shows; the partition table confirms it is
		// the remainder, 27,000 − 5,000 − 10,000 = 12,000. Every request gets a new signature.
		for (String part : new String[] { "5000", "10000", null }) {
			if (part != null) ((EditText) p.findViewById(R.id.et_price)).setText(part);
			sign("1");
			click(R.id.bt_partition_request);
		}
		assertEquals("결제한 금액 : 27,000 원", text(R.id.tv_price2));
		assertEquals("남은 금액 : 0 원", text(R.id.tv_price3));
		assertEquals(List.of("5000", "10000", "12000"), rows("partition.db", "select price from partition order by _id"));
		ListView list = p.findViewById(R.id.lv_list);
		assertEquals(3, list.getCount());
		// The 5,000 row is found by its shown amount, not by its position, and the cancel still
		// needs yes() to confirm it.
		for (int i = 0; i < list.getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if ("5,000".equals(((TextView) item.findViewById(R.id.tv_cash_money)).getText().toString()))
				item.findViewById(R.id.bt_cancel).performClick();
		}
		yes();
		// Cancelling the 5,000 part leaves 22,000 paid and 5,000 owed.
		assertEquals("결제한 금액 : 22,000 원", text(R.id.tv_price2));
		assertEquals("남은 금액 : 5,000 원", text(R.id.tv_price3));
		assertEquals(List.of("10000", "12000"), rows("partition.db", "select price from partition order by _id"));
		// Read before completion, because completing empties the partition table, as a later check
		// shows.
		List<String> nums = rows("partition.db", "select approval_num from partition order by approval_num");

		click(R.id.bt_complte);
		// Completing with money still owed asks to take the rest as cash; confirming it finishes
		// the screen.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("남은 5,000 원을 현금처리"));
		yes();
		Intent r = back();
		// Once back() has destroyed the screen, nothing listens to the USB reader, so a swipe is
		// no longer taken.
		assertFalse(UsbDeviceReader.userSwipe(CARD)); // the closed screen let its USB reader go
		assertEquals("card_ok", r.getStringExtra("process"));
		// The order of price0 and price1 is not fixed, so both are compared as sets.
		assertEquals(Set.of("10000", "12000"), Set.of(r.getStringExtra("price0"), r.getStringExtra("price1")));
		assertEquals(Set.copyOf(nums), Set.of(r.getStringExtra("approval_num0"), r.getStringExtra("approval_num1")));
		assertEquals("0", r.getStringExtra("price2"));
		assertEquals(List.of(), rows("partition.db", "select price from partition"));
		// Each approval still standing becomes one cardtable row marked C and jtnet; the cancelled
		// part leaves none.
		assertEquals(List.of("10000|C|jtnet", "12000|C|jtnet"), rows("master.db", "select amount, cardcash_type, empty4 from cardtable order by amount"));
		assertEquals(List.of("분할결제-1 (카드)", "분할결제-2 (카드)"), rows("master.db", "select memo from cardtable order by memo"));
		assertEquals(nums, rows("master.db", "select approval_num from cardtable order by approval_num"));
		assertEquals(List.of("S0902"), rows("master.db", "select sale_no from allmember"));
		// next() skips any screens started in between; the SMS screen gets type C and the first
		// approval number.
		Intent sms = next(SMS_Activity.class);
		assertEquals("C", sms.getStringExtra("data1"));
		assertEquals(r.getStringExtra("approval_num0"), sms.getStringExtra("data2"));
		assertEquals("C", getOrder("CO02", "S0902").cardcash_type);
		// Both files exist only because CardSignSave was set to "1" at the start.
		assertTrue(new File("/sdcard/galvazo/receipt.jpg").isFile());
		assertTrue(new File("/sdcard/galvazo/signimg").list((d, n) -> n.endsWith("_CO02_S0902_1111_C.jpg")).length > 0);
	}

	/** C3: "취소" on an order with a JTNet approval cancels it; the main screen marks the order and opens the SMS screen. */
	@Test
	public void cancelFromTheOrderDialog() throws Exception {
		// Saves approval 12345678 for the order so that CardMain has an approval to cancel.
		approved();
		CardMain c = open(CardMain.class, "1", R.id.custom_Button3);
		assertEquals("JTNET) " + COMPANY, text(R.id.card_label));
		assertEquals("27,000", text(R.id.edit_price));
		swipe("1", CARD, R.id.ResultView);
		click(R.id.bt_request_cancel);
		// Confirms the cancel in the CustomDialog that the cancel button opens.
		press(R.id.positiveButton);
		Intent r = back();
		assertFalse(UsbDeviceReader.userSwipe(CARD)); // the closed screen let its USB reader go
		assertEquals("ok", r.getStringExtra("state"));
		assertEquals("12345678", r.getStringExtra("approval_num"));
		assertEquals(COMPANY, r.getStringExtra("company_name"));
		assertEquals("27000", r.getStringExtra("price"));
		assertEquals("비자", r.getStringExtra("fi_code"));
		// The single cardtable row is rewritten in place: type F, new memo, server_send reset to
		// 0, and the cancel date equal to the result extra.
		assertEquals(List.of("F|카드 승인취소|0|" + r.getStringExtra("approval_date_cancel")),
				rows("master.db", "select cardcash_type, memo, server_send, approval_date_cancel from cardtable"));
		Intent sms = next(SMS_Activity.class);
		assertEquals("F", sms.getStringExtra("data1"));
		assertEquals("12345678", sms.getStringExtra("data2"));
		assertEquals(COMPANY, sms.getStringExtra("data8"));
		// Set by the main screen when it receives the result in back().
		assertEquals("카드결제 취소", getOrder("CO02", "S0902").approval_ext1);
	}

	/** Each reader of the Machine setting: swipe, sign, approve with its receipt, finish, then cancel from the order dialog;
	 * the Bixolon's signature images are kept. */
	@Test
	public void eachReaderApprovesPrintsAndCancels() throws Exception {
		// main and the databases carry over between readers; completing empties partition.db each
		// time, so one approval per reader is expected, and each cancel is the newest cardtable
		// row.
		for (String m : new String[] { "0", "1", "2", "3" }) {
			settings.setCardSignSave("2".equals(m) ? "1" : "0"); // only the Bixolon's images, so that they are its own
			open(JtNet_Partition.class, m, R.id.custom_Button4, R.id.positiveButton);
			swipe(m, CARD, R.id.tv);
			sign(m);
			click(R.id.bt_partition_request);
			List<String> nums = rows("partition.db", "select approval_num from partition");
			assertEquals(m, 1, nums.size());
			// Checked right after approval, before the receipt and completion steps.
			if ("2".equals(m)) assertTrue(signImages("C"));
			String num = nums.get(0);
			receipt(m, "C", num);
			click(R.id.bt_complte);
			// back() also gives the result to main, so the following CardMain run finds this
			// approval.
			assertEquals(m, num, back().getStringExtra("approval_num0"));

			open(CardMain.class, m, R.id.custom_Button3);
			swipe(m, CARD, R.id.ResultView);
			click(R.id.bt_request_cancel);
			press(R.id.positiveButton);
			assertEquals(m, num, back().getStringExtra("approval_num"));
			if ("2".equals(m)) assertTrue(signImages("F"));
			receipt(m, "F", num);
			List<String> cards = rows("master.db", "select cardcash_type, approval_num from cardtable");
			assertEquals(m, "F|" + num, cards.get(cards.size() - 1));
		}
	}

	/** What refuses an approval or a cancel leaves no row changed and the screen ready again; a lost MPT-700 link
	 * sends neither, and its dialog closes the screen. */
	@Test
	public void refusalsLeaveTheRowsAsTheyWere() throws Exception {
		JtNet_Partition p = open(JtNet_Partition.class, "1", R.id.custom_Button4, R.id.positiveButton);
		// Asking before any card is read is refused with a toast.
		click(R.id.bt_partition_request);
		assertEquals("카드 리딩 바랍니다.", ShadowToast.getTextOfLatestToast());
		swipe("1", CARD, R.id.tv);
		((EditText) p.findViewById(R.id.et_price)).setText("30000");
		click(R.id.bt_partition_request);
		assertEquals("결제할 최대금액을 초과하였습니다.", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.et_price)).setText("10000");
		click(R.id.bt_partition_request);
		assertTrue(custom().startsWith("싸인할 내용이 없습니다."));
		// The BAD card is refused; no partition row is written, nothing counts as paid, and no
		// progress dialog stays up.
		swipe("1", BAD, R.id.tv);
		sign("1");
		click(R.id.bt_partition_request);
		assertEquals("카드 승인 실패 카드번호 오류", custom());
		assertEquals(List.of(), rows("partition.db", "select price from partition"));
		assertEquals("결제한 금액 : 0 원", text(R.id.tv_price2));
		assertFalse(progressShown());

		// No new signature is drawn: the one from before the refused request is still used, and
		// 10,000 is approved.
		swipe("1", CARD, R.id.tv);
		click(R.id.bt_partition_request);
		assertEquals(List.of("10000"), rows("partition.db", "select price from partition"));
		// Swaps the screen's private module for one whose AuthProc returns null, so the cancel of
		// the 10,000 part gets no answer.
		Field f = JtNet_Partition.class.getDeclaredField("module");
		f.setAccessible(true);
		f.set(p, new JTNet_Module() {
			@Override
			public byte[] AuthProc(String host, int port, byte[] request) {
				return null;
			}
		});
		ListView list = p.findViewById(R.id.lv_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_cancel).performClick();
		yes();
		assertEquals("카드승인실패 밴사로부터 전달받은 데이터가 없습니다.", custom());
		assertFalse(progressShown());
		// The unanswered cancel keeps the row, and 27,000 − 10,000 = 17,000 is still owed.
		assertEquals(List.of("10000"), rows("partition.db", "select price from partition"));
		assertEquals("남은 금액 : 17,000 원", text(R.id.tv_price3));

		approved();
		CardMain c = open(CardMain.class, "1", R.id.custom_Button3);
		// A cancel with the BAD card leaves the C row as it was, re-enables the cancel button and
		// keeps CardMain open.
		swipe("1", BAD, R.id.ResultView);
		click(R.id.bt_request_cancel);
		press(R.id.positiveButton);
		assertEquals("카드 승인취소 실패  카드번호 오류", custom());
		assertTrue(c.findViewById(R.id.bt_request_cancel).isEnabled());
		assertFalse(c.isFinishing());
		assertEquals(List.of("C"), rows("master.db", "select cardcash_type from cardtable"));

		// The 10,000 row of the uncompleted first screen is still in partition.db, so the new
		// screen lists it as row 0 for the cancel case.
		for (boolean cancel : new boolean[] { true, false }) {
			p = open(JtNet_Partition.class, "0", R.id.custom_Button4, R.id.positiveButton);
			swipe("0", CARD, R.id.tv);
			sign("0");
			// Drops the MPT-700 link after swipe and signature, before the cancel or the request.
			MCTAppDef.MCT.MCT_bt_close();
			if (cancel) {
				list = p.findViewById(R.id.lv_list);
				list.getAdapter().getView(0, null, list).findViewById(R.id.bt_cancel).performClick();
				yes();
			} else click(R.id.bt_partition_request);
			assertEquals(List.of("10000"), rows("partition.db", "select price from partition"));
			assertEquals("일반 모드 진입이 실패하였습니다.", custom());
			press(R.id.positiveButton);
			// Pressing the error dialog's OK finishes the screen with process card_no.
			assertEquals("card_no", back().getStringExtra("process"));
		}
	}

	/** The receipt of a machine: the MPT-700's or the Bixolon's print log, or on readers 1 and 3 the slip image and
	 * the SMS/MMS dialog of an approval (their cancel prints nothing). */
	private void receipt(String m, String type, String num) throws Exception {
		// C receipts are approvals and use the approval title; anything else uses the cancel
		// title.
		String title = "C".equals(type) ? "[신용승인정보]" : "[신용취소정보]";
		List<String> mct = MCT_API1.printLog(), bix = BixolonPrinter.printLog();
		if ("0".equals(m)) {
			assertTrue(mct.containsAll(List.of("TEXT:" + title, "TEXT:상      호:" + COMPANY, "TEXT:카드  번호:411111********",
					"TEXT:승인  번호:" + num, "TEXT:매  입  사:비자", "TEXT:일시(할부):일시")));
			assertEquals("MARK", mct.get(mct.size() - 1));
			// The pattern needs a 128x64 image whose count starts with a nonzero digit, which only
			// an approval's signature produces.
			assertEquals("C".equals(type), mct.stream().anyMatch(s -> s.matches("IMAGE:128x64:[1-9]\\d*")));
		} else if ("2".equals(m)) {
			assertTrue(bix.containsAll(List.of("TEXT:" + title, "TEXT:상      호: " + COMPANY, "TEXT:카드  번호: 411111********",
					"TEXT:승인  번호: " + num, "TEXT:매  입  사: 비자", "BITMAP:128x64")));
			// The Bixolon receipt always ends with a cut and then opens cash drawer 1.
			assertEquals(List.of("CUT", "DRAWER:1"), bix.subList(bix.size() - 2, bix.size()));
		} else if ("C".equals(type)) {
			// Readers 1 and 3 draw the slip instead of printing; at least one pure black pixel is
			// required, with alpha masked off.
			byte[] png = Files.readAllBytes(Paths.get("/sdcard/galvazo/receipt.jpg"));
			Bitmap slip = BitmapFactory.decodeByteArray(png, 0, png.length);
			int[] px = new int[slip.getWidth() * slip.getHeight()];
			slip.getPixels(px, 0, slip.getWidth(), 0, 0, slip.getWidth(), slip.getHeight());
			assertTrue(m, Arrays.stream(px).anyMatch(c -> (c & 0xFFFFFF) == 0));
			// Takes the last shown dialog that has the send button, so an earlier slip dialog is
			// not used.
			Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x.findViewById(R.id.bt_sendsms) != null)
					.reduce((a, b) -> b).get();
			((EditText) d.findViewById(R.id.et_number)).setText("01099998888");
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work that the positive button posted before the started screen is read.
			run(0);
			Intent mms = next(PrintActivity.class);
			assertEquals(num, mms.getStringExtra("승인번호"));
			assertEquals("[카드]", mms.getStringExtra("타이틀"));
			assertEquals("01099998888", mms.getStringExtra("고객번호"));
			assertEquals("S0902", mms.getStringExtra("saleno"));
			assertEquals("CO02", mms.getStringExtra("comid"));
			d.findViewById(R.id.bt_sendsms).performClick();
			// The message can be split into several parts, so they are joined before checking.
			String text = String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
			assertTrue(text, text.startsWith("[카드]") && text.contains("승인번호 : " + num) && text.endsWith(COMPANY));
		} else {
			// Readers 1 and 3 print nothing for a cancel.
			assertTrue(mct.isEmpty() && bix.isEmpty());
		}
		// Cleared so that the next receipt() call sees only its own lines.
		mct.clear();
		bix.clear();
	}

	/** The order CO02-S0902 (27,000) with a JTNet approval 12345678 saved, as a finished C1 leaves it. */
	private void approved() {
		// Calls order() first, so main exists before DataHelper is built on it.
		Order o = order();
		new DataHelper(main).insertCard(o.company, "CO02", o.company_tel, o.company_addr, "", "", "12345678", "250101120000", "비자",
				"0", "27000", o.member_addr, "S0902", "C", "카드결제 완료", "", "1", "", "jtnet", "");
	}

	/**
	 * Starts main lazily and waits until the order list holds CO02-S0902.
	 */
	private Order order() {
		if (main == null) {
			main = startMain();
			waitFor(() -> getOrder("CO02", "S0902") != null);
		}
		return getOrder("CO02", "S0902");
	}

	/** Opens the screen that the order dialog's buttons start, with the Machine setting m, as the rider does. */
	private <T extends Activity> T open(Class<T> cls, String m, int... buttons) throws Exception {
		// Set before the order is clicked, so the screen that opens uses this reader.
		settings.setMachine(m);
		if ("3".equals(m)) {
			// For reader 3, bindService is given the binder of a real MRReaderService.
			ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), MRReaderService.class);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
					Robolectric.setupService(MRReaderService.class).onBind(null));
		}
		Order o = order();
		ListView list = main.findViewById(R.id.main_order_list);
		// The view is null; the position is the order's index in orderList.
		list.performItemClick(null, GalvazoOrderActivity.orderList.indexOf(o), 0);
		for (int b : buttons)
			press(b);
		started = next(cls);
		ActivityController<T> c = Robolectric.buildActivity(cls, started).setup();
		screen = c;
		// The Bixolon screen is usable only after the main screen's connection flag is set.
		if ("2".equals(m))
			until(() -> GalvazoOrderActivity.mIsConnected);
		if ("3".equals(m)) { // the audio reader restarts 0.5 s and 1 s after the screen opens, its recorder some 0.2 s later
			// run() advances only the looper's clock, and the sleep gives the recorder's thread
			// real time.
			run(1500);
			sleep(500);
		}
		return c.get();
	}

	/** The next screen started with this class (the SMS and slip screens of earlier steps are passed over). */
	private Intent next(Class<?> cls) {
		// Drops queued intents until one matches; if none is left, getNextStartedActivity returns
		// null and the loop throws a NullPointerException.
		Intent i;
		do
			i = shadowOf(main).getNextStartedActivity();
		while (!cls.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/** The finished screen's result, handed back to the main screen; the screen is closed. */
	private Intent back() {
		Activity a = screen.get();
		assertTrue(a.isFinishing());
		Intent r = shadowOf(a).getResultIntent();
		// The main screen gets the same result code and intent the screen set, as if the system
		// had returned them.
		shadowOf(main).receiveResult(started, shadowOf(a).getResultCode(), r);
		screen.pause().stop().destroy();
		return r;
	}

	/** A card through reader m, until the screen's status line shows it. */
	private void swipe(String m, String track, int status) throws Exception {
		// Machine 0 is the MPT-700, 1 the USB reader and 2 the Bixolon; each library's userSwipe
		// must accept the card.
		if ("0".equals(m))
			assertTrue(MCT_API1.userSwipe(track));
		else if ("1".equals(m))
			assertTrue(UsbDeviceReader.userSwipe(track));
		else if ("2".equals(m))
			assertTrue(BixolonPrinter.userSwipe(track));
		else {
			// For the audio reader, MRReaderTest's private static swipe builds the samples, which
			// the AudioRecord source then plays.
			Method sound = MRReaderTest.class.getDeclaredMethod("swipe", String.class);
			sound.setAccessible(true);
			audio = ShortBuffer.wrap((short[]) sound.invoke(null, track));
		}
		until(() -> text(status).contains(track.substring(0, 4)));
	}

	/** A signature: on the MPT-700's pad, or drawn on the screen's sign view. */
	private void sign(String m) {
		// Three points: (20,20), (200,120) and (300,40). The pad takes the flat array, while the
		// sign view gets down, move and up events at those pairs.
		int[] s = { 20, 20, 200, 120, 300, 40 };
		if ("0".equals(m)) {
			assertTrue(MCT_API1.userSign(s));
			// Lets the pad's posted callback reach the screen before anything is requested.
			run(0);
			return;
		}
		View v = screen.get().findViewById(R.id.signView);
		for (int i = 0; i < 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, s[2 * i], s[2 * i + 1], 0));
	}

	private void click(int id) {
		screen.get().findViewById(id).performClick();
		// Runs 120 ms of the looper clock so that posted and delayed reactions happen before the
		// next check.
		run(120);
	}

	private String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	/** Clicks a button of the CustomDialog on top. */
	private static void press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		run(120);
	}

	/** Confirms the AlertDialog on top. */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(120);
	}

	/** Title and message of the CustomDialog on top. */
	private static String custom() {
		Dialog d = ShadowDialog.getLatestDialog();
		// With an empty title, trim leaves just the message.
		return (((TextView) d.findViewById(R.id.title)).getText() + " " + ((TextView) d.findViewById(R.id.message)).getText()).trim();
	}

	private static boolean progressShown() {
		// Only dialogs still showing count, so a progress dialog that was dismissed does not fail
		// the check.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	/** Every row of the query in the app's database, its columns joined by "|". */
	private static List<String> rows(String db, String sql) {
		List<String> out = new ArrayList<>();
		// Opened read-only on the app's own database path; try-with-resources closes both cursor
		// and database.
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(db).getPath(), null,
				SQLiteDatabase.OPEN_READONLY); Cursor c = d.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = c.getString(i);
				// A null column comes out as "null" in the joined row.
				out.add(String.join("|", row));
			}
		}
		return out;
	}

	/** Runs the main looper for this much of its clock. */
	private static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper (its clock too) until the condition holds; fails after 20 s. */
	private static void until(BooleanSupplier condition) {
		// The 20 s limit is wall-clock time, while each pass advances the looper's clock by 100
		// ms.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			run(100);
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// A real sleep lets the reader and network threads move on between passes.
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

	private static List<Path> tree() throws Exception {
		Path root = Paths.get("/sdcard");
		// With no /sdcard, the snapshot is empty, and cleanUp then treats every later path as new.
		if (!Files.exists(root)) return new ArrayList<>();
		try (Stream<Path> s = Files.walk(root)) {
			// Files.walk includes /sdcard itself, so cleanUp never removes the root.
			return s.collect(Collectors.toList());
		}
	}
}
