/*
 * Activity that asks a web server for a list of records within a chosen date range and shows them
 * with a row count and a pay total. onCreate reads the start and end dates from intent extras and
 * shows them through UpdateNow. It then calls ProgressDialog, which runs SawonDeliveryList a
 * moment later to post a JSON request. jHandler receives the reply, and DataView fills callarray
 * and the list adapter. The request reads the dates from the text_year1/text_year2 text, not from
 * the date fields. callarray is shared by DataView, the adapter and the row click listener.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavik.json.Json_Info;
import com.alsavik.json.Parser_Json;
import com.alsavik.json.PostThread;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import kr.co.galvazo.aes.AES_Convert;

import org.json.JSONObject;

public class MemberServer2 extends Activity implements View.OnClickListener{

	CustomAdapter customAdapter;
	/**
	 * Rows of the current result, cleared and refilled by DataView; the adapter and
	 * mItemClickListener both index into this same list.
	 */
	ArrayList<Call_Item> callarray;
	ListView lv_list;
	Button bt_search, bt_close;
	CheckBox chk_month1;
	TextView tv_count, tv_totalpay;
	Spinner sp_type;
	TextView text_year1, text_year2;
	
	SettingManager settingManager;
	Handler mHandler;
	
	ProgressDialog mProgress;

	/**
	 * Months are zero-based, as DatePickerDialog gives and takes them; UpdateNow adds 1 when it
	 * formats them.
	 */
	int mYear1, mMonth1, mDay1;
	int mYear2, mMonth2, mDay2;
	
	/**
	 * Groups thousands, so 1234567 formats as "1,234,567" and 0 as "0".
	 */
	NumberFormat numberformat;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.memberserver2); 
		
		settingManager = SettingManager.getInstance(this);
		
        mHandler = new Handler();
        
        numberformat = new DecimalFormat("###,###,###");
        
        // Integer.parseInt throws on a missing or non-numeric extra, so all six extras must arrive
        // as decimal strings or the activity fails to start.
        mYear1 = Integer.parseInt(getIntent().getStringExtra("mYear1"));
        mMonth1 = Integer.parseInt(getIntent().getStringExtra("mMonth1"));
        mDay1 = Integer.parseInt(getIntent().getStringExtra("mDay1"));
        mYear2 = Integer.parseInt(getIntent().getStringExtra("mYear2"));
        mMonth2 = Integer.parseInt(getIntent().getStringExtra("mMonth2"));
        mDay2 = Integer.parseInt(getIntent().getStringExtra("mDay2"));
        
        lv_list = (ListView) findViewById(R.id.lv_list);
        callarray = new ArrayList<Call_Item>();
        callarray.clear();
        
        chk_month1 = (CheckBox) findViewById(R.id.chk_month1);
        chk_month1.setOnClickListener(this);
        
        bt_search =(Button) findViewById(R.id.bt_search);
        bt_close =(Button)findViewById(R.id.bt_close);
        bt_search.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_totalpay = (TextView) findViewById(R.id.tv_totalpay);
        
        sp_type = (Spinner) findViewById(R.id.sp_type);
        // The position in this array chooses strType in SawonDeliveryList: 0 sends an empty type,
        // 1 "cashtocard", 2 "cardtocash". The order here must match those checks.
        String[] TYPE = {
        		"전체",
        		"현금,선결제→카드결제",
        		"카드결제→현금,선결제"};
        ArrayAdapter<String> adapter = 
			new ArrayAdapter<String>(
				this, 
						android.R.layout.simple_spinner_item, 
						TYPE
				);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		sp_type.setAdapter(adapter);
        sp_type.setSelection(0);
        // Picking an entry does nothing on its own; the selection is read only when a request is
        // built.
        sp_type.setOnItemSelectedListener(
    			new Spinner.OnItemSelectedListener() {
    			@Override
    			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			}
    			@Override
    			public void onNothingSelected(AdapterView<?> parent) {
    			}
    		});
		
        text_year1 =(TextView) findViewById(R.id.text_year1);
        text_year2 =(TextView) findViewById(R.id.text_year2);
        
        text_year1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current start fields, and mDateSetListener1 writes the
				// chosen date back to them.
				new DatePickerDialog(MemberServer2.this, mDateSetListener1, mYear1,
						mMonth1, mDay1).show();
			}
		});
        
        text_year2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(MemberServer2.this, mDateSetListener2, mYear2,
						mMonth2, mDay2).show();
			}
		});
        
        // 검색 기간 확인 후 날짜 표시
		UpdateNow();
        
        // The first fetch starts at once, using the date text that UpdateNow has just set.
        ProgressDialog("sawondeliverylist");
    }
    
    /**
     * Both the search button and toggling the checkbox refetch. The checkbox changes param16 in
     * the request, how DataView counts rows and which time a row shows.
     */
    public void onClick(View v) {
		if(v == bt_search) {
			
			ProgressDialog("sawondeliverylist");
			
		} else if(v == chk_month1) {
			
			ProgressDialog("sawondeliverylist");
			
		} else if(v == bt_close) {
			finish();
		}
	}
    
    /**
     * Formats both dates, parses them as Seoul dates, and rejects the range if the start is after
     * the end or the range spans more than 92 days. For example, 92 days apart gives 7,948,800
     * seconds, equal to the limit, so it is accepted, while 93 days is rejected. Only an accepted
     * range is written to the text views that the request sends.
     */
    private boolean UpdateNow() {
		String date1 = String.format("%d-%02d-%02d"
				, mYear1, mMonth1 + 1, mDay1);
		String date2 = String.format("%d-%02d-%02d"
				, mYear2, mMonth2 + 1, mDay2);
		
		// SimpleDateFormat is lenient by default, so an out-of-range day rolls over into the next
		// month instead of failing to parse.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    
	    TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		sdf.setTimeZone(tz);
		
		Date d_date1 = null;
		Date d_date2 = null;
	    try {
	        d_date1 = sdf.parse(date1);
	        d_date2 = sdf.parse(date2);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    
	    long beginTime = d_date1.getTime();
	    long endTime   = d_date2.getTime();
	    
	    if (beginTime > endTime) {
	    	Toast.makeText(getApplicationContext(), 
					"검색 날짜를 확인하세요.", Toast.LENGTH_SHORT).show();
	    	return false;
	    }
	    
	    long diffSec = (endTime - beginTime) / 1000;
	    
	    // 최대 92일
	    if (diffSec > 86400 * 92) {
	    	Toast.makeText(getApplicationContext(), 
					"검색기간은 최대 3개월 입니다.", Toast.LENGTH_SHORT).show();
	    	return false;
	    }
		
		text_year1.setText(String.format("%d-%02d-%02d"
				, mYear1, mMonth1 + 1, mDay1));
		text_year2.setText(String.format("%d-%02d-%02d"
				, mYear2, mMonth2 + 1, mDay2));
		
		return true;
	}
    
    /**
     * On the UI thread, closes any earlier dialog and shows a new one. It posts the request on
     * mHandler 100 ms later and starts a thread that closes this dialog after 5 seconds. Only the
     * key "sawondeliverylist" sends a request; any other key just closes the dialog.
     */
    public void ProgressDialog(final String key1) {
        runOnUiThread(new Runnable() 
        {
            public void run() {
            	// mProgress is null on the first call; the catch absorbs that.
            	try {mProgress.dismiss();} catch(Exception e) {}
            	
            	mProgress = ProgressDialog.show(
            			MemberServer2.this, "", 
        					"잠시만기다려주세요..", true);
                  
                // 잠시 후 요청 실행
                mHandler.postDelayed(new Runnable() {
                public void run() {
                	try {
                		// The return skips the dismiss below, so the dialog stays up until
                		// jHandler or the 5-second thread closes it.
                		if("sawondeliverylist".equals(key1)) {
                			SawonDeliveryList();
                			return;
                		} 
                	}catch(Exception e) {
                		try {mProgress.dismiss();} catch(Exception e2) {}
                		e.printStackTrace();
                		return;
                	}
                	try {mProgress.dismiss();} catch(Exception e) {}
                }}, 100);
                  
                // 타임아웃 처리를 위한 인터럽터
                try {
                // Closes this dialog after 5 seconds in any case, so a reply that never arrives
                // cannot leave it up for good; a later search's dialog is its own timer's.
                final ProgressDialog progress = mProgress;
                new Thread(new Runnable() {
                	public void run() {
                		//앱이 죽지 않도록 예외처리추가.
                		try { Thread.sleep(1000*5);}
                		catch(Throwable t) {/*thread was interrupted*/}
                		
                		try{progress.dismiss();} catch( Exception e){}
                	}
                }).start();
                } catch(Exception e1) {}
            }});
	}
    
    /**
     * Builds the request body from the spinner, the checkbox and the displayed dates. The phone
     * number, server IP and center ID are passed through AES_Convert.Encode, while the dates go as
     * the "yyyy-MM-dd" text shown. The body, URL and jHandler are handed to PostThread, and the
     * reply is expected back in jHandler. Any failure here is only printed, and the dialog is left
     * to the timer.
     */
    public void SawonDeliveryList() {
    	try{
    		
    		String strType = "";
    		if(sp_type.getSelectedItemPosition() == 1) strType = "cashtocard";
			else if(sp_type.getSelectedItemPosition() == 2) strType = "cardtocash";
			
    		String strPageAll = "0";
    		// "1" when the checkbox is checked, "0" otherwise.
    		if(chk_month1.isChecked()) strPageAll = "1";
    		
			JSONObject jObject = new JSONObject();
			jObject.put("key1", "sawondeliverylist");
			jObject.put("key2", StringUtils.SpamKey());
			jObject.put("param1", AES_Convert.Encode(settingManager.getPhoneNumber()));
			jObject.put("param6", AES_Convert.Encode(settingManager.getServerIp()));
	        jObject.put("param7", AES_Convert.Encode(settingManager.getCenterId()));
	        jObject.put("param11", text_year1.getText().toString());
        	jObject.put("param12", text_year2.getText().toString());
        	jObject.put("param13", strType);
        	jObject.put("param14", "DESC");
        	jObject.put("param16", strPageAll);
        	
        	String url = settingManager.getWebServer()+ "/app.delivery.galvazo/app.rider.load.php";
        	
			PostThread pThread = 
					new PostThread(jObject.toString(), url, jHandler, 0, 0);
			pThread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may touch views. It reads the "result" string and parses it into Json_Info items, then
	 * closes the dialog. The list is redrawn only when the first item's key1 matches and its
	 * results field is "1"; any other reply leaves the list as it was.
	 */
	Handler jHandler = new Handler(){
		public void handleMessage(Message msg){
			try{
				String mResult = msg.getData().getString("result");
				ArrayList<Json_Info> Items = new ArrayList<Json_Info>();
				Parser_Json jp = new Parser_Json(mResult, Items);
				Items = jp.Parser();
				
				try{mProgress.dismiss();}catch(Exception e){}
				
				if(Items.size() > 0) {
					if("sawondeliverylist".equals(Items.get(0).key1)) {
		        		if("1".equals(Items.get(0).results)) {
		        			DataView(Items);
		        		} 
		        	}
				}
			}catch(Exception e){
				try{mProgress.dismiss();}catch(Exception e2){}
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Rebuilds callarray, skipping items whose servertime is empty, and sums sawonpay into the pay
	 * total. Without the checkbox each row counts 1; with it, each row's companyname is parsed and
	 * added instead. For example, sawonpay values "3000", "3500" and "x" give a total of 6500 and,
	 * unchecked, a count of 3. A new adapter is set on every call.
	 */
	public void DataView(ArrayList<Json_Info> Items) {
		callarray.clear();
		try{
			int cnt = 0;
			int pay = 0;
			if(Items.size() > 0) {
				for(int i = 0; i < Items.size(); i++){
					if(!StringUtils.isEmpty(Items.get(i).servertime)) {
						Call_Item ci = new Call_Item(
							Items.get(i).servertime,
							Items.get(i).calltime,
							Items.get(i).completetime,
							Items.get(i).amount,
							Items.get(i).sawonpay,
							Items.get(i).paymenttype,
							Items.get(i).companyname,
							Items.get(i).companyid,
							Items.get(i).saleno,
							Items.get(i).addr
						);
						callarray.add(ci);
						
						// A sawonpay that is not a number adds nothing to the total.
						try{pay = pay + Integer.parseInt(Items.get(i).sawonpay);}catch(Exception e){}
						// Under the checkbox the companyname field is summed as a number; a
						// non-numeric value adds 0.
						if(chk_month1.isChecked()) {
							try{cnt = cnt + Integer.parseInt(Items.get(i).companyname);}catch(Exception e){}
						} else {
							cnt = cnt + 1;
						}	
					}
				}
				tv_count.setText(numberformat.format(cnt) + " 건");
				tv_totalpay.setText(numberformat.format(pay) + " 원");
			}else {
				Toast.makeText(getApplicationContext(), 
    					"데이터가 없습니다.", Toast.LENGTH_SHORT).show();
				tv_count.setText("0 건");
				tv_totalpay.setText("0 원");
			}
		}catch(Exception e){}
		
		// Runs after the try, so rows added before an exception are still shown.
		customAdapter = new CustomAdapter (
				 MemberServer2.this,
				 R.layout.memberserver2_item,
				 callarray);
	    lv_list.setAdapter(customAdapter);
	    lv_list.setOnItemClickListener(mItemClickListener);
	}
	
	/**
	 * position indexes callarray directly, which works because the adapter is backed by the same
	 * list. Payment type "K" maps to cash, "C" to card and "A" to prepaid, and any other value is
	 * shown as cash.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			Call_Item p = callarray.get(position);
			
			String CashType = "";
			if("K".equals(p.getPaymentType())) {
				CashType = "현금";
			} else if("C".equals(p.getPaymentType())) {
				CashType = "카드";
			} else if("A".equals(p.getPaymentType())) {
				CashType = "선결제";
			} else {
				CashType = "현금";
			}
			
			// A fee or goods amount that is not a number is shown as it came.
			String amount = p.getAmount(), fee = p.getSawonPay();
			// amount goes through StringUtils.getOnlyDigit before parsing, while fee is parsed as
			// it came.
			try {amount = numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(amount)));} catch(Exception e) {}
			try {fee = numberformat.format(Integer.parseInt(fee));} catch(Exception e) {}
			String msg = 	"\n상       호 : " + p.getCompanyName() 
		                + "\n고객주소 : " + p.getAddr()
		                + "\n\n결제타입 : " + CashType
		                + "\n요청시간 : " + p.getServerTime() 
		                + "\n완료시간 : " + p.getCompleteTime()
		                + "\n물품금액 : " + amount
		                + "\n대  행  료 : " + fee;

			Detail_Call(msg);
		}
	};
	
	/**
	 * Shows the text in a one-button CustomDialog; any failure while building it is swallowed and
	 * no dialog appears.
	 */
	void Detail_Call(String message) {
		try {
	        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
	        customBuilder.setTitle("상세내역 조회")
	                .setMessage(message)
	                .setIcon(R.drawable.sky2)
	                .setPositiveButton("확인",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                            }
	                        });
	        customBuilder.create().show();
		} catch(Exception e) {}
    }
	
	// 아이템 설정
	class Call_Item {
		/**
		 * Plain holder for one row's server fields, kept as strings exactly as parsed; nothing is
		 * converted here.
		 */
		String servertime;
		String calltime;
		String completetime;
		String amount;
		String sawonpay;
		String paymenttype;
		String companyname;
		String companyid;
		String saleno;
		String addr;
		
		public Call_Item(String servertime, String calltime, String completetime, String amount, String sawonpay, String paymenttype, String companyname, String companyid, String saleno, String addr) {
			this.servertime = servertime;
			this.calltime = calltime;
			this.completetime = completetime;
			this.amount = amount;
			this.sawonpay = sawonpay;
			this.paymenttype = paymenttype;
			this.companyname = companyname;
			this.companyid = companyid;
			this.saleno = saleno;
			this.addr = addr;
		}
		
		String getServerTime() {
			return servertime;
		}
		
		String getCallTime() {
			return calltime;
		}
		
		String getCompleteTime() {
			return completetime;
		}
		
		String getAmount() {
			return amount;
		}
		
		String getSawonPay() {
			return sawonpay;
		}
		
		String getPaymentType() {
			return this.paymenttype;
		}
		
		String getCompanyName() {
			return this.companyname;
		}
		
		String getCompanyId() {
			return this.companyid;
		}
		
		String getSaleNo() {
			return this.saleno;
		}
		
		String getAddr() {
			return this.addr;
		}
	}
	
	// CustomAdapter
	private class CustomAdapter extends ArrayAdapter<Call_Item> {
		 
		 /**
		  * The same list object as callarray, so getView sees whatever DataView last put in it.
		  */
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

		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		  // Reuses the recycled row view and inflates a new one only when none is given.
		  View v = convertView;
		  if (v == null) {
		   LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   v = vi.inflate(R.layout.memberserver2_item, null);
		  }

		  Call_Item p = (Call_Item) items.get(position);
		  if (p != null) {
		 
			  TextView Text_date = (TextView) v.findViewById(R.id.Text_date);
			  TextView Text_company = (TextView) v.findViewById(R.id.Text_company);
			  TextView Text_fee = (TextView) v.findViewById(R.id.Text_fee);
			  
			  // A recycled row is cleared first, so a row that fails below shows nothing of another.
			  Text_date.setText(""); Text_company.setText(""); Text_fee.setText("");
			  try {
				  // The checkbox is read at draw time: checked rows show servertime unchanged,
				  // unchecked rows show the split completetime.
				  if(chk_month1.isChecked()) {		  
					  Text_date.setText(p.getServerTime());
				  } else {
					  // For a value shaped "yyyy-MM-dd HH:mm:ss", this shows "yy-MM-dd" with the
					  // time on the next line. A shorter value throws and leaves the row blank.
					  Text_date.setText(p.getCompleteTime().substring(2,10) + "\n" + p.getCompleteTime().substring(11,p.getCompleteTime().length()));
				  }
				  Text_company.setText(p.getCompanyName());
				  // A non-numeric sawonpay throws here, leaving the fee blank while the date and
				  // company already set stay shown.
				  Text_fee.setText(numberformat.format(Integer.parseInt(p.getSawonPay())));
			  } catch(Exception e) {}
		  }
		  
		  return v;
		 }
	}
	
	/**
	 * Stores the picked start date and re-validates. The fields keep the picked value even when
	 * UpdateNow rejects it, so the next picker opens on it while the text views keep the last
	 * accepted range. Picking a date does not refetch; Search does.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener1 = 
		new DatePickerDialog.OnDateSetListener(){
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear;
				mDay1 = dayOfMonth;
				UpdateNow();
			}
		};
		
	/**
	 * Same as the start listener, but for the end-date fields.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener2 = 
		new DatePickerDialog.OnDateSetListener(){
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear;
				mDay2 = dayOfMonth;
				UpdateNow();
			}
		};
}
