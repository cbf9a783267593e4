/*
 * Shows the text passed in the "menu" intent extra, rendered as HTML, over a dimmed background,
 * and closes when the close button is pressed.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MenuDialog extends Activity implements View.OnClickListener{
	TextView tv_menu;
	Button bt_menu_close;

	String mMenu;
	
	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The screen behind this window is dimmed to 70%.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		lpWindow.dimAmount = 0.7f;

		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_menu);

		tv_menu = (TextView) findViewById(R.id.tv_menu);
		bt_menu_close = (Button) findViewById(R.id.bt_menu_close);
		bt_menu_close.setOnClickListener(this);
		
		try{
			mMenu = getIntent().getStringExtra("menu");
		}catch(Exception e){
		}
		
		// The extra is read as HTML, so tags in it format the shown text.
		tv_menu.setText(Html.fromHtml(mMenu));
	}

	@Override
	public void onClick(View v) {
		if(v==bt_menu_close){
			finish();
		}
	}
}
