/*
 * Builds an on-screen sales receipt and lets the user save it as an image and share it. onCreate
 * reads intent extras into fields, picks a transaction-type label from the title code, and binds
 * every label and value view. For cash (code "K") it fills the values from the intent; otherwise
 * it fills them from the card-table row that matches company id, sale number and approval number.
 * The send button captures ll_print into a file under /sdcard/galvazo and then opens a share
 * chooser on a background thread; cancel closes the screen. An error-log appender and an order
 * lookup over GalvazoOrderActivity.orderList are also provided.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

public class PrintActivity2 extends Activity implements View.OnClickListener {

	/**
	 * Each receipt row is a pair of views: the "1" view holds the label and the "2" view holds the
	 * value, and onCreate fills both in every branch that renders.
	 */
	TextView tv_타이틀, tv_카드종류1, tv_카드종류2, tv_거래유형1,  tv_거래유형2, tv_식별번호1, tv_식별번호2, 
	tv_전표번호1, tv_전표번호2,  tv_승인번호1, tv_승인번호2,  tv_금액1, tv_금액2, tv_할부1,  tv_할부2, 
	tv_부가세1, tv_부가세2,  tv_거래일자1, tv_거래일자2,  tv_봉사료1, tv_봉사료2,  tv_원거래일자1, tv_원거래일자2,  
	tv_합계1, tv_합계2,  tv_가맹점명1, tv_가맹점명2,  tv_대표자명1, tv_대표자명2,  tv_사업자번호1, tv_사업자번호2, 
	tv_가맹점전화번호1, tv_가맹점전화번호2,  tv_단말기번호1, tv_단말기번호2,  tv_주소1, tv_주소2;
	LinearLayout ll_print;
	Button btn_send, btn_cancel;
	ImageView iv_비고;
	String 타이틀, 승인일자, 승인번호,  금액, 거래유형, 업소명, 할부, 전표번호, 사업자번호, 대표자명, 
	카드명, 가맹점명, 가맹점전화번호, 업소주소;
	/**
	 * The "" default does not survive, because onCreate overwrites it with getStringExtra, which
	 * returns null when the extra is absent.
	 */
	String strSaleno, strComId, strCorporatenum = "";
	NumberFormat numberformat;
	Intent intent;
	ProgressDialog dialog;
	
	SettingManager settingManager;

	String s_filename;
	String LOG = "PrintActivity2";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print2); // 레아이웃 XML 파일 설정.
		settingManager = SettingManager.getInstance(this);

		// Groups thousands with commas and shows no decimals, so 1234567 becomes "1,234,567".
		numberformat = new DecimalFormat("###,###,###");

		// An absent extra leaves its field null, yet 타이틀 must be present because it is
		// dereferenced below, and 할부 must be present for card receipts.
		try {// 이전 결제시 데이터를 받아옴.

			intent = getIntent();
			타이틀 = intent.getStringExtra("타이틀");
			승인일자 = intent.getStringExtra("승인일자");
			승인번호 = intent.getStringExtra("승인번호");
			금액 = intent.getStringExtra("금액");
			업소명 = intent.getStringExtra("업소명");
			할부 = intent.getStringExtra("할부");
			전표번호 = intent.getStringExtra("전표번호");
			사업자번호 = intent.getStringExtra("사업자번호");
			가맹점전화번호 = intent.getStringExtra("가맹점전화번호");
			업소주소 = intent.getStringExtra("업소주소");
		} catch (Exception e) {
		}

		try {
			strSaleno = intent.getStringExtra("saleno");
			strComId = intent.getStringExtra("comid");
			strCorporatenum = intent.getStringExtra("corporatenum");
		} catch (Exception e) {
		}

		// 카드종류
		if (!StringUtils.isEmpty(intent.getStringExtra("카드명"))) {
			카드명 = intent.getStringExtra("카드명");
		} else {
			카드명 = "";
		}

		// The title code picks the type label: "C" is card, "F" is card cancel and "K" is cash.
		// Any other code leaves the label blank and still takes the card branch below.
		if (타이틀.equals("C"))
			거래유형 = "신용카드";
		else if (타이틀.equals("F"))
			거래유형 = "카드취소";
		else if (타이틀.equals("K"))
			거래유형 = "현금구매";
		else
			거래유형 = "";

		ll_print = (LinearLayout) findViewById(R.id.ll_print);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_타이틀 = (TextView) findViewById(R.id.tv_title);

		tv_카드종류1 = (TextView) findViewById(R.id.tv_cardvalues1);
		tv_카드종류2 = (TextView) findViewById(R.id.tv_cardvalues2);
		tv_거래유형1 = (TextView) findViewById(R.id.tv_type1);
		tv_거래유형2 = (TextView) findViewById(R.id.tv_type2);
		tv_식별번호1 = (TextView) findViewById(R.id.tv_cardreading1);
		tv_식별번호2 = (TextView) findViewById(R.id.tv_cardreading2);
		tv_전표번호1 = (TextView) findViewById(R.id.tv_proval1);
		tv_전표번호2 = (TextView) findViewById(R.id.tv_proval2);
		tv_승인번호1 = (TextView) findViewById(R.id.tv_acceptno1);
		tv_승인번호2 = (TextView) findViewById(R.id.tv_acceptno2);
		tv_금액1 = (TextView) findViewById(R.id.tv_money1);
		tv_금액2 = (TextView) findViewById(R.id.tv_money2);
		tv_할부1 = (TextView) findViewById(R.id.tv_priceplan1);
		tv_할부2 = (TextView) findViewById(R.id.tv_priceplan2);
		tv_부가세1 = (TextView) findViewById(R.id.tv_vat1);
		tv_부가세2 = (TextView) findViewById(R.id.tv_vat2);
		tv_거래일자1 = (TextView) findViewById(R.id.tv_date1);
		tv_거래일자2 = (TextView) findViewById(R.id.tv_date2);
		tv_봉사료1 = (TextView) findViewById(R.id.tv_helpmoney1);
		tv_봉사료2 = (TextView) findViewById(R.id.tv_helpmoney2);
		tv_원거래일자1 = (TextView) findViewById(R.id.tv_date_back1);
		tv_원거래일자2 = (TextView) findViewById(R.id.tv_date_back2);
		tv_합계1 = (TextView) findViewById(R.id.tv_money_full1);
		tv_합계2 = (TextView) findViewById(R.id.tv_money_full2);
		tv_가맹점명1 = (TextView) findViewById(R.id.tv_shopname1);
		tv_가맹점명2 = (TextView) findViewById(R.id.tv_shopname2);
		tv_대표자명1 = (TextView) findViewById(R.id.tv_shopper1);
		tv_대표자명2 = (TextView) findViewById(R.id.tv_shopper2);
		tv_사업자번호1 = (TextView) findViewById(R.id.tv_shopno1);
		tv_사업자번호2 = (TextView) findViewById(R.id.tv_shopno2);
		tv_가맹점전화번호1 = (TextView) findViewById(R.id.tv_shoptel1);
		tv_가맹점전화번호2 = (TextView) findViewById(R.id.tv_shoptel2);
		tv_단말기번호1 = (TextView) findViewById(R.id.tv_machineno1);
		tv_단말기번호2 = (TextView) findViewById(R.id.tv_machineno2);
		tv_주소1 = (TextView) findViewById(R.id.tv_juso1);
		tv_주소2 = (TextView) findViewById(R.id.tv_juso2);
		iv_비고 = (ImageView) findViewById(R.id.iv_bigo);

		btn_send.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		tv_타이틀.setText("매출전표");

		// price stays 0 when the amount has no digits or does not fit an int, and then every money
		// row shows "0원".
		int price = 0;
		// 현금 결제 영수증.
		if (타이틀.equals("K")) {

			try {
				price = Integer.parseInt(StringUtils.getOnlyDigit(금액));
			} catch (Exception e) {
			}

			// 합계에서 부가세(10%)를 분리
			int salePrice = (int) (price * 10L / 11);
			// The total is split into a supply price of price*10/11, truncated and multiplied in
			// long to avoid overflow, plus a remainder as tax. The two parts therefore always add
			// up to the total: 11000 gives 10000 and 1000, and 10000 gives 9090 and 910.
			int taxPrice = price - salePrice;

			// Cash receipts take the date and store details straight from the intent and show "-"
			// for fields that exist only on card sales.
			tv_거래일자2.setText(승인일자);
			tv_승인번호2.setText("");
			tv_금액2.setText(numberformat.format(salePrice) + "원 ");
			tv_부가세2.setText(numberformat.format(taxPrice) + "원 ");

			tv_합계2.setText(numberformat.format(price) + "원 ");

			tv_가맹점명2.setText(업소명);
			tv_식별번호2.setText("-");
			tv_사업자번호2.setText(strCorporatenum);
			tv_가맹점전화번호2.setText(가맹점전화번호);
			tv_주소2.setText(업소주소);

			tv_카드종류2.setText("-");
			tv_거래유형2.setText(거래유형);
			tv_할부2.setText("-");
			tv_대표자명2.setText("-");
			tv_원거래일자2.setText("-");
			tv_단말기번호2.setText("-");
			tv_봉사료2.setText("-");
			tv_전표번호2.setText("-");

			tv_카드종류1.setText("카드종류");
			tv_거래유형1.setText("거래유형");
			tv_식별번호1.setText("식별번호");
			tv_전표번호1.setText("전표번호");
			tv_승인번호1.setText("승인번호");
			tv_금액1.setText("금액");
			tv_할부1.setText("할부");
			tv_부가세1.setText("부가세");
			tv_거래일자1.setText("승인일자");
			tv_봉사료1.setText("봉사료");
			tv_원거래일자1.setText("원거래일자");
			tv_합계1.setText("합계");
			tv_가맹점명1.setText("가맹점명");
			tv_대표자명1.setText("대표자명");
			tv_사업자번호1.setText("사업자번호");
			tv_가맹점전화번호1.setText("가맹점 전화번호");
			tv_단말기번호1.setText("단말기번호");
			tv_주소1.setText("주소");
		}

		// 신용카드 결제 영수증.
		else {
			// Amount, date, store name, phone, address and slip number come from this row, while
			// card name, installment and business number come from the intent.
			Cursor c = DataHelper.query("cardtable", null,
					"company_id=? and sale_no=? and approval_num=?", new String[] {
							strComId, strSaleno, 승인번호 }, "");
			c.moveToFirst();

			// When no row matches, the screen is finished after a toast and the else branch is
			// skipped, so no values are filled.
			if (c.getCount() == 0) {
				Toast.makeText(getApplicationContext(),
						"해당 콜의 정보를 찾을 수 없습니다.\n본사로 문의하세요.", Toast.LENGTH_SHORT).show();
				finish();
			} else {

				try {
					price = Integer.parseInt(StringUtils
							.getOnlyDigit(c.getString(c
									.getColumnIndex("amount"))));
				} catch (Exception e) {
				}

				int salePrice = (int) (price * 10L / 11);
				int taxPrice = price - salePrice;

				tv_거래일자2
						.setText(!StringUtils.isEmpty(c.getString(c
								.getColumnIndex("approval_date"))) ? c
								.getString(c
										.getColumnIndex("approval_date"))
								: "");
				tv_승인번호2
						.setText(!StringUtils.isEmpty(c.getString(c
								.getColumnIndex("approval_num"))) ? c
								.getString(c
										.getColumnIndex("approval_num"))
								: "");
				tv_금액2.setText(numberformat.format(salePrice) + "원 ");
				tv_부가세2.setText(numberformat.format(taxPrice) + "원 ");

				tv_합계2.setText(numberformat.format(price) + "원 ");

				tv_가맹점명2.setText(c.getString(c
						.getColumnIndex("company")));
				// The card number is not read from the row, so this row shows a fixed notice
				// instead.
				tv_식별번호2.setText("재출력은 카드번호 확인 불가");
				tv_사업자번호2.setText(strCorporatenum);
				tv_가맹점전화번호2.setText(c.getString(c
						.getColumnIndex("company_tel")));
				tv_주소2.setText(c.getString(c
						.getColumnIndex("company_addr")));

				tv_카드종류2.setText(카드명);
				tv_거래유형2.setText(거래유형);

				// 일시불이면...
				if (할부.equals("0")) {
					// An installment of "0" months is shown as a lump sum; any other value is
					// shown as that number of months.
					할부 = "일시";
					tv_할부2.setText(할부);
				} else {
					tv_할부2.setText(할부 + " 개월");
				}

				tv_대표자명2.setText("-");
				tv_원거래일자2.setText("-");
				tv_단말기번호2.setText("-");
				tv_봉사료2.setText("-");

				tv_전표번호2
						.setText(c.getString(c.getColumnIndex("sale_no")));

				tv_카드종류1.setText("카드종류");
				tv_거래유형1.setText("거래유형");
				tv_식별번호1.setText("식별번호");
				tv_전표번호1.setText("전표번호");
				tv_승인번호1.setText("승인번호");
				tv_금액1.setText("금액");
				tv_할부1.setText("할부");
				tv_부가세1.setText("부가세");
				tv_거래일자1.setText("승인일자");
				tv_봉사료1.setText("봉사료");
				tv_원거래일자1.setText("원거래일자");
				tv_합계1.setText("합계");
				tv_가맹점명1.setText("가맹점명");
				tv_대표자명1.setText("대표자명");
				tv_사업자번호1.setText("사업자번호");
				tv_가맹점전화번호1.setText("가맹점 전화번호");
				tv_단말기번호1.setText("단말기번호");
				tv_주소1.setText("주소");

				// The memo image follows the title codes; the card case loads the stored receipt
				// image from storage.
				if (타이틀.equals("K")) {
					iv_비고.setImageDrawable(getResources().getDrawable(
							R.drawable.print_cash));
				} else if (타이틀.equals("C") || 타이틀.equals("F")) {
					// 카드 이미지 표시
					iv_비고.setImageBitmap(BitmapFactory
							.decodeFile("/sdcard/galvazo/receipt.jpg"));
				}

				// The cursor is closed only after every column has been read.
				c.close();
			}
		}

	}

	/**
	 * Picks the action by comparing the clicked view's identity with the two buttons.
	 */
	public void onClick(View v) {
		if (v == btn_send) {
			Image_Save_N_Send();
		} else if (v == btn_cancel) {
			finish();
		}
	}

	/**
	 * Saves the receipt layout as an image file first and shares it only if the save succeeded.
	 */
	private void Image_Save_N_Send() {

		// 이미지 저장
		File path_trlog = new File("/sdcard/galvazo/");

		if (!path_trlog.isDirectory()) {
			path_trlog.mkdirs();
		}

		// Turns ll_print's drawing cache into a bitmap of the receipt as currently laid out.
		ll_print.buildDrawingCache();
		Bitmap screenshot = ll_print.getDrawingCache();

		try {
			File f = new File("/sdcard/galvazo/", "galvazo.jpg");
			f.createNewFile();
			OutputStream outStream = new FileOutputStream(f);
			// Encodes the bitmap as PNG; the quality argument has no effect on PNG output.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);

			outStream.close();

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			// On failure, returns before the progress dialog and share intent are created.
			return;
		}

		// Disabling the cache releases the captured bitmap, so the next capture is rebuilt from
		// the current layout.
		ll_print.setDrawingCacheEnabled(false);
		Toast.makeText(this, "저장되었습니다.", Toast.LENGTH_SHORT).show();

		dialog = new ProgressDialog(this);
		dialog.setTitle("요청중");
		dialog.setMessage("잠시만기다려주세요.");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					Uri uri = Uri.fromFile(new File("/sdcard/galvazo/",
							"galvazo.jpg"));
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setType("image/*");

					startActivity(Intent.createChooser(intent,
							"전송 방법을 선택 하세요."));
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				dialog.dismiss();
			}

		}).start();

	}

	// 예외처리되는 중요한 정보 로그파일로 저장 하기 위해.
	public void ExceptionFile(String method, Exception e) {
		// Timestamps use the Seoul time zone and the time from settingManager.getNow().
		SimpleDateFormat date_df = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		date_df.setTimeZone(tz);
		String Date = date_df.format(settingManager.getNow());
		String path = "/sdcard/galvazo/";
		String title = "Galvazo_Error_Log";
		File file = new File("/sdcard/galvazo/");
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(path + File.separator + title + ".txt");
		RandomAccessFile raf;
		try {
			String msg = Date + " " + LOG + "_" + method + " --> "
					+ e.toString() + "\r\n";
			// Opening in "rw" mode creates the file if it is missing, and seeking to its length
			// appends each entry after the previous ones.
			raf = new RandomAccessFile(file1, "rw");
			raf.seek(raf.length());
			// Decoding the UTF-8 bytes as ISO-8859-1 maps each byte to one char, and writeBytes
			// writes each char's low byte. The original UTF-8 bytes, including Korean text,
			// therefore reach the file unchanged.
			String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
			raf.writeBytes(r_msg);
			raf.close();
		} catch (IOException e1) {
		}
	}

	/**
	 * Scans the shared order list linearly and returns the first order whose com_id and sale_no
	 * both match, or null if none does. Both arguments must be non-null because equals is called
	 * on them.
	 */
	public Order getOrder(String com_id, String sale_no){
		Order order = null;
		for (Iterator<Order> iterator = GalvazoOrderActivity.orderList.iterator() ; iterator.hasNext(); ){
			order = iterator.next();
			if (com_id.equals(order.com_id) && sale_no.equals(order.sale_no)){
				return order;
			}
		}
		
		return null;
	}
	
}
