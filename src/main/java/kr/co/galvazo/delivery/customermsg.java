/*
 * Keeps a list of reusable text messages, stored as type "11" rows of messagetable through
 * DataHelper, and lets the user edit, save or delete them or send one by SMS to the number passed
 * in the "customertel" extra. onResume posts to searchHandler, which reloads the list from the
 * database. Tapping a row copies its text and timestamp into the editor, and saving while a
 * timestamp is shown replaces that row. The adapter's send and delete buttons act on the row item
 * they were last bound to.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class customermsg extends Activity implements View.OnClickListener{

	ListView ll_msg;
	Button btn_msg_save,btn_close;

	SettingManager settingManager;
	NumberFormat numberformat;
	EditText edit_msg;
	TextView text_msgtime;
	/**
	 * Target phone number from the launching intent; a row shows its send button only when this
	 * has more than nine characters.
	 */
	String customertel = "";
	ListView lv_master[];
	List_Item p_master;
	private ArrayList<List_Item> listitem_array;
	CustomAdapter customAdapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_msg);
		try{
	
		settingManager = SettingManager.getInstance(this);
		numberformat = new DecimalFormat("###,###,###");

		ll_msg = (ListView)findViewById(R.id.ll_msg);
		text_msgtime = (TextView)findViewById(R.id.text_msgtime);
		edit_msg = (EditText)findViewById(R.id.edit_msg);
		btn_msg_save = (Button)findViewById(R.id.btn_msg_save);
		btn_msg_save.setOnClickListener(this);
		btn_close = (Button)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		
		// Read once here; getView reads it again for every row after onResume loads the list.
		customertel = getIntent().getStringExtra("customertel");

		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "메세지를 읽을 수 없습니다.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	@Override
	public void onClick(View v){
		if (v == btn_msg_save){
			saveOk();
		}else if (v == btn_close){
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reload through the handler so the list refreshes each time the screen comes to the
		// foreground, including right after onCreate.
		searchHandler.sendEmptyMessage(0);
	}
	

	/**
	 * Message 0 is the only request handled: rebuild the list from the database. The delete dialog
	 * also posts here after removing a row.
	 */
	Handler searchHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 0){
				SearchList_2014_10_22();
			}
		}
	};

	public void saveOk(){
		try{
			String msg = edit_msg.getText().toString().trim();
			String msgtime = text_msgtime.getText().toString().trim();
			
			// Requires at least two characters after trimming; for example "a" is refused with the
			// prompt toast and nothing is stored.
			if (msg.length() > 1){
				// A timestamp in the label means a row was picked from the list, so that row is
				// deleted before the new one is inserted. Saved stamps such as "14-10-22 09:05:00"
				// have 17 characters.
				if (msgtime.length() > 10)
				{
					//이미있으면 기존 글을 삭제한다.
					DataHelper.delete("messagetable", "msgtype=? and msgtime=?", new String[]{"11",msgtime});
				}
				// The new row's msgtime is the current time from SettingManager, formatted in
				// Seoul time; that string later serves as the row's key for replace and delete.
				SimpleDateFormat date_df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	            TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
	            date_df.setTimeZone(tz);
	            String sDate1 = date_df.format(settingManager.getNow());
	            DataHelper.insertMessage("11", sDate1, msg,"","");
	            // Clear the editor so the next save creates a new row instead of replacing the one
	            // just stored.
	            edit_msg.setText("");
	            text_msgtime.setText("");
	            SearchList_2014_10_22();
	            Toast.makeText(getApplicationContext(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
	            
			}else{
				Toast.makeText(getApplicationContext(), "저장할 메세지를 입력하세요.", Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "저장되지 않았습니다.", Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Rebuilds the adapter from scratch on every call, reading each type "11" row's msg and
	 * msgtime into a List_Item. A database error leaves the previous list on screen.
	 */
	public void SearchList_2014_10_22()
	{
		try{
			listitem_array = new ArrayList<List_Item>();
			listitem_array.clear();
			// Sorted by message text, so the list is in text order rather than time order.
			Cursor c = DataHelper.query("messagetable", null, "msgtype=?", new String[]{"11"}, "msg");
			c.moveToFirst();
			for(int i=0;i<c.getCount();i++)
			{
				List_Item li = new List_Item(c.getString(c.getColumnIndex("msg")),c.getString(c.getColumnIndex("msgtime")));
				listitem_array.add(li);
				c.moveToNext();
			}
			c.close();
			customAdapter = new CustomAdapter(this, R.layout.customer_msg_item, listitem_array);
			ll_msg.setAdapter(customAdapter);
	   		ll_msg.setOnItemClickListener(mItemClickListener_Master);
		}catch(Exception e){}
	}
	
	AdapterView.OnItemClickListener mItemClickListener_Master =  new AdapterView.OnItemClickListener()
    {
    	  // Loads the tapped row into the editor; keeping its msgtime in text_msgtime is what
    	  // makes the next save overwrite this row.
    	  public void onItemClick(AdapterView parent, View view, int position, long id)
    	  {
    		  try{
    			  List_Item p = (List_Item) parent.getAdapter().getItem(position);
    			  edit_msg.setText("");
    			  text_msgtime.setText("");
    			  edit_msg.setText(p.getMsg()) ;
    			  text_msgtime.setText(p.getMsgTime());
    		  }catch(Exception e){
    			  
    		  }
    	  }
    };

	
	/**
	 * Holds a message's text and its msgtime, which doubles as the key used to delete or replace
	 * the row.
	 */
	private static class List_Item 
	{
		private String msg;

		private String msgtime;

		public List_Item(String msg, String msgtime){
			this.msg = msg;
			this.msgtime = msgtime;

		}

		String getMsg(){
			return msg;
		}

		String getMsgTime(){
			return msgtime;
		}
	}

	/*
	 * 저장된 메세지 목록을 보여주는 어댑터
	 */
	private class CustomAdapter extends ArrayAdapter<List_Item> {
		private ArrayList<List_Item> items;
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<List_Item> items){
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			final List_Item p;
			v =convertView;
			// Inflate only when no recycled view is supplied; otherwise the reused view's widgets
			// are rebound below.
			if (convertView==null) {
				v = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customer_msg_item, null);
			}
			p = items.get(position);

			try{
				if (p!= null){
					TextView text_msg = (TextView)v.findViewById(R.id.text_msg);

					text_msg.setText(p.getMsg());

					TextView text_msgtime = (TextView)v.findViewById(R.id.text_msgtime);

					text_msgtime.setText(p.getMsgTime());

					Button btn_send = (Button)v.findViewById(R.id.btn_send);

					// Send is offered only for numbers of ten or more characters, matching the
					// length check in sendSMS.
					if (customertel.length() > 9){
						btn_send.setVisibility(View.VISIBLE);
						btn_send.setTag(position);
						btn_send.setFocusable(false);
						// Listeners are replaced on each bind, so a recycled row's buttons act on
						// the item p that it currently shows.
						btn_send.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								String msg = p.getMsg();
								if (msg.length() > 1){
									sendSMS(customertel, msg);
									// The screen closes after any send attempt of a message with
									// two or more characters, because sendSMS reports its own
									// errors and returns normally.
									finish();
								}
							}
						});
					}else{
						btn_send.setVisibility(View.GONE);
					}

					Button btn_del = (Button)v.findViewById(R.id.btn_del);
					btn_del.setTag(position);
					btn_del.setFocusable(false);
					btn_del.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {

							final String msgtime = p.getMsgTime();

							// Deletion waits for the positive button. It then removes every type
							// "11" row with this msgtime and posts to searchHandler to redraw the
							// list.
							new AlertDialog.Builder(customermsg.this)
							.setTitle("메세지삭제").setMessage("선택한 메세지를 삭제하시겠습니까?")
							.setPositiveButton("입력", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DataHelper.delete("messagetable", "msgtype=? and msgtime=?", new String[]{"11",msgtime});
									searchHandler.sendEmptyMessage(0);
								}
							}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}});

				}
			}catch(Exception e){

			}
			return v;

		}
	}
	/**
	 * divideMessage splits text longer than one SMS into parts sent as a single multipart message.
	 * No sent or delivery intents are passed, so only exceptions thrown here are reported.
	 */
	private void sendSMS(String phonenumber, String message){
		try{
			if (phonenumber.length() < 10){
				Toast.makeText(getApplicationContext(), "입력번호를 확인해주세요.", Toast.LENGTH_SHORT).show();
			}else{
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendMultipartTextMessage(phonenumber, null, smsManager.divideMessage(message), null, null);
				GalvazoOrderActivity.TextToSpeak("전송되었습니다.");
			}
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "메세지를 전송할 수 없습니다.", Toast.LENGTH_LONG).show();
		}
	}
}
