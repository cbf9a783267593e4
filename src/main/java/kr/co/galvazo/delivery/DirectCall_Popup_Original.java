/*
 * Shows a direct-call order in a dimmed popup, titled with the company name and showing the member
 * address, and lets the user accept or close it. The layout is chosen from two stored settings
 * before any view lookup. Depending on the stored process setting, the accept button is either
 * shown on resume or revealed after three one-second Handler ticks. Accepting returns a RESULT_OK
 * intent to the caller, and onDestroy clears DirectCall.isPopupShow.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DirectCall_Popup_Original extends Activity implements View.OnClickListener {

	Button bt_receipt, bt_close;
	TextView title, message;
	
	String strPart, strComId, strSaleNo, strComName, strMemberJuso, strTime1, strDistance, strAmount, strComJuso, strComX, strComY, strMemberX, strMemberY, strCardCash, strFoodPrice, strMemo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		// Orientation "1" picks a vertical layout, and "0" or any other value picks a horizontal
		// one; within each, receipt-top "1" picks the _top variant. Every variant must contain
		// title, message, bt_receipt and bt_close, because the lookups below read from whichever
		// layout was set.
		if("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Button_Orientation())) { // 수직 방향
			if("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_ReceiptButton_Top())) {
				setContentView(R.layout.directcall_popup_original_vertical_top);
			}
			else {
				setContentView(R.layout.directcall_popup_original_vertical);
			}
		}
		else if("0".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Button_Orientation())) {
			if("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_ReceiptButton_Top())) {
				setContentView(R.layout.directcall_popup_original_horizontal_top);
			}
			else {
				setContentView(R.layout.directcall_popup_original_horizontal);
			}
		}
		else {
			setContentView(R.layout.directcall_popup_original_horizontal);
		}
		
		strPart = getIntent().getStringExtra("part");
		strComId = getIntent().getStringExtra("comid");
		strSaleNo = getIntent().getStringExtra("saleno");
		strComName = getIntent().getStringExtra("comname");
		strAmount = getIntent().getStringExtra("amount");
		strDistance = getIntent().getStringExtra("distance");
		strTime1 = getIntent().getStringExtra("time1");
		strComJuso = getIntent().getStringExtra("comjuso");
		strComX = getIntent().getStringExtra("comx");
		strComY = getIntent().getStringExtra("comy");
		strMemberJuso = getIntent().getStringExtra("memberjuso");
		strMemberX = getIntent().getStringExtra("memberx");
		strMemberY = getIntent().getStringExtra("membery");
		strCardCash = getIntent().getStringExtra("cardcash");
		strFoodPrice = getIntent().getStringExtra("foodprice");
		strMemo = getIntent().getStringExtra("memo");
		
		title = (TextView) findViewById(R.id.title);
		message = (TextView) findViewById(R.id.message);
		
		bt_receipt = (Button) findViewById(R.id.bt_receipt);
		bt_receipt.setOnClickListener(this);
		
		bt_close = (Button) findViewById(R.id.bt_close);
		bt_close.setOnClickListener(this);
		
		title.setText(strComName);
		message.setText(strMemberJuso);
	}

	@Override
	public void onClick(View v) {
		if(v == bt_receipt) {
			Intent intent = new Intent();
			intent.putExtra("process", "receipt");
			intent.putExtra("part", strPart);
			intent.putExtra("comid", strComId);
			intent.putExtra("saleno", strSaleNo);
			intent.putExtra("comname", strComName);
			intent.putExtra("memberjuso", strMemberJuso);
			// Only process="receipt" and five of the order fields go back to the caller.
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(v == bt_close) {
			// 팝업창 종료하기
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Process setting "1" delays the receipt button through TimerThread; otherwise the button
		// is made visible right away on each resume.
		if("1".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Process())) {
			TimerThread();
		}
		else {
			bt_receipt.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			timerHandler.removeMessages(0);
		} catch(Exception e) {}
		
		DirectCall.isPopupShow = false;
	}
	
	/**
	 * The count starts at 1, so ticks at one and two seconds after resume raise it to 2 and 3, and
	 * the third tick shows the button: a delay of about three seconds.
	 */
	int timercount = 1;
	Handler timerHandler = new Handler();
	
	// 설정값에 따라 Timer 접수
	public void TimerThread() {
        // Each run reposts itself first and then counts, showing the receipt button once the count
        // has reached 3.
        Runnable r = new Runnable() {
            public void run() {
            	timerHandler.postDelayed(this, 1000);
            	
				if(timercount == 3) { // 3초 후 접수 버튼 표시
					bt_receipt.setVisibility(View.VISIBLE);
					timerHandler.removeMessages(0);
				}
				else {
					timercount++;
				}
            }
        };
        timerHandler.postDelayed(r, 1000);
    }
}
