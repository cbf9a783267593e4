/*
 * Shows one order's company name, destination, amount and payment type in a dimmed dialog, and
 * counts down from the delay value in the launching intent, closing itself when the count runs
 * out. Accept sends one ZPHONE5002 line through the static center socket manager on
 * GalvazoOrderActivity and then closes. Cancel only closes. onDestroy clears
 * DirectCall.isPopupShow.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DirectCall_DelayTimer_Two extends Activity implements View.OnClickListener {

	TextView tv_companyname, tv_endaddr, tv_amount, tv_paymenttype, tv_delaytime;
	Button bt_accept, bt_cancel;

	String strRiderId, strDelayTime, strPart, strCompanyName, strCompanyId, strSaleNo, strEndAddr, strPaymenttype, strAmount;
	int countdown = 0;

	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND with dimAmount 0.7 darkens the activity underneath, so this window
		// appears as a modal popup.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.directcall_delaytimer_two);

		tv_companyname = (TextView) findViewById(R.id.tv_companyname);
		tv_endaddr = (TextView) findViewById(R.id.tv_endaddr);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_paymenttype = (TextView) findViewById(R.id.tv_paymenttype);
		tv_delaytime = (TextView) findViewById(R.id.tv_delaytime);

		bt_accept = (Button) findViewById(R.id.bt_accept);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);

		bt_accept.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);

		strRiderId = getIntent().getStringExtra("riderid");
		strDelayTime = getIntent().getStringExtra("delaytime"); // 재확인 타임, 카운트다운 후 자동취소됨.
		strPart = getIntent().getStringExtra("part");
		strCompanyId = getIntent().getStringExtra("companyid");
		strSaleNo = getIntent().getStringExtra("saleno");
		strCompanyName = getIntent().getStringExtra("companyname");
		strEndAddr = getIntent().getStringExtra("endaddr");
		strAmount = getIntent().getStringExtra("amount");
		strPaymenttype = getIntent().getStringExtra("paymenttype");
		
		tv_companyname.setText(strCompanyName);
		tv_endaddr.setText(strEndAddr);
		tv_amount.setText(strAmount);
		// "C" shows card payment and "A" shows prepaid; any other code, including null, falls
		// through to cash.
		if("C".equals(strPaymenttype)) tv_paymenttype.setText("카드결제");
		else if("A".equals(strPaymenttype)) tv_paymenttype.setText("선결제");
		else tv_paymenttype.setText("현금");
		
		tv_delaytime.setText(strDelayTime);
		// The extra must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException on anything else, null included.
		countdown = Integer.parseInt(strDelayTime);

		TimerThread();
	}

	@Override
	public void onClick(View v) {
		if(v == bt_accept) {
			// Fields are joined with '|', and the empty field after strPart is part of the line.
			String asendtext = "ZPHONE5002|"+strRiderId+"|"+strPart+"||"+strCompanyId+"|"+strSaleNo+"|"+strCompanyName+"|"+strEndAddr+'\n';
			GalvazoOrderActivity.centerSocketManager.center_send(asendtext, false);
			
			// The popup closes as soon as center_send returns and does not wait for any reply.
			finish();
		}
		else if(v == bt_cancel) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			handler.removeMessages(0);
		} catch (Exception e) {
			
		}

		// The flag is reset on every destroy, whether accept, cancel or the countdown closed the
		// popup.
		DirectCall.isPopupShow = false;
	}

	/**
	 * Each tick reposts itself for one second later before it checks the count. With delaytime "3"
	 * the label reads 3, then 2, 1 and 0 at one-second steps, and the fourth tick finishes the
	 * activity about four seconds after creation.
	 */
	public void TimerThread() {
		Runnable r = new Runnable() {
			public void run() {
				try {

					handler.postDelayed(this, 1000);

					if(countdown == 0) {
						finish();
					}
					else {
						countdown--;
						tv_delaytime.setText(""+countdown);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		handler.postDelayed(r, 1000);
	}
}
