/*
 * Fetches and shows totals (price, count, payment, extra pay) for a chosen date range, and lets
 * the user send a settlement request with a typed amount. Two date labels hold the range: picking
 * a date updates the fields, UpdateNow checks them and rewrites the labels, and the request
 * methods read the labels back. Each request is a JSON body posted by PostThread, which is handed
 * jHandler; jHandler parses the reply, closes the waiting dialog, and fills the total labels or
 * shows a toast. ProgressDialog wraps a request with that dialog and runs it on mHandler. onClick
 * also opens detail screens and passes them the range as intent extras.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import kr.co.galvazo.aes.AES_Convert;

import org.json.JSONObject;

public class MemberServer extends Activity implements View.OnClickListener {

	/**
	 * Groups digits in threes with no decimals, e.g. 1234567 becomes 1,234,567.
	 */
	NumberFormat numberformat;
	/**
	 * The latest waiting dialog, replaced on each ProgressDialog call and closed by jHandler, the
	 * 5-second timer or an error path; null until the first ProgressDialog call.
	 */
	ProgressDialog mProgress;
	SettingManager settingManager;
	/**
	 * Created on the main thread in onCreate, so the delayed request in ProgressDialog runs there
	 * too.
	 */
	Handler mHandler;

	Button bt_search, bt_close;
	/**
	 * Start (1) and end (2) of the search range; months are zero-based as Calendar and DatePicker
	 * use them, so January is 0.
	 */
	int mYear1, mMonth1, mDay1, mYear2, mMonth2, mDay2;
	TextView text_year1, text_year2;

	DatePickerDialog.OnDateSetListener mDateSetListener1 =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Keeps the previous start date so that a range UpdateNow rejects can be
					// undone; the new values go into the fields first because UpdateNow reads them
					// from there.
					int[] old = { mYear1, mMonth1, mDay1 };
					mYear1 = year;
					mMonth1 = monthOfYear;
					mDay1 = dayOfMonth;
					if (!UpdateNow()) { mYear1 = old[0]; mMonth1 = old[1]; mDay1 = old[2]; }
				}
			};

			DatePickerDialog.OnDateSetListener mDateSetListener2 =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Same save-and-restore rule as the start-date listener, applied to the end
					// date.
					int[] old = { mYear2, mMonth2, mDay2 };
					mYear2 = year;
					mMonth2 = monthOfYear;
					mDay2 = dayOfMonth;
					if (!UpdateNow()) { mYear2 = old[0]; mMonth2 = old[1]; mDay2 = old[2]; }
				}
			};

	TextView tv_totalprice, tv_totalcount, tv_payamount, tv_extrapay;
	Button bt_sawondeliverylist, bt_sawonpaylist, bt_history, bt_balanceaccounts;
	EditText et_input;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberserver);
		settingManager = SettingManager.getInstance(this);
		mHandler = new Handler();
		numberformat = new DecimalFormat("###,###,###");

		// Built in code rather than taken from the layout, and reused by every settlement dialog,
		// so an amount typed once is still there for the next request.
		et_input = new EditText(this);

		bt_search = (Button) findViewById(R.id.bt_search);
		bt_close = (Button) findViewById(R.id.bt_close);
		bt_search.setOnClickListener(this);
		bt_close.setOnClickListener(this);

		text_year1 = (TextView)findViewById(R.id.text_year1);
		text_year2 = (TextView)findViewById(R.id.text_year2);
		// Both ends start at today's date in the device's default zone.
		Calendar cal = new GregorianCalendar();
		mYear1 = cal.get(Calendar.YEAR);
		mMonth1 = cal.get(Calendar.MONTH);
		mDay1 = cal.get(Calendar.DAY_OF_MONTH);
		mYear2 = cal.get(Calendar.YEAR);
		mMonth2 = cal.get(Calendar.MONTH);
		mDay2 = cal.get(Calendar.DAY_OF_MONTH);
		text_year1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// The picker opens at the last accepted start date.
				new DatePickerDialog(MemberServer.this,mDateSetListener1,mYear1,mMonth1,mDay1).show();
			}});
		text_year2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				new DatePickerDialog(MemberServer.this,mDateSetListener2,mYear2,mMonth2,mDay2).show();
			}});
		// Today to today passes both checks, so this fills the labels; it must run before SawonPay
		// below, which sends the label text as the range.
		UpdateNow();


		tv_totalprice = (TextView)findViewById(R.id.tv_totalprice);
		tv_totalcount = (TextView)findViewById(R.id.tv_totalcount);
		tv_payamount = (TextView)findViewById(R.id.tv_payamount);
		tv_extrapay = (TextView)findViewById(R.id.tv_extrapay);

		bt_sawondeliverylist = (Button) findViewById(R.id.bt_sawondeliverylist);
		bt_sawonpaylist = (Button) findViewById(R.id.bt_sawonpaylist);
		bt_sawondeliverylist.setOnClickListener(this);
		bt_sawonpaylist.setOnClickListener(this);

		bt_history = (Button) findViewById(R.id.bt_history);
		bt_history.setOnClickListener(this);

		bt_balanceaccounts = (Button) findViewById(R.id.bt_balanceaccounts);
		bt_balanceaccounts.setOnClickListener(this);

		// The first load is sent directly, without the waiting dialog that ProgressDialog would
		// show.
		SawonPay();

	}

	@Override
	public void onClick(View v) {

		if (v == bt_sawondeliverylist) {
			Intent intent = new Intent(MemberServer.this, MemberServer2.class);
			// Each part of the range goes as a string extra; the month stays zero-based, so a
			// March date sends "2".
			intent.putExtra("mYear1",Integer.toString(mYear1));
			intent.putExtra("mMonth1",Integer.toString(mMonth1));
			intent.putExtra("mDay1",Integer.toString(mDay1));
			intent.putExtra("mYear2",Integer.toString(mYear2));
			intent.putExtra("mMonth2",Integer.toString(mMonth2));
			intent.putExtra("mDay2",Integer.toString(mDay2));
			startActivity(intent);
		} else if (v == bt_sawonpaylist) {
			Intent intent = new Intent(MemberServer.this, MemberServer3.class);
			intent.putExtra("mYear1",Integer.toString(mYear1));
			intent.putExtra("mMonth1",Integer.toString(mMonth1));
			intent.putExtra("mDay1",Integer.toString(mDay1));
			intent.putExtra("mYear2",Integer.toString(mYear2));
			intent.putExtra("mMonth2",Integer.toString(mMonth2));
			intent.putExtra("mDay2",Integer.toString(mDay2));
			startActivity(intent);


		} else if (v == bt_search) {
			// Re-fetches the totals for the range now shown in the labels.
			ProgressDialog("sawonpay");
		} else if (v == bt_close) {
			finish();
		} else if (v == bt_history) {
			// Opens the history screen with no range extras.
			Intent intent = new Intent(MemberServer.this, Member_Server.class);
			startActivity(intent);
		} else if(v == bt_balanceaccounts) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("정산요청");
			alert.setMessage("관리자에게 정산요청을 하시겠습니까?\n 정산금액을 입력해주세요.");

			// The shared EditText may still be attached to a previous dialog
			if (et_input.getParent() != null) {
				((ViewGroup) et_input.getParent()).removeView(et_input);
			}

			// Set an EditText view to get user input
			alert.setView(et_input);

			// The amount is not read here: BalanceAccounts reads et_input when the delayed request
			// runs, about 100 ms later.
			alert.setPositiveButton("요청", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ProgressDialog("balanceaccounts");
					dialog.dismiss();
				}
			});
			alert.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.show();
		}

	}

	private boolean UpdateNow(){

		boolean isGo = false;

		// The fields hold zero-based months, so 1 is added; e.g. month 0, day 5 formats as
		// yyyy-01-05.
		String date1 = String.format("%d-%02d-%02d", mYear1, mMonth1+1, mDay1);
		String date2 = String.format("%d-%02d-%02d", mYear2, mMonth2+1, mDay2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// TimeZone 설정
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul"); 
		// Both strings are parsed in the same fixed zone, so the two instants can be compared
		// directly.
		sdf.setTimeZone(tz);


		// 문자열 -> Date
		Date d_date1 = null;
		Date d_date2 = null;
		try {
			d_date1 = sdf.parse(date1);
			d_date2 = sdf.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}


		// A start later than the end is refused.
		if (d_date1.getTime() > d_date2.getTime()) {
			Toast.makeText(getApplicationContext(), "검색 날짜를 확인하세요.", Toast.LENGTH_SHORT).show();
			isGo = false;
		} else if (((d_date2.getTime() - d_date1.getTime()) / 1000) > (60 * 60 * 24 * 92)) {
			Toast.makeText(getApplicationContext(), "검색기간은 최대 3개월 입니다.", Toast.LENGTH_SHORT).show();
			isGo = false;
		} else {
			isGo = true;
		}

		// Only an accepted range reaches the labels; the date listeners put a rejected pick back, so
		// the fields, the next picker and the extras sent to MemberServer2/3 keep the last accepted range.
		if(isGo == true) {
			text_year1.setText(String.format("%d-%02d-%02d", mYear1, mMonth1+1, mDay1));
			text_year2.setText(String.format("%d-%02d-%02d", mYear2, mMonth2+1, mDay2));
		}

		// True lets the date listeners keep the new pick; false makes them restore the old one.
		return isGo;
	}

	/**
	 * Shows a waiting dialog, then runs the request chosen by key1 ("sawonpay" or
	 * "balanceaccounts"); any other key only shows the dialog and closes it.
	 */
	public void ProgressDialog(final String key1) {
		this.runOnUiThread(new Runnable() {
			public void run() {

				try {
					// Closes a dialog left from an earlier request; before the first one mProgress
					// is null and the exception is ignored.
					mProgress.dismiss();
				} catch (Exception e2) {
				}

				// Indeterminate and, with this overload, not cancelable, so it stays up until code
				// dismisses it.
				mProgress = ProgressDialog.show(MemberServer.this, "", "잠시만기다려주세요..", true);
				// The request starts 100 ms later on mHandler's thread; the request methods only
				// build the body and start PostThread.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							if("sawonpay".equals(key1)) {
								SawonPay();
							} else if("balanceaccounts".equals(key1)) {
								BalanceAccounts();
							} else {
								try {
									mProgress.dismiss();
								} catch (Exception e3) {
								}
							}

						} catch (Exception e) {
							try {
								mProgress.dismiss();
							} catch (Exception e5) {
							}
							e.printStackTrace();
						}
					}
				}, 100);

				// This progress dialog is closed after about 5 seconds whether or not a response
				// has arrived; a later request's dialog is left to its own timer. jHandler also
				// closes it when a response comes back.
				try {
					// Captured so the timer closes this dialog even if mProgress has since moved
					// on to a newer one.
					final ProgressDialog progress = mProgress;
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(5000); //5초간 일시정지
							} catch (Throwable e) {
							}
							try {
								progress.dismiss();
							} catch (Exception e) {
							}
						}
					}).start();
				} catch (Exception e2) {
				}

			}
		});
	}

	/**
	 * Receives each reply and reads its text from the message data under "result"; it is bound to
	 * the looper of the thread that builds the activity.
	 */
	Handler jHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String mResult;

				mResult = msg.getData().getString("result");

				ArrayList<Json_Info> Items = new ArrayList<Json_Info>();
				Parser_Json jp = new Parser_Json(mResult, Items);
				// Items is replaced by the list the parser returns; only its first element is used
				// below.
				Items = jp.Parser();

				try {
					// The dialog closes before the reply is checked, so it also closes for replies
					// that change nothing.
					mProgress.dismiss();
				} catch (Exception e3) {
				}

				if(Items.size() > 0) {
					// Replies are routed by the key1 echoed in the first item; any other key only
					// closes the dialog.
					if("sawonpay".equals(Items.get(0).key1)) {
						if("1".equals(Items.get(0).results)) {
							// Labels are written only when results is "1" and records is above
							// zero; otherwise they keep their previous values, and a non-numeric
							// records goes to the catch below.
							if(Integer.parseInt(Items.get(0).records) > 0) {
								if(!StringUtils.isEmpty(Items.get(0).totalprice)) {
									// The sign is checked on the raw text and added back by hand,
									// because the number is parsed from StringUtils.getOnlyDigit's
									// output; e.g. if that output is 12500, a value starting with
									// "-" shows as -12,500 with the " 원" suffix.
									if("-".equals(Items.get(0).totalprice.substring(0,1))) {
										tv_totalprice.setText("-" + numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(0).totalprice)))+" 원");
									} else {
										tv_totalprice.setText(numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(0).totalprice)))+" 원");
									}
								}
								if(!StringUtils.isEmpty(Items.get(0).totalcount)) {
									// The count is parsed as it arrives, without the sign handling
									// used for the amounts.
									tv_totalcount.setText(numberformat.format(Integer.parseInt(Items.get(0).totalcount))+" 건");
								}
								if(!StringUtils.isEmpty(Items.get(0).payamount)) {
									if("-".equals(Items.get(0).payamount.substring(0,1))) {
										tv_payamount.setText("-" + numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(0).payamount)))+" 원");
									} else {
										tv_payamount.setText(numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(0).payamount)))+" 원");
									}
								}
								if(!StringUtils.isEmpty(Items.get(0).extrapay)) {
									if("-".equals(Items.get(0).extrapay.substring(0,1))) {
										tv_extrapay.setText("-" + numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(0).extrapay)))+" 원");
									} else {
										tv_extrapay.setText(numberformat.format(Integer.parseInt(StringUtils.getOnlyDigit(Items.get(0).extrapay)))+" 원");
									}
								}
							}
						}
					} else if("balanceaccounts".equals(Items.get(0).key1)){
						// The settlement reply is shown only as the server's returnmsg.
						Toast.makeText(getApplicationContext(), Items.get(0).returnmsg, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {

				try {
					// A parse or format failure still closes the dialog.
					mProgress.dismiss();
				} catch (Exception e3) {
				}

				e.printStackTrace();
			}
		}
	};

	public void SawonPay() {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("key1", "sawonpay");
			// key2 comes from StringUtils.SpamKey, called afresh for each request.
			jObject.put("key2", StringUtils.SpamKey());
			// Phone number, server IP and center ID go through AES_Convert.Encode, while the date
			// range is sent as plain label text.
			jObject.put("param1", AES_Convert.Encode(settingManager.getPhoneNumber()));
			jObject.put("param6", AES_Convert.Encode(settingManager.getServerIp()));
			jObject.put("param7", AES_Convert.Encode(settingManager.getCenterId()));
			// The labels hold the yyyy-MM-dd text written by UpdateNow, so the last accepted range
			// is what gets sent.
			jObject.put("param11", text_year1.getText().toString());
			jObject.put("param12", text_year2.getText().toString());

			// Read requests post to the load script; BalanceAccounts posts to the edit script.
			String url = settingManager.getWebServer() + "/app.delivery.galvazo" + "/app.rider.load.php";
			// Posting runs on its own thread, and the reply comes back through jHandler.
			PostThread pThread = new PostThread(jObject.toString(), url, jHandler, 0, 0);
			pThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SawonDeliveryList() {
		try {
			JSONObject jObject = new JSONObject();
			// Same body as SawonPay plus param14 "ASC"; jHandler has no branch for this key1, so
			// its reply only closes a dialog.
			jObject.put("key1", "sawondeliverylist");
			jObject.put("key2", StringUtils.SpamKey());
			jObject.put("param1", AES_Convert.Encode(settingManager.getPhoneNumber()));
			jObject.put("param6", AES_Convert.Encode(settingManager.getServerIp()));
			jObject.put("param7", AES_Convert.Encode(settingManager.getCenterId()));
			jObject.put("param11", text_year1.getText().toString());
			jObject.put("param12", text_year2.getText().toString());
			jObject.put("param14", "ASC");

			String url = settingManager.getWebServer() + "/app.delivery.galvazo" + "/app.rider.load.php";
			PostThread pThread = new PostThread(jObject.toString(), url, jHandler, 0, 0);
			pThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SawonPayList() {
		try {
			JSONObject jObject = new JSONObject();
			// Like SawonDeliveryList with param13 "99" added; a reply with this key1 also matches
			// none of jHandler's branches.
			jObject.put("key1", "sawonpaylist");
			jObject.put("key2", StringUtils.SpamKey());
			jObject.put("param1", AES_Convert.Encode(settingManager.getPhoneNumber()));
			jObject.put("param6", AES_Convert.Encode(settingManager.getServerIp()));
			jObject.put("param7", AES_Convert.Encode(settingManager.getCenterId()));
			jObject.put("param11", text_year1.getText().toString());
			jObject.put("param12", text_year2.getText().toString());
			jObject.put("param13", "99");
			jObject.put("param14", "ASC");

			String url = settingManager.getWebServer() + "/app.delivery.galvazo" + "/app.rider.load.php";
			PostThread pThread = new PostThread(jObject.toString(), url, jHandler, 0, 0);
			pThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends no date range; param2 is the amount typed in et_input. The server's returnmsg is shown as a toast by jHandler.
	 */
	public void BalanceAccounts() {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("key1", "balanceaccounts");
			jObject.put("key2", StringUtils.SpamKey());
			jObject.put("param1", AES_Convert.Encode(settingManager.getPhoneNumber()));
			jObject.put("param6", AES_Convert.Encode(settingManager.getServerIp()));
			jObject.put("param7", AES_Convert.Encode(settingManager.getCenterId()));
			// The amount is sent as the raw text of et_input.
			jObject.put("param2", et_input.getText().toString());

			String url = settingManager.getWebServer() + "/app.delivery.galvazo" + "/app.rider.edit.php";
			PostThread pThread = new PostThread(jObject.toString(), url, jHandler, 0, 0);
			pThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
