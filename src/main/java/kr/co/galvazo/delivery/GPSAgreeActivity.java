/*
 * Shows a location-information consent notice, built entirely in code, and reports the user's
 * choice to the activity that launched it. onCreate stacks a scrollable column of notice
 * paragraphs above a row of agree and disagree buttons, then routes every button to onClick.
 * onClick returns the choice in the "GPS" extra under RESULT_OK and finishes. A "view" extra equal
 * to "view" switches to a read-only mode that shows only a close button above the text. onKeyDown
 * swallows the back key, so the screen can only be left through these buttons.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

public class GPSAgreeActivity extends Activity implements OnClickListener{
	
	/**
	 * The buttons are kept as fields because onClick tells them apart by comparing the clicked
	 * view's reference against each one.
	 */
	Button bt_Agree;
	Button bt_nAgree;
	Button bt_close;
	
	SettingManager settingManager;
	/**
	 * Holds the "view" extra once onCreate reads it; getStringExtra gives null when the extra is
	 * absent, which the null-tolerant equals check treats as normal mode.
	 */
	String view_flag = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		settingManager = SettingManager.getInstance(this);
		
		LinearLayout Linearlayout = new LinearLayout(this);		
		// The root column fills the screen, with 10 px padding on every side.
		Linearlayout.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT) );		
		Linearlayout.setOrientation( LinearLayout.VERTICAL );
		Linearlayout.setPadding(10, 10, 10, 10);
		
		ScrollView Scrollview = new ScrollView(this);
		// Weight 1.0 gives the scroll view the height the button row leaves free, so the buttons
		// stay on screen below long notice text.
		Scrollview.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
		
		LinearLayout S_Linearlayout = new LinearLayout(this);		
		S_Linearlayout.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT) );		
		S_Linearlayout.setOrientation( LinearLayout.VERTICAL );
		
		// Created hidden and added first to the scrolling column, so in read-only mode it sits
		// above the title.
		bt_close = new Button(this);  
		bt_close.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bt_close.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_memberlist_button));
		bt_close.setGravity(Gravity.CENTER);
		bt_close.setText("닫기");
		bt_close.setTextSize(22);
		bt_close.setTextColor(Color.WHITE);
		bt_close.setVisibility(View.GONE);
		
		TextView tv_title = new TextView(this);
		tv_title.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setText("\n개인위치정보 사용 동의 확인서");
		tv_title.setTextSize(22);
		
		TextView tv_1 = new TextView(this);
		tv_1.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_1.setGravity(Gravity.LEFT);
		tv_1.setText("\n (주)예시물류은 업무효율화 및 비용절감을 위한 위치기반서비스를 제공받음에 있어 모바일단말기 운용자(개인위치정보주체)에게 다음과 같은 내용을 고지하고 개인위치 정보사용에 대한 사전 동의를 구합니다.");
		tv_1.setTextSize(17);
		
		TextView tv_2 = new TextView(this);
		tv_2.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_2.setGravity(Gravity.LEFT);
		tv_2.setText("\n\n1. 귀하의 위치정보는 (주)예시물류에 제공됩니다.\n위치정보는 엄격한 인증절차를 걸친 최소한의 관리자만이 접근할 수 있도록 관리됩니다.");
		tv_2.setTextSize(17);
		
		TextView tv_3 = new TextView(this);
		tv_3.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_3.setGravity(Gravity.LEFT);
		tv_3.setText("\n\n2. 제공된 위치정보는 직원의 위치정보를 파악하기 위한 목적으로 이용되며, 타 목적으로는 이용되지 않습니다.");
		tv_3.setTextSize(17);
		
		TextView tv_5 = new TextView(this);
		tv_5.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_5.setGravity(Gravity.LEFT);
		tv_5.setText(" (단, \"위치정보의 보호 및 이용 등에 관한 법률\" 제4장에 의해 재난 또는 재해의 위험 등으로부터의 긴급구조를 위한 목적 하에서는 개인위치정보 주체의 동의 없이도 긴급구조기관에 위치정보가 제공될 수 있습니다.)");
		tv_5.setTextSize(14);
		
		TextView tv_6 = new TextView(this);
		tv_6.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_6.setGravity(Gravity.LEFT);
		tv_6.setText("\n\n3. 귀하의 위치정보는 20초 주기로 수집됩니다.");
		tv_6.setTextSize(17);
		
		TextView tv_7 = new TextView(this);
		tv_7.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_7.setGravity(Gravity.LEFT);
		tv_7.setText("\n\n4. 서비스 제공자 : (주)예시물류");
		tv_7.setTextSize(17);
		
		TextView tv_8 = new TextView(this);
		tv_8.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_8.setGravity(Gravity.LEFT);
		tv_8.setText("\n- 주소 : 서울 예시구 예시로 100 예시빌딩 101호");
		tv_8.setTextSize(17);
		
		TextView tv_9 = new TextView(this);
		tv_9.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_9.setGravity(Gravity.LEFT);
		tv_9.setText("\n- 전화 : 050-0000-0000");
		tv_9.setTextSize(17);
		
		TextView tv_10 = new TextView(this);
		tv_10.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_10.setGravity(Gravity.LEFT);
		tv_10.setText("\n- 홈페이지 : http://www.delivery.example");
		tv_10.setTextSize(17);
		
		TextView tv_11 = new TextView(this);
		tv_11.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		tv_11.setGravity(Gravity.CENTER);
		tv_11.setText("\n\n본인은 이상의 내용을 확인하였으며, 위치 정보를 제공하는데에 동의합니다.\n");
		tv_11.setTextSize(17);
		
		S_Linearlayout.addView(bt_close);
		S_Linearlayout.addView(tv_title);
		S_Linearlayout.addView(tv_1);
		S_Linearlayout.addView(tv_2);
		S_Linearlayout.addView(tv_3);
		S_Linearlayout.addView(tv_5);
		S_Linearlayout.addView(tv_6);
		S_Linearlayout.addView(tv_7);
		S_Linearlayout.addView(tv_8);
		S_Linearlayout.addView(tv_9);
		S_Linearlayout.addView(tv_10);
		S_Linearlayout.addView(tv_11);
		
		Scrollview.addView(S_Linearlayout);
		
		LinearLayout Button_Linearlayout = new LinearLayout(this); 
		Button_Linearlayout.setLayoutParams( new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		Button_Linearlayout.setOrientation(LinearLayout.HORIZONTAL);		
		
		bt_Agree = new Button(this);
		// Both buttons have weight 1.0, so they share the row's spare width equally.
		bt_Agree.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
		bt_Agree.setText("  동의  ");
		
		bt_nAgree = new Button(this);
		bt_nAgree.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
		bt_nAgree.setText("동의안함");
		
		Button_Linearlayout.addView(bt_Agree);
		Button_Linearlayout.addView(bt_nAgree);
		
		Linearlayout.addView(Scrollview);
		Linearlayout.addView(Button_Linearlayout);			
		
		setContentView(Linearlayout);	
		
		// The same listener serves all three buttons, and onClick separates them by identity.
		bt_Agree.setOnClickListener(this);
		bt_nAgree.setOnClickListener(this);
		bt_close.setOnClickListener(this);
		
		// ACTION_CALL places the call directly rather than opening the dialer, which requires the
		// CALL_PHONE permission.
		tv_9.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"031-000-0000"));            
			    startActivity(intent);
			}
		});
		
		tv_10.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with an http URI hands the address to whatever app handles web
				// links, normally a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("http://www.delivery.example"));
				startActivity(intent);				
			}
		});	
		// In view-only mode just a close button is shown instead of agree/disagree
		try {
			view_flag = getIntent().getStringExtra("view");
			
			// In normal mode the close button keeps the GONE state it was given at creation.
			if("view".equals(view_flag)){
				bt_Agree.setVisibility(View.GONE);
				bt_nAgree.setVisibility(View.GONE);
				bt_close.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Either agree or disagree ends the activity with RESULT_OK, so the caller must read the "GPS"
	 * extra to learn the decision.
	 */
	public void onClick(View v) {
		
		if (v == bt_Agree) {
			
			Intent intent = new Intent();
			// "O" marks agreement; disagreement sends "X" instead.
			intent.putExtra("GPS" , "O");
			setResult(Activity.RESULT_OK, intent);
			
			finish();	
		}
		else if (v == bt_nAgree) {
			
			Intent intent = new Intent();
			intent.putExtra("GPS" , "X");
			setResult(Activity.RESULT_OK, intent);
			
			finish();	
		}
		else if (v == bt_close) {
			
			// Closing sets no result, so a caller waiting on a result gets RESULT_CANCELED with no
			// data.
			finish();	
		}
	}
	
	/**
	 * Returning true for BACK consumes the key, which keeps the user from leaving without pressing
	 * a button; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch ( keyCode ) {
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
