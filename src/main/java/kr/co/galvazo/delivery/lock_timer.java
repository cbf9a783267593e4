/*
 * Shows a dimmed countdown screen that ignores the back key and closes itself after the number of
 * seconds in SettingManager's second direct-call delay setting. A runnable on the main-thread
 * Handler ticks once a second and updates tv_time. Leaving the screen for any reason resets the
 * lock-on setting to "0".
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

public class lock_timer extends Activity{
	
	Handler handler;
	int timecount = 10;
	TextView tv_time;
	TextView txt_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.lock_timer);
		
		WindowManager.LayoutParams lpWindow = new  WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);
		
		handler = new Handler();
		// The setting holds the seconds as a string; it is parsed here and shown as stored in
		// txt_info.
		timecount = Integer.parseInt(SettingManager.getInstance(getApplicationContext()).getDirectCall_DelayTimerTwo());
		
		txt_info = (TextView)findViewById(R.id.txt_info);
		txt_info.setText(SettingManager.getInstance(getApplicationContext()).getDirectCall_DelayTimerTwo()+" 초 후에\n" +
				"잠금이 해제됩니다.");
		
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(""+timecount);
		TimerThread();
		
	}
    @Override
    public void onBackPressed() {
    	// 잠금 중에는 뒤로가기를 막는다.
    }
    @Override
    public void onPause(){
    	super.onPause();
    	// Clears the lock flag on every pause, so the lock ends even if the screen is left before
    	// the countdown finishes.
    	SettingManager.getInstance(getApplicationContext()).setDirectCall_LockTimerOn("0");
    }
	public void TimerThread(){
		Runnable r = new Runnable(){
			@Override
			public void run() {
				try{
					// Reschedules itself first, then checks the count. With a start of 3, the
					// label shows 2, 1 and 0 at one, two and three seconds, and the fourth tick
					// removes the callback and finishes.
					handler.postDelayed(this, 1000);
					if (timecount == 0){
						handler.removeCallbacks(this);
						finish();
					}else{
						Log.i("time", ""+timecount);
						
						timecount--;
						tv_time.setText(""+timecount);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}};
			handler.postDelayed(r, 1000);
	}
}
