/*
 * Hosts two tabs, each running another activity inside a TabHost, and opens on the second tab.
 * After both tabs are added, every tab label is set to white text at size 17. Each label is
 * reached by casting the tab indicator to RelativeLayout and taking its second child as the
 * TextView.
 */
package kr.co.galvazo.delivery;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class List_Tabs extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_tabs);

		TabHost th = getTabHost();

		th.addTab(th
				.newTabSpec("조회1")
				.setIndicator("업무내역", null)
				.setContent(
						new Intent(this, MemberList.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

		th.addTab(th
				.newTabSpec("조회2")
				.setIndicator("정산내역", null)
				.setContent(
						new Intent(this, MemberServer.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));
		// 폰트색 및 사이즈
		for (int i = 0; i < th.getTabWidget().getChildCount(); i++) {
			RelativeLayout ll = (RelativeLayout) th.getTabWidget()
					.getChildAt(i);
			TextView tv = (TextView) ll.getChildAt(1);
			tv.setTextSize(17);
			tv.setTextColor(Color.WHITE);
		}

		// Index 1 is the second tab added, so the MemberServer tab is the one shown first.
		th.setCurrentTab(1);
	}
}
