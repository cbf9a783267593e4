/*
 * Shows an order's company and customer positions on an NMap map and lets the user fix the
 * customer address and ask for a fee and distance quote. onCreate reads string coordinates from
 * the intent, scales them to degrees and, by the "key" extra and the saved map style, draws either
 * a single marker with range rings (testPOIdataOverlay), two joined markers (MapViewMain) or two
 * markers zoomed by their distance (MapViewDirectCall). Server replies come back as
 * "Galvazo_Socket_Send" broadcasts, and live positions come as "GPS" broadcasts. Addresses can be
 * picked from Geocoder results, from the local juso tables through the Dong and Apt pickers, or
 * from an HTTP search handled in jHandler. These paths share latitude2/longitude2, sidogugundongri
 * and the edit fields.
 */
package kr.co.galvazo.delivery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavik.json.Json_Info;
import com.alsavik.json.Parser_Json;
import com.alsavik.json.PostThread;
import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.NMapCompassManager;
import com.nhn.android.maps.NMapController;
import com.nhn.android.maps.NMapLocationManager;
import com.nhn.android.maps.NMapOverlayItem;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.maps.nmapmodel.NMapError;
import com.nhn.android.maps.nmapmodel.NMapPlacemark;
import com.nhn.android.maps.overlay.NMapCircleData;
import com.nhn.android.maps.overlay.NMapCircleStyle;
import com.nhn.android.maps.overlay.NMapPOIdata;
import com.nhn.android.maps.overlay.NMapPOIitem;
import com.nhn.android.maps.overlay.NMapPathData;
import com.nhn.android.mapviewer.overlay.NMapMyLocationOverlay;
import com.nhn.android.mapviewer.overlay.NMapOverlayManager;
import com.nhn.android.mapviewer.overlay.NMapPOIdataOverlay;
import com.nhn.android.mapviewer.overlay.NMapPathDataOverlay;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import kr.co.galvazo.aes.AES_Convert;

public class GeoMapView extends NMapActivity implements View.OnClickListener{
	String LOG = "GeoMapView";
	
	/**
	 * Area code, province and district parts chosen in the Dong picker; onActivityResult fills
	 * them, and until then they hold "x".
	 */
	String mcode = "x";
	String sido = "x";
	String gugundongri = "x";
	/**
	 * Whether the address edit panel is open; each tap on mAddr flips it.
	 */
	boolean select = false;
	/**
	 * Area text sent as a ZPHONE011 field and shown on bt_dong; set by onActivityResult, by the
	 * ZPHONE012_P reply, and by both address search paths.
	 */
	String sidogugundongri = "x";
	/**
	 * The "select" extra; the address panel opens only when it is "1", and onClick calls equals on
	 * it, so it must be non-null by then.
	 */
	String customercheck = "x";
	
	/**
	 * Toggle for the location dialog's third button: "1" means the next press shows the company,
	 * "0" the customer. That button flips it after each use.
	 */
	String mMapCheck = "1";
	/**
	 * Label of that third button, set on each bt_location press from mMapCheck.
	 */
	String mMapType = "";
	
    /**
     * Passed through AES_Convert.Decode before it reaches setClientId, so it is kept here only in
     * encoded form.
     */
    private static final String CLIENT_ID = "Xx5kkT0JIIjdOhSQoYox8D0FG7k9g3Fux1g3J/sYFJU=";	
	private Geocoder mCoder;
	
	private Button mSearch;
	private EditText edit_addr;
	private ListView list_addr;
    private TextView mAddr;
    
    Button bt_google;
    Button bt_naver;
    Button bt_daum;
    Button bt_location;
    Button bt_dong;
    
    EditText et_bunji;
    EditText et_apt;
    EditText et_price;
    TextView bt_send;
    
    LinearLayout ll_default;
    LinearLayout ll_edit;
    
    private NMapView mMapView;
    private NMapController mMapController;
    
    private NMapViewerResourceProvider mMapViewerResourceProvider;
    
    private NMapOverlayManager mOverlayManager;
    
    private Handler handler;
    private Intent intent;
    
    /**
     * Raw list of Addr_Item rows built by Geo_Send when the geocoder returns several matches;
     * itemActivity reads it by row position.
     */
    private ArrayList addr_item_array;
    private AddrAdapter addr_adapter;
    
    /**
     * Menu ids; the four map-mode entries sit in the submenu with id 20, and the my-location entry
     * with id 40 is a top-level item.
     */
    private static final int MENU_ITEM_MY_LOCATION = 40;
    private static final int MENU_ITEM_MAP_MODE = 20;
    private static final int MENU_ITEM_MAP_MODE_SUB_VECTOR = 21;
    private static final int MENU_ITEM_MAP_MODE_SUB_SATELLITE = 22;
    private static final int MENU_ITEM_MAP_MODE_SUB_TRAFFIC = 23;
    private static final int MENU_ITEM_MAP_MODE_SUB_BICYCLE = 24;
    
    private NMapCompassManager mMapCompassManager;
    
    private NMapOverlayItem mMapOverlayItem;
    private NMapLocationManager mMapLocationManager;
    private NMapMyLocationOverlay mMyLocationOverlay;
    
    /**
     * Coordinates of the last geocoder pick, copied into latitude2/longitude2 right after they are
     * set.
     */
    private double Latitude_Save; 
    private double Longitude_Save;
    
    private String Company_Id;
    private String Salen_No;
    private String Phone_Num;
    private String Price1;
    
    private String addr;
    private String comaddr;
    private double comLat;
    private double comLng;
    private double memLat;
    private double memLng;
    
    /**
     * The current focus point in degrees. onCreate, the location dialog, geocoder picks,
     * ZPHONE011_P replies and "GPS" broadcasts all overwrite it.
     */
    private double latitude2;
    private double longitude2;
    
    /**
     * Raw strings from the "jkmapx1"/"jkmapy1" extras; they are only forwarded to the other map
     * activities.
     */
    private String jkmapx1;
    private String jkmapy1;
    
    private String basic_check;
    private String my_location_select;
    
    NMapView.LayoutParams lp;
    
    /**
     * Reused by Juso_Set1 and Juso_Set2 to hand a list of Man_Info rows to the Dong or Apt picker.
     */
    ArrayList<Man_Info> Items_Juso;
    
    private String memberx1;
    private String membery1;
    private String companyx1;
    private String companyy1;
    
	/**
	 * View mode from the intent: "0" both positions, "1" customer, "2" company, "3" company to
	 * customer. It may be null, and then it matches no branch.
	 */
	private String key;
	SettingManager settingManager;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The map view and all the widgets below come from the mapview layout, so setContentView
        // must run before any findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);
        
        // SettingManager supplies the map style, the location source type and the last saved
        // latitude and longitude.
        settingManager = SettingManager.getInstance(this);
        addrdb = new AddrDBHelper(this);
        
        // May be null if the extra is missing.
        customercheck = getIntent().getStringExtra("select");
        
        mMapView = (NMapView) findViewById(R.id.map_naver);
        mAddr = (TextView)findViewById(R.id.addr);
        edit_addr = (EditText)findViewById(R.id.edit_addr);
        mSearch = (Button)findViewById(R.id.btn_search);
        list_addr = (ListView)findViewById(R.id.addrList);
        
        bt_google = (Button)findViewById(R.id.bt_google);
        bt_naver = (Button)findViewById(R.id.bt_naver);
        bt_daum = (Button)findViewById(R.id.bt_daum);
        bt_location = (Button)findViewById(R.id.bt_location);
        bt_dong= (Button)findViewById(R.id.bt_dong);
        et_bunji= (EditText)findViewById(R.id.et_bunji);
        et_apt= (EditText)findViewById(R.id.et_apt);
        et_price= (EditText)findViewById(R.id.et_price);
        bt_send= (TextView)findViewById(R.id.bt_send);
        ll_default = (LinearLayout)findViewById(R.id.ll_default);
        ll_edit = (LinearLayout)findViewById(R.id.ll_edit);
        
        mCoder = new Geocoder(this);
        
		// Calling toString on a missing extra throws, which jumps to the catch; every field after
		// that one stays null.
		try{
			intent = getIntent();
			memberx1 = intent.getExtras().get("memberx1").toString();
			membery1 = intent.getExtras().get("membery1").toString();//전달받은 고객위치 위도값
			companyx1 = intent.getStringExtra("companyx1");
			companyy1 = intent.getStringExtra("companyy1");
			jkmapx1 = intent.getExtras().get("jkmapx1").toString();
			jkmapy1 = intent.getExtras().get("jkmapy1").toString();
			Company_Id = intent.getExtras().get("comid").toString();
			Salen_No = intent.getExtras().get("saleno").toString();
			Phone_Num = intent.getExtras().get("phoneNumber").toString();
			Price1 = intent.getExtras().get("price").toString();
			my_location_select = intent.getExtras().get("mylocation").toString();
			addr = intent.getExtras().get("addr").toString();
			comaddr = intent.getExtras().get("comaddr").toString();
			
			// getStringExtra yields null rather than throwing when "key" is absent, and each
			// string test below is written as "x".equals(key), so a null key matches none of them.
			try{
				key = this.intent.getStringExtra("key");
			}catch(Exception e){}
			
			// Raw coordinates are integers scaled by a million; for example companyy1 "37566500"
			// becomes 37.5665 and companyx1 "126978000" becomes 126.978.
			comLat = StringUtils.string2double(companyy1)/1E6;
			comLng = StringUtils.string2double(companyx1)/1E6;
			memLat = StringUtils.string2double(membery1)/1E6;
			memLng = StringUtils.string2double(memberx1)/1E6;
			// Map style "1" prefixes the label with a customer or company tag; the else branch
			// sets the same points but with bare addresses. Keys "2" and "3" also set mMapCheck to
			// "0", so the dialog toggle first offers the customer.
			if("1".equals(settingManager.getMapStyle())){
				if("0".equals(key)){//고객,업소위치 전체보기
					mAddr.setText(addr);
					// The range check below takes the company point, as for key "3".
					longitude2 = comLng;
					latitude2 = comLat;
				}else if("1".equals(key)){//고객위치 보기
					mMapCheck = "1";
					mAddr.setText("[고객] " + addr);
					longitude2 = StringUtils.string2double(memberx1)/1E6;
					latitude2 = StringUtils.string2double(membery1)/1E6;
				}else if("2".equals(key)){//업소위치 보기
					mAddr.setText("[업소] " + comaddr);
					longitude2 = StringUtils.string2double(companyx1)/1E6;
					latitude2 = StringUtils.string2double(companyy1)/1E6;
					mMapCheck = "0";
				}else if("3".equals(key)){//업소->고객 직접보기
					mAddr.setText("[업소] <-> [고객]");
					longitude2 = StringUtils.string2double(companyx1)/1E6;
					latitude2 = StringUtils.string2double(companyy1)/1E6;
					mMapCheck = "0";
				}
			}else{
				if("0".equals(key)){//고객,업소위치 전체보기
					mAddr.setText(addr);
					// The range check below takes the company point, as for key "3".
					longitude2 = comLng;
					latitude2 = comLat;
				}else if("1".equals(key)){//고객위치 보기
					mMapCheck = "1";
					mAddr.setText(addr);
					longitude2 = StringUtils.string2double(memberx1)/1E6;
					latitude2 = StringUtils.string2double(membery1)/1E6;
				}else if("2".equals(key)){//업소위치 보기
					mAddr.setText(comaddr);
					longitude2 = StringUtils.string2double(companyx1)/1E6;
					latitude2 = StringUtils.string2double(companyy1)/1E6;
					mMapCheck = "0";
				}else if("3".equals(key)){//업소->고객 직접보기
					mAddr.setText("[업소] <-> [고객]");
					longitude2 = StringUtils.string2double(companyx1)/1E6;
					latitude2 = StringUtils.string2double(companyy1)/1E6;
					mMapCheck = "0";
				}
				
			}
			
			// Set here and not read again in this file.
			basic_check = "0";
			
			// Compares the raw unscaled strings. If all four are "0", every test is true, so the
			// centre falls back to the last location saved in settings. Real values such as
			// "37566500" fail the first test and leave the point alone. A null or unparsable value
			// throws, and the catch keeps the earlier point.
			try{
				if(Double.parseDouble(membery1) < 36 && Double.parseDouble(companyy1) < 36 && Double.parseDouble(memberx1) < 126 && Double.parseDouble(companyx1) < 126){
					latitude2 = Double.parseDouble(settingManager.getLatitude());
					longitude2 = Double.parseDouble(settingManager.getLongitude());
				}
			}catch(Exception e){}
			
		}catch(Exception e){
			ExceptionFile("getIntent", e);
		}
		
		// bt_naver gets no listener and is disabled, while the other buttons route through onClick
		// below.
		mSearch.setOnClickListener(this);
        bt_google.setOnClickListener(this);
        bt_daum.setOnClickListener(this);
        bt_location.setOnClickListener(this);
        mAddr.setOnClickListener(this);
        bt_dong.setOnClickListener(this);
		bt_send.setOnClickListener(this);
        bt_naver.setEnabled(false);
        
        
        // Removes every dot from the price before it is shown, so "12.000" becomes "12000"; the
        // stripped value is also what the other map activities receive.
        Price1 = Price1.replace(".","");
        et_price.setText(Price1);
        
        et_addr1 = (EditText)findViewById(R.id.et_addr1);
    	et_addr2 = (EditText)findViewById(R.id.et_addr2);
    	// Asks the keyboard to open in numeric mode for the building number field.
    	et_addr2.setPrivateImeOptions("defaultInputmode=numeric");
    	tv_search = (TextView)findViewById(R.id.tv_search);
    	tv_search.setOnClickListener(this);
    	lv_list = (ListView)findViewById(R.id.lv_list);
		
        try {
        	// If decoding or setup fails, the error is logged, and the listeners and overlays
        	// below are still wired.
        	mMapView.setClientId(AES_Convert.Decode(CLIENT_ID)); // 클라이언트 아이디 설정
            mMapView.setClickable(true);
            mMapView.setEnabled(true);
            mMapView.setFocusable(true);
            mMapView.setFocusableInTouchMode(true);
            mMapView.requestFocus();
		} catch (Exception e) {
			ExceptionFile("initialize mapview", e);
		}
        
        mMapView.setOnMapStateChangeListener(onMapViewStateChangeListener); // 지도 상태 변경 이벤트 연결
        mMapView.setOnMapViewTouchEventListener(onMapViewTouchEventListener); // 지도 터치 이벤트 연결
        mMapView.setOnMapViewDelegate(onMapViewTouchDelegate); // 지도 터치 이벤트 연결
        
        mMapController = mMapView.getMapController(); // 지도 컨트롤러 가져오기
        
        // Kept in a field because testPOIdataOverlay re-applies the same bottom-centre zoom
        // control placement every time it redraws.
        lp = new NMapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mMapView.setBuiltInZoomControls(true, lp);
        
        
        mMapViewerResourceProvider = new NMapViewerResourceProvider(this); // 지도 오버레이 리소스 관리자 객체 생성
        super.setMapDataProviderListener(onDataProviderListener); // 데이터 프로바이더 리스너 설정
        mOverlayManager = new NMapOverlayManager(this, mMapView, mMapViewerResourceProvider); // 지도 오버레이 관리자 객체 생성
        
        mMapLocationManager = new NMapLocationManager(this); // 지도에 표시할 위치 데이터 객체 생성
        mMapLocationManager.setOnLocationChangeListener(onMyLocationChangeListener);
        
        // 나침반 회전 기능 설정
        mMapCompassManager = new NMapCompassManager(this);

        // Created once and reused. clearOverlays in the drawing methods removes it from the
        // manager, so startMyLocation adds it back whenever it is missing.
        mMyLocationOverlay = mOverlayManager.createMyLocationOverlay(mMapLocationManager, mMapCompassManager);
        
        mOverlayManager.clearOverlays();

        // Company id "0" skips drawing and only starts the device location when the location type
        // is "0". Otherwise the point must fall inside longitude 124 to 132 and latitude 33 to 39,
        // or nothing is drawn; for example a point of (0, 0) left by the fallback draws nothing.
        if("0".equals(Company_Id)){
			if("0".equals(settingManager.getGeoMapView_Location_Type())){//현재위치를 이용할 경우
				startMyLocation();
			}
		}else if(longitude2 > 132 || longitude2 < 124 || latitude2 > 39 || latitude2 < 33){//좌표값 체크
			// 좌표값이 범위를 벗어나면 지도에 표시하지 않음
		}else{//좌표값이 정상일경우
			//고객위치 바로가기 클릭한 경우
			if("1".equals(key)){
				if("0".equals(settingManager.getMapStyle())){
					testPOIdataOverlay(memLat, memLng);
					mMapController.setMapCenter(memLng, memLat);
					mMapController.setZoomLevel(12);
				}else{
					MapViewMain(comLat,comLng,memLat,memLng);
					mMapController.setZoomLevel(13);
					mMapController.setMapCenter(memLng, memLat);
				}
			}else if("2".equals(key)){//업소위치 바로가기 클릭한 경우
				if("0".equals(settingManager.getMapStyle())){
					testPOIdataOverlay(comLat, comLng);
					mMapController.setMapCenter(comLng, comLat);
					mMapController.setZoomLevel(12);
				}else{
					MapViewMain(comLat,comLng,memLat,memLng);
					mMapController.setMapCenter(longitude2,latitude2);
					mMapController.setZoomLevel(13);
				}
			}else{//고객,업소 위치확인 및 직접보기(전체보기)
				// Keys "0", "3" or none: style "0" marks only the customer, while style "1" lets
				// MapViewDirectCall choose the zoom from the company-to-customer distance.
				if("0".equals(settingManager.getMapStyle())){
					mAddr.setText(addr);
					testPOIdataOverlay(memLat,memLng);
					mMapController.setMapCenter(memLng, memLat);
					mMapController.setZoomLevel(12);
				}else{
					MapViewDirectCall(comLat,comLng,memLat,memLng);
				}
			}
		}
        
        
        // With "mylocation" set to "1", the device location starts 8000 ms later through mHandler,
        // but only if the location type is "0" when that message arrives.
        if("1".equals(my_location_select)){
			mHandler.sendEmptyMessageDelayed(0, 8000);
		}
        
        try{
			// Listens for "GPS" broadcasts for the whole life of the activity; it is removed in
			// onDestroy.
			IntentFilter filter = new IntentFilter("GPS");
			
			brReceiver = new CustomBroadcastReceiver();
			registerAppReceiver(brReceiver, filter);
			
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * Any message starts the device location, provided the location type is "0" when it runs.
     * onDestroy drops pending messages with what 0, which is the only kind sent.
     */
    Handler mHandler = new Handler(){
    	@Override
    	@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg){
			if("0".equals(settingManager.getGeoMapView_Location_Type())){//현재위치 이용 설정일때
				startMyLocation();
			}
		}
    };
    
    /**
     * Created in onCreate; the queries below go through AddrDBHelper.query, called on the class.
     */
    AddrDBHelper addrdb;
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	try{
			// A new receiver is registered on every resume and stored in the same field that
			// onPause unregisters, so each register has a matching unregister.
			IntentFilter filter = new IntentFilter("Galvazo_Socket_Send");
			receiver = new AddrItemBroadcastReceiver();
			registerAppReceiver(receiver,filter);
			
		}catch(Exception e){
			ExceptionFile("onResume", e);
		}
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	unregisterReceiver(receiver);
    }
    
    /**
     * From API 33, a receiver registered at runtime must declare whether it is exported;
     * RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
     */
    private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
    		registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
    	}else{
    		registerReceiver(r, filter);
    	}
    }
    
    /**
     * Turns off location updates and the compass before the activity stops, so they do not run
     * while the screen is hidden.
     */
    @Override
    protected void onStop(){
    	stopMyLocation();
    	super.onStop();
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	try{
    		// Drops a pending delayed start so it cannot call startMyLocation after the activity
    		// is gone.
    		mHandler.removeMessages(0);
    	}catch(Exception e){}
    	
    	try{
    		// Wrapped because registration in onCreate may have failed, and then unregistering
    		// would throw.
    		unregisterReceiver(brReceiver);
    	}catch(Exception e){}
    }
    
    /**
     * Sets the label, then acts on the current state. If location is not yet on, it turns it on,
     * or sends the user to the location settings if that fails. If it is on and the map is not
     * auto-rotating, it shows the compass heading and turns rotation on. If it is already
     * rotating, it stops location completely. So repeated calls cycle: start, rotate, stop.
     */
    private void startMyLocation(){
    	try{
    		if("0".equals(settingManager.getMapStyle())){
    			mAddr.setText("직원 위치 기준");
    		}else{
    			mAddr.setText("직원 위치 기준");
    		}
    		
    		// A null key passes this test, matches none of the inner branches and keeps the label
    		// set above.
    		if(!"0".equals(key)){
    			if("1".equals(key)){//고객위치 바로가기
    				mAddr.setText(addr);
    			}else if("2".equals(key)){//업소위치 바로가기
    				mAddr.setText(comaddr);
    			}else if("3".equals(key)){//업소->고객 직접보기
    				if("0".equals(settingManager.getMapStyle())){
    					mAddr.setText(addr);
    				}else if("1".equals(settingManager.getMapStyle())){
    					mAddr.setText("[업소] <-> [고객]");
    				}
    			}
    		}
    		
			// The overlay must be in the manager again, because the drawing methods clear every
			// overlay, including this one.
			if(mMyLocationOverlay != null){
				if(!mOverlayManager.hasOverlay(mMyLocationOverlay)){
					mOverlayManager.addOverlay(mMyLocationOverlay);
				}
				

				if(mMapLocationManager.isMyLocationEnabled()){
					if(!mMapView.isAutoRotateEnabled()){
						mMyLocationOverlay.setCompassHeadingVisible(true);
						mMapCompassManager.enableCompass();
						mMapView.setAutoRotateEnabled(true, false);
					}else{
						stopMyLocation();
					}
					
					mMapView.postInvalidate();
				}else{
					// A false result means location could not be enabled, so the system location
					// settings screen is opened.
					boolean isMyLocationEnabled = mMapLocationManager.enableMyLocation(true);
					if(!isMyLocationEnabled){
						Toast.makeText(this, "GPS ON 사용 체크를 해주세요!", Toast.LENGTH_LONG).show();
						
						Intent goToSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(goToSettings);
					}
				}
			}
    	}catch(Exception e){}
    }

	/**
	 * Always disables location updates, but turns off the compass only when auto-rotation is on,
	 * which keeps it paired with the enable step in startMyLocation.
	 */
	private void stopMyLocation(){
		try{
			if(mMyLocationOverlay != null){
				mMapLocationManager.disableMyLocation();
				
				if(mMapView.isAutoRotateEnabled()){
					mMyLocationOverlay.setCompassHeadingVisible(false);
					mMapCompassManager.disableCompass();
					mMapView.setAutoRotateEnabled(false, false);
					
				}
			}
		}catch(Exception e){}
		
	}
	
	/**
	 * Takes latitude first but passes longitude first to every NMap call. It clears all overlays,
	 * re-adds the zoom controls, puts one marker at the point and selects it, then hangs six rings
	 * with radii 500 to 5000 on a one-point path. The ring style has no fill and a stroke width of
	 * 1.
	 */
	private void testPOIdataOverlay(double latitude,double longitude){
		try{
			mOverlayManager.clearOverlays(); // Markers for POI item
			mMapView.setBuiltInZoomControls(true, lp);
			int markerId2 = 259;
			if(poiData != null){
				poiData.removeAllPOIdata();
			}
			// Capacity 1, matching the single marker added below; the previous data is emptied
			// first.
			poiData = new NMapPOIdata(1, mMapViewerResourceProvider);
			poiData.beginPOIdata(1);
			item = poiData.addPOIitem(longitude, latitude, "", markerId2, 0); // <3> Add POI item object
			poiData.endPOIdata(); // <4> End adding POI item objects to the NMapPOIdata object
			
			
			NMapPOIdataOverlay poiDataOverlay = mOverlayManager.createPOIdataOverlay(poiData, null); // <1> Create POI data overlay

			poiDataOverlay.setOnStateChangeListener(onPOIdataStateChangeListener); 
			poiDataOverlay.selectPOIitem(0, true);
			
			// The rings attach to a path overlay, so a path holding just the centre point is built
			// to carry them.
			NMapPathData pathData = new NMapPathData(1);
			
			pathData.initPathData();
			
			pathData.addPathPoint(longitude, latitude, 1);
			pathData.endPathData();
			
			NMapPathDataOverlay pathDataOverlay = mOverlayManager.createPathDataOverlay(pathData);
			
			NMapCircleData circleData = new NMapCircleData(1);
			circleData.initCircleData();
			circleData.addCirclePoint(longitude, latitude, 500.0f);
			circleData.addCirclePoint(longitude, latitude, 1000.0f);
			circleData.addCirclePoint(longitude, latitude, 2000.0f);
			circleData.addCirclePoint(longitude, latitude, 3000.0f);
			circleData.addCirclePoint(longitude, latitude, 4000.0f);
			circleData.addCirclePoint(longitude, latitude, 5000.0f);
			circleData.endCircleData();
			
			pathDataOverlay.addCircleData(circleData);
			
			NMapCircleStyle circleStyle = new NMapCircleStyle(mMapView.getContext());
			circleStyle.setLineType(1);
			// A fill colour of 0 with alpha 0 leaves the inside of each ring transparent.
			circleStyle.setFillColor(0, 0);
			circleStyle.setStrokeWidth(1.0f);
			
			circleData.setCircleStyle(circleStyle);
			
			// Passes 0 as the zoom argument, the same argument MapViewDirectCall fills from
			// getZoomLevel.
			poiDataOverlay.showAllPOIdata(0);
		}catch(Exception e){ExceptionFile("testPOIdataOverlay", e);}
	}
	
	/**
	 * Builds a "map view" submenu with four checkable modes and a separate my-location item;
	 * onPrepareOptionsMenu sets the check marks each time the menu opens.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		SubMenu subMenu = menu.addSubMenu(Menu.NONE, MENU_ITEM_MAP_MODE, Menu.CATEGORY_SECONDARY, "지도보기");
	        subMenu.setIcon(android.R.drawable.ic_menu_mapmode);
	        
	        // 일반지도
	        MenuItem normalMap = subMenu.add(Menu.NONE, MENU_ITEM_MAP_MODE_SUB_VECTOR, Menu.NONE, "일반지도");
	        normalMap.setAlphabeticShortcut('m');
	        normalMap.setCheckable(true);
	        normalMap.setChecked(false);
	        
	        // 위성지도
	        MenuItem satellite = subMenu.add(Menu.NONE, MENU_ITEM_MAP_MODE_SUB_SATELLITE, Menu.NONE, "위성지도");
	        satellite.setAlphabeticShortcut('s');
	        satellite.setCheckable(true);
	        satellite.setChecked(false);
	        
	        // 실시간교통
	        MenuItem traffic = subMenu.add(Menu.NONE, MENU_ITEM_MAP_MODE_SUB_TRAFFIC, Menu.NONE, "실시간교통");
	        traffic.setAlphabeticShortcut('t');
	        traffic.setCheckable(true);
	        traffic.setChecked(false);
	        
	        // 자전거지도
	        MenuItem bicycle = subMenu.add(Menu.NONE, MENU_ITEM_MAP_MODE_SUB_BICYCLE, Menu.NONE, "자전거지도");
	        bicycle.setAlphabeticShortcut('b');
	        bicycle.setCheckable(true);
	        bicycle.setChecked(false);
	        
		MenuItem item = menu.add(Menu.NONE, MENU_ITEM_MY_LOCATION, Menu.CATEGORY_SECONDARY, "내위치");
			item.setAlphabeticShortcut('l');
			item.setIcon(android.R.drawable.ic_menu_mylocation);
		
		return true;
	}

	/**
	 * Mode 0 checks the plain map and mode 2 the satellite map, the same values
	 * onOptionsItemSelected sets. Traffic and bicycle are independent toggles read back from the
	 * controller.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);

		// 지도모드관련 아이템 상태변경
		int mapViewMode = mMapController.getMapViewMode();
		boolean isTraffic = mMapController.getMapViewTrafficMode();
		boolean isBicycle = mMapController.getMapViewBicycleMode();

		pMenu.findItem(MENU_ITEM_MAP_MODE_SUB_VECTOR).setChecked(mapViewMode == 0);
		pMenu.findItem(MENU_ITEM_MAP_MODE_SUB_SATELLITE).setChecked(mapViewMode == 2);
		pMenu.findItem(MENU_ITEM_MAP_MODE_SUB_TRAFFIC).setChecked(isTraffic);
		pMenu.findItem(MENU_ITEM_MAP_MODE_SUB_BICYCLE).setChecked(isBicycle);

		// 내위치 아이템 상태 변경
		if (mMyLocationOverlay == null) {
			pMenu.findItem(MENU_ITEM_MY_LOCATION).setEnabled(false);
		}
		return true;
	}

	/**
	 * Traffic and bicycle flip their current state, while the vector and satellite items set a
	 * fixed mode. My location is ignored unless the location type is "0". Any other id goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_ITEM_MAP_MODE_SUB_VECTOR:
			mMapController.setMapViewMode(0);
			break;
		case MENU_ITEM_MAP_MODE_SUB_SATELLITE:
			mMapController.setMapViewMode(2);
			break;
		case MENU_ITEM_MAP_MODE_SUB_TRAFFIC:
			mMapController.setMapViewTrafficMode(!mMapController.getMapViewTrafficMode());
			break;
		case MENU_ITEM_MAP_MODE_SUB_BICYCLE:
			mMapController.setMapViewBicycleMode(!mMapController.getMapViewBicycleMode());
			break;
		case MENU_ITEM_MY_LOCATION:
			if("0".equals(settingManager.getGeoMapView_Location_Type())){
				startMyLocation();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
    
	// 지도 상태 변경 리스너
	private final NMapView.OnMapStateChangeListener onMapViewStateChangeListener = new NMapView.OnMapStateChangeListener() {

		// 지도 초기화 시 호출, 오류가 있으면 표시
		@Override
		public void onMapInitHandler(NMapView mapView, NMapError errorInfo) {
			// Only a failed map start-up is reported; the other state callbacks below do nothing.
			if (errorInfo != null) { // fail
				Toast.makeText(GeoMapView.this, errorInfo.toString(), Toast.LENGTH_LONG).show();
			}
		}

		// 지도 중심이 변경될 경우 호출되는 콜백 메서드
		@Override
		public void onMapCenterChange(NMapView mapView, NGeoPoint center) {
			
		}

		@Override
		public void onMapCenterChangeFine(NMapView mapView) {
			
		}

		// 지도 확대/축소 레벨이 변경될 경우 호출되는 콜백 메서드
		@Override
		public void onZoomLevelChange(NMapView mapView, int level) {
			
		}

		// 지도 애니메이션 상태 변경 시 호출되는 콜백 메서드
		@Override
		public void onAnimationStateChange(NMapView mapView, int animType, int animState) {
			
		}
	};

	/**
	 * Every touch callback is empty; touches still pan and zoom the map through the view itself.
	 */
	private final NMapView.OnMapViewTouchEventListener onMapViewTouchEventListener = new NMapView.OnMapViewTouchEventListener() {

		@Override
		public void onTouchUp(NMapView mapView, MotionEvent ev) {
			
		}

		@Override
		public void onTouchDown(NMapView mapView, MotionEvent ev) {
			
		}

		// 맵을 터치한 상태로 드래그할 경우 호출되는 콜백 메서드
		@Override
		public void onScroll(NMapView mapView, MotionEvent e1, MotionEvent e2) {
			
		}

		@Override
		public void onLongPress(NMapView mapView, MotionEvent ev) {
			
		}

		@Override
		public void onLongPressCanceled(NMapView mapView) {
			
		}

		@Override
		public void onSingleTapUp(NMapView mapView, MotionEvent ev) {
			
		}
	};
	
	// 지도 터치시 동작을 델리게이트 제어
	private final NMapView.OnMapViewDelegate onMapViewTouchDelegate = new NMapView.OnMapViewDelegate() {

		// The map treats itself as following the user only when the location type is "0", location
		// is enabled and a fix has been obtained; in any other case it returns false.
		@Override
		public boolean isLocationTracking() {
			if("0".equals(settingManager.getGeoMapView_Location_Type())){
				if (mMapLocationManager != null) {
					if (mMapLocationManager.isMyLocationEnabled()) {
						return mMapLocationManager.isMyLocationFixed();
					}
				}
			}		
			return false;
		}
	};
	
	/* POI data State Change Listener */
	private final NMapPOIdataOverlay.OnStateChangeListener onPOIdataStateChangeListener = new NMapPOIdataOverlay.OnStateChangeListener() {
			
			// Callbacks for the markers from testPOIdataOverlay; focus changes and callout taps do
			// nothing.
			@Override
			public void onFocusChanged(NMapPOIdataOverlay poiDataOverlay, NMapPOIitem item) {
				
			}
			
			@Override
			public void onCalloutClick(NMapPOIdataOverlay poiDataOverlay, NMapPOIitem item) {

			}
	};
	
	/**
	 * Only reverse-geocoding errors are acted on, by showing a toast; a successful placemark is
	 * ignored.
	 */
	private final NMapActivity.OnDataProviderListener onDataProviderListener = new NMapActivity.OnDataProviderListener() {

		@Override
		public void onReverseGeocoderResponse(NMapPlacemark placeMark, NMapError errInfo) {

			if (errInfo != null){
				Toast.makeText(GeoMapView.this, errInfo.toString(), Toast.LENGTH_LONG).show();
				return;
			}
		}

	};
    
    /**
     * On each fix with the location type "0", it moves the map there and saves the coordinates as
     * strings in settings. onCreate reads those saved values back for its fallback centre.
     */
    private final NMapLocationManager.OnLocationChangeListener  onMyLocationChangeListener = new NMapLocationManager.OnLocationChangeListener() {
		//내위치 리스너
		@Override
		public boolean onLocationChanged(NMapLocationManager locationManager, NGeoPoint myLocation) {

			if (mMapController != null) {
				if("0".equals(settingManager.getGeoMapView_Location_Type())){
					mMapController.animateTo(myLocation);
					
					settingManager.setLatitude(Double.toString(myLocation.getLatitude()));
					settingManager.setLongitude(Double.toString(myLocation.getLongitude()));
				}
			}
			return true;
		}

		@Override
		public void onLocationUpdateTimeout(NMapLocationManager locationManager) {
			// A timeout only shows a toast and leaves location updates on, whereas an unavailable
			// area also stops them.
			Toast.makeText(GeoMapView.this, "현재 위치를 일시적으로 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onLocationUnavailableArea(NMapLocationManager locationManager, NGeoPoint myLocation) {
			Toast.makeText(GeoMapView.this, "현재 위치 사용할수 없는 영역입니다.", Toast.LENGTH_LONG).show();
			stopMyLocation();
		}

	};
	
	/**
	 * Main-thread handler that RequestProcess uses to delay the address search by 100 ms.
	 */
	Handler pHandler = new Handler();
	/**
	 * Handles server replies broadcast as "Galvazo_Socket_Send". The command is the first '|' field
	 * after every '$' has been removed. This receiver is registered in onResume and removed in
	 * onPause, so replies that arrive while the screen is hidden are not handled.
	 */
	public class AddrItemBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Both known commands re-read the raw "data" extra, so their fields still carry any '$'
		 * characters. A reply with fewer fields than an index used below throws and is logged by
		 * the catch.
		 */
		@Override
		public void onReceive(Context context, Intent intent){
			try{
				String message_receiver = intent.getExtras().get("data").toString();
				String message_recv = message_receiver.replace("$","");
				String[] data1 = message_recv.split("\\|");
				int count = data1.length;

				if(count!=0){
					String command = data1[0];
					
					// Quote reply: field 7 is the fee, field 6 the distance, fields 13 and 14 the
					// company point and field 15 the result code. Codes "0" and "2" to "6" each
					// show their own dialog, and any other code draws the point and shows the fee.
					if("ZPHONE011_P".equals(command)){
						String msg = intent.getStringExtra("data");
						String[] msg_split = msg.split("\\|");
						String km = msg_split[4];
						String second = msg_split[5];
						String distance = msg_split[6];
						String fee = msg_split[7];
						String comx = msg_split[13];
						String comy = msg_split[14];
						String result = msg_split[15];
						
						if("0".equals(result)){
							new AlertDialog.Builder(GeoMapView.this)
							.setTitle("거리계산 실패")
							.setMessage("좌표를 읽어오지 못하였습니다.")
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							}).show();
						}else if("2".equals(result)){
							new AlertDialog.Builder(GeoMapView.this)
							.setTitle("업소확인")
							.setMessage("지사로 문의하세요. (심부름제외)")
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							}).show();
						}else if("3".equals(result)){
							new AlertDialog.Builder(GeoMapView.this)
							.setTitle("업종 미등록")
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							}).show();
						}else if("4".equals(result)){
							new AlertDialog.Builder(GeoMapView.this)
							.setTitle("한도거리초과")
							.setMessage("업종의 거리 한도를 초과하였습니다.")
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							}).show();
						}else if("5".equals(result)){
							new AlertDialog.Builder(GeoMapView.this)
							.setTitle("처리불가")
							.setMessage("퀵서비스는 처리가 불가능합니다.")
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							}).show();
						}else if("6".equals(result)){
							new AlertDialog.Builder(GeoMapView.this)
							.setTitle("주문자료가 없습니다.")
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							}).show();
						}else{
							// For example, fee "5000" and distance "1200" show "대행금액: 5000", a
							// blank line, then "거        리: 1200 m".
							String feeAndDistance = "대행금액: "+fee+"\n\n"+"거        리: "+distance + " m";
							mAddr.setText(sidogugundongri + " " + et_bunji.getText().toString() + " " +et_apt.getText().toString());
							
							// The two fields are converted with GeoTrans.convert(1, 0, ...), and
							// the resulting x and y become the longitude and latitude of the
							// ringed marker.
							GeoPoint2 in_pt = new GeoPoint2(Double.parseDouble(comx), Double.parseDouble(comy));
							GeoPoint2 out_pt = GeoTrans.convert(1, 0, in_pt);
							
							longitude2 = out_pt.getX();
							latitude2 = out_pt.getY();
							
							testPOIdataOverlay(latitude2, longitude2);
							mMapController.setMapCenter(out_pt.getX(),out_pt.getY());
							
							
							new AlertDialog.Builder(GeoMapView.this)
							.setMessage(feeAndDistance)
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							}).show();
						}
					}
					
					// Area reply: the text after the first "||" is split on '|'. For
					// "ZPHONE012_P|p||a|b|Area|12|x|y|1", fmsg[6] is "1", so Area goes to bt_dong
					// and sidogugundongri, 12 goes to the bunji field, and the "x" in fmsg[4]
					// clears the apt field.
					if("ZPHONE012_P".equals(command)){
						String msg = intent.getStringExtra("data");
						String[] msg_split = msg.split("\\|\\|");
						
						String[] fmsg = msg_split[1].split("\\|");
						if("1".equals(fmsg[6])){//구역정보 있음
							sidogugundongri = fmsg[2];
							bt_dong.setText(fmsg[2]);
							et_bunji.setText(fmsg[3]);
							if("x".equals(fmsg[4])){
								et_apt.setText("");
							}else{
								et_apt.setText(fmsg[4]);
							}
						}else{
							new AlertDialog.Builder(GeoMapView.this)
							.setTitle("자료 없음")
							.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							}).show();
						}
					}
				}
			}catch(Exception e){
				// Logs the raw message so that a reply which failed to parse can be read back from
				// the error file.
				String msg = intent.getExtras().get("data").toString();
				if(StringUtils.isEmpty(msg)){
					msg = "message 널값";
				}
				ExceptionFile("onReceive\n받은메시지 : "+msg,e);
			}
		}
	}
	
	private AddrItemBroadcastReceiver receiver;
	
	/**
	 * One listener serves every button; it compares the view against each stored widget reference
	 * in turn.
	 */
	@Override
	public void onClick(View v){
		if(v == bt_location){
			
        	// Chooses the point the third dialog button will show: with mMapCheck "1" it loads the
        	// company point and labels it as the company, with "0" the customer point.
        	if("1".equals(mMapCheck)){
        		mMapType = "업소위치";
        		latitude2 = StringUtils.string2double(companyy1)/1E6;
				longitude2 = StringUtils.string2double(companyx1)/1E6;
        	}else if("0".equals(mMapCheck)){
        		mMapType = "고객위치";
        		latitude2 = StringUtils.string2double(membery1)/1E6;
				longitude2 = StringUtils.string2double(memberx1)/1E6;
        	}else if("1".equals(key)){
        		mMapType = "고객위치";
        		latitude2 = StringUtils.string2double(membery1)/1E6;
				longitude2 = StringUtils.string2double(memberx1)/1E6;
        	}
			// Style "1" offers three choices (my location, all orders, and the toggle point);
			// other styles offer only the first two.
			if("1".equals(settingManager.getMapStyle())){
				new AlertDialog.Builder(GeoMapView.this)
				.setTitle("선택하세요")
				.setPositiveButton("내위치", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startMyLocation();
					}
				})
				.setNegativeButton("전체보기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						AllMapView();
						// With no orders there are no bounds, and the map stays where it is.
						if(GalvazoOrderActivity.orderList.size() > 0)
							mMapController.setMapCenter((minLng + maxLng)/2, (minLat + maxLat)/2);
						
					}
				}).setNeutralButton(mMapType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shows the point chosen above and flips mMapCheck. For example, with "1"
						// it marks the company, sets "0", and the next press offers the customer.
						if("1".equals(mMapCheck)){
			        		mAddr.setText("[업소] " + comaddr);
			        		mMapCheck = "0";
			        		testPOIdataOverlay(latitude2, longitude2);
			    			mMapController.setMapCenter(longitude2,latitude2);
			    			mMapController.setZoomLevel(12);
			        		
			        	}else if("0".equals(mMapCheck)){
			        		mAddr.setText("[고객] " + addr);
			        		mMapCheck = "1";
			        		testPOIdataOverlay(latitude2, longitude2);
			    			mMapController.setMapCenter(longitude2,latitude2);
			    			mMapController.setZoomLevel(12);
			        	}
					}
				}).show();
			}else{
				new AlertDialog.Builder(GeoMapView.this)
				.setTitle("선택하세요")
				.setPositiveButton("내위치", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startMyLocation();
					}
				})
				.setNegativeButton("전체보기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						AllMapView();
					}
				}).show();
				
			}
		}else if(v == mSearch){
			Geo_Send();
		}else if(v == bt_google){

			// Hands every value this activity read, including the dot-stripped price, to the other
			// map activity. It records the choice in settings and finishes without a transition
			// animation, so this screen is replaced rather than stacked.
			try{
				Intent intent = new Intent(GeoMapView.this,GoogleMapView.class);

				settingManager.setMapSelect("google");
				intent.putExtra("memberx1", memberx1);
				intent.putExtra("membery1", membery1);
				intent.putExtra("jkmapx1", jkmapx1);
				intent.putExtra("jkmapy1", jkmapy1);
				intent.putExtra("addr", addr);
				intent.putExtra("comid", Company_Id);
				intent.putExtra("saleno", Salen_No);
				intent.putExtra("phoneNumber", Phone_Num);
				intent.putExtra("price", Price1);
				intent.putExtra("mylocation", my_location_select);
				intent.putExtra("select", customercheck);
				intent.putExtra("companyx1", companyx1);
				intent.putExtra("companyy1", companyy1);
				intent.putExtra("comaddr", comaddr);
				intent.putExtra("key", key);
				startActivity(intent);
				overridePendingTransition(0, 0);
				this.finish();
			}catch(Exception e){
				ExceptionFile("bt_google",e);
			}
		}else if(v == bt_daum){
			try{
				Intent intent = new Intent(GeoMapView.this,DaumMapView.class);

				settingManager.setMapSelect("daum");
				intent.putExtra("memberx1", memberx1);
				intent.putExtra("membery1", membery1);
				intent.putExtra("jkmapx1", jkmapx1);
				intent.putExtra("jkmapy1", jkmapy1);
				intent.putExtra("addr", addr);
				intent.putExtra("comid", Company_Id);
				intent.putExtra("saleno", Salen_No);
				intent.putExtra("phoneNumber", Phone_Num);
				intent.putExtra("price", Price1);
				intent.putExtra("mylocation", my_location_select);
				intent.putExtra("select", customercheck);
				intent.putExtra("companyx1", companyx1);
				intent.putExtra("companyy1", companyy1);
				intent.putExtra("comaddr", comaddr);
				intent.putExtra("key", key);
				startActivity(intent);
				overridePendingTransition(0, 0);
				this.finish();
			}catch(Exception e){
				ExceptionFile("bt_daum",e);
			}
		}else if(v == mAddr){ //레이아웃 숨김 & 보임
			// The first tap opens the edit panel and asks the server for the current area; that
			// reply is ZPHONE012_P above. select turns true even when the table is empty, so the
			// next tap takes the closing branch.
			if(customercheck.equals("1")){
				if(!select){
					select = true;
					Cursor c = AddrDBHelper.query("juso_master", null, null,null, null);
					c.moveToFirst();
					
					int ROWCOUNT = c.getCount();
					c.close();
		    		if(ROWCOUNT == 0){
		    			Toast.makeText(getApplicationContext(), "저장된 기초DB가 없습니다.", Toast.LENGTH_SHORT).show();
		    		}else{
		    			char end='\n';
		    			// Request format: "ZPHONE012|phone|company||saleno" followed by a newline.
		    			GalvazoOrderActivity.centerSocketManager.center_send("ZPHONE012|"+Phone_Num+"|"+Company_Id+"||"+Salen_No+end,false);
		    			ll_default.setVisibility(View.GONE);
						ll_edit.setVisibility(View.VISIBLE);
		    		}
					
				}else{
					select = false;
					ll_default.setVisibility(View.VISIBLE);
					ll_edit.setVisibility(View.GONE);
				}
		    }
		}else if(v == bt_dong){//구역 변경
			Juso_Set1();
		}else if(v == bt_send){
			// Builds the quote request and fills each blank field with "x". For example, an empty
			// bunji and apt with price 5000 give "ZPHONE011|phone|company||saleno|5000|area|x|x"
			// plus a newline. The answer comes back as ZPHONE011_P.
			char end='\n';
			String bunji = et_bunji.getText().toString();
			String apt = et_apt.getText().toString();
			if(bunji.length() == 0) bunji = "x";
			if(apt.length() == 0) apt = "x";
			
			String price = et_price.getText().toString();
			if(price.length() == 0) price = "x";
			
			String sendtext = "ZPHONE011|" + Phone_Num + "|" + Company_Id + "||" + Salen_No + "|" + price + "|" + sidogugundongri + "|" + bunji + "|" + apt + end;
			GalvazoOrderActivity.centerSocketManager.center_send(sendtext,false);
			
		}else if(v == tv_search){
			// The road-name search needs both the road name and the building number before it
			// starts RequestProcess.
			if(et_addr1.getText().toString().trim().length() == 0){
				Toast.makeText(getApplicationContext(),"도로명을 입력하세요.",Toast.LENGTH_SHORT).show();
			}else if(et_addr2.getText().toString().trim().length() == 0){
				Toast.makeText(getApplicationContext(),"건물번호를 입력하세요.",Toast.LENGTH_SHORT).show();
			}else{
				RequestProcess("DaumGeocoder");
			}
		}
	}
	
	/**
	 * Looks up at most five matches for the typed address. Several matches fill list_addr for
	 * itemActivity to pick from, and exactly one is applied at once. An IOException, or any other
	 * failure such as an address line shorter than five characters, shows the timeout dialog.
	 */
	private void Geo_Send(){
		try{
			String saddr = edit_addr.getText().toString();   
			
			if(!StringUtils.isEmpty(saddr)){
				List<Address> addr = null;
				try{
					addr = mCoder.getFromLocationName(saddr, 5);
				}catch(IOException e3){
					new AlertDialog.Builder(GeoMapView.this)
					.setTitle("검색시간초과")
					.setMessage("다시 한번 검색하세요.")
					.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {}
					}).show();
					return;
				}
				
				// No match, or a null result, replaces the typed text with a notice instead of
				// changing the map.
				if(addr == null || addr.isEmpty()){//검색자료 없음
					edit_addr.setText("검색자료 없음");
				}else{
					
					if(addr.size() > 1){//검색자료 여러개일경우
						
						addr_item_array = new ArrayList<Addr_Item>();
						
						for(int i = 0 ; i < addr.size() ; i++)
						{
							Addr_Item addr_itim= new Addr_Item(addr.get(i).getAddressLine(0), Double.toString(addr.get(i).getLatitude()),
									Double.toString(addr.get(i).getLongitude()));
							
							addr_item_array.add(addr_itim);
						}
						list_addr.setCacheColorHint(0);  
						addr_adapter = new AddrAdapter(this,R.layout.mapview_item,addr_item_array);
						list_addr.setAdapter(addr_adapter);
					}else{
						StringBuilder sb = new StringBuilder();
						  sb.append("개수 = " + addr.size()).append("\n");
						  for ( int j = 0; j < addr.size(); j++ ) {
						    sb.append(addr.get(j).toString()).append("\n");
						    sb.append(addr.get(j).getAddressLine(0)).append("\n");
						    sb.append(addr.get(j).getLatitude()).append("\n");
						    sb.append(addr.get(j).getLongitude()).append("\n");
						    sb.append(" ").append("\n");
						  }
						
						  // Drops the first five characters of the address line before it is
						  // shown; a shorter line makes substring throw into the outer catch.
						  String read_addr1 = addr.get(0).getAddressLine(0);
						  edit_addr.setText(read_addr1.substring(5,read_addr1.length()));
						  
						Latitude_Save = addr.get(0).getLatitude();
						Longitude_Save = addr.get(0).getLongitude();
						latitude2 = Latitude_Save;
						longitude2 = Longitude_Save;
						GeoPoint2 in_pt = new GeoPoint2(addr.get(0).getLongitude(),addr.get(0).getLatitude());
						GeoTrans.convert(0, 1, in_pt);
						testPOIdataOverlay(latitude2, longitude2);
					}
				}
			}
		}catch(Exception e3){
			new AlertDialog.Builder(GeoMapView.this)
			.setTitle("검색시간초과")
			.setMessage("다시 한번 검색하세요.")
			.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {}
			}).show();
		}
	}
	
    protected boolean isRouteDisplayed() {
        return false;
    }
	
	/**
	 * Request 10 comes back from the Dong picker. It stores the area and joins it as "sido
	 * gugundongri", then goes straight on to the detail picker, which returns as request 11. Other
	 * result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			if(requestCode == 10){
				mcode = data.getStringExtra("mMcode");//행정동 코드
				sido = data.getStringExtra("mSido");//시도
				gugundongri = data.getStringExtra("mGugunDongRi");//구군동리
				sidogugundongri = data.getStringExtra("mSido") + " " + data.getStringExtra("mGugunDongRi");
				Juso_Set2(mcode);
			}else if(requestCode == 11){
				String mAPT = data.getStringExtra("mApt");
				String mBunji = data.getStringExtra("mBunji");
				
				// "NOT" marks an absent value. bt_dong shows the area in every case, bunji is set
				// unless both are "NOT", and apt is set only when it is given. For example, mApt
				// "NOT" with mBunji "12" fills bunji and leaves apt as it was.
				if(mAPT.equals("NOT")){
					if(mBunji.equals("NOT")){
						bt_dong.setText(gugundongri);
					}else{
						bt_dong.setText(gugundongri);
						et_bunji.setText(mBunji);
					}
				}else{
					bt_dong.setText(gugundongri);
					et_bunji.setText(mBunji);
					et_apt.setText(mAPT);
				}
			}
		}
	}
	
	/**
	 * Current overlay data, shared by the drawing methods. Each method empties the old data and
	 * replaces these fields before it draws.
	 */
	NMapPOIdata poiData;
	NMapPathData pathData;
	NMapPOIitem item;
	
	/**
	 * Draws the company marker and then the customer marker, each titled with its address, joined
	 * by a pale red line of width 5. The first item, the company, is selected with false as the
	 * second argument, unlike the true that testPOIdataOverlay passes. It does not change zoom or
	 * centre, so callers do that afterwards.
	 */
	private void MapViewMain(double pComLat, double pComLng, double pMemLat, double pMemLng){
		
		try{
			if(mOverlayManager != null){
				mOverlayManager.clearOverlays();
			}
			if(poiData != null){
				poiData.removeAllPOIdata();
			}
			if(pathData != null){
				pathData.initPathData();
			}
			poiData = new NMapPOIdata(2, mMapViewerResourceProvider);
			pathData = new NMapPathData(1);
			
			pathData.addPathPoint(pComLng, pComLat, 1);
			int markerId = 513;
			item = poiData.addPOIitem(pComLng, pComLat, "[업소]"+comaddr, markerId, 0); // <3> Add POI item object
			
			
			int markerId2 = 514;
			
			pathData.addPathPoint(pMemLng, pMemLat, 1);
			item = poiData.addPOIitem(pMemLng, pMemLat, "[고객]"+addr, markerId2, 0); // <3> Add POI item object
			
			
			pathData.endPathData();
			
			poiData.endPOIdata(); // <4> End adding POI item objects to the NMapPOIdata object
			
			NMapPathDataOverlay nPath = mOverlayManager.createPathDataOverlay(pathData);
			nPath.setLineColor(Color.rgb(255, 167, 167), 100);
			nPath.setLineWidth(5.0f);
			
			NMapPOIdataOverlay poiDataOverlay = mOverlayManager.createPOIdataOverlay(poiData, null);
			poiDataOverlay.selectPOIitem(0, false); //인포윈도우 보이기
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the same two markers and line as MapViewMain, then fits the view with the zoom level
	 * getZoomLevel picks for their distance. For example, points 1800 apart give level 12.
	 */
	private void MapViewDirectCall(double pComLat, double pComLng, double pMemLat, double pMemLng){
		
		try{
			
			if(mOverlayManager != null){
				mOverlayManager.clearOverlays();
			}
			if(poiData != null){
				poiData.removeAllPOIdata();
			}
			if(pathData != null){
				pathData.initPathData();
			}
			poiData = new NMapPOIdata(3, mMapViewerResourceProvider);
			pathData = new NMapPathData(1);

			NGeoPoint geoFrom = new NGeoPoint();
			NGeoPoint geoCom = new NGeoPoint();
			NGeoPoint geoMem = new NGeoPoint();
			NGeoPoint geoTo = new NGeoPoint();
			
			
			pathData.addPathPoint(pComLng, pComLat, 1);
			int markerId = 513;
			item = poiData.addPOIitem(pComLng, pComLat, "[업소]"+comaddr, markerId, 0); // <3> Add POI item object
			
			geoCom.set(pComLng, pComLat);
			
			int markerId2 = 514;
			
			pathData.addPathPoint(pMemLng, pMemLat, 1);
			item = poiData.addPOIitem(pMemLng, pMemLat, "[고객]"+addr, markerId2, 0); // <3> Add POI item object
			
			geoMem.set(pMemLng, pMemLat);
			
			// Distance between the two points, which getZoomLevel below reads as metres.
			double geoDistance = NGeoPoint.getDistance(geoCom, geoMem);
			int level = getZoomLevel(geoDistance);
			
			pathData.endPathData();
			
			poiData.endPOIdata(); // <4> End adding POI item objects to the NMapPOIdata object
			
			NMapPathDataOverlay nPath = mOverlayManager.createPathDataOverlay(pathData);
			nPath.setLineColor(Color.rgb(255, 167, 167), 100);
			nPath.setLineWidth(5.0f);
			
			NMapPOIdataOverlay poiDataOverlay = mOverlayManager.createPOIdataOverlay(poiData, null);
			
			poiDataOverlay.showAllPOIdata(level);
			poiDataOverlay.showAllItems();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// 업소-고객 거리(m)에 따른 지도 확대 레벨
	public int getZoomLevel(double distance){
		// Each limit is inclusive, so the larger the distance, the lower the level. For example,
		// 500 gives 13, 501 gives 12, 4000 gives 10, 4001 gives 9, and anything over 15000 gives
		// 7; zero or a negative distance gives 13.
		int level = 0;
		
		if(distance <= 500){
			level = 13;
		}else if(distance <= 2000){
			level = 12;
		}else if(distance <= 3500){
			level = 11;
		}else if(distance <= 4000){
			level = 10;
		}else if(distance <= 7000){
			level = 9;
		}else if(distance <= 15000){
			level = 8;
		}else{
			level = 7;
		}
		
		return level;
	}
	
	/**
	 * Bounding box of every order point drawn by AllMapView; the all-orders dialog button centres
	 * the map on its midpoint.
	 */
	private double minLat;
	private double minLng;
	private double maxLat;
	private double maxLng;
	
	/**
	 * Draws every order in GalvazoOrderActivity.orderList as two markers, company then customer,
	 * both titled with the order number. The third order, for example, gets "(3)". The POI
	 * capacity is twice the order count to match.
	 */
	private void AllMapView(){
		// An empty order list only shows a toast; either way the device location is stopped at the
		// end.
		try{
			
			if(GalvazoOrderActivity.orderList.size() > 0){
				if(mOverlayManager != null){
					mOverlayManager.clearOverlays();
				}
				if(poiData != null){
					poiData.removeAllPOIdata();
				}
				if(pathData != null){
					pathData.initPathData();
				}
				// Two markers per order, so three orders need a capacity of six.
				poiData = new NMapPOIdata((GalvazoOrderActivity.orderList.size() * 2), mMapViewerResourceProvider);
				pathData = new NMapPathData(GalvazoOrderActivity.orderList.size());
				// Starting at the opposite extremes lets the first point that parses set both ends
				// of each range.
				minLat = minLng = Double.MAX_VALUE;
				maxLat = maxLng = -Double.MAX_VALUE;
			
				for(int i = 0 ; i < GalvazoOrderActivity.orderList.size() ; i ++){
					for(int j = 0 ; j < 2 ; j ++){
						poiData.beginPOIdata(j);
						// A bad coordinate string skips just that point; it gets no marker and
						// stays out of the bounds.
						try{
							double lat = 0;
							double lng = 0;
							String title = "";
							
							if( j == 0){
								lat = Double.parseDouble(GalvazoOrderActivity.orderList.get(i).company_map_y)/1E6;
								lng = Double.parseDouble(GalvazoOrderActivity.orderList.get(i).company_map_x)/1E6;
								title = "(" + (i + 1) + ")" + GalvazoOrderActivity.orderList.get(i).company;
								
								pathData.addPathPoint(lng, lat, 1);
								item = poiData.addPOIitem(lng, lat, title, 513, 0); // <3> Add POI item object
								
							}else{
								lat = Double.parseDouble(GalvazoOrderActivity.orderList.get(i).member_map_y)/1E6;
								lng = Double.parseDouble(GalvazoOrderActivity.orderList.get(i).member_map_x)/1E6;
								title = "(" + (i + 1) + ")" + "고객";
								
								pathData.addPathPoint(lng, lat, 1);
								item = poiData.addPOIitem(lng, lat, title, 514, 0); // <3> Add POI item object
								
							}
							// For example, a company at (37.5, 127.0) and a customer at (37.4,
							// 127.1) give latitudes 37.4 to 37.5 and longitudes 127.0 to 127.1, so
							// the dialog centres on (127.05, 37.45).
							minLat = Math.min(minLat, lat); maxLat = Math.max(maxLat, lat);
							minLng = Math.min(minLng, lng); maxLng = Math.max(maxLng, lng);
						}catch(Exception e){}
					}
					// Called once per order, after its company and customer points have been
					// added.
					pathData.endPathData();
				}
				poiData.endPOIdata(); // <4> End adding POI item objects to the NMapPOIdata object
				
				NMapPathDataOverlay nPath = mOverlayManager.createPathDataOverlay(pathData);
				nPath.setLineColor(Color.rgb(255, 167, 167), 100);
				nPath.setLineWidth(5.0f);
				
				NMapPOIdataOverlay poiDataOverlay = mOverlayManager.createPOIdataOverlay(poiData, null);
				poiDataOverlay.selectPOIitem(0, true); //인포윈도우 보이기
				
			}else{
				Toast.makeText(getApplicationContext(), "접수확인 된 건이 없습니다.", Toast.LENGTH_SHORT).show();
			}
			
			stopMyLocation();
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Applies the geocoder match at the tapped row. It drops the first five characters of the
	 * address for the edit box and draws the ringed marker at its coordinates.
	 */
	private void itemActivity(int pos){
		Addr_Item p = (Addr_Item) addr_item_array.get(pos);
		
		try{
			edit_addr.setText(p.getAddr().substring(5,p.getAddr().length()));
			
			Latitude_Save = StringUtils.string2double(p.getLat());
			Longitude_Save = StringUtils.string2double(p.getLong());
			latitude2 = Latitude_Save;
			longitude2 = Longitude_Save;
			
			GeoPoint2 in_pt = new GeoPoint2(StringUtils.string2double(p.getLong()), StringUtils.string2double(p.getLat()));
			GeoTrans.convert(0, 1, in_pt);
			testPOIdataOverlay(latitude2, longitude2);
		}catch(Exception e){
			ExceptionFile("itemActivity",e);
		}
	}
    
	/**
	 * Rows for the geocoder matches. Each row's button keeps its position in its tag, so a
	 * recycled view still points itemActivity at the right entry.
	 */
	private class AddrAdapter extends ArrayAdapter
	{
		private ArrayList items;
		
		public AddrAdapter(Context context,int textViewResourceId,ArrayList items)
		{
			super(context,textViewResourceId,items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if(v == null){
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mapview_item, null);
			}
			Addr_Item p = (Addr_Item)items.get(position);
			if(p != null){
				TextView txt_addr = (TextView)v.findViewById(R.id.text_addr);
				Button select_btn = (Button)v.findViewById(R.id.btn_select);
				TextView txt_lat = (TextView)v.findViewById(R.id.text_lat);
				TextView txt_long = (TextView)v.findViewById(R.id.text_long);
				
				select_btn.setTag(position);
				// A focusable button inside a list row would take the row's focus, so it is made
				// non-focusable.
				select_btn.setFocusable(false);
				
				if(txt_addr != null){
					txt_addr.setText(p.getAddr());
				}
				if(txt_lat != null){
					txt_lat.setText(p.getLat());
				}
				
				if(select_btn !=null){
					select_btn.setText("선택");
					select_btn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							int pos = StringUtils.string2int(v.getTag().toString());
							itemActivity(pos);
						}
					});
				}
				if(txt_long != null){
					txt_long.setText(p.getLong());
				}
			}
			return v;
		}
	}
	
	/**
	 * Holds one geocoder match as strings: the first address line, then the latitude and longitude
	 * written with Double.toString.
	 */
	private static class Addr_Item{
		private String juso_addr;
		private String juso_lat;
		private String juso_long;
		
		public Addr_Item(String _addr, String _lat, String _long)
		{
			juso_addr= _addr;
			juso_lat= _lat;
			juso_long= _long;
		}
		public String getAddr(){return juso_addr;}
		public String getLat(){return juso_lat;}
		public String getLong(){return juso_long;}
	}
	
	CustomBroadcastReceiver brReceiver;
	
	/**
	 * Used only when the location type is "1". It takes the "lat" and "lng" string extras and, if
	 * both are present and inside latitude 33 to 39 and longitude 124 to 132 (limits included),
	 * draws the ringed marker there. Values outside that box, or empty ones, are ignored, and a
	 * non-numeric value throws into the catch.
	 */
	public class CustomBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent){
			try{
				if("1".equals(settingManager.getGeoMapView_Location_Type())){//실시간위치를 이용할 경우
					
					String lat = intent.getStringExtra("lat");
					String lng = intent.getStringExtra("lng");
					if(!StringUtils.isEmpty(lat) && !StringUtils.isEmpty(lng)){
						if(!(Double.parseDouble(lat) > 39) && !(Double.parseDouble(lat) < 33) && !(Double.parseDouble(lng) > 132) && !(Double.parseDouble(lng) < 124)){//좌표값 체크
							if(mMapController != null){
								// Centres the map both before and after the marker is redrawn.
								mMapController.setMapCenter(Double.parseDouble(lng), Double.parseDouble(lat));
								latitude2 = Double.parseDouble(lat);
								longitude2 = Double.parseDouble(lng);
								
								testPOIdataOverlay(latitude2, longitude2);
								mMapController.setMapCenter(Double.parseDouble(lng), Double.parseDouble(lat));
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	// 주소 검색
	EditText et_addr1;
	/**
	 * Inputs for the road-name search: the road name and the building number.
	 */
	EditText et_addr2;
	
	TextView tv_search;
	
	ListView lv_list; //검색결과
	
	/**
	 * Results of the road-name search; DataView fills it and mItemClickListener reads it by
	 * position, so both always see the same list.
	 */
	ArrayList<NewAddrItem> addritem = new ArrayList<NewAddrItem>();
	
	ProgressDialog mProgress;
	
	/**
	 * Runs on the UI thread, closes any earlier progress dialog and opens a new one. It starts the
	 * search 100 ms later, and a background thread closes the dialog after 5 seconds even if no
	 * reply has come. Only the key "DaumGeocoder" starts a search.
	 */
	public void RequestProcess(final String key1) {
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				
				try{
					mProgress.dismiss();
				}catch(Exception e1){}
				mProgress = ProgressDialog.show(GeoMapView.this, "", "잠시만 기다려 주세요.", true);
				pHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if ("DaumGeocoder".equals(key1)) {
								DaumGeocoder("road");
							}
						} catch (Exception e) {
							try {
								mProgress.dismiss();
							} catch (Exception e1) {
							}
							e.printStackTrace();
						}
					}
				}, 100);

				try {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
							} catch (Throwable t) {
							}

							// 끝나면.
							try {
								mProgress.dismiss();
							} catch (Exception e) {
							}
						}
					});
					thread.start();
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 다음 맵 주소 검색
	 * 
	 * @param type 검색 구분 (road)
	 */
	private void DaumGeocoder(String type){
		// Posts the search type, a key from StringUtils.SpamKey and the two trimmed inputs in a
		// PostThread; the reply arrives in jHandler as the "result" string.
		try{
			String url = "https://geo.example:45626/api/daum/newjibun.php";
			PostThread pThread = new PostThread(type, StringUtils.SpamKey(), et_addr1.getText().toString().trim(), 
					et_addr2.getText().toString().trim(), url, jHandler, 0, 45626);
			pThread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * json 주소 핸들러
	 */
	Handler jHandler = new Handler(){
		// Parses the JSON reply into Json_Info items and reads the first item. With process
		// "road", results "1" and a positive record count, one record fills the address fields
		// directly, while several go to DataView as a list to choose from. Other results show a
		// not-found toast, and a non-numeric count throws and is ignored.
		@Override
		public void handleMessage(Message msg){
			try{
				
				String mResult = msg.getData().getString("result");
				
				ArrayList<Json_Info> Items = new ArrayList<Json_Info>();
				
				Parser_Json jp = new Parser_Json(mResult,Items);
				Items = jp.Parser();
				
				int loop;
				try{
					mProgress.dismiss();
				}catch(Exception e){}
				
				loop = Items.size();
				
				try{
					if(loop > 0){
						String process = Items.get(0).process;
						if ("road".equals(process)) {
							String results = Items.get(0).results; // 1: 정상, 2: 자료없음,
																// 3: 인덱스오류, 4:
																// 결즉. 5. 없음.
							if ("1".equals(results)
									&& Integer.parseInt(Items.get(0).records) > 0) {
								if (1 == Integer.parseInt(Items.get(0).records)) {//데이터가 한건인경우
									
									String price = et_price.getText().toString().trim();
									if(price.length() == 0) price = "x";
									
									// Joins the area parts with spaces and trims the ends, so an
									// empty ri leaves no trailing space.
									String strAddr1 =  (Items.get(0).sido
											+ " " + Items.get(0).gugun
											+ " " + Items.get(0).dong
											+ " " + Items.get(0).ri).trim();
									String strAddr2 =  Items.get(0).bunji;
									String strAddr3 =  Items.get(0).apt;
									
									sidogugundongri = strAddr1;
									
									bt_dong.setText(sidogugundongri);
									et_bunji.setText(strAddr2);
									if(StringUtils.isEmpty(strAddr3)){
										et_apt.setText("");
									}else{
										et_apt.setText(strAddr3);
									}
									
								} else {//데이터가 여러건 인 경우
									DataView(Items);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"해당 주소를 찾을 수 없습니다.",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}catch(Exception e1){}
			}catch(Exception e){
				try{
					mProgress.dismiss();
				}catch(Exception e1){}
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Item 선택 리스너
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		// Fills the address fields from the chosen result, in the same way jHandler does for a
		// single record; the list stays on screen.
		@Override
		public void onItemClick(AdapterView parent, View view,
				int position, long id) {
			NewAddrItem p = addritem.get(position);
			
			String price = et_price.getText().toString().trim();
			if(price.length() == 0) price = "x";
			
			String strAddr1 =  (p
					.getSido()
					+ " " + p.getGugun()
					+ " " + p.getDong()
					+ " " + p.getRi()).trim();
			String strAddr2 =  p.getBunji();
			String strAddr3 =  p.getApt();
			
			sidogugundongri = strAddr1;
			
			bt_dong.setText(sidogugundongri);
			et_bunji.setText(strAddr2);
			if(StringUtils.isEmpty(strAddr3)){
				et_apt.setText("");
			}else{
				et_apt.setText(strAddr3);
			}
			
		}
	};
	
	/**
	 * 주소에 대한 아이템 클래스
	 */
	class NewAddrItem {
		/**
		 * Value holder for one search result; the order of the constructor arguments follows the
		 * Json_Info fields that DataView passes in.
		 */
		String sido;
		String gugun;
		String dong;
		String ri;
		String bunji;
		String apt;
		String lat;
		String lng;
		String ktm_x;
		String ktm_y;
		
		public NewAddrItem(String sido, String gugun, String dong, String ri, String bunji, 
				String apt,String lat, String lng, String ktm_x, String ktm_y){
			this.sido = sido;
			this.gugun = gugun;
			this.dong = dong;
			this.ri = ri;
			this.bunji = bunji;
			this.apt = apt;
			this.lat = lat;
			this.lng = lng;
			this.ktm_x = ktm_x;
			this.ktm_y = ktm_y;
		}
		
		String getSido(){
			return sido;
		}
		String getGugun(){
			return gugun;
		}
		String getDong(){
			return dong;
		}
		String getRi(){
			return ri;
		}
		String getBunji(){
			return bunji;
		}
		String getApt(){
			return apt;
		}
		String getLat(){
			return lat;
		}
		String getLng(){
			return lng;
		}
		String getKtm_X(){
			return ktm_x;
		}
		String getKtm_Y(){
			return ktm_y;
		}
	}
	
	/**
	 * 주소 검색 결과 리스트에 사용될 아답터
	 */
	private class NewAddrAdapter extends ArrayAdapter<NewAddrItem> {
		/**
		 * Each row shows gugun, dong and ri joined and trimmed, with the bunji below; sido is left
		 * out of the row.
		 */
		private ArrayList items;
		
		public NewAddrAdapter(
				Context context,
				int textViewResourceId,
				ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.newaddr_search_item, null);
			}
			
			NewAddrItem p = (NewAddrItem)items.get(position);
			if (p != null) {
				TextView tv_addr1 = (TextView) v.findViewById(R.id.tv_addr1);
				TextView tv_addr2 = (TextView) v.findViewById(R.id.tv_addr2);
				
				tv_addr1.setText((p.getGugun()
						+ " " + p.getDong()
						+ " " + p.getRi()).trim());
				tv_addr2.setText(p.getBunji().trim());
				
			}
			
			return v;
		}
	}
	
	/**
	 * 주소 검색 결과를 리스트에 표시
	 */
	public void DataView(ArrayList<Json_Info> Items){
		
		// Clears and refills the shared list and fits a new adapter to it, so row positions match
		// addritem for the click listener.
		addritem.clear();
		for(int i = 0 ; i < Items.size() ; i++){
			NewAddrItem ai = new NewAddrItem(Items.get(i).sido, Items.get(i).gugun, Items.get(i).dong,
					Items.get(i).ri, Items.get(i).bunji, Items.get(i).apt,
					Items.get(i).lat, Items.get(i).lng,
					Items.get(i).ktm_x, Items.get(i).ktm_y);
			addritem.add(ai);
		}
		
		lv_list.setVisibility(View.VISIBLE);
		
		newaddrAdapter = new NewAddrAdapter(this, R.layout.newaddr_search_item, addritem);
		lv_list.setAdapter(newaddrAdapter);
		lv_list.setOnItemClickListener(mItemClickListener);
	}
	
	NewAddrAdapter newaddrAdapter;
    
    /**
     * Appends one line, "time GeoMapView_method --> exception", to Galvazo_Error_Log.txt in a
     * fixed directory on external storage, creating the directory if needed. The time uses the
     * Asia/Seoul zone, and failures to write are ignored.
     */
    public void ExceptionFile(String method, Exception e)
	{
		SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz);
		String Date = date_df.format(settingManager.getNow());
		
		String path = "/sdcard/galvazo/";
		String title = "Galvazo_Error_Log";
		
		File file = new File("/sdcard/galvazo/");
		if(!file.exists()){
			file.mkdirs();
		}
		
		File file2 = new File(path + File.separator + title + ".txt");
		
		String msg = Date + " " + LOG + "_" + method + " --> " + e.toString() + "\r\n";
		try {
			RandomAccessFile raf = new RandomAccessFile(file2, "rw");//	접근모드.rw읽기쓰기모드	
			raf.seek(raf.length());//	파일포인터를 파일끝으로 옮기고
			// writeBytes keeps only the low byte of each char, so the UTF-8 bytes are first mapped
			// one-to-one into chars through ISO-8859-1; this way the file receives the exact UTF-8
			// bytes of any Korean text.
			String r_msg = new String(msg.getBytes("UTF8"),"8859_1");//한글포함....	
			raf.writeBytes(r_msg);	
			raf.close();
		} catch (IOException e1) {
		}
	}
    
    /**
     * Loads the juso_master rows with jm_int1 "1", ordered by jm_int2 descending and then by name.
     * It passes them to the Dong picker with request 10; an empty result opens nothing.
     */
    public void Juso_Set1(){ //구 -> 시구군리_시작
    	String selectProjection[] = { "mcode", "sido", "gugun", "dong", "ri", "jm_int1"};
		String selectionArgs[] = { "1" };
		String sortOrder = "jm_int2 desc, sido, gugun, dong, ri";
		String selectionclause = "jm_int1=?"; 
		Cursor c = AddrDBHelper.query("juso_master", selectProjection, selectionclause, selectionArgs, sortOrder);
		
		Items_Juso = new ArrayList<Man_Info>();
		int count = c.getCount();
    	
    	try{
			if(count > 0){
				c.moveToFirst();
				for(int i = 0 ; i < c.getCount() ; i++){
					Man_Info mi = new Man_Info(null, null, null, null,
							c.getString(c.getColumnIndex("mcode")),
							c.getString(c.getColumnIndex("sido")),
							c.getString(c.getColumnIndex("gugun")).trim(),
							c.getString(c.getColumnIndex("dong")),
							c.getString(c.getColumnIndex("ri")).trim()
							);
					
					Items_Juso.add(mi);
					c.moveToNext();
				}
				
				Intent intent = new Intent(GeoMapView.this,Dong.class);
				intent.putParcelableArrayListExtra("Items_Juso", Items_Juso);
				startActivityForResult(intent, 10);
			}
			
    	}catch(Exception e){}
    }
    
    /**
     * Loads the juso_detail rows whose mcode is "JU" followed by the chosen code, so "1100" is
     * looked up as "JU1100", ordered by apt. It passes their apt and bunji values, together with
     * the area text, to the Apt picker with request 11.
     */
    public void Juso_Set2(String mcode){ //시구군리 -> 지번_시작
    	String selectProjection[] = { "mcode", "dcode", "apt", "bunji", "newdong", "newbunji"};
		String selectionArgs[] = { "JU" + mcode };
		String selectionclause = "mcode=?"; 
		Cursor c = AddrDBHelper.query("juso_detail", selectProjection, selectionclause, selectionArgs, "apt");
		
		Items_Juso = new ArrayList<Man_Info>();
		int count = c.getCount();
    	
    	try{
			if(count > 0){
				c.moveToFirst();
				for(int i = 0 ; i < c.getCount() ; i++){
					Man_Info ji = new Man_Info(null, null,
							c.getString(c.getColumnIndex("apt")),
							c.getString(c.getColumnIndex("bunji")),
							null, null, null);
					
					Items_Juso.add(ji);
					c.moveToNext();
				}
				
				Intent intent = new Intent(GeoMapView.this,Apt.class);
				intent.putParcelableArrayListExtra("Items_Juso", Items_Juso);
				intent.putExtra("sidogugundongri", sidogugundongri);
				startActivityForResult(intent, 11);
			}
			
    	}catch(Exception e){}
    }
    
}
