/*
 * Lets the user choose the navigation setting: none, kakao or tmap, stored through SettingManager
 * as the codes "0", "1" and "2". onCreate checks the radio button that matches the stored code.
 * The save button reads the radio group's checked id, writes the matching code and closes the
 * screen; cancel closes without writing.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class NaviSelect extends Activity implements View.OnClickListener {
	SettingManager settingManager;

	RadioGroup rg_navi;
	RadioButton rb_navi_noselect;
	RadioButton rb_navi_kakao;
	RadioButton rb_navi_tmap;

	Button bt_navi_save;
	Button bt_navi_cancel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dims whatever lies behind this window to 70%.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		lpWindow.dimAmount = 0.7f;

		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.navi_select);

		settingManager = SettingManager.getInstance(NaviSelect.this);

		rg_navi = (RadioGroup) findViewById(R.id.rg_navi);
		rb_navi_noselect = (RadioButton) findViewById(R.id.rb_navi_noselect);
		rb_navi_kakao = (RadioButton) findViewById(R.id.rb_navi_kakao);
		rb_navi_tmap = (RadioButton) findViewById(R.id.rb_navi_tmap);

		bt_navi_save = (Button) findViewById(R.id.bt_navi_save);
		bt_navi_cancel = (Button) findViewById(R.id.bt_navi_cancel);

		bt_navi_save.setOnClickListener(this);
		bt_navi_cancel.setOnClickListener(this);

		// 저장된 내비 선택(0 선택안함, 1 카카오, 2 티맵)을 표시
		if ("0".equals(settingManager.getNaviSelect())) {
			rb_navi_noselect.setChecked(true);
			rb_navi_kakao.setChecked(false);
			rb_navi_tmap.setChecked(false);
		} else if ("1".equals(settingManager.getNaviSelect())) {
			rb_navi_noselect.setChecked(false);
			rb_navi_kakao.setChecked(true);
			rb_navi_tmap.setChecked(false);
		} else if ("2".equals(settingManager.getNaviSelect())) {
			rb_navi_noselect.setChecked(false);
			rb_navi_kakao.setChecked(false);
			rb_navi_tmap.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Any exception in this handler is swallowed. If writing the setting throws, finish is not
		// reached and the screen stays open.
		try {
			if (v == rb_navi_noselect) {
				rb_navi_noselect.setChecked(true);
				rb_navi_kakao.setChecked(false);
				rb_navi_tmap.setChecked(false);
			} else if (v == rb_navi_kakao) {
				rb_navi_noselect.setChecked(false);
				rb_navi_kakao.setChecked(true);
				rb_navi_tmap.setChecked(false);
			} else if (v == rb_navi_tmap) {
				rb_navi_noselect.setChecked(false);
				rb_navi_kakao.setChecked(false);
				rb_navi_tmap.setChecked(true);
			} else if (v == bt_navi_save) {
				// The saved code follows the checked button id of the group: kakao gives "1", tmap
				// "2" and none "0". If no button is checked, nothing is stored, but the screen
				// still closes.
				int kakao = rb_navi_kakao.getId();
				int tmap = rb_navi_tmap.getId();
				int noselect = rb_navi_noselect.getId();

				if (rg_navi.getCheckedRadioButtonId() == kakao) {
					settingManager.setNaviSelect("1");
				} else if (rg_navi.getCheckedRadioButtonId() == tmap) {
					settingManager.setNaviSelect("2");
				} else if (rg_navi.getCheckedRadioButtonId() == noselect) {
					settingManager.setNaviSelect("0");
				}
				finish();
			} else if (v == bt_navi_cancel) {
				finish();
			}
		} catch (Exception e) {
		}
	}
}
