/*
 * Screen that lists the delivery calls the server reports as assigned to riders, with a button
 * that closes it. onCreate builds the views and the empty list, then getDeliveryList posts a
 * request whose reply reaches jHandler. jHandler parses the JSON and, only on a "rider_assign"
 * reply whose result is "1", hands the records to DataView. DataView refills the shared callarray
 * and attaches a new adapter, which draws one numbered row per Call_Item.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavik.json.Json_Info;
import com.alsavik.json.Parser_Json;
import com.alsavik.json.PostThread;

import java.util.ArrayList;
import java.util.HashMap;

public class Rider_Assign extends Activity implements View.OnClickListener {

	Button btn_close;
	ListView lv_list;
	CustomAdapter customAdapter;
	/**
	 * The one list both DataView and CustomAdapter use: DataView clears and refills it, and the
	 * adapter reads rows from this same reference.
	 */
	ArrayList<Call_Item> callarray;
	Handler mHandler;
	SettingManager settingManager;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rider_assign);
		
		lv_list = (ListView)findViewById(R.id.lv_list);
		btn_close = (Button)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		
		callarray = new ArrayList<Call_Item>();
		
		// Must be set before getDeliveryList runs, since the request reads the phone number,
		// server IP, center id and web server from it.
		settingManager = SettingManager.getInstance(this);
		
		getDeliveryList();
	}
	
	@Override
	public void onClick(View v) {
		if(v==btn_close){
			finish();
		}
	}
	
	/**
	 * The request is a set of form fields: key1 names the operation, and the same name must come
	 * back in the reply's key1 for jHandler to accept it.
	 */
	public void getDeliveryList(){
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("key1", "rider_assign");
			hm.put("key2", StringUtils.SpamKey());
			hm.put("param1", settingManager.getPhoneNumber());
			hm.put("param6", settingManager.getServerIp());
			hm.put("param7", settingManager.getCenterId());
			String url = settingManager.getWebServer() + Constants.WEB_URL_LOAD;
			// PostThread is given jHandler, so the reply is read in handleMessage from the
			// "result" string of the message data.
			PostThread pThread = new PostThread(hm,url,jHandler,0,0);
			pThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created by a field initializer, so it already exists when onCreate calls getDeliveryList.
	 */
	Handler jHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				String mResult = msg.getData().getString("result");
				ArrayList<Json_Info> Items = new ArrayList<Json_Info>();
				// 오브젝트 1개=> 배열의 0번위치
				Parser_Json jp = new Parser_Json(mResult, Items);
				Items = jp.Parser();
				// An empty result, another key1, or a results value other than "1" leaves the list
				// as it was; parse errors are only printed.
				if (Items.size() > 0) {
					String key1 = Items.get(0).key1;
					if ("rider_assign".equals(key1)) {
						String results = Items.get(0).results;
						if ("1".equals(results)) {
							DataView(Items);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The record count is read from the first item; when it is above zero every item, index 0
	 * included, becomes a row. A count of "0" shows an empty list, and a non-numeric count ends in
	 * the catch after the list was cleared.
	 */
	public void DataView(ArrayList<Json_Info> items){
		try {
			callarray.clear();
			if(Integer.parseInt(items.get(0).records) > 0){
				for (int i = 0; i < items.size(); i++) {
					Call_Item ci1 = new Call_Item(
							items.get(i).companyname,
							items.get(i).paymenttype,
							items.get(i).calltime,
							items.get(i).sawon1,
							items.get(i).end_addr1,
							items.get(i).end_addr2,
							items.get(i).end_addr3
							);
					callarray.add(ci1);
				}
			}
			// A new adapter is attached on each reply instead of notifying the old one of the
			// change.
			customAdapter = new CustomAdapter(this,R.layout.rider_assign_items, callarray);
			lv_list.setAdapter(customAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds its own reference to the list it is given, which is callarray, and reads rows from it
	 * by position.
	 */
	private class CustomAdapter extends ArrayAdapter<Call_Item> {
		private ArrayList items;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		/**
		 * Reuses convertView when the list passes one, otherwise inflates a row; the shown number
		 * is position + 1, so the first row reads 1.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.rider_assign_items, null);
			}
			Call_Item p = (Call_Item) items.get(position);
			if (p != null) {
				TextView tv_no = (TextView) v.findViewById(R.id.tv_no);
				TextView tv_company = (TextView) v.findViewById(R.id.tv_company);
				TextView tv_payment = (TextView) v.findViewById(R.id.tv_payment);
				TextView tv_calltime = (TextView) v.findViewById(R.id.tv_calltime);
				TextView tv_rider_name = (TextView) v.findViewById(R.id.tv_rider_name);
				TextView tv_end_addr = (TextView) v.findViewById(R.id.tv_end_addr);
				
				String mAddr1 = "";
				
				tv_no.setText(String.valueOf(position + 1));
				tv_company.setText(p.getCompanyName());
				tv_payment.setText(p.getPayment1());
				tv_calltime.setText(p.getCallTime());
				tv_rider_name.setText(p.getSawon1());
				// show only the last word of the first address part
				try {
					// For "A B C" this keeps "C". A null end_addr1 or one made only of spaces
					// throws here, and the catch falls back to the raw value.
					String[] split_mAddress = p.getEndAddr1().split(" ");
					mAddr1 = split_mAddress[split_mAddress.length - 1];
				} catch (Exception e) {
					mAddr1 = p.getEndAddr1();
				}
				// trim removes the spaces left by empty parts: "C", "" and "" give "C" rather than
				// "C  ".
				tv_end_addr.setText( (mAddr1+" "+p.getEndAddr2()+" "+p.getEndAddr3()).trim() );
			}
			return v;
		}
	}

	/**
	 * Holds one row's text; payment1 is filled from the reply's paymenttype field.
	 */
	private static class Call_Item {
		String companyname;
		String payment1;
		String calltime;
		String sawon1;
		String end_addr1;
		String end_addr2;
		String end_addr3;

		public Call_Item(
				String companyname,
				String payment1,
				String calltime,
				String sawon1,
				String end_addr1,
				String end_addr2,
				String end_addr3) {
			this.companyname = companyname;
			this.payment1 = payment1;
			this.calltime = calltime;
			this.sawon1 = sawon1;
			this.end_addr1 = end_addr1;
			this.end_addr2 = end_addr2;
			this.end_addr3 = end_addr3;
		}

		String getCompanyName() {
			return companyname;
		}

		String getPayment1() {
			return payment1;
		}

		String getCallTime() {
			return calltime;
		}

		String getSawon1() {
			return sawon1;
		}

		String getEndAddr1() {
			return end_addr1;
		}

		String getEndAddr2() {
			return end_addr2;
		}

		String getEndAddr3() {
			return end_addr3;
		}
	}
}
