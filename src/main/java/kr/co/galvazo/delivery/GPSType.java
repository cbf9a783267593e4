/*
 * Lets the user pick one of two location sources and, for the second source, an accuracy level,
 * and stores both as string codes through SettingManager. onCreate dims the window behind this
 * screen, inflates the gps_type layout and preselects the radios from stored settings. A stored
 * source of "0" selects the first source and hides the accuracy controls; any other value selects
 * the second source and shows them. Accuracy codes "0", "1" and "2" map to high, medium and low.
 * onClick keeps the radios and the accuracy controls' visibility in step while the user chooses,
 * and writes the settings only on save.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class GPSType extends Activity implements OnClickListener {

	RadioGroup rg_gps;
	RadioGroup rg_accuracy;
	TextView tv_accuracy;
	
	RadioButton radio_sa_gps;
	RadioButton radio_google_gps;//구글
	
	RadioButton radio_accuracy_high;//높음
	RadioButton radio_accuracy_medium;//중간
	RadioButton radio_accuracy_low;//낮음
	
	Button button_save;
	Button button_cancel;
	
	SettingManager settingManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// FLAG_DIM_BEHIND with dimAmount 0.7 darkens whatever is behind this window to 70%, giving
		// it a dialog-like look.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.7f;
        getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.gps_type);	
		
		settingManager = SettingManager.getInstance(this);
		
		tv_accuracy = (TextView) findViewById(R.id.tv_accuracy);
		
		rg_gps = (RadioGroup) findViewById(R.id.rg_gps);
		rg_accuracy = (RadioGroup) findViewById(R.id.rg_accuracy);
		
		radio_sa_gps = (RadioButton) findViewById(R.id.radio_sa_gps);
		radio_google_gps = (RadioButton) findViewById(R.id.radio_google_gps);//구글
		
		radio_accuracy_high = (RadioButton) findViewById(R.id.radio_accuracy_high);//높음
		radio_accuracy_medium = (RadioButton) findViewById(R.id.radio_accuracy_medium);//중간
		radio_accuracy_low = (RadioButton) findViewById(R.id.radio_accuracy_low);//낮음
		
		radio_sa_gps.setOnClickListener(this);
		radio_google_gps.setOnClickListener(this);
		
		radio_accuracy_high.setOnClickListener(this);
		radio_accuracy_medium.setOnClickListener(this);
		radio_accuracy_low.setOnClickListener(this);
		
		button_save = (Button) findViewById(R.id.button_save);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		
		button_save.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		
		//----------설정 불러오기
		if("0".equals(settingManager.getGpsSelect())){
			radio_sa_gps.setChecked(true);
			radio_google_gps.setChecked(false);			
			rg_accuracy.setVisibility(View.GONE);
			tv_accuracy.setVisibility(View.GONE);
		}else{//구글
			radio_sa_gps.setChecked(false);
			radio_google_gps.setChecked(true);
			rg_accuracy.setVisibility(View.VISIBLE);
			tv_accuracy.setVisibility(View.VISIBLE);
		}
		
		//--------좌표 정확도 설정
		if("0".equals(settingManager.getGpsAccuracy())){//높음
			radio_accuracy_high.setChecked(true);
			radio_accuracy_medium.setChecked(false);
			radio_accuracy_low.setChecked(false);
		}else if("1".equals(settingManager.getGpsAccuracy())){//중간
			radio_accuracy_high.setChecked(false);
			radio_accuracy_medium.setChecked(true);
			radio_accuracy_low.setChecked(false);
		}else if("2".equals(settingManager.getGpsAccuracy())){//낮음
			radio_accuracy_high.setChecked(false);
			radio_accuracy_medium.setChecked(false);
			radio_accuracy_low.setChecked(true);
		}
	}

	public void onClick(View v) {
		try {
			if(v == button_save){
				
				// The ids are compared with each group's checked id rather than with the radio
				// objects themselves.
				int sgps = radio_sa_gps.getId();
				int agps = radio_google_gps.getId();
			
				int acuracy_high = radio_accuracy_high.getId();
				int acuracy_medium = radio_accuracy_medium.getId();
				int acuracy_low = radio_accuracy_low.getId();
				
				// If no source is checked, getCheckedRadioButtonId returns -1, neither branch
				// matches, and the stored source stays unchanged.
				if(rg_gps.getCheckedRadioButtonId() == sgps){
					settingManager.setGpsSelect("0");
				}else if(rg_gps.getCheckedRadioButtonId() == agps){//구글
					settingManager.setGpsSelect("1");
				}
				
				// Accuracy is saved from whichever radio is checked even when the first source is
				// chosen and the accuracy controls are hidden.
				if(rg_accuracy.getCheckedRadioButtonId() == acuracy_high){
					settingManager.setGpsAccuracy("0");
				}else if(rg_accuracy.getCheckedRadioButtonId() == acuracy_medium){
					settingManager.setGpsAccuracy("1");
				}else if(rg_accuracy.getCheckedRadioButtonId() == acuracy_low){
					settingManager.setGpsAccuracy("2");
				}
				
				// Saving finishes without calling setResult, so callers see the change only by
				// rereading SettingManager.
				finish();
			}else if(v == button_cancel){
				finish();
			}else if(v == radio_sa_gps){
				// Choosing the first source hides the accuracy controls; choosing the second shows
				// them again.
				radio_sa_gps.setChecked(true);
				radio_google_gps.setChecked(false);			
				rg_accuracy.setVisibility(View.GONE);
				tv_accuracy.setVisibility(View.GONE);
			}else if(v == radio_google_gps){
				radio_sa_gps.setChecked(false);
				radio_google_gps.setChecked(true);
				rg_accuracy.setVisibility(View.VISIBLE);
				tv_accuracy.setVisibility(View.VISIBLE);
			}else if(v == radio_accuracy_high){
				radio_accuracy_high.setChecked(true);
				radio_accuracy_medium.setChecked(false);
				radio_accuracy_low.setChecked(false);
			}else if(v == radio_accuracy_medium){
				radio_accuracy_high.setChecked(false);
				radio_accuracy_medium.setChecked(true);
				radio_accuracy_low.setChecked(false);
			}else if(v == radio_accuracy_low){
				radio_accuracy_high.setChecked(false);
				radio_accuracy_medium.setChecked(false);
				radio_accuracy_low.setChecked(true);
			}
		} catch (Exception e) {
		}
	}

}
