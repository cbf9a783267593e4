/*
 * Holds the direct-call popup preferences in a dimmed dialog, each backed by a "0"/"1" string in
 * the SettingManager singleton. onCreate loads the stored values into two color-type buttons, five
 * check boxes and a font-size field. Every button or box change is written back at once, but the
 * font size is clamped and saved only by the save-and-close button. The popup-type box also swaps
 * which of two dependent boxes is visible, using the same rule that is applied at load.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

public class DirectCall_Option extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	EditText et_directcall_fontsize;
	Button bt_type1, bt_type2, bt_saveclose;
	LinearLayout ll_1, ll_2;
	CheckBox cb_com_addr, cb_directcall_type, cb_directcall_receiptbutton_top, cb_pop_webview, cb_directcall_button_orientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.directcall_option);
		
		et_directcall_fontsize = (EditText) findViewById(R.id.tv_directcall_fontsize);
		bt_type1 = (Button) findViewById(R.id.bt_type1);
		bt_type2 = (Button) findViewById(R.id.bt_type2);
		bt_saveclose = (Button) findViewById(R.id.bt_saveclose);
		bt_type1.setOnClickListener(this);
		bt_type2.setOnClickListener(this);
		bt_saveclose.setOnClickListener(this);

		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);

		cb_com_addr = (CheckBox) findViewById(R.id.cb_com_addr);
		cb_com_addr.setOnCheckedChangeListener(this);
		
		cb_directcall_type = (CheckBox) findViewById(R.id.cb_directcall_type);
		cb_directcall_type.setOnCheckedChangeListener(this);
		
		cb_directcall_receiptbutton_top = (CheckBox) findViewById(R.id.cb_directcall_receiptbutton_top);
		cb_directcall_receiptbutton_top.setOnCheckedChangeListener(this);
		
		cb_pop_webview = (CheckBox) findViewById(R.id.cb_pop_webview);
		cb_pop_webview.setOnCheckedChangeListener(this);
		
		cb_directcall_button_orientation = (CheckBox) findViewById(R.id.cb_directcall_button_orientation);
		cb_directcall_button_orientation.setOnCheckedChangeListener(this);

		// Bold red text marks the chosen color type; only "0" selects type 1, and any other stored
		// value highlights type 2.
		if("0".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_ColorType())) {
			bt_type1.setTypeface(bt_type1.getTypeface(), Typeface.BOLD);
			bt_type1.setTextColor(Color.RED);
		}
		else {
			bt_type2.setTypeface(bt_type2.getTypeface(), Typeface.BOLD);
			bt_type2.setTextColor(Color.RED);
		}

		// The listeners are registered before these setChecked calls, so a box whose state changes
		// here fires onCheckedChanged. That handler writes the same value back and, for the
		// popup-type box, applies the same visibility again.
		if("0".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_ComAddr()))
			cb_com_addr.setChecked(false);
		else
			cb_com_addr.setChecked(true);

		// Popup type "0" offers the receipt-button-on-top option and hides the web-view option,
		// and any other value does the reverse.
		if("0".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Type())) {
			cb_directcall_type.setChecked(false);
			
			cb_directcall_receiptbutton_top.setVisibility(View.VISIBLE);
			cb_pop_webview.setVisibility(View.GONE);
		}
		else {
			cb_directcall_type.setChecked(true);
			
			cb_directcall_receiptbutton_top.setVisibility(View.GONE);
			cb_pop_webview.setVisibility(View.VISIBLE);
		}
		
		if("0".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_ReceiptButton_Top()))
			cb_directcall_receiptbutton_top.setChecked(false);
		else
			cb_directcall_receiptbutton_top.setChecked(true);
		
		if("0".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_POP_WebView()))
			cb_pop_webview.setChecked(false);
		else
			cb_pop_webview.setChecked(true);
		
		if("0".equals(SettingManager.getInstance(getApplicationContext()).getDirectCall_Button_Orientation()))
			cb_directcall_button_orientation.setChecked(false);
		else
			cb_directcall_button_orientation.setChecked(true);
		
		// The stored font size is a string and goes into the field unchanged.
		et_directcall_fontsize.setText(SettingManager.getInstance(getApplicationContext()).getListFontSize());
	}

	@Override
	public void onClick(View v) {
		// Picking a type saves it at once and moves the bold red highlight to the chosen button,
		// setting the other back to normal black.
		if(v == bt_type1) {
			SettingManager.getInstance(getApplicationContext()).setDirectCall_ColorType("0");
			
			bt_type1.setTypeface(bt_type1.getTypeface(), Typeface.BOLD);
			bt_type1.setTextColor(Color.RED);
			
			bt_type2.setTypeface(bt_type2.getTypeface(), Typeface.NORMAL);
			bt_type2.setTextColor(Color.BLACK);
		}
		else if(v == bt_type2) {
			SettingManager.getInstance(getApplicationContext()).setDirectCall_ColorType("1");
			
			bt_type1.setTypeface(bt_type1.getTypeface(), Typeface.NORMAL);
			bt_type1.setTextColor(Color.BLACK);
			
			bt_type2.setTypeface(bt_type2.getTypeface(), Typeface.BOLD);
			bt_type2.setTextColor(Color.RED);
		}
		else if(v == bt_saveclose) {
			// Empty input becomes 15, and the value is then clamped to 10..30: "8" is saved as
			// "10", "45" as "30", and "20" as is. Text that is not an integer makes
			// Integer.parseInt throw.
			String strFont = et_directcall_fontsize.getText().toString();
			if(strFont.length() == 0) strFont = "15";
			if(Integer.parseInt(strFont) < 10) strFont = "10";
			else if(Integer.parseInt(strFont) > 30) strFont = "30";
			
			SettingManager.getInstance(getApplicationContext()).setListFontSize(strFont);
			
			finish();
		}
		else if(v == ll_1 || v == ll_2) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Boxes are told apart by view id, and each one maps checked to "1" and unchecked to "0"
		// for its own setting.
		if(buttonView.getId() == R.id.cb_com_addr) { // 주문사 주소
			if(isChecked) {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_ComAddr("1");
			}
			else {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_ComAddr("0");
			}
		}
		else if(buttonView.getId() == R.id.cb_directcall_type) { // 팝업 종류
			// The visibility swap mirrors the load-time rule, so the dialog shows the same boxes
			// whether the type was just changed or read back later.
			if(isChecked) {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_Type("1");
				
				cb_directcall_receiptbutton_top.setVisibility(View.GONE);
				cb_pop_webview.setVisibility(View.VISIBLE);
			}
			else {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_Type("0");

				cb_directcall_receiptbutton_top.setVisibility(View.VISIBLE);
				cb_pop_webview.setVisibility(View.GONE);
			}
		}
		else if(buttonView.getId() == R.id.cb_directcall_receiptbutton_top) {
			if(isChecked) {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_ReceiptButton_Top("1");
			}
			else {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_ReceiptButton_Top("0");
			}
		}
		else if(buttonView.getId() == R.id.cb_pop_webview) {
			if(isChecked) {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_POP_WebView("1");
			}
			else {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_POP_WebView("0");
			}
		}
		else if(buttonView.getId() == R.id.cb_directcall_button_orientation) {
			if(isChecked) {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_Button_Orientation("1");
			}
			else {
				SettingManager.getInstance(getApplicationContext()).setDirectCall_Button_Orientation("0");
			}
		}
	}
}
