package kr.co.galvazo.delivery;

import static kr.co.galvazo.delivery.GalvazoOrderActivity.getOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.maps.NMapController;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.maps.overlay.NMapCircleData;
import com.nhn.android.maps.overlay.NMapPOIitem;
import com.nhn.android.mapviewer.overlay.NMapMyLocationOverlay;
import com.nhn.android.mapviewer.overlay.NMapPOIdataOverlay;
import com.nhn.android.mapviewer.overlay.NMapPathDataOverlay;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** G1–G5: the map screens and the address editor against the map stand-in and the stand-in servers. */
@Config(shadows = MapTest.GeocoderService.class)
public class MapTest extends AppTestBase {

	/** The address rows of the stand-in's data file (kind|key|mcode|dcode|sido|gugun|dong|ri|bunji|apt|road|no|gno|x|y|lat|lng). */
	static List<String[]> addrRows() throws Exception {
		List<String[]> r = new ArrayList<>();
		for (String l : Files.readAllLines(Paths.get("stubs/server/data.txt")))
			if (l.startsWith("addr|")) r.add(l.split("\\|", -1));
		return r;
	}

	/** The platform geocoder (a service the host lacks): the data file's addresses whose line holds the name. */
	@Implements(Geocoder.class)
	public static class GeocoderService {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws Exception {
			List<Address> r = new ArrayList<>();
			for (String[] a : addrRows()) {
				Address ad = new Address(Locale.KOREA);
				ad.setAddressLine(0, "대한민국 " + a[4] + " " + a[5] + " " + a[6] + " " + a[8]);
				ad.setLatitude(Double.parseDouble(a[15]));
				ad.setLongitude(Double.parseDouble(a[16]));
				if (ad.getAddressLine(0).contains(name) && r.size() < max) r.add(ad);
			}
			return r;
		}
	}

	/** The address DB as the settings screen's download fills it, from the same rows. */
	static void fillAddrDb() throws Exception {
		new AddrDBHelper(RuntimeEnvironment.getApplication());
		for (String[] a : addrRows()) {
			AddrDBHelper.insertMaster(a[2], a[4], a[5], a[6], a[7]);
			AddrDBHelper.insertDetail("JU" + a[2], a[3], a[9], a[8], a[10], a[11], a[12]);
		}
	}

	GalvazoOrderActivity main;

	/** The main screen's "지도" (all orders), or the "지도" of an order's dialog. */
	Intent mapIntent(String comId, String saleNo) {
		main = startMain();
		waitFor(() -> GalvazoOrderActivity.orderList.size() == 2);
		if (comId == null) {
			main.findViewById(R.id.button_map).performClick();
		} else {
			((ListView) main.findViewById(R.id.main_order_list)).performItemClick(null,
					GalvazoOrderActivity.orderList.indexOf(getOrder(comId, saleNo)), 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.custom_Button1).performClick();
		}
		return shadowOf(main).getNextStartedActivity();
	}

	static GeoMapView open(Intent i) {
		return Robolectric.buildActivity(GeoMapView.class, i).setup().get();
	}

	static NMapView map(Activity a) {
		return (NMapView) a.findViewById(R.id.map_naver);
	}

	static <T> T overlay(Activity a, Class<T> type) {
		for (Object o : map(a).getOverlays()) if (type.isInstance(o)) return type.cast(o);
		return null;
	}

	static List<NMapPOIitem> markers(Activity a) {
		return overlay(a, NMapPOIdataOverlay.class).getPOIdata().getItems();
	}

	static void at(NGeoPoint p, double lat, double lng) {
		assertEquals(lat, p.getLatitude(), 1e-6);
		assertEquals(lng, p.getLongitude(), 1e-6);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** Presses a button of the latest AlertDialog. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> true);
	}

	/** The road-name search: the screen starts it 100 ms after the tap. */
	static void roadSearch(Activity a, String road, String no) {
		type(a, R.id.et_addr1, road);
		type(a, R.id.et_addr2, no);
		click(a, R.id.tv_search);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Picks the row of a list whose text view shows want: by its button, or (button 0) by a tap on the row. */
	static void pick(Activity a, int list, int textId, String want, int button) {
		ListView lv = (ListView) a.findViewById(list);
		for (int i = 0; i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (!((TextView) row.findViewById(textId)).getText().toString().equals(want)) continue;
			if (button != 0) row.findViewById(button).performClick();
			else lv.performItemClick(row, i, 0);
			return;
		}
		fail(want);
	}

	/** Runs the screen that g started for a result, picks a row there and hands the result back to g. */
	static void pickIn(GeoMapView g, Class<? extends Activity> screen, int list, int textId, String want, int button) {
		IntentForResult r = shadowOf(g).getNextStartedActivityForResult();
		Activity a = Robolectric.buildActivity(screen, r.intent).setup().get();
		pick(a, list, textId, want, button);
		assertTrue(a.isFinishing());
		shadowOf(g).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** The latest AlertDialog's title and message, "title/message". */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getTitle() + "/" + shadowOf(d).getMessage();
	}

	/** G1: all orders from the main screen: my location, "전체보기" (centred on their bounds; with none, left in place), map modes. */
	@Test
	public void mainMapShowsMyLocationAllOrdersAndModes() {
		GeoMapView g = open(mapIntent(null, null));
		assertEquals("직원 위치 기준", text(g, R.id.addr));
		NMapMyLocationOverlay me = overlay(g, NMapMyLocationOverlay.class);
		assertTrue(me.getLocationManager().isMyLocationEnabled());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.4979);
		fix.setLongitude(127.0276);
		shadowOf((LocationManager) g.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> true);
		NMapController c = map(g).getMapController();
		at(c.getMapCenter(), 37.4979, 127.0276);
		assertEquals("37.4979", settings.getLatitude());

		// without orders "전체보기" says so and leaves the map where it is
		List<Order> orders = new ArrayList<>(GalvazoOrderActivity.orderList);
		GalvazoOrderActivity.orderList.clear();
		click(g, R.id.bt_location);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("접수확인 된 건이 없습니다.", ShadowToast.getTextOfLatestToast());
		at(c.getMapCenter(), 37.4979, 127.0276);
		GalvazoOrderActivity.orderList.addAll(orders);
		click(g, R.id.bt_location);
		press(AlertDialog.BUTTON_NEGATIVE);
		List<NMapPOIitem> m = markers(g);
		assertEquals(4, m.size());
		int first = GalvazoOrderActivity.orderList.get(0).com_id.equals("CO01") ? 0 : 2;
		assertEquals("(" + (first / 2 + 1) + ")행복치킨 역삼점", m.get(first).getTitle());
		assertEquals(513, m.get(first).getMarkerId());
		assertEquals(514, m.get(first + 1).getMarkerId());
		assertEquals(2, overlay(g, NMapPathDataOverlay.class).getPathData().getPaths().size());
		// company and customer of CO01-S0901 (A1, A3) and CO02-S0902 (A5, A2): lat 37.4951-37.5087, lng 127.0308-127.0615
		at(c.getMapCenter(), 37.5019, 127.04615);
		assertNull(overlay(g, NMapMyLocationOverlay.class));
		assertFalse(me.getLocationManager().isMyLocationEnabled());

		shadowOf(g).clickMenuItem(22);
		assertEquals(2, c.getMapViewMode());
		shadowOf(g).clickMenuItem(23);
		shadowOf(g).clickMenuItem(24);
		assertTrue(c.getMapViewTrafficMode() && c.getMapViewBicycleMode());
		shadowOf(g).clickMenuItem(23);
		shadowOf(g).clickMenuItem(21);
		assertFalse(c.getMapViewTrafficMode());
		assertEquals(0, c.getMapViewMode());
	}

	/** G1 by the order's key and the map style: line between company and customer, one marker with rings, zoom by distance (the call board's key 3). */
	@Test
	public void orderMapDrawsByKeyAndStyle() {
		Intent i = mapIntent("CO02", "S0902");
		Order o = getOrder("CO02", "S0902");
		GeoMapView g = open(i);
		assertEquals("[고객] " + o.member_addr, text(g, R.id.addr));
		List<NMapPOIitem> m = markers(g);
		assertEquals("[업소]" + o.company_addr, m.get(0).getTitle());
		assertEquals(514, m.get(1).getMarkerId());
		at(m.get(0).getPoint(), 37.5087, 127.0615);
		NMapPathDataOverlay line = overlay(g, NMapPathDataOverlay.class);
		assertEquals(2, line.getPathData().getPaths().get(0).size());
		assertEquals(5.0f, line.getLineWidth(), 0);
		assertEquals(13, map(g).getMapController().getZoomLevel());
		at(map(g).getMapController().getMapCenter(), 37.5028, 127.0415);

		// the location button offers the company, then the customer again
		click(g, R.id.bt_location);
		assertEquals("업소위치", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("[업소] " + o.company_addr, text(g, R.id.addr));
		at(markers(g).get(0).getPoint(), 37.5087, 127.0615);
		click(g, R.id.bt_location);
		assertEquals("고객위치", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText());

		settings.setMapStyle("0");
		g = open(i);
		assertEquals(o.member_addr, text(g, R.id.addr));
		assertEquals(259, markers(g).get(0).getMarkerId());
		List<NMapCircleData.Circle> rings = overlay(g, NMapPathDataOverlay.class).getCircleData().get(0).getCircles();
		assertEquals(6, rings.size());
		assertEquals(500f, rings.get(0).radius(), 0);
		assertEquals(5000f, rings.get(5).radius(), 0);
		at(rings.get(0).center(), 37.5028, 127.0415);
		assertEquals(12, map(g).getMapController().getZoomLevel());

		// the call board's map: key 3, both points shown, zoom by their distance (1.9 km: 12)
		settings.setMapStyle("1");
		g = open(new Intent(i).putExtra("key", "3").putExtra("select", "0"));
		assertEquals("[업소] <-> [고객]", text(g, R.id.addr));
		assertEquals(2, markers(g).size());
		assertEquals(12, map(g).getMapController().getZoomLevel());
		at(map(g).getMapController().getMapCenter(), (37.5087 + 37.5028) / 2, (127.0615 + 127.0415) / 2);
		// key 0 (company and customer, "전체보기") draws them alike
		g = open(new Intent(i).putExtra("key", "0").putExtra("select", "0"));
		assertEquals(2, markers(g).size());
		int[] limits = { 500, 2000, 3500, 4000, 7000, 15000 };
		for (int k = 0; k < limits.length; k++) {
			assertEquals(13 - k, g.getZoomLevel(limits[k]));
			assertEquals(12 - k, g.getZoomLevel(limits[k] + 1));
		}

		// a point outside Korea draws nothing
		g = open(new Intent(i).putExtra("membery1", "0"));
		assertTrue(map(g).getOverlays().isEmpty());
	}

	/** G2: the order's address from ZPHONE012, Dong → Apt from the address DB, ZPHONE011 shows fee and distance. */
	@Test
	public void addressEditorLoadsPicksAndSends() throws Exception {
		fillAddrDb();
		GeoMapView g = open(mapIntent("CO02", "S0902"));
		click(g, R.id.addr);
		assertEquals(View.VISIBLE, g.findViewById(R.id.ll_edit).getVisibility());
		waitFor(() -> "736".equals(text(g, R.id.et_bunji)));
		assertTrue(server.centerLines().contains("ZPHONE012|" + PHONE + "|CO02||S0902"));
		assertEquals("서울 강남구 역삼동", text(g, R.id.bt_dong));
		assertEquals("역삼래미안", text(g, R.id.et_apt));
		assertEquals("27000", text(g, R.id.et_price));

		click(g, R.id.bt_dong);
		pickIn(g, Dong.class, R.id.dong_list, R.id.dong_gugundongri, "강남구 논현동", R.id.send_dong);
		pickIn(g, Apt.class, R.id.apt_list, R.id.apt, "논현아이파크", R.id.send_apt);
		assertEquals("강남구 논현동", text(g, R.id.bt_dong));
		assertEquals("200", text(g, R.id.et_bunji));
		assertEquals("논현아이파크", text(g, R.id.et_apt));

		click(g, R.id.bt_send);
		waitFor(() -> text(g, R.id.addr).equals("서울 강남구 논현동 200 논현아이파크"));
		assertTrue(server.centerLines().contains("ZPHONE011|" + PHONE + "|CO02||S0902|27000|서울 강남구 논현동|200|논현아이파크"));
		// 삼성동 (317226, 545589) to 논현동 (314373, 545862): 2866 m, fee 4000
		assertEquals("/대행금액: 4000\n\n거        리: 2866 m", alert());
		NMapPOIitem at = markers(g).get(0);
		assertEquals(37.5109, at.getPoint().getLatitude(), 2e-4);
		assertEquals(127.0292, at.getPoint().getLongitude(), 2e-4);
	}

	/** G2's refusals: no address DB, an unknown address, a distance past the fee table; empty fields go as "x". */
	@Test
	public void addressEditorRefusals() throws Exception {
		new AddrDBHelper(RuntimeEnvironment.getApplication());
		GeoMapView g = open(mapIntent("CO01", "S0901"));
		click(g, R.id.addr);
		assertEquals("저장된 기초DB가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, g.findViewById(R.id.ll_edit).getVisibility());
		click(g, R.id.addr);
		fillAddrDb();
		click(g, R.id.addr);
		waitFor(() -> "677".equals(text(g, R.id.et_bunji)));

		type(g, R.id.et_bunji, "");
		type(g, R.id.et_price, "");
		click(g, R.id.bt_send);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(server.centerLines().contains("ZPHONE011|" + PHONE + "|CO01||S0901|x|서울 강남구 역삼동|x|x"));
		assertEquals("거리계산 실패/좌표를 읽어오지 못하였습니다.", alert());

		roadSearch(g, "광평로", "280");
		waitFor(() -> "714".equals(text(g, R.id.et_bunji)));
		click(g, R.id.bt_send);
		waitFor(() -> alert().startsWith("한도거리초과"));
	}

	/** G3: the geocoder's list (a pick draws it) and its single hit. */
	@Test
	public void geocoderSearchListAndSingleHit() {
		GeoMapView g = open(mapIntent(null, null));
		type(g, R.id.edit_addr, "역삼동");
		click(g, R.id.btn_search);
		assertEquals(4, ((ListView) g.findViewById(R.id.addrList)).getCount());
		assertNull(overlay(g, NMapPOIdataOverlay.class));
		pick(g, R.id.addrList, R.id.text_addr, "대한민국 서울 강남구 역삼동 677", R.id.btn_select);
		assertEquals("서울 강남구 역삼동 677", text(g, R.id.edit_addr));
		at(markers(g).get(0).getPoint(), 37.4951, 127.0308);
		assertEquals(6, overlay(g, NMapPathDataOverlay.class).getCircleData().get(0).getCircles().size());

		type(g, R.id.edit_addr, "논현동 200");
		click(g, R.id.btn_search);
		assertEquals("서울 강남구 논현동 200", text(g, R.id.edit_addr));
		at(markers(g).get(0).getPoint(), 37.5109, 127.0292);
	}

	/** G4: the road-name search on the web stand-in: several hits go to the list, one fills the fields. */
	@Test
	public void roadNameSearchListAndSingleHit() throws Exception {
		fillAddrDb();
		GeoMapView g = open(mapIntent("CO02", "S0902"));
		click(g, R.id.addr);
		roadSearch(g, "논현로", "508");
		ListView list = (ListView) g.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter() != null);
		assertTrue(server.webRequests().stream().anyMatch(r -> "/api/daum/newjibun.php".equals(r.get("path"))
				&& "road".equals(r.get("key1")) && "논현로".equals(r.get("param1")) && "508".equals(r.get("param2"))));
		assertEquals(2, list.getCount());
		pick(g, R.id.lv_list, R.id.tv_addr2, "678", 0);
		assertEquals("서울 강남구 역삼동", text(g, R.id.bt_dong));
		assertEquals("678", text(g, R.id.et_bunji));
		assertEquals("", text(g, R.id.et_apt));

		roadSearch(g, "학동로", "171");
		waitFor(() -> "200".equals(text(g, R.id.et_bunji)));
		assertEquals("서울 강남구 논현동", text(g, R.id.bt_dong));
		assertEquals("논현아이파크", text(g, R.id.et_apt));
	}

	/** G3/G4 misses: no geocoder hit, a road search without road or number, no road hit (the wait closes, nothing is filled). */
	@Test
	public void searchMisses() {
		GeoMapView g = open(mapIntent(null, null));
		type(g, R.id.edit_addr, "없는동");
		click(g, R.id.btn_search);
		assertEquals("검색자료 없음", text(g, R.id.edit_addr));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		click(g, R.id.tv_search);
		assertEquals("도로명을 입력하세요.", ShadowToast.getTextOfLatestToast());
		type(g, R.id.et_addr1, "논현로");
		click(g, R.id.tv_search);
		assertEquals("건물번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.webRequests().stream().noneMatch(r -> "road".equals(r.get("key1"))));
		roadSearch(g, "논현로", "999");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.webRequests().stream().anyMatch(r -> "999".equals(r.get("param2"))));
		assertEquals("", text(g, R.id.et_bunji));
	}

	/** G5: "구글" and "다음" open the web maps with the order's two points. */
	@Test
	public void googleAndDaumMapsGetTheOrdersPoints() {
		Intent i = mapIntent("CO02", "S0902");
		Order o = getOrder("CO02", "S0902");
		String com = "37.5087,127.0615", mem = "37.5028,127.0415";
		GeoMapView g = open(i);
		click(g, R.id.bt_google);
		assertTrue(g.isFinishing());
		assertEquals("google", settings.getMapSelect());
		Activity web = Robolectric.buildActivity(GoogleMapView.class, shadowOf(g).getNextStartedActivity()).setup().get();
		assertEquals("https://www.google.com/maps/dir/?api=1&origin=" + com + "&destination=" + mem,
				shadowOf((WebView) web.findViewById(R.id.wv_map)).getLastLoadedUrl());

		g = open(i);
		click(g, R.id.bt_daum);
		assertEquals("daum", settings.getMapSelect());
		web = Robolectric.buildActivity(DaumMapView.class, shadowOf(g).getNextStartedActivity()).setup().get();
		assertEquals("https://map.kakao.com/link/from/" + Uri.encode(o.company_addr) + "," + com + "/to/"
				+ Uri.encode(o.member_addr) + "," + mem, shadowOf((WebView) web.findViewById(R.id.wv_map)).getLastLoadedUrl());
	}
}
