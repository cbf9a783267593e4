/*
 * Dialog-style screen shown after a card approval or cancellation, which can text the receipt or
 * pass it on for printing. onCreate reads the approval data from intent extras data1 to data8 and
 * picks the title from the type code in data1. The SMS button builds a short text from that data
 * and sends it through SmsManager once the typed number has at least ten characters. The MMS
 * button sends nothing itself; it forwards the same data, the typed number and two pass-through
 * extras to PrintActivity.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SMS_Activity extends Activity implements View.OnClickListener {

	TextView tv_title;
	EditText et_smstel;
	TextView tv_smssend;
	TextView tv_mmssend;

	String strProcess;
	String strType;
	String strApprovalNum;
	String strApprovalDate;
	String strCardName;
	String strAmount;
	String strPlan;
	String strIdNumber;
	String strShopName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dims whatever is behind this window to 70% so the screen reads as a dialog.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.sms_activity);

		tv_title = (TextView) findViewById(R.id.tv_title);
		et_smstel = (EditText) findViewById(R.id.et_smstel);
		tv_smssend = (TextView) findViewById(R.id.tv_smssend);
		tv_mmssend = (TextView) findViewById(R.id.tv_mmssend);

		tv_smssend.setOnClickListener(this);
		tv_mmssend.setOnClickListener(this);

		// The extras are positional: data1 is the type code, and data2 to data8 are the approval
		// number, date, card name, amount, plan, id number and shop name.
		strProcess = getIntent().getStringExtra("process");
		strType = getIntent().getStringExtra("data1");
		strApprovalNum = getIntent().getStringExtra("data2");
		strApprovalDate = getIntent().getStringExtra("data3");
		strCardName = getIntent().getStringExtra("data4");
		strAmount = getIntent().getStringExtra("data5");
		strPlan = getIntent().getStringExtra("data6");
		strIdNumber = getIntent().getStringExtra("data7");
		strShopName = getIntent().getStringExtra("data8");

		// "C" and any unknown or missing code get the approval title; only "F" gets the
		// cancellation title.
		if ("C".equals(strType)) {
			tv_title.setText("카드 승인 완료");
		} else if ("F".equals(strType)) {
			tv_title.setText("카드 승인취소 완료");
		} else {
			tv_title.setText("카드 승인 완료");
		}
	}

	public void onClick(View v) {
		if (v == tv_smssend) {
			String strMessage = "";
			// Here only "C" gets the card prefix; any other code, null included, is labelled as a
			// cancellation.
			if ("C".equals(strType)) {
				strMessage = "[카드]";
			} else {
				strMessage = "[카드취소]";
			}
			try {
				// strApprovalDate is read as twelve characters, so "AABBCCDDEEFF" gives "AA/BB/CC
				// DD:EE:FF". If it is null or shorter than twelve, the whole timestamp is dropped,
				// because nothing is appended until the expression completes.
				strMessage = strMessage + strApprovalDate.substring(0, 2) + "/" + strApprovalDate.substring(2, 4) +"/" + strApprovalDate.substring(4, 6)
								+ " " + strApprovalDate.substring(6, 8) + ":" + strApprovalDate.substring(8, 10) + ":" + strApprovalDate.substring(10, 12);
			} catch (Exception e) {}
			// Missing extras are joined in as the text "null".
			strMessage = strMessage + "\n승인번호 : " + strApprovalNum + "\n금액 : " + strAmount + "\n" + strShopName;
			String strTel = et_smstel.getText().toString();
			// The only check is length: ten or more characters of any kind are accepted, and the
			// number is not trimmed here.
			if (strTel.length() < 10) {
				Toast.makeText(getApplicationContext(), "전화번호를 확인하세요.", Toast.LENGTH_SHORT).show();
			} else {
				sendSMS(strTel,strMessage);
			}
		}else if(v == tv_mmssend){
			String strTitle = "";
			if ("C".equals(strType)) {
				strTitle = "[카드]";
			} else {
				strTitle = "[카드취소]";
			}
			// Extras are keyed by Korean labels, so PrintActivity must read the same keys; saleno
			// and comid are copied straight from the intent that opened this screen.
			Intent intent = new Intent(this, PrintActivity.class);
			intent.putExtra("타이틀", strTitle);
			intent.putExtra("승인일자",strApprovalDate);
			intent.putExtra("승인번호",strApprovalNum);
			intent.putExtra("금액",strAmount);
			intent.putExtra("업소명",strShopName);
			intent.putExtra("식별번호",strIdNumber);
			intent.putExtra("고객번호",et_smstel.getText().toString().trim());
			intent.putExtra("카드명",strCardName);
			intent.putExtra("할부",strPlan);
			intent.putExtra("saleno",getIntent().getStringExtra("saleno"));
			intent.putExtra("comid",getIntent().getStringExtra("comid"));
			startActivity(intent);
		}
	}

	/**
	 * divideMessage splits the text into parts that each fit one SMS, and they are sent together
	 * as one multipart message.
	 */
	public void sendSMS(String phonenumber, String message){
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so the toast only means the call returned,
            // not that the message went out. An exception, such as a missing permission, is
            // told to the user, and the number field is kept.
            smsManager.sendMultipartTextMessage(phonenumber, null, smsManager.divideMessage(message), null, null);
            Toast.makeText(this, "전송되었습니다.", Toast.LENGTH_SHORT).show();
            et_smstel.setText("");
        } catch(Exception e){
            Toast.makeText(getApplicationContext(), "메세지를 전송할 수 없습니다.", Toast.LENGTH_LONG).show();
        }
    }
}
