package kr.co.galvazo.delivery;

import static kr.co.galvazo.delivery.GalvazoOrderActivity.getOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylezo.android.lib.cardreader.SoapCaller;
import com.mcpay.mct.MCT_API1;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowToast;

import kr.co.galvazo.cardprocess.Kicc_Partition;
import standin.CardAuthServer;

/** C5–C7 and L1: the receipt, the slips and the SMS screen as the main screen opens them, and the card-auth check. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlipTest extends AppTestBase {
	private static final String DIR = "/sdcard/galvazo/";
	private final List<File> made = new ArrayList<>();

	/** Notes which of the paths the screens write don't exist yet: they are removed after the test. */
	@Before
	public void notePaths() {
		for (String p : new String[] { "/sdcard", DIR, DIR + "receipt.jpg", DIR + "galvazo.jpg", DIR + "Galvazo_Error_Log.txt" })
			if (!new File(p).exists()) made.add(0, new File(p));
	}

	@After
	public void removePaths() {
		for (File f : made) f.delete();
	}

	private static <T extends Activity> T build(Class<T> screen, Intent i) {
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** Clicks a button of the dialog on top. */
	private static void press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		waitFor(() -> true);
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
	}

	private static int imageWidth(Activity slip) {
		return ((BitmapDrawable) ((ImageView) slip.findViewById(R.id.iv_bigo)).getDrawable()).getBitmap().getWidth();
	}

	/** The rider's order CO02-S0902 (27000원) on the main screen. */
	private static Order order() {
		waitFor(() -> getOrder("CO02", "S0902") != null);
		return getOrder("CO02", "S0902");
	}

	/** Opens the order's dialog: a tap, or the long-press menu. */
	private static void open(GalvazoOrderActivity main, Order o, boolean longPress) {
		ListView list = (ListView) main.findViewById(R.id.main_order_list);
		int pos = GalvazoOrderActivity.orderList.indexOf(o);
		if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
		else list.performItemClick(null, pos, 0);
	}

	/** The card screens' saved slip image (40 x 20). */
	private static void receiptImage() throws Exception {
		new File(DIR).mkdirs();
		try (FileOutputStream out = new FileOutputStream(DIR + "receipt.jpg")) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A cardtable row of order CO02-S0902 as the card screens save it (approval 30001234, 3 months). */
	private static void cardRow(String type) {
		new DataHelper(RuntimeEnvironment.getApplication()).insertCard("한강피자 삼성점", "CO02", "02-555-0202", "서울 강남구 삼성동",
				"", "123-45-67890", "30001234", "250101120000", "신한", "3", "27000", "", "S0902", type, "카드결제 완료", "", "1", "", "kicc", "VAN77");
	}

	/** "전송" saves the slip (ll_print) as galvazo.jpg and offers that file to the share chooser. */
	private static void assertShares(Activity slip) {
		click(slip, R.id.btn_send);
		assertEquals(slip.findViewById(R.id.ll_print).getWidth(), BitmapFactory.decodeFile(DIR + "galvazo.jpg").getWidth());
		Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(slip).getNextStartedActivity()) != null);
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(DIR, "galvazo.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** C5: the long press's "영수증" connects the MPT-700, prints the order's receipt, sets and reads the paper, closes the link. */
	@Test
	public void receiptPrintsAndSetsThePaper() {
		settings.setBtId("00:11:22:33:44:55");
		GalvazoOrderActivity main = startMain();
		Order o = order();
		open(main, o, true);
		press(R.id.negativeButton2);
		ReceiptPrint r = build(ReceiptPrint.class, next(main, ReceiptPrint.class));
		assertEquals("블루투스가 성공적으로 연결되었습니다.", text(r, R.id.display_text));
		List<String> log = MCT_API1.printLog();
		log.clear();
		click(r, R.id.text_print_button);
		assertTrue(log.get(4).matches("TEXT:판매 일자:" + StringUtils.DateTime().substring(0, 10) + " \\d\\d:\\d\\d:\\d\\d"));
		log.remove(4);
		assertEquals(List.of("FONT:double", "TEXT:   [영수증]", "FONT:normal", "TEXT: ", "TEXT:상     호:" + o.company,
				"TEXT:사업자-No:211-87-20202", "TEXT:전     화:" + o.company_tel, "TEXT:주     소:" + o.company_addr,
				"TEXT:금     액:27000", "TEXT:\r\n\r\n", "MARK"), log);

		Object[][] paper = { { R.id.set_paper2_button, "블랙마킹 용지 설정이 성공하였습니다.", "현재 블랙마킹 용지로 설정되어 있습니다." },
				{ R.id.set_paper1_button, "일반 용지 설정이 성공하였습니다.", "현재 일반 용지로 설정되어 있습니다." } };
		for (Object[] p : paper) {
			click(r, (Integer) p[0]);
			assertEquals(p[1], dialogTitle());
			click(r, R.id.get_paper_button);
			assertEquals(p[2], dialogTitle());
		}
		click(r, R.id.print_cancel_button);
		assertTrue(r.isFinishing());
		assertFalse(MCTAppDef.mBluetoothStatus);
		assertEquals("블루투스가 성공적으로 종료되었습니다.", text(r, R.id.display_text));
	}

	/** ReceiptPrint: a shop address over 30 characters breaks after the 29th; leaving by the back button closes the link; without a
	 * terminal id nothing connects, prints or reads the paper. */
	@Test
	public void receiptBreaksLongAddressesAndNeedsATerminal() {
		String addr = "가나다라마바사아자차".repeat(4);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReceiptPrint.class).putExtra("bt_id", "00:11:22:33:44:55")
				.putExtra("company_code", "CO01").putExtra("sale_no", "S1").putExtra("total_price", "1000").putExtra("company", "가게")
				.putExtra("com_phone", "02").putExtra("com_addr", addr).putExtra("com_ext1", "");
		ReceiptPrint r = build(ReceiptPrint.class, i);
		List<String> log = MCT_API1.printLog();
		log.clear();
		click(r, R.id.text_print_button);
		assertEquals(List.of("TEXT:주     소:" + addr.substring(0, 29), "TEXT:" + addr.substring(29), "TEXT:금     액:1000"), log.subList(8, 11));
		click(r, R.id.print_cancel_button);
		ActivityController<ReceiptPrint> back = Robolectric.buildActivity(ReceiptPrint.class, i).setup();
		assertTrue(MCTAppDef.mBluetoothStatus);
		back.get().onBackPressed();
		back.pause().stop().destroy();
		assertFalse("the back button closes the link too", MCTAppDef.mBluetoothStatus);

		r = build(ReceiptPrint.class, i.putExtra("bt_id", ""));
		assertEquals("연결할 블루투스 아이디가 존재하지 않습니다.", dialogTitle());
		log.clear();
		click(r, R.id.text_print_button);
		assertTrue(log.isEmpty());
		click(r, R.id.get_paper_button);
		assertEquals("용지 조회 실패 [0]", dialogTitle());
		click(r, R.id.set_paper1_button);
		assertEquals("일반 용지 설정이 실패하였습니다.", dialogTitle());
	}

	/** C6: the order dialog's "전표" shows the order's slip with its card approval and the saved slip image, and shares it (not when it can't be saved). */
	@Test
	public void orderSlipShowsAndShares() throws Exception {
		GalvazoOrderActivity main = startMain();
		Order o = order();
		cardRow("C");
		receiptImage();
		open(main, o, false);
		press(R.id.custom_Button2);
		PrintActivity p = build(PrintActivity.class, next(main, PrintActivity.class));
		assertEquals(List.of("신용카드", "신한", "3 개월", o.company, "123-45-67890", "24,545원 ", "2,455원 ", "27,000원 "),
				List.of(text(p, R.id.tv_type2), text(p, R.id.tv_cardvalues2), text(p, R.id.tv_priceplan2), text(p, R.id.tv_shopname2),
						text(p, R.id.tv_shopno2), text(p, R.id.tv_money2), text(p, R.id.tv_vat2), text(p, R.id.tv_money_full2)));
		assertEquals(40, imageWidth(p));
		assertShares(p);
		// A slip that can't be written (a folder holds its name) is told as such and not offered to share.
		new File(DIR + "galvazo.jpg").delete();
		new File(DIR + "galvazo.jpg").mkdir();
		click(p, R.id.btn_send);
		assertEquals("저장에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1500);
		waitFor(() -> true);
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** C6: the history row's "재출력" reprints the approval from cardtable with the dialog's installment, and shares it. */
	@Test
	public void historyRowReprintsFromCardtable() throws Exception {
		Order o = new Order();
		o.com_id = "CO02";
		o.sale_no = "S0902";
		o.company = "한강피자 삼성점";
		new DataHelper(RuntimeEnvironment.getApplication());
		DataHelper.insertOrder(o, "123-45-67890", "CO02", "신한", "3", "", "C01");
		cardRow("C");
		receiptImage();
		// The history tab (List_Tabs' first tab) opens MemberList with this intent.
		MemberList m = build(MemberList.class, new Intent(RuntimeEnvironment.getApplication(), MemberList.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		((ListView) m.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.installment2_1_1)).setText("6");
		press(R.id.custom_Button2_1_1);
		PrintActivity2 p = build(PrintActivity2.class, next(m, PrintActivity2.class));
		assertEquals(List.of("신용카드", "6 개월", "S0902", "30001234", "250101120000", "27,000원 ", "재출력은 카드번호 확인 불가", "123-45-67890"),
				List.of(text(p, R.id.tv_type2), text(p, R.id.tv_priceplan2), text(p, R.id.tv_proval2), text(p, R.id.tv_acceptno2),
						text(p, R.id.tv_date2), text(p, R.id.tv_money_full2), text(p, R.id.tv_cardreading2), text(p, R.id.tv_shopno2)));
		assertEquals(40, imageWidth(p));
		assertShares(p);
	}

	/** PrintActivity2: "K" (cash) splits the given amount without cardtable; "F" is a card cancel with the slip image, "0" months 일시; the VAT split
	 * is exact (1,100 is 1,000 + 100); no cardtable row closes it. */
	@Test
	public void reprintFollowsTheTitleCode() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintActivity2.class).putExtra("타이틀", "K").putExtra("금액", "1,000")
				.putExtra("승인일자", "250101").putExtra("할부", "0").putExtra("saleno", "S0902").putExtra("comid", "CO02");
		PrintActivity2 p = build(PrintActivity2.class, i);
		assertEquals(List.of("현금구매", "909원 ", "91원 ", "1,000원 ", "-", "250101"), List.of(text(p, R.id.tv_type2), text(p, R.id.tv_money2),
				text(p, R.id.tv_vat2), text(p, R.id.tv_money_full2), text(p, R.id.tv_priceplan2), text(p, R.id.tv_date2)));
		p = build(PrintActivity2.class, new Intent(i).putExtra("금액", "1,100"));
		assertEquals("1,000원 |100원 ", text(p, R.id.tv_money2) + "|" + text(p, R.id.tv_vat2));
		cardRow("F");
		receiptImage();
		p = build(PrintActivity2.class, i.putExtra("타이틀", "F").putExtra("승인번호", "30001234"));
		assertEquals("카드취소", text(p, R.id.tv_type2));
		assertEquals("일시", text(p, R.id.tv_priceplan2));
		DataHelper.update("cardtable", new String[] { "amount" }, new String[] { "33000" }, "approval_num=?", new String[] { "30001234" });
		p = build(PrintActivity2.class, i);
		assertEquals("30,000원 |3,000원 ", text(p, R.id.tv_money2) + "|" + text(p, R.id.tv_vat2));
		assertEquals(40, imageWidth(p));
		assertTrue(build(PrintActivity2.class, i.putExtra("승인번호", "39999999")).isFinishing());
	}

	/** PrintActivity: the identifier is masked by its length (a short one is logged and kept), cash titles show the cash image, an order not on the list closes the slip. */
	@Test
	public void slipMasksTheIdentifierAndPicksTheImage() throws Exception {
		Order o = new Order();
		o.com_id = "CO01";
		o.sale_no = "S1";
		o.amount = "1000";
		GalvazoOrderActivity.orderList.add(o);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class).putExtra("타이틀", "[현금]").putExtra("할부", "0")
				.putExtra("saleno", "S1").putExtra("comid", "CO01");
		String[][] ids = { { "01012345678", "010-****-5678" }, { "0212345678", "021-***-5678" }, { "8001011234567", "주민등록번호 생략" },
				{ "941000000000", "94100000********" }, { "", "" }, { "1234", "1234" } };
		PrintActivity p = null;
		for (String[] id : ids) {
			p = build(PrintActivity.class, i.putExtra("식별번호", id[0]));
			assertEquals(id[1], text(p, R.id.tv_cardreading2));
		}
		assertTrue(Files.readString(new File(DIR + "Galvazo_Error_Log.txt").toPath()).contains("PrintActivity_personNumber"));
		assertEquals("현금구매", text(p, R.id.tv_type2));
		assertEquals("일시", text(p, R.id.tv_priceplan2));
		assertTrue(((ImageView) p.findViewById(R.id.iv_bigo)).getDrawable() != null);
		assertEquals("신용카드 취소", text(build(PrintActivity.class, i.putExtra("타이틀", "[카드취소]")), R.id.tv_type2));
		assertTrue(build(PrintActivity.class, i.putExtra("comid", "CO09")).isFinishing());
	}

	/** C7: a card screen's approval opens SMS_Activity, which texts the receipt and opens the order's slip with the approved installment. */
	@Test
	public void approvalTextsTheReceiptAndOpensTheSlip() {
		GalvazoOrderActivity main = startMain();
		Order o = order();
		open(main, o, false);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.installment)).setText("03");
		press(R.id.custom_Button4);
		press(R.id.neutralButton);
		Intent pay = next(main, Kicc_Partition.class);
		o.approval_num = "40005678";
		new DataHelper(main).insertCard(o.company, "CO02", "", "", "", "", "40005678", "250101120000", "신한", "2", "27000", "", "S0902",
				"C", "카드결제 완료", "", "1", "", "kicc", "");
		shadowOf(main).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("process", "card_ok").putExtra("company_code", "CO02")
				.putExtra("sale_no", "S0902").putExtra("approval_num0", "40005678").putExtra("approval_date0", "250101120000")
				.putExtra("fi_code0", "신한").putExtra("price0", "27000"));
		SMS_Activity s = build(SMS_Activity.class, next(main, SMS_Activity.class));
		assertEquals("카드 승인 완료", text(s, R.id.tv_title));
		((EditText) s.findViewById(R.id.et_smstel)).setText("010-9999-8888");
		click(s, R.id.tv_smssend);
		TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("010-9999-8888", sms.getDestinationAddress());
		assertEquals("[카드]25/01/01 12:00:00\n승인번호 : 40005678\n금액 : 27000\n" + o.company, String.join("", sms.getParts()));

		click(s, R.id.tv_mmssend);
		PrintActivity p = build(PrintActivity.class, next(s, PrintActivity.class));
		assertFalse(p.isFinishing());
		assertEquals(List.of(o.company, "40005678", "신한", "신용카드", "2 개월"), List.of(text(p, R.id.tv_shopname2),
				text(p, R.id.tv_acceptno2), text(p, R.id.tv_cardvalues2), text(p, R.id.tv_type2), text(p, R.id.tv_priceplan2)));
	}

	/** SMS_Activity: a cancel gets its title and tag, a date under 12 digits is left out, a number under 10 characters sends nothing;
	 * a text longer than one SMS goes in parts. */
	@Test
	public void smsOfACancelAndAShortNumber() {
		String shop = "한강피자 삼성점 (서울 강남구 삼성동 143 진흥빌딩 1층, 배달 문의 02-555-0202)";
		SMS_Activity s = build(SMS_Activity.class, new Intent(RuntimeEnvironment.getApplication(), SMS_Activity.class)
				.putExtra("data1", "F").putExtra("data2", "30001234").putExtra("data3", "2501").putExtra("data5", "500").putExtra("data8", shop));
		assertEquals("카드 승인취소 완료", text(s, R.id.tv_title));
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		EditText tel = (EditText) s.findViewById(R.id.et_smstel);
		tel.setText("010123456");
		click(s, R.id.tv_smssend);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertEquals("전화번호를 확인하세요.", ShadowToast.getTextOfLatestToast());
		tel.setText("0101234567");
		click(s, R.id.tv_smssend);
		List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
		assertEquals(2, parts.size());
		assertEquals("[카드취소]\n승인번호 : 30001234\n금액 : 500\n" + shop, String.join("", parts));
	}

	/** L1: checkCard asks the card-auth service, which refuses: "0"; an unreachable service gives "0" as well. */
	@Test
	public void cardAuthRefuses() throws Exception {
		CardAuthServer auth = new CardAuthServer();
		auth.start();
		try {
			assertEquals("0", SoapCaller.checkCard(null, "9410000000000008"));
			List<String> r = auth.requests();
			assertEquals(1, r.size());
			assertTrue(r.get(0).startsWith("\"http://page.cardvendor.example/checkAuthCard\" "));
			assertTrue(r.get(0).contains("<arg0>YOUR_APP_ID</arg0><arg1>9410000000000008</arg1><arg2>Test</arg2>"));
		} finally {
			auth.stop();
		}
		assertEquals("0", SoapCaller.checkCard("VM1", "9410000000000008"));
	}
}
