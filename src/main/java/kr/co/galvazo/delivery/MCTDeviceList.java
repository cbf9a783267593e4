/*
 * An Activity that lists Bluetooth devices reported by the reader API and returns the one the user
 * taps. onCreate registers _devHandle with MCTAppDef.MCT, shows a progress dialog and starts a
 * search. The API then posts one MH_SEARCH_DEVICE_LIST message per device, and the handler turns
 * each into a three-line row: name, pairing status, address. An end or error message shows a
 * notice and closes the progress dialog. Buttons restart or cancel the search, or fill the list
 * from already paired devices, and tapping a row finishes with the address under "btid".
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class MCTDeviceList extends Activity {
	Context context;
	AlertDialog alert;
	BroadcastReceiver mReceiver;
	String LOG = "MCTDeviceList";

    // Member fields
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    ListView newDevicesListView;
	SettingManager settingManager;

	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

		settingManager = SettingManager.getInstance(this);

        try{
        	// The handler must be registered before the search starts, because results arrive only
        	// as messages to _devHandle.
        	MCTAppDef.MCT.set_deviceList_handler(_devHandle, MCTDeviceList.this);
	        // Adapter holding the discovered and paired devices
	        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
	        // The dialog is kept in MCTAppDef.dProg, and _devHandle dismisses it when the search
	        // ends or fails.
	        MCTAppDef.DialogProgress(context, "블루투스 디바이스 검색 중입니다.");
	        MCTAppDef.MCT.MCT_search_device_list();
        } catch ( Exception e ){
        	// The layout below is built even when this block fails, so the screen still opens.
        	ExceptionFile("onCreate-MCT", e);
        }


		WindowManager manger = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		Display display = manger.getDefaultDisplay();
				
		Log.e("MCTTest", "width : "+display.getWidth() + ", height : " + display.getHeight());
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		mainLayout.setBackgroundColor(Color.BLACK);

		//////////////////////////////////////////////////////////////////////////
		LinearLayout devLayout = new LinearLayout(this);
		devLayout.setOrientation(LinearLayout.HORIZONTAL);

		devLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		devLayout.setGravity(Gravity.CENTER);
		devLayout.setBackgroundColor(Color.TRANSPARENT);

		Button bt_device = new Button(this);
		Button bt_device_cancel = new Button(this);
		Button bt_paired = new Button(this);

		bt_device.setText("장치검색");
		// Each of the three buttons takes a third of the display width, for example 360 px each on
		// a 1080 px wide display.
		bt_device.setWidth(display.getWidth()/3);
		bt_device.setHeight(100);
		bt_device_cancel.setText("장치검색 취소");
		bt_device_cancel.setWidth(display.getWidth()/3);
		bt_device_cancel.setHeight(100);
		bt_paired.setText("페어링 리스트");
		bt_paired.setWidth(display.getWidth()/3);
		bt_paired.setHeight(100);
		
		devLayout.addView(bt_device);
		devLayout.addView(bt_device_cancel);
		devLayout.addView(bt_paired);

		bt_device.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing first keeps rows from an earlier search or from the paired list from
				// mixing with the new results.
				mNewDevicesArrayAdapter.clear();
				
				MCTAppDef.DialogProgress(context, "블루투스 디바이스 검색 중입니다.");
		        MCTAppDef.MCT.MCT_search_device_list();
			}
		});
		
		bt_device_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MCTAppDef.MCT.MCT_deviceSearchCancel();
				try {
					// The two-second pause runs on the UI thread, so the screen does not respond
					// until it ends.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// dProg is null if no search dialog has been shown in this process.
				if(MCTAppDef.dProg != null)
					MCTAppDef.dProg.dismiss();
			}
		});
		
		bt_paired.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					mNewDevicesArrayAdapter.clear();
					
					// Each array's element 0 becomes the row's name and element 2 its last line,
					// so the click listener can parse these rows the same way as search results.
					ArrayList<String[]> paired_array = MCTAppDef.MCT.MCT_get_paired_devices();
					for( int i=0; i<paired_array.size(); i++){
						String str[] = paired_array.get(i);
						mNewDevicesArrayAdapter.add(str[0] + "\n페어링되었습니다." + "\n" + str[2]);
						newDevicesListView.setSelection(0);
					}
				}catch (Exception e) {
					ExceptionFile("bt_paired", e);
				}
			}
		});
		//////////////////////////////////////////////////////////////////////////
		
		LinearLayout listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.HORIZONTAL);

		listLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		listLayout.setGravity(Gravity.CENTER);
		listLayout.setBackgroundColor(Color.TRANSPARENT);

		// Find and set up the ListView for newly discovered devices
		newDevicesListView = new ListView(this);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
		// The list gets the screen height minus 284 px, for example 1636 px on a 1920 px tall
		// display.
		double cal_height = display.getHeight() - 284;
		listLayout.addView(newDevicesListView, display.getWidth(), (int)cal_height);
		
		LinearLayout closeLayout = new LinearLayout(this);
		closeLayout.setOrientation(LinearLayout.HORIZONTAL);

		closeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		closeLayout.setGravity(Gravity.CENTER);
		closeLayout.setBackgroundColor(Color.TRANSPARENT);

		Button dev_close = new Button(this);
		dev_close.setText("화면 닫기");
		dev_close.setWidth(display.getWidth());
		dev_close.setHeight(100);
		
		closeLayout.addView(dev_close);
		
		dev_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MCTDeviceList.this.finish();
			}
		});
		
		//////////////////////////////////////////////////////////////////////////
		
		mainLayout.addView(devLayout);
		mainLayout.addView(listLayout);
		mainLayout.addView(closeLayout);
		
		setContentView(mainLayout);
	
    }

	@Override
	protected void onDestroy() {
		try{
			// Errors are logged instead of thrown, so super.onDestroy still runs.
			MCTAppDef.MCT.close_Receiver();
		} catch ( Exception e ){
			ExceptionFile("onDestroy", e);
		}
		super.onDestroy();
	}

	/**
	 * Shows a message with one button that only closes it. bt_2 is not used, and the dialog is
	 * kept in alert.
	 */
	private void show_dialog(String msg, String bt_1, String bt_2){
		alert = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(bt_1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		}).show();
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates it; here that is the main
	 * thread, which builds the Activity, so list updates run on the UI thread.
	 */
	Handler _devHandle = new Handler() {
        public void handleMessage(Message msg) {
        	try{
	            if(msg.what == MCTAppDef.MH_SEARCH_DEVICE_LIST) {
	            	Log.e(MCTAppDef.DEBUG, "[MPT700DeviceList()] Handler Recvice Message : MH_SEARCH_DEVICE_LIST");
	            	// msg.obj is a String array with at least three elements: 0 is the name, 1 the
	            	// pairing flag and 2 the address.
	            	String str[] = (String[]) msg.obj;
	            	Log.e(MCTAppDef.DEBUG, str[0] + "," + str[1] + "," + str[2]);
	            	
	            	// Only the exact string "0" counts as unpaired; any other value is shown as
	            	// paired.
	            	if(str[1].equals("0"))
	        			mNewDevicesArrayAdapter.add(str[0] + "\n페어링이 되지 않았습니다." + "\n" + str[2]);
	        		else
	        			mNewDevicesArrayAdapter.add(str[0] + "\n페어링되었습니다." + "\n" + str[2]);
	        		newDevicesListView.setSelection(0);
	            }
	            else if(msg.what == MCTAppDef.MH_SEARCH_DEVICE_LIST_END) {
	            	Log.e(MCTAppDef.DEBUG, "[CCTDeviceList()] Handler Recvice Message : MH_SEARCH_DEVICE_LIST_END");
					show_dialog("블루투스 디바이스 검색이 완료되었습니다.", "확인", "");
		            MCTAppDef.dProg.dismiss();
	            }
	            else if(msg.what == MCTAppDef.MH_SEARCH_DEVICE_ERROR) {
	            	Log.e(MCTAppDef.DEBUG, "[CCTDeviceList()] Handler Recvice Message : MH_SEARCH_DEVICE_ERROR");
	            	show_dialog("블루투스 디바이스 검색 오류가 발생하였습니다.", "확인", "");
		            MCTAppDef.dProg.dismiss();
	            }
        	} catch(Exception e){
            	// A missing element, a wrong obj type or a null dProg ends here and is logged.
            	ExceptionFile("_devHandle", e);
            }
        }
    };
    
    private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        	try{
        		// Rows have the form name, newline, status, newline, address. A Bluetooth MAC such
        		// as 00:11:22:33:44:55 is 17 characters long, so the last 17 characters are the
        		// address.
        		String info = ((TextView) v).getText().toString();
	            String bt_addr = info.substring(info.length() - 17);
	
	            // The name is everything before the first newline. A row shorter than 17
	            // characters throws and is logged instead.
	            MCTAppDef.mBTName = info.substring(0, info.indexOf("\n"));
	    	    MCTAppDef.mBTAddress = bt_addr;
	
	    		Intent intent = new Intent();
	    		// The caller reads the address from the "btid" extra of the RESULT_OK intent.
	    		intent.putExtra("btid", MCTAppDef.mBTAddress);
	    		setResult(RESULT_OK, intent);
	    		finish();
        	}catch ( Exception e ){
    			ExceptionFile("OnItemClickListener", e);
    		}
        }
    };
    
    /**
     * Appends one line to /sdcard/galvazo/Galvazo_Error_Log.txt, stamped in Asia/Seoul time.
     * IOExceptions are ignored.
     */
    public void ExceptionFile(String method, Exception e) {
		SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz);
		// settingManager is assigned first thing in onCreate, before any call that can log.
		String Date = date_df.format(settingManager.getNow());
		
		String path = "/sdcard/galvazo/";
		String title = "Galvazo_Error_Log";
		
		File file = new File(path);
		if( !file.exists() )
		{
		        // mkdirs's result is not checked; if the folder can't be made, the open below
		        // fails with an IOException, which is ignored.
		        file.mkdirs();
		}
		file = new File(path + File.separator + title + ".txt");
		try{
		        String msg = Date + " " + LOG + "_" + method + " --> " + e.toString() + "\r\n";
		        RandomAccessFile raf = new RandomAccessFile( file, "rw" );
		        // Seeking to the current length turns "rw" mode into an append, so earlier entries
		        // are kept.
		        raf.seek(raf.length());
		        // The UTF-8 bytes are re-read as ISO-8859-1 so that each char holds exactly one
		        // byte, and writeBytes writes each char's low byte. The file therefore gets the
		        // original UTF-8 bytes: a Korean syllable's three bytes become three chars and are
		        // written as three bytes.
		        String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
		        raf.writeBytes( r_msg );
		        raf.close();
		}
		catch(IOException ex)
		{
		}
	}
}
