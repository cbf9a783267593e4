package kr.co.galvazo.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.RadioButton;

/** S6: NaviSelect shows the saved navigation app and saves the one the rider picks. */
@RunWith(RobolectricTestRunner.class)
public class NaviSelectTest {

	@Test
	public void savesThePickedNavigationApp() {
		NaviSelect screen = Robolectric.setupActivity(NaviSelect.class);
		RadioButton tmap = (RadioButton) screen.findViewById(R.id.rb_navi_tmap);
		tmap.performClick();
		screen.findViewById(R.id.bt_navi_save).performClick();

		assertEquals("2", SettingManager.getInstance(screen).getNaviSelect());
		assertTrue(screen.isFinishing());

		NaviSelect again = Robolectric.setupActivity(NaviSelect.class);
		assertTrue(((RadioButton) again.findViewById(R.id.rb_navi_tmap)).isChecked());
	}
}
