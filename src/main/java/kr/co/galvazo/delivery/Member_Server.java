/*
 * Shows a member's delivery records for a chosen date range, fetched from the center through the
 * shared CenterSocketManager. Two date labels hold the range. RequestData reads the range back
 * from them, checks its order and length, shows a wait dialog and sends a ZPHONE6001 request.
 * Replies come in through onCenterReceive, are posted to the UI thread and are parsed in
 * center_receiveProcess, which refills array_call_item, rebuilds the list and updates the count,
 * fee and tax totals. Tapping a row sends a ZPHONE6002 request for that record, and its reply
 * opens a detail dialog. The screen registers as a receive listener in onCreate and unregisters in
 * onDestroy.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Member_Server extends Activity implements CenterSocketManager.Center_ReceiveListener {
	ListView lv_list;
	CustomAdapter customAdapter;
	/**
	 * Rows of the latest search reply. The list adapter and the item click listener both index
	 * this one list, so a reply clears and refills it in place rather than replacing it.
	 */
	ArrayList<Call_Item> array_call_item;

	NumberFormat numberformat;
	TextView member_count;
	TextView delivery_fee;
	TextView delivery_tax;
	TextView text_year1;
	TextView text_year2;

	Handler handler;

	/**
	 * Static, so every instance of this screen shares it. Each instance adds itself as a listener
	 * in onCreate and removes itself in onDestroy.
	 */
	static CenterSocketManager centerSocketManager;
	SettingManager settingManager;

	int member_cnt = 0;

	/**
	 * Start of the search range. The month is zero-based, as Calendar and DatePickerDialog use it.
	 */
	int mYear1;
	int mMonth1;
	int mDay1;

	int mYear2;
	int mMonth2;
	int mDay2;

	/**
	 * These totals and member_cnt are reset to zero at the start of every ZPHONE6001_P reply, so
	 * repeated searches do not add up.
	 */
	int delivery_fee_total = 0;
	int delivery_tax_total = 0;

	ProgressDialog progress;
	/**
	 * Ends every request string sent to the center.
	 */
	char msg_end = '\n';

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.member_server);
		settingManager = SettingManager.getInstance(Member_Server.this);
		// 금액 숫자처리-#,###단위로
		numberformat = new DecimalFormat("###,###,###");
		handler = new Handler();

		// Registering here lets replies to requests sent from this screen reach onCenterReceive.
		centerSocketManager = CenterSocketManager
				.getInstance(Member_Server.this);
		centerSocketManager.center_addReceiveListener(Member_Server.this);

		lv_list = (ListView) findViewById(R.id.lv_list);
		member_count = (TextView) findViewById(R.id.member_count);
		delivery_fee = (TextView) findViewById(R.id.delivery_fee);
		delivery_tax = (TextView) findViewById(R.id.delivery_tax);
		text_year1 = (TextView) findViewById(R.id.text_year1);
		text_year2 = (TextView) findViewById(R.id.text_year2);

		Calendar cal = new GregorianCalendar(); 
		//현재 년,월,일 가져오기
        mYear1 = cal.get(Calendar.YEAR); 
        mMonth1 = cal.get(Calendar.MONTH); 
        mDay1 = cal.get(Calendar.DAY_OF_MONTH); 
        
        // Both ends of the range start at today, so the first automatic search covers a single
        // day.
        mYear2 = cal.get(Calendar.YEAR); 
        mMonth2 = cal.get(Calendar.MONTH); 
        mDay2 = cal.get(Calendar.DAY_OF_MONTH);     

		array_call_item = new ArrayList<Call_Item>();

		text_year1.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// The dialog opens on the current start date. mDateSetListener1 stores the pick
        		// and refreshes the label.
        		new DatePickerDialog(
                          Member_Server.this,
                          mDateSetListener1,
                          mYear1, mMonth1, mDay1).show(); 
        	}

        });
        
        text_year2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		new DatePickerDialog(
                          Member_Server.this,
                          mDateSetListener2,
                          mYear2, mMonth2, mDay2).show(); 
        	}

        });

		Button memberDisp=(Button) findViewById(R.id.member_disp);
		memberDisp.setOnClickListener(new View.OnClickListener()	{
			public void onClick(View v) {
				// A request is sent only while GalvazoOrderActivity.center_connect is set;
				// otherwise a toast asks the user to check the connection.
				if (GalvazoOrderActivity.center_connect) {
					RequestData();
				} else {
					Toast.makeText(getApplicationContext(), "센터와의 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button BtnClose=(Button) findViewById(R.id.btn_close);
		BtnClose.setOnClickListener(new View.OnClickListener()	{
			public void onClick(View v) {
			    Member_Server.this.finish();
			}
		});
		
		// The labels must be filled before RequestData runs, because it parses the dates back out
		// of them.
		UpdateNow();
		
		// When connected, today's records are searched right away.
		if (GalvazoOrderActivity.center_connect) {
			RequestData();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the shared manager from calling back into this activity after it is
		// destroyed.
		centerSocketManager.removeReceiveListener(this);
		super.onDestroy();
	}
	
	private void UpdateNow() {
        // Months are zero-based in Calendar, hence the +1. Month index 0 with day 5 shows as
        // "-01-05", which matches the "yyyy-MM-dd" pattern RequestData parses.
        text_year1.setText(String.format("%d-%02d-%02d", mYear1, mMonth1+1, mDay1));
        text_year2.setText(String.format("%d-%02d-%02d", mYear2, mMonth2+1, mDay2));
	}
	
	DatePickerDialog.OnDateSetListener mDateSetListener1 =
			new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear1 = year;
			mMonth1 = monthOfYear;
			mDay1 = dayOfMonth;

			// 수정된 정보를 보여줌
			UpdateNow();
		}
	};
    
    DatePickerDialog.OnDateSetListener mDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                        int monthOfYear, int dayOfMonth) {
                	mYear2 = year;
                    mMonth2 = monthOfYear;
                    mDay2 = dayOfMonth;

                    // 수정된 정보를 보여줌
                    UpdateNow();
                }
            };
	
	/**
	 * Reads the range back from the two labels, checks it and sends a ZPHONE6001 request. The
	 * reply is handled in center_receiveProcess.
	 */
	private void RequestData() {
        String strYear1 = text_year1.getText().toString();        
        String strYear2 = text_year2.getText().toString();  
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both strings are parsed in the same zone, so their difference reflects only the gap in
        // days.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date strdate1 = null;
        Date strdate2 = null;
		
		try {
			strdate1 = dateFormat.parse(strYear1);
			strdate2 = dateFormat.parse(strYear2);
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// A start date later than the end date is rejected before anything is sent.
		if (strdate1.getTime() > strdate2.getTime()) {
			Toast.makeText(getApplicationContext(), "검색 날짜를 확인하세요.", Toast.LENGTH_SHORT).show();
		} else {
			long diff = (strdate2.getTime()-strdate1.getTime())/1000;//초간의 차이값
			// 3024000 seconds is 35 × 86400. A range of exactly 35 days gives 3024000 and passes;
			// a range of 36 days is refused.
			if (diff > 3024000) { // 날짜-35일일 때
				Toast.makeText(getApplicationContext(), "검색기간은 최대 한 달입니다.", Toast.LENGTH_SHORT).show();
			} else {
		        // The wait dialog is shown before sending, so it is already up while the reply is
		        // pending.
		        ProgressDialog();
				// Fields are separated by "|": the command, the phone number from settings, "A",
				// an empty field, then the start and end dates, ended by msg_end.
				centerSocketManager.center_send("ZPHONE6001|" + settingManager.getPhoneNumber() + "|A||"
						+ strYear1 + "|" + strYear2 + msg_end, false);
			}
		}
	}

	@Override
	public void onCenterReceive(String message) {
		// handler was created on the UI thread in onCreate, so the posted processing can update
		// views whatever thread delivers the message.
		handler.post(new Runnable() {
			public void run() {
				center_receiveProcess(message);
			}
		});
	}

	/**
	 * Dispatches on the first "|"-separated field. Any exception while parsing, such as a missing
	 * field or a non-numeric amount, lands in the catch, which closes the wait dialog and shows a
	 * failure toast.
	 */
	private void center_receiveProcess(String msg_original) {
		try {
			String[] data1;
			data1 = msg_original.split("\\|");

			if (data1.length != 0) {
				String command = data1[0];
				if ("ZPHONE6001_P".equals(command)) {
					String device_id = data1[2];
					String[] receive_data1;
					// Records are split on "||". Segment 0 is the header and is skipped; each
					// later segment holds one record's fields separated by "|".
					receive_data1 = msg_original.split("\\|\\|");
					// The list is cleared in place so it stays the same object the click listener
					// reads from.
					array_call_item.clear();

					member_cnt = 0;
					delivery_fee_total = 0;
					delivery_tax_total = 0;
					for (int i = 0; i < receive_data1.length; i++) {
						String[] receive_data2;
						receive_data2 = receive_data1[i].split("\\|");

						if (receive_data1.length > 0 && i != 0) {
							// Records whose first field is "0" are left out of the list, the count
							// and the totals.
							if (!("0").equals(receive_data2[0])) {
								// Fields 0 to 8 map in order to request time, finish time, amount,
								// delivery fee, fee tax, payment type, company, company id and
								// sale number. The address is left empty.
								Call_Item ci = new Call_Item(receive_data2[0],
										receive_data2[1], receive_data2[2],
										receive_data2[3], receive_data2[4],
										receive_data2[5], receive_data2[6],
										receive_data2[7], receive_data2[8], "");
								array_call_item.add(ci);
								member_cnt++;

								// Fees and taxes are summed as int. For example, records with fee
								// 3000 and tax 300, and fee 4000 and tax 400, give a fee total of
								// 7000 and a tax total of 700.
								delivery_fee_total = delivery_fee_total
										+ Integer.parseInt(receive_data2[3]);
								delivery_tax_total = delivery_tax_total
										+ Integer.parseInt(receive_data2[4]);
							}
						}
					}

					// A new adapter is built on every reply, and the row click listener is set
					// along with it.
					customAdapter = new CustomAdapter(Member_Server.this, R.layout.member_server_item, array_call_item);
					lv_list.setAdapter(customAdapter);
					lv_list.setOnItemClickListener(mItemClickListener);
					
					member_count.setText(numberformat.format(member_cnt) + " 건");
					// The fee line shows fee minus tax. With the totals above, 7000 - 700 shows "￦
					// 6,300 원", and the tax line shows "￦ 700 원".
					delivery_fee.setText("￦ " + numberformat.format(delivery_fee_total - delivery_tax_total) + " 원");
					delivery_tax.setText("￦ " + numberformat.format(delivery_tax_total) + " 원");
					
					if (progress != null) {
						progress.dismiss();
					}
				} else if ("ZPHONE6002_P".equals(command)) {
					String device_id = data1[1];
					String[] receive_data1;
					// Uses the same layout as the list reply: segment 0 is the header. Each later
					// record opens its own detail dialog, so several records give several dialogs.
					receive_data1 = msg_original.split("\\|\\|");

					for (int i = 0; i < receive_data1.length; i++) {
						String[] receive_data2;
						receive_data2 = receive_data1[i].split("\\|");

						if (receive_data1.length > 0 && i != 0) {
							String cashtype = "";
							// Field 5 holds the payment code: K and F both show cash, C shows card
							// and A shows prepaid. Any other code leaves the type blank.
							if (("K").equals(receive_data2[5])) {
								cashtype = "현금결제";
							} else if (("F").equals(receive_data2[5])) {
								cashtype = "현금결제";
							} else if (("C").equals(receive_data2[5])) {
								cashtype = "카드결제";
							} else if (("A").equals(receive_data2[5])) {
								cashtype = "선결제";
							}
							
							// Uses field 6 for the company, 9 for the address, 0 and 1 for the
							// request and finish times, 2 for the item amount, and field 3 minus
							// field 4 for the fee. For example, 3500 and 500 show "3,000".
							String msg = "\n상       호 : " + receive_data2[6]
								+ "\n고객주소 : " + receive_data2[9]
								+ "\n\n결제타입 : " + cashtype
								+ "\n요청시간 : " + receive_data2[0]
								+ "\n완료시간 : " + receive_data2[1]
								+ "\n물품금액 : " + numberformat.format(Integer.parseInt(receive_data2[2]))
								+ "\n대  행  료 : " + numberformat.format(Integer.parseInt(receive_data2[3])-Integer.parseInt(receive_data2[4]));
								
							
							Detail_Call(msg);
						}
					}
					
				}
			}
		} catch (Exception e) {
			if (progress != null) {
				progress.dismiss();
			}
			Toast.makeText(getApplicationContext(), "조회 실패", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * position indexes array_call_item directly. This lines up because the adapter was built on
	 * this same list.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			Call_Item p = array_call_item.get(position);
			
			ProgressDialog();
			// A detail request names one record by company id and sale number. Its reply comes
			// back as ZPHONE6002_P.
			String message = p.getCompanyId()+"|"+p.getSaleno();
			
			centerSocketManager.center_send("ZPHONE6002|" + settingManager.getPhoneNumber()
					+ "|A||" + message + msg_end, false);
		}
	};
	
	/**
	 * Shows one record's text in a dialog with a confirm button. A failure while building the
	 * dialog is ignored, and the wait dialog is closed in either case.
	 */
	void Detail_Call(String message) {
		 try {
			 CustomDialog.Builder customBuilder = new CustomDialog.Builder(Member_Server.this);
		    	customBuilder
		    		.setTitle("상세내역 조회")
					.setMessage(message)
					.setIcon(R.drawable.sky2)
			    	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

				customBuilder.create().show();
		    } catch (Exception e) { }
		 
		 if (progress != null) {
			 progress.dismiss();
		 }
	}

	/**
	 * One row of a search reply, kept as raw strings. The fee and tax are parsed to int only when
	 * they are summed or drawn.
	 */
	private static class Call_Item {
		String req_time;
		String fin_time;
		String amount;
		String delivery_fee;
		String fee_tax;
		String cashtype;
		String company;
		String companyid;
		String saleno;
		String addr;

		Call_Item(String _req_time, String _fin_time, String _amount,
				String _delivery_fee, String _fee_tax, String _cashtype,
				String _company, String _companyid, String _saleno,
				String _addr) {
			req_time = _req_time;
			fin_time = _fin_time;
			amount = _amount;
			delivery_fee = _delivery_fee;
			fee_tax = _fee_tax;
			cashtype = _cashtype;
			company = _company;
			companyid = _companyid;
			saleno = _saleno;
			addr = _addr;

		}

		String getRequestTime() {
			return this.req_time;
		}

		String getFinalTime() {
			return this.fin_time;
		}

		String getAmount() {
			return this.amount;
		}

		String getDeliveryFee() {
			return this.delivery_fee;
		}

		String getFee_Tax() {
			return this.fee_tax;
		}

		String getCashType() {
			return this.cashtype;
		}

		String getCompany() {
			return this.company;
		}

		String getCompanyId() {
			return this.companyid;
		}

		String getSaleno() {
			return this.saleno;
		}

		String getAddr() {
			return this.addr;
		}
	}
	
	/**
	 * Holds the same ten string fields as Call_Item. As a non-static inner class, each instance
	 * keeps a reference to the enclosing activity.
	 */
	class Detail_Call_Item {
		String req_time;
		String fin_time;
		String amount;
		String delivery_fee;
		String fee_tax;
		String cashtype;
		String company;
		String companyid;
		String saleno;
		String addr;

		Detail_Call_Item(String _req_time, String _fin_time, String _amount,
				String _delivery_fee, String _fee_tax, String _cashtype,
				String _company, String _companyid, String _saleno,
				String _addr) {
			req_time = _req_time;
			fin_time = _fin_time;
			amount = _amount;
			delivery_fee = _delivery_fee;
			fee_tax = _fee_tax;
			cashtype = _cashtype;
			company = _company;
			companyid = _companyid;
			saleno = _saleno;
			addr = _addr;

		}

		String getRequestTime() {
			return this.req_time;
		}

		String getFinalTime() {
			return this.fin_time;
		}

		String getAmount() {
			return this.amount;
		}

		String getDeliveryFee() {
			return this.delivery_fee;
		}

		String getFee_Tax() {
			return this.fee_tax;
		}

		String getCashType() {
			return this.cashtype;
		}

		String getCompany() {
			return this.company;
		}

		String getCompanyId() {
			return this.companyid;
		}

		String getSaleno() {
			return this.saleno;
		}

		String getAddr() {
			return this.addr;
		}
	}

	/**
	 * Keeps its own reference to the list passed in and reads rows from it by position. A row view
	 * is reused whenever convertView is given.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.member_server_item, null);
			}

			Call_Item p = (Call_Item) items.get(position);
			
			if (p != null) {
				TextView Text_date = (TextView) v.findViewById(R.id.Text_date);
				
				TextView Text_company = (TextView) v
						.findViewById(R.id.Text_company);
				TextView Text_fee = (TextView) v
						.findViewById(R.id.Text_fee);
				TextView Text_fee_tax = (TextView) v
						.findViewById(R.id.Text_fee_tax);

				try {
					// A recycled row is cleared first: rows whose finish time is "0", or that
					// fail below, show nothing of another record.
					Text_date.setText(""); Text_company.setText(""); Text_fee.setText(""); Text_fee_tax.setText("");
					if (!("0").equals(p.getFinalTime())) {
						// The finish time is split over two lines: characters 2 to 9, then from
						// index 11 to the end. A string shorter than 11 characters throws, and the
						// row stays blank because it was cleared first.
						Text_date.setText(p.getFinalTime().substring(2, 10) + "\n"
								+ p.getFinalTime().substring(11, p.getFinalTime().length()));
						
						Text_company.setText(p.getCompany());
						// Each row shows fee minus tax, matching the summary line.
						Text_fee.setText(numberformat.format(Integer.parseInt(p.getDeliveryFee())
								- Integer.parseInt(p.getFee_Tax())));
						Text_fee_tax.setText(numberformat.format(Integer.parseInt(p.getFee_Tax())));
					}
				} catch (Exception e) {
					
				}
				
			}
			return v;
		}
	}

	@Override
	public void onCenterConnectChanged(boolean isConnect) {
		
	}
	
	/**
	 * Shows a wait dialog that can't be cancelled and closes it after 5 seconds, so the screen is
	 * released even if no reply arrives. Each call replaces the progress field, so a reply's
	 * dismiss acts on the newest dialog; the timer closes the dialog of its own call.
	 */
	public void ProgressDialog(){
		try{
			progress = new ProgressDialog(this);
			progress.setTitle("조회중");
			progress.setMessage("잠시만 기다려주세요...");
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			progress.show();
			final ProgressDialog shown = progress;
	
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
					} catch (Throwable e) {
		
					}
					shown.dismiss();
				}
			}).start();
		}
		catch(Exception e){
		 
		}
	}
}
