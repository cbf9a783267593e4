package kr.co.galvazo.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** H1–H5: the history and settlement screens from the main screen's "내역" button, against the stand-in servers. */
public class HistoryTest extends AppTestBase {
	static final LocalDate TODAY = LocalDate.now(ZoneId.of("Asia/Seoul"));

	/** Runs the main looper (advancing its clock for the screens' delayed requests) until the condition holds. */
	static void until(BooleanSupplier c) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.getAsBoolean();
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list's row as the screen draws it. */
	static View row(Activity a, int i) {
		ListView l = (ListView) a.findViewById(R.id.lv_list);
		return l.getAdapter().getView(i, null, l);
	}

	static Intent next(Class<?> screen) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The main screen's "내역" → List_Tabs (on its "정산내역" tab) → the screen of a tab (Robolectric's TabHost starts none itself). */
	static <T extends Activity> T tab(GalvazoOrderActivity main, String tag, Class<T> screen) {
		main.findViewById(R.id.button_information).performClick();
		TabHost h = Robolectric.buildActivity(List_Tabs.class, next(List_Tabs.class)).setup().get().getTabHost();
		assertEquals("조회2", h.getCurrentTabTag());
		Intent i = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(h).getSpecByTag(tag))).getContentAsIntent();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** The "정산내역" tab once its pay summary has arrived. */
	MemberServer memberServer() {
		MemberServer ms = tab(startMain(), "조회2", MemberServer.class);
		until(() -> !text(ms, R.id.tv_totalcount).isEmpty());
		return ms;
	}

	/** Clicks a button of MemberServer and opens the screen it starts. */
	static <T extends Activity> T open(MemberServer ms, int button, Class<T> screen) {
		ms.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, next(screen)).setup().get();
	}

	/** Picks a date in the date label's picker. */
	static void pick(Activity a, int label, LocalDate d) {
		a.findViewById(label).performClick();
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** H1: 업무내역 lists the rider's card work from master.db; a row's 재출력 reprints through PrintActivity2 with the amount and installment typed. */
	@Test
	public void memberListReprintsARow() {
		MemberList.card_Price = "0";
		MemberList.card_Installment = "";
		GalvazoOrderActivity main = startMain();
		waitFor(() -> GalvazoOrderActivity.getOrder("CO02", "S0902") != null);
		Order o = GalvazoOrderActivity.getOrder("CO02", "S0902");
		DataHelper.insertOrder(o, "123-45-67890", "", "신한", "00", "", "C01");
		new DataHelper(main).insertCard(o.company, "CO02", o.company_tel, o.company_addr, "", "123-45-67890", "30001234",
				"250101120000", "신한", "00", "27000", o.member_addr, "S0902", "C", "카드결제 완료", "", "1", "", "kicc", "VAN77");
		MemberList ml = tab(main, "조회1", MemberList.class);
		assertEquals("1건", text(ml, R.id.member_count));
		View r = row(ml, 0);
		assertEquals("한강피자 삼성점", text(r, R.id.Text_company));
		assertEquals("27000원", text(r, R.id.Text_amount));
		assertEquals("30001234", text(r, R.id.tv_approval_num));

		ListView l = (ListView) ml.findViewById(R.id.lv_list);
		l.performItemClick(r, 0, l.getItemIdAtPosition(0));
		View d = ShadowDialog.getLatestDialog().findViewById(R.id.LayoutAll);
		assertEquals("27000", text(d, R.id.price2_1_1));
		((EditText) d.findViewById(R.id.price2_1_1)).setText("20000");
		((EditText) d.findViewById(R.id.installment2_1_1)).setText("03");
		d.findViewById(R.id.custom_Button2_1_1).performClick();
		Intent i = next(PrintActivity2.class);
		assertEquals("20000", i.getStringExtra("금액"));
		assertEquals("03", i.getStringExtra("할부"));
		assertEquals("30001234", i.getStringExtra("승인번호"));
		assertEquals("S0902", i.getStringExtra("saleno"));
	}

	/** H2: the pay summary of today; the settlement request carries the amount typed and shows the answer, which the summary then counts. */
	@Test
	public void memberServerShowsPayAndRequestsSettlement() {
		MemberServer ms = memberServer();
		assertEquals(TODAY.toString(), text(ms, R.id.text_year1));
		assertEquals("2 건", text(ms, R.id.tv_totalcount));
		assertEquals("7,500 원", text(ms, R.id.tv_totalprice));
		assertEquals("6,750 원", text(ms, R.id.tv_payamount));
		assertEquals("0 원", text(ms, R.id.tv_extrapay));

		ms.findViewById(R.id.bt_balanceaccounts).performClick();
		ms.et_input.setText("3000");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("정산 요청이 접수되었습니다. 정산 금액 3,000원", ShadowToast.getTextOfLatestToast());
		assertTrue(server.webRequests().stream().anyMatch(r -> "balanceaccounts".equals(r.get("key1")) && "3000".equals(r.get("param2"))));

		ms.findViewById(R.id.bt_search).performClick();
		until(() -> text(ms, R.id.tv_extrapay).equals("-3,000 원"));
	}

	/** H3: 배달내역 lists today's deliveries, newest first, with count and pay; a row opens its detail, also with no goods amount. */
	@Test
	public void deliveryListShowsDeliveriesAndDetail() {
		MemberServer2 m2 = open(memberServer(), R.id.bt_sawondeliverylist, MemberServer2.class);
		until(() -> !text(m2, R.id.tv_count).isEmpty());
		assertEquals("2 건", text(m2, R.id.tv_count));
		assertEquals("6,750 원", text(m2, R.id.tv_totalpay));
		View r = row(m2, 0);
		assertEquals("한강피자 삼성점", text(r, R.id.Text_company));
		assertEquals("3,600", text(r, R.id.Text_fee));
		assertEquals(TODAY.toString().substring(2) + "\n12:48:00", text(r, R.id.Text_date));

		ListView l = (ListView) m2.findViewById(R.id.lv_list);
		l.performItemClick(r, 0, 0);
		String msg = text(ShadowDialog.getLatestDialog().findViewById(R.id.LayoutAll), R.id.message);
		assertTrue(msg, msg.contains("상       호 : 한강피자 삼성점\n고객주소 : 서울 강남구 논현동 200 논현아이파크\n\n결제타입 : 카드"));
		assertTrue(msg, msg.endsWith("물품금액 : 24,000\n대  행  료 : 3,600"));

		server.command("delivery|" + PHONE + "|CO01|S0804|A2||3500|350|A|A|0 10:00|0 10:02|0 10:30");
		m2.findViewById(R.id.bt_search).performClick();
		until(() -> text(m2, R.id.tv_count).equals("3 건"));
		l.performItemClick(row(m2, 2), 2, 2);
		msg = text(ShadowDialog.getLatestDialog().findViewById(R.id.LayoutAll), R.id.message);
		assertTrue(msg, msg.endsWith("물품금액 : \n대  행  료 : 3,150"));
	}

	/** H4: 급여내역 lists today's pay entries with their type, amounts and memo. */
	@Test
	public void payLedgerShowsEntries() {
		MemberServer3 m3 = open(memberServer(), R.id.bt_sawonpaylist, MemberServer3.class);
		until(() -> !text(m3, R.id.tv_count).isEmpty());
		assertEquals("1 건", text(m3, R.id.tv_count));
		assertEquals("24,000 원", text(m3, R.id.tv_totalprice));
		View r = row(m3, 0);
		assertEquals("한강피자 삼성점", text(r, R.id.tv_companyname));
		assertEquals("결제변경", text(r, R.id.tv_feetype));
		assertEquals("24,000", text(r, R.id.tv_price));
		assertEquals("▶ 현금에서 카드로 변경", text(r, R.id.tv_memo));
	}

	/** H5: 센터내역 asks the center (ZPHONE6001) for today's deliveries; a row asks for its detail (ZPHONE6002). */
	@Test
	public void centerHistoryListsAndDetails() {
		Member_Server m = open(memberServer(), R.id.bt_history, Member_Server.class);
		until(() -> !text(m, R.id.member_count).isEmpty());
		assertTrue(server.centerLines().contains("ZPHONE6001|" + PHONE + "|A||" + TODAY + "|" + TODAY));
		assertEquals("2 건", text(m, R.id.member_count));
		assertEquals("￦ 6,750 원", text(m, R.id.delivery_fee));
		assertEquals("￦ 750 원", text(m, R.id.delivery_tax));
		View r = row(m, 0);
		assertEquals("행복치킨 역삼점", text(r, R.id.Text_company));
		assertEquals("3,150", text(r, R.id.Text_fee));

		((ListView) m.findViewById(R.id.lv_list)).performItemClick(r, 0, 0);
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		String msg = text(ShadowDialog.getLatestDialog().findViewById(R.id.LayoutAll), R.id.message);
		assertTrue(msg, msg.contains("고객주소 : 서울 강남구 역삼동 736 역삼래미안\n\n결제타입 : 카드결제"));
		assertTrue(msg, msg.endsWith("대  행  료 : 3,150"));
	}

	/** MemberServer's dates: a rejected pick (start after end, over three months) keeps the last accepted range in the labels and in the extras of MemberServer2/3. */
	@Test
	public void rejectedDatesKeepTheLastRange() {
		MemberServer ms = memberServer();
		pick(ms, R.id.text_year1, TODAY.plusDays(1));
		assertEquals("검색 날짜를 확인하세요.", ShadowToast.getTextOfLatestToast());
		pick(ms, R.id.text_year1, TODAY.minusDays(100));
		assertEquals("검색기간은 최대 3개월 입니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(TODAY.toString(), text(ms, R.id.text_year1));
		ms.findViewById(R.id.bt_sawondeliverylist).performClick();
		Intent i = next(MemberServer2.class);
		assertEquals(TODAY.getDayOfMonth() + "/" + (TODAY.getMonthValue() - 1) + "/" + TODAY.getYear(),
				i.getStringExtra("mDay1") + "/" + i.getStringExtra("mMonth1") + "/" + i.getStringExtra("mYear1"));

		LocalDate from = TODAY.minusDays(3);
		pick(ms, R.id.text_year1, from);
		assertEquals(from.toString(), text(ms, R.id.text_year1));
		MemberServer3 m3 = open(ms, R.id.bt_sawonpaylist, MemberServer3.class);
		assertEquals(from.toString(), text(m3, R.id.text_year1));
	}

	/** MemberServer2: the pay-type filter sends its code; the monthly box lists months and counts their deliveries. */
	@Test
	public void deliveryListFilterAndMonthlyBox() {
		MemberServer2 m2 = open(memberServer(), R.id.bt_sawondeliverylist, MemberServer2.class);
		until(() -> text(m2, R.id.tv_count).equals("2 건"));
		((Spinner) m2.findViewById(R.id.sp_type)).setSelection(1);
		m2.findViewById(R.id.bt_search).performClick();
		until(() -> text(m2, R.id.tv_count).equals("1 건"));
		assertEquals("3,600 원", text(m2, R.id.tv_totalpay));
		((Spinner) m2.findViewById(R.id.sp_type)).setSelection(0);
		m2.findViewById(R.id.chk_month1).performClick();
		until(() -> text(row(m2, 0), R.id.Text_date).equals(TODAY.toString().substring(0, 7)));
		assertEquals("2 건", text(m2, R.id.tv_count));
	}

	/** MemberServer3: a row with an empty salary shows 0, not the row before's; the fee-type filter sends its code; a row with no price still counts. */
	@Test
	public void payLedgerRowsAndFeeTypeFilter() {
		MemberServer ms = memberServer();
		server.command("pay|" + PHONE + "|0 10:00|21||-5000|-5000|");
		server.command("pay|" + PHONE + "|0 09:00|22|||-3000|헬멧");
		ms.findViewById(R.id.bt_sawonpaylist).performClick();
		MemberServer3 m3 = Robolectric.buildActivity(MemberServer3.class, next(MemberServer3.class)).setup().get();
		until(() -> text(m3, R.id.tv_count).equals("3 건"));
		assertEquals("16,000 원", text(m3, R.id.tv_totalprice));
		assertEquals("-5,000", text(row(m3, 1), R.id.tv_salary));
		assertEquals(View.GONE, row(m3, 1).findViewById(R.id.tv_memo).getVisibility());
		View r = row(m3, 2);
		assertEquals("0", text(r, R.id.tv_salary));
		assertEquals("-3,000", text(r, R.id.tv_price));
		assertEquals("기타비용1 차감", text(r, R.id.tv_feetype));

		((Spinner) m3.findViewById(R.id.sp_feetype)).setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		m3.findViewById(R.id.bt_search).performClick();
		until(() -> text(m3, R.id.tv_count).equals("1 건"));
		assertEquals("리스료 차감", text(row(m3, 0), R.id.tv_feetype));

		server.command("pay|" + PHONE + "|0 00:01|3||2000||");
		((Spinner) m3.findViewById(R.id.sp_feetype)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		m3.findViewById(R.id.bt_search).performClick();
		until(() -> text(m3, R.id.tv_count).equals("4 건"));
		assertEquals("16,000 원", text(m3, R.id.tv_totalprice));
	}

	/** Member_Server stops listening to the center socket when closed: a later screen's detail opens one dialog, not one per screen ever opened. */
	@Test
	public void closedCenterHistoryNoLongerReceives() {
		MemberServer ms = memberServer();
		ms.findViewById(R.id.bt_history).performClick();
		ActivityController<Member_Server> first = Robolectric.buildActivity(Member_Server.class, next(Member_Server.class)).setup();
		until(() -> !text(first.get(), R.id.member_count).isEmpty());
		first.pause().stop().destroy();
		Member_Server m = open(ms, R.id.bt_history, Member_Server.class);
		until(() -> !text(m, R.id.member_count).isEmpty());
		((ListView) m.findViewById(R.id.lv_list)).performItemClick(row(m, 0), 0, 0);
		until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomDialog));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialog).count());
	}
}
