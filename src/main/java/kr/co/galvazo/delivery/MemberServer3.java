/*
 * Shows a rider's pay records for a chosen date range and fee type, fetched from the web server.
 * onCreate reads the start and end dates from the launching intent, wires two date pickers, a
 * fee-type spinner and the buttons, then starts a first search. Each search goes through
 * ProgressDialog, which shows a wait dialog and, 100 ms later on the main thread, calls
 * SawonPayList to post a JSON request on a PostThread. The reply arrives in jHandler, which parses
 * it and passes accepted results to DataView, which rebuilds feearray and the list adapter. The
 * request reads the date text fields and mSearchType at send time, so those hold the shared search
 * state.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class MemberServer3 extends Activity implements View.OnClickListener {
	CustomAdapter customAdapter;
	ArrayList<Fee_Item> feearray;
	ListView lv_list;
	Button bt_search,bt_close;
	TextView tv_count,tv_totalprice;
	TextView text_year1,text_year2;
	ProgressDialog mProgress;
	NumberFormat numberformat;
	Handler mHandler;
	SettingManager settingManager;
	/**
	 * Months are zero-based, as DatePickerDialog gives and takes them. One is added only when a
	 * date is formatted as text.
	 */
	int mYear1,mMonth1,mDay1;
	int mYear2,mMonth2,mDay2;
	/**
	 * "99" stands for every type and matches spinner position 0. The spinner only changes this
	 * value. A new search starts only from bt_search.
	 */
	String mSearchType = "99";
	Spinner sp_feetype;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberserver3);
		
		settingManager = SettingManager.getInstance(MemberServer3.this);
		mHandler = new Handler();
		numberformat = new DecimalFormat("###,###,###");
		
		// Each extra must be a numeric string, or parseInt throws and onCreate stops. The month is
		// used zero-based because it goes straight into DatePickerDialog.
		mYear1  = Integer.parseInt(getIntent().getStringExtra("mYear1"));
		mMonth1 = Integer.parseInt(getIntent().getStringExtra("mMonth1"));
		mDay1  = Integer.parseInt(getIntent().getStringExtra("mDay1"));
		mYear2  = Integer.parseInt(getIntent().getStringExtra("mYear2"));
		mMonth2 = Integer.parseInt(getIntent().getStringExtra("mMonth2"));
		mDay2  = Integer.parseInt(getIntent().getStringExtra("mDay2"));

		lv_list = (ListView) findViewById(R.id.lv_list);
		feearray = new ArrayList<Fee_Item>();
		feearray.clear();

		bt_search = (Button)findViewById(R.id.bt_search);
		bt_close  = (Button)findViewById(R.id.bt_close);
		bt_search.setOnClickListener(this);
		bt_close.setOnClickListener(this);
		
		tv_count 	= (TextView)findViewById(R.id.tv_count);
		tv_totalprice 	= (TextView)findViewById(R.id.tv_totalprice);
		text_year1 = (TextView)findViewById(R.id.text_year1);
		text_year2 = (TextView)findViewById(R.id.text_year2);

		text_year1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(MemberServer3.this, mDateSetListener1, mYear1, mMonth1, mDay1);
				dialog.show();
			}
		});
		
		text_year2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(MemberServer3.this, mDateSetListener2, mYear2, mMonth2, mDay2);
				dialog.show();
			}
		});
		// Fills text_year1 and text_year2 from the intent dates. SawonPayList sends those text
		// fields, so they must be set before the first search at the end of onCreate.
		UpdateNow();
		
		sp_feetype = (Spinner)findViewById(R.id.sp_feetype);
		String[] FEETYPE = { "전체", "대행수당 ", "대행+수령급여", "수령급여","카드->현금/선결제", "현금/선결제->카드","카드결제 후 취소","업무완료 후 카드결제","리스료+기타비용1" };
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, FEETYPE);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_feetype.setAdapter(adapter);
		sp_feetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the spinner row to the server's type code. For example, row 4 sends "12"
				// and row 8 sends "21". The codes follow the order of the FEETYPE labels above.
				if(position==0) {
					mSearchType = "99";
				} else if(position==1) {
					mSearchType = "0";
				} else if(position==2) {
					mSearchType = "1";
				} else if(position==3) {
					mSearchType = "2";
				} else if(position==4) {
					mSearchType = "12";
				} else if(position==5) {
					mSearchType = "13";
				} else if(position==6) {
					mSearchType = "14";
				} else if(position==7) {
					mSearchType = "15";
				} else if(position==8) {
					mSearchType = "21";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		ProgressDialog("sawonpaylist");
	}

	@Override
	public void onClick(View v) {
		if(v == bt_search) {
			ProgressDialog("sawonpaylist");
		} else if(v == bt_close) {
			finish();
		}
	}
	
	DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picked date is stored even if UpdateNow then rejects the range. In that case the
			// text fields keep the last accepted range, and that range is what a search sends.
			mYear1  = year;
			mMonth1 = monthOfYear;
			mDay1  = dayOfMonth;
			UpdateNow();
		}
	};
	
	DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear2  = year;
			mMonth2 = monthOfYear;
			mDay2  = dayOfMonth;
			UpdateNow();
		}
	};
	/**
	 * Formats both dates as yyyy-MM-dd text and parses them in the Asia/Seoul zone, so both are
	 * midnight in the same zone. Only when the end is not before the start and the span is at most
	 * 92 days are the two text fields updated and true returned. Otherwise a toast is shown and
	 * the fields stay as they were.
	 */
	private boolean UpdateNow(){
		String date1 = String.format("%d-%02d-%02d", mYear1,mMonth1+1,mDay1);
		String date2 = String.format("%d-%02d-%02d", mYear2,mMonth2+1,mDay2);

		SimpleDateFormat sdf   = new SimpleDateFormat( "yyyy-MM-dd" );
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
		if(d_date1.getTime() > d_date2.getTime()) {
			Toast.makeText(getApplicationContext(), "검색 날짜를 확인하세요.", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			long diffSec = (d_date2.getTime() - d_date1.getTime())/1000;
			// 92일 * 24시간 * 60분 * 60초
			long cutSec = 60*60*24*92; //3개월
			// 92 days is 7,948,800 seconds. The test is strictly greater, so a span of exactly 92
			// days passes and 93 days is refused.
			if (diffSec > cutSec) {
				Toast.makeText(getApplicationContext(), "검색기간은 최대 3개월 입니다.", Toast.LENGTH_SHORT).show();
				return false;
			} else {				
				text_year1.setText(String.format("%d-%02d-%02d", mYear1,mMonth1+1,mDay1));
				text_year2.setText(String.format("%d-%02d-%02d", mYear2,mMonth2+1,mDay2));
				return true;
			}
		}
	}	
	
	/**
	 * Runs on the UI thread because it may be called from a click or from onCreate. It replaces
	 * any showing wait dialog, then posts the real work 100 ms later on mHandler, which belongs to
	 * the main thread.
	 */
	public void ProgressDialog(final String key1){
		runOnUiThread(new Runnable() {
			public void run() {
				try {if (mProgress != null) {mProgress.dismiss();}} catch (Exception ex) {}
				mProgress = ProgressDialog.show(MemberServer3.this, "", "잠시만기다려주세요..", true);
				mHandler.postDelayed(new Runnable(){
					public void run(){
						try {
							// Returns without dismissing. The dialog stays up until jHandler
							// closes it when the reply arrives, or until the 5-second timer closes
							// it.
							if("sawonpaylist".equals(key1)) {
								SawonPayList();
								return;
							}
						}catch(Exception e) {
							try {mProgress.dismiss();} catch(Exception ex) {}
							e.printStackTrace();
							return;
						}
						// Reached only for a key other than "sawonpaylist", which has no request
						// to wait for, so the dialog closes at once.
						try {mProgress.dismiss();} catch(Exception ex) {}
					}
				}, 100);
				
				try {
					// This closes this dialog after 5 seconds even if no reply has arrived; a later
					// search's dialog is left to its own timer.
					final ProgressDialog progress = mProgress;
					new Thread(new Runnable(){
						public void run(){
							try { Thread.sleep(5000);} catch (Throwable t) { }
							try {progress.dismiss();} catch(Exception ex) {}
						}
					}).start();
				}catch(Exception e){}
			}
		});
	}
	
	//////////////////////////////////////////////////////////////////////////
	Handler jHandler = new Handler(){
		// Created while the activity is built, so it runs on the main thread and may touch views.
		// It reads the reply text from the "result" entry of the message data and parses it into
		// Json_Info items. DataView runs only when the first item carries key1 "sawonpaylist" and
		// results "1". Any other reply only closes the dialog and leaves the list as it was.
		@Override
		public void handleMessage(Message msg) {
			try {
				String mResult = msg.getData().getString("result");
				ArrayList<Json_Info> Items = new ArrayList<Json_Info>();

				Parser_Json jp = new Parser_Json(mResult, Items);
				Items = jp.Parser();

				try {mProgress.dismiss();} catch (Exception ex) {}
				if(Items.size() > 0) {
					if("sawonpaylist".equals(Items.get(0).key1)) {
						if("1".equals(Items.get(0).results)) {
							DataView(Items);
						}
					}
				}
			}catch(Exception e) {
				try {mProgress.dismiss();} catch (Exception ex) {}
				e.printStackTrace();
			}
		}
	};

	//////////////////////////////////////////////////////////////////////////
	// 기간과 검색 타입으로 급여 내역을 서버에 요청한다.
	public void SawonPayList() {
		// The phone number, server IP and center id are sent through AES_Convert.Encode. The dates
		// are the accepted text in the two fields, not the mYear and mMonth values. param14 asks
		// for newest-first order, and key2 comes from StringUtils.SpamKey.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("key1"     , "sawonpaylist");
			jObject.put("key2"     , StringUtils.SpamKey());
			jObject.put("param1"   , AES_Convert.Encode(settingManager.getPhoneNumber()));
			jObject.put("param6"   , AES_Convert.Encode(settingManager.getServerIp()));
			jObject.put("param7"   , AES_Convert.Encode(settingManager.getCenterId()));
			jObject.put("param11"  , text_year1.getText().toString());
			jObject.put("param12"  , text_year2.getText().toString());
			jObject.put("param13"  , mSearchType); //검색 타입
			jObject.put("param14"  , "DESC"); //순서
			Log.i("debug", ""+settingManager.getPhoneNumber());
			Log.i("debug", ""+settingManager.getServerIp());
			Log.i("debug", ""+settingManager.getCenterId());

			// The reply comes back through jHandler. The two zero arguments are passed to
			// PostThread as they stand.
			String url = settingManager.getWebServer() + "/app.delivery.galvazo/app.rider.load.php";
			PostThread pThread = new PostThread(jObject.toString(), url, jHandler, 0, 0);
			pThread.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	//////////////////////////////////////////////////////////////////////////
	public void DataView(ArrayList<Json_Info> Items) {

		// The list is rebuilt from scratch on every reply, so rows from an earlier search never
		// mix with new ones.
		feearray.clear();

		try {
			if(Items.size() > 0) {
				
				int mCount = 0;
				int mTotal  = 0;
				
				for(int i = 0 ; i < Items.size(); i++) {
					// Items without regdate are skipped. They add no row, no count and no total.
					if(!StringUtils.isEmpty(Items.get(i).regdate)) {
						String mPrice  = "0";
						String mSalary = "0";
						if(!StringUtils.isEmpty(Items.get(i).price)){
							// The sign is checked on the raw text and put back in front, because
							// only the digits are grouped, e.g. "-12000" becomes "-12,000". A value
							// without digits shows 0.
							try {
								if("-".equals(Items.get(i).price.substring(0,1))){
									mPrice = "-"+numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(i).price)));
								} else {
									mPrice = numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(i).price)));
								}
							} catch(Exception e) {}
						}
						
						if(!StringUtils.isEmpty(Items.get(i).salary)){
							try {
								if("-".equals(Items.get(i).salary.substring(0,1))){
									mSalary = "-"+numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(i).salary)));
								} else {
									mSalary = numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(i).salary)));
								}
							} catch(Exception e) {}
						}

						String mDateTime = "";
						// A full "yyyy-MM-dd HH:mm:ss" stamp is cut to characters 5 to 15, which
						// keeps "MM-dd HH:mm" and drops the year and seconds. Any other length is
						// shown unchanged.
						if(Items.get(i).regdate.length() == 19){ //2019-01-01 01:01:01 형식
							mDateTime = Items.get(i).regdate.substring(5,16);
						} else {
							mDateTime = Items.get(i).regdate;
						}

						// The arguments follow the constructor order: company, pay type code,
						// formatted salary, formatted price, trimmed date, note.
						Fee_Item ci = new Fee_Item(Items.get(i).companyname,Items.get(i).paytype,mSalary,mPrice,mDateTime,Items.get(i).note1);
						
						feearray.add(ci);
						mCount++;
						// The total adds the raw price string. An empty or non-numeric value adds
						// nothing.
						try {mTotal = mTotal + Integer.parseInt(Items.get(i).price);} catch(Exception e) {}
					}
					// These labels are rewritten on each pass through the loop. After the last
					// item they show the final count and total.
					tv_count.setText(numberformat.format(mCount) + " 건");
					tv_totalprice.setText(numberformat.format(mTotal) + " 원");
				}
			} else {
				// An empty parse result resets both summary labels and shows a no-data toast. The
				// adapter below then shows an empty list.
				tv_count.setText("0 건");
				tv_totalprice.setText("0 원");
				Toast.makeText(getApplicationContext(), "데이터가 없습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch(Exception ex){}
		
		// A new adapter is made over the same feearray on each reply. Setting it again refreshes
		// the ListView with the rebuilt rows.
		customAdapter = new CustomAdapter(MemberServer3.this, R.layout.memberserver3_item, feearray);
		lv_list.setAdapter(customAdapter);
	}

	private class CustomAdapter extends ArrayAdapter<Fee_Item> {
		private ArrayList items;
		public CustomAdapter(Context context, int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		public long getItemId(int position) { return super.getItemId(position); }

		/**
		 * Reuses convertView when the list gives one and inflates a new row only when it is null.
		 * Every field is set on each call, so a recycled row keeps no values from its earlier
		 * item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.memberserver3_item, null);
			}
			final Fee_Item p = (Fee_Item)items.get(position);
			
			if (p != null) {
				TextView tv_regdate = (TextView) v.findViewById(R.id.tv_regdate);
				TextView tv_companyname = (TextView) v.findViewById(R.id.tv_companyname);
				TextView tv_feetype = (TextView) v.findViewById(R.id.tv_feetype);
				TextView tv_salary = (TextView) v.findViewById(R.id.tv_salary);
				TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
				TextView tv_memo = (TextView) v.findViewById(R.id.tv_memo);

				tv_regdate.setText(p.getRegdate());
				tv_companyname.setText(p.getCompanyName());
				
				String mFeeType = "";
				// Turns the pay type code into a label. Codes 12 to 15 all share one label. Any
				// code not listed here, including an empty one, falls to the last label.
				if("0".equals(p.getPayType())) {
					mFeeType = "대행수당";
				} else if("1".equals(p.getPayType())) {
					mFeeType = "대행+수령급여";
				} else if("2".equals(p.getPayType())) {
					mFeeType = "급여지급";
				}  else if("11".equals(p.getPayType())) {
					mFeeType = "예치금입금";
				} else if("12".equals(p.getPayType())) {
					mFeeType = "결제변경";
				} else if("13".equals(p.getPayType())) {
					mFeeType = "결제변경";
				} else if("14".equals(p.getPayType())) {
					mFeeType = "결제변경";
				} else if("15".equals(p.getPayType())) {
					mFeeType = "결제변경";
				} else if("3".equals(p.getPayType())) {
					mFeeType = "급여추가";
				} else if("4".equals(p.getPayType())) {
					mFeeType = "시제금출금";
				} else if("5".equals(p.getPayType())) {
					mFeeType = "시제금입금";
				} else if("21".equals(p.getPayType())) {
					mFeeType = "리스료 차감";
				} else if("22".equals(p.getPayType())) {
					mFeeType = "기타비용1 차감";
				} else {
					mFeeType = "기타비용";
				}
				
				tv_feetype.setText(mFeeType);
				tv_salary.setText(p.getSalary());
				tv_price.setText(p.getPrice());
				// The memo row is hidden explicitly when there is no note. Without this, a
				// recycled row would keep showing the note of the item it held before.
				if(!StringUtils.isEmpty(p.getNote1())){
					tv_memo.setText("▶ "+p.getNote1());
					tv_memo.setVisibility(View.VISIBLE);
					
				}else {
					tv_memo.setVisibility(View.GONE);
				}
				
			}
			return v;
		}
	}

	//////////////////////////////////////////////////////////////////////////
	class Fee_Item {
		/**
		 * Holds one list row as display-ready strings. Salary and price are already grouped with
		 * commas, and regdate is already trimmed, so getView only copies them into views and maps
		 * paytype to a label.
		 */
		String companyname;
		String paytype;
		String salary;
		String price;
		String regdate;
		String note1;

		/**
		 * The second parameter is the pay type code, stored as paytype.
		 */
		public Fee_Item(String compname,String feetype,String salary,String price,String regdate,String note1) {
			this.companyname  = compname;
			this.paytype   = feetype;
			this.salary  = salary;
			this.price   = price;
			this.regdate = regdate;
			this.note1 = note1;
		}
		
		String getCompanyName() {return companyname;}
		String getPayType() {return paytype;}
		String getSalary() {return salary;}
		String getPrice() {return price;}
		String getRegdate() {return regdate;}
		String getNote1() {return note1;}
	}
}
