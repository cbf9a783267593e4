/*
 * Shows a sales slip for a card or cash transaction and lets the user share it as an image.
 * onCreate reads the intent extras and masks the identification number. It then finds the matching
 * order in GalvazoOrderActivity.orderList by the comid and saleno extras and fills each
 * label/value pair, splitting the order amount into supply price and VAT. The send button
 * snapshots the slip layout to /sdcard/galvazo/galvazo.jpg and, after a one-second delay, opens a
 * share chooser. Masking errors are appended to a log file in that same folder.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import java.util.TimeZone;

public class PrintActivity extends Activity implements View.OnClickListener {

	/**
	 * Container whose drawing cache becomes the shared image, so everything that should appear in
	 * the sent slip must live inside it.
	 */
	LinearLayout ll_print;

	Button btn_send, btn_cancel;

	/**
	 * Fields come in pairs: the view ending in 1 holds the row label and the view ending in 2
	 * holds its value.
	 */
	TextView tv_타이틀, tv_카드종류1, tv_카드종류2, tv_거래유형1, tv_거래유형2,
			tv_식별번호1, tv_식별번호2, tv_전표번호1, tv_전표번호2, tv_승인번호1,
			tv_승인번호2, tv_금액1, tv_금액2, tv_할부1, tv_할부2, tv_부가세1, tv_부가세2,
			tv_거래일자1, tv_거래일자2, tv_봉사료1, tv_봉사료2, tv_원거래일자1,
			tv_원거래일자2, tv_합계1, tv_합계2, tv_가맹점명1, tv_가맹점명2,
			tv_대표자명1, tv_대표자명2, tv_사업자번호1, tv_사업자번호2, tv_가맹점전화번호1,
			tv_가맹점전화번호2, tv_단말기번호1, tv_단말기번호2, tv_주소1, tv_주소2;

	ImageView iv_비고;

	Intent intent;
	String s_filename;

	String 타이틀, 승인일자, 승인번호, 금액, 할부, 식별번호, 업소명, 대표자명, 가맹점전화번호,
			사업자번호, 카드명, 거래유형, 가맹점명, 고객번호;

	ProgressDialog dialog;
	NumberFormat numberformat;

	/**
	 * Keys passed to getOrder; both must match an order in the shared list for the slip to be
	 * filled.
	 */
	String strSaleno, strComId;
	SettingManager settingManager;
	String strCorporatenum = "";
	String LOG = "PrintActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print);

		settingManager = SettingManager.getInstance(this);
		// Groups digits by thousands, e.g. 11000 formats as "11,000".
		numberformat = new DecimalFormat("###,###,###");

		try {
			intent = getIntent();
			타이틀 = intent.getStringExtra("타이틀");
			승인일자 = intent.getStringExtra("승인일자");
			승인번호 = intent.getStringExtra("승인번호");
			금액 = intent.getStringExtra("금액");
			업소명 = intent.getStringExtra("업소명");
			식별번호 = intent.getStringExtra("식별번호");
			고객번호 = intent.getStringExtra("고객번호");
			할부 = intent.getStringExtra("할부");

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"정보를 가져오는 과정에서 오류가 발생하였습니다.", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		// Optional extras; any exception here is ignored, and a missing extra simply yields null.
		try {
			strSaleno = intent.getStringExtra("saleno");
			strComId = intent.getStringExtra("comid");
			strCorporatenum = intent.getStringExtra("corporatenum");
		} catch (Exception e) {
		}

		if (!StringUtils.isEmpty(intent.getStringExtra("카드명"))) {
			카드명 = intent.getStringExtra("카드명");
		} else {
			카드명 = "";
		}

		// The title extra selects the transaction-type text; any title other than these four gives
		// an empty type.
		if (타이틀.equals("[카드]")) {
			거래유형 = "신용카드";
		} else if (타이틀.equals("[카드취소]")) {
			거래유형 = "신용카드 취소";
		} else if (타이틀.equals("[현금]")) {
			거래유형 = "현금구매";
		} else if (타이틀.equals("[현금취소]")) {
			거래유형 = "현금구매취소";
		} else {
			거래유형 = "";
		}

		try {
			// Masks the identification number by its length, e.g. "12345678901" becomes
			// "123-****-8901" and "1234567890" becomes "123-***-7890".
			if (식별번호.length() == 11) {
				String str1 = 식별번호.substring(0, 3);
				String str2 = 식별번호.substring(3, 7);
				String str3 = 식별번호.substring(7, 11);
				str2 = "****";
				식별번호 = str1 + "-" + str2 + "-" + str3;
			} else if (식별번호.length() == 10) {
				String str1 = 식별번호.substring(0, 3);
				String str2 = 식별번호.substring(3, 6);
				String str3 = 식별번호.substring(6, 10);
				str2 = "***";
				식별번호 = str1 + "-" + str2 + "-" + str3;
			} else if (식별번호.length() == 13) {
				식별번호 = "주민등록번호 생략";
			} else if (식별번호.length() == 0) {
				식별번호 = "";
			} else {
				// Any other non-empty length keeps the first 8 characters and appends 8 asterisks,
				// e.g. "1234567812345678" becomes "12345678********".
				String str1 = 식별번호.substring(0, 8);
				String str2 = "********";
				식별번호 = str1 + str2;
			}
		} catch (Exception err) {
			ExceptionFile("personNumber",err);
		}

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

		// A missing order shows a toast and finishes; otherwise every field below is filled from
		// the order and the extras.
		Order order = getOrder(strComId, strSaleno);
		if (order == null) {

			Toast.makeText(getApplicationContext(),
					"해당 콜의 정보를 찾을 수 없습니다.\n본사로 문의하세요.", Toast.LENGTH_SHORT)
					.show();
			finish();

		} else {

			int price = 0;
			try {
				// If the amount cannot be parsed, price stays 0 and all three amounts show "0원".
				price = Integer.parseInt(StringUtils.getOnlyDigit(order.amount));
			} catch (Exception e) {
			}

			// price includes 10% VAT
			int salePrice = (int) (price * 10L / 11);
			// Tax is taken as the remainder so supply plus tax always equals the total, e.g. 1000
			// gives 909 plus 91.
			int taxPrice = price - salePrice;

			tv_거래일자2
					.setText(!StringUtils.isEmpty(order.approval_date) ? order.approval_date
							: "");
			tv_승인번호2.setText(!StringUtils.isEmpty(order.approval_num) ? order.approval_num
					: "");
			tv_금액2.setText(numberformat.format(salePrice) + "원 ");
			tv_부가세2.setText(numberformat.format(taxPrice) + "원 ");
			tv_합계2.setText(numberformat.format(price) + "원 ");
			tv_가맹점명2.setText(order.company);

			tv_식별번호2.setText(식별번호);
			tv_사업자번호2.setText(strCorporatenum);
			tv_가맹점전화번호2.setText(order.company_tel);
			tv_주소2.setText(order.company_addr);
			tv_카드종류2.setText(카드명);
			tv_거래유형2.setText(거래유형);

			// "0" installments means a lump-sum payment; any other value is shown as a month
			// count, e.g. "3" becomes "3 개월".
			if (할부.equals("0")) {
				할부 = "일시";
				tv_할부2.setText(할부);
			} else {
				tv_할부2.setText(할부 + " 개월");
			}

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
			tv_거래일자1.setText("거래일자");
			tv_봉사료1.setText("봉사료");
			tv_원거래일자1.setText("원거래일자");
			tv_합계1.setText("합계");
			tv_가맹점명1.setText("가맹점명");
			tv_대표자명1.setText("대표자명");
			tv_사업자번호1.setText("사업자번호");
			tv_가맹점전화번호1.setText("가맹점 번화번호");
			tv_단말기번호1.setText("단말기번호");
			tv_주소1.setText("주소");

			// Cash slips show a bundled drawable; card slips load receipt.jpg from the galvazo
			// folder; any other title leaves the image view unchanged.
			if (타이틀.equals("[현금]") || 타이틀.equals("[현금취소]")) {
				iv_비고.setImageDrawable(getResources().getDrawable(
						R.drawable.print_cash));
			} else if (타이틀.equals("[카드]") || 타이틀.equals("[카드취소]")) {
				iv_비고.setImageBitmap(BitmapFactory
						.decodeFile("/sdcard/galvazo/receipt.jpg"));
			}

		}

	}// -- Create

	@Override
	public void onClick(View v) {
		// Compares view identity against the two buttons, so clicks on any other view are ignored.
		if (v == btn_send) {
			Image_Save_N_Send();
		} else if (v == btn_cancel) {
			finish();
		}
	}

	/**
	 * Appends one line of the form "date PrintActivity_method --> exception" to
	 * Galvazo_Error_Log.txt under /sdcard/galvazo, creating the folder if needed.
	 */
	public void ExceptionFile(String method, Exception e) {
		SimpleDateFormat date_df = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		// The timestamp comes from settingManager.getNow() and is formatted in Seoul time.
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

		try {
			String msg = Date+" "+LOG+"_"+method + " --> " + e.toString() + "\r\n";

			RandomAccessFile raf = new RandomAccessFile(file1, "rw");
			// Seeking to the current length makes each write an append instead of overwriting
			// earlier entries.
			raf.seek(raf.length());
			// writeBytes keeps only the low byte of each char, so re-reading the UTF-8 bytes as
			// ISO-8859-1 chars makes it write the exact UTF-8 bytes.
			String r_msg = new String(msg.getBytes("UTF8"), "8859_1");
			raf.writeBytes(r_msg);
			raf.close();

		} catch (IOException e1) {

		}
	}

	/**
	 * Saves a snapshot of ll_print and then offers it to any app that accepts images via
	 * ACTION_SEND.
	 */
	private void Image_Save_N_Send() {
		File path_trlog = new File("/sdcard/galvazo/");

		if (!path_trlog.isDirectory()) {
			path_trlog.mkdirs();
		}

		ll_print.buildDrawingCache();
		Bitmap screenshot = ll_print.getDrawingCache();

		try {
			File f = new File("/sdcard/galvazo/", "galvazo.jpg");
			f.createNewFile();

			OutputStream outStream = new FileOutputStream(f);
			// The snapshot is compressed as PNG at quality 100 into the file named galvazo.jpg,
			// which is the same file the share intent later points to.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			// On a save failure the method returns early, so no progress dialog or share chooser
			// appears.
			return;
		}

		ll_print.setDrawingCacheEnabled(false);
		Toast.makeText(this, "저장되었습니다.", Toast.LENGTH_SHORT).show();

		dialog = new ProgressDialog(this);
		dialog.setTitle("요청중");
		dialog.setMessage("잠시만기다려주세요.");
		dialog.setIndeterminate(true);
		// The dialog cannot be cancelled by the user, so it stays up until the worker thread
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();

		new Thread(new Runnable() {

			public void run() {
				try {
					// Waits one second before building the share intent; the dialog remains
					// visible during that time.
					Thread.sleep(1000);
					Intent it = new Intent(Intent.ACTION_SEND);

					it.putExtra(Intent.EXTRA_SUBJECT, "");

					Uri uri = Uri.fromFile(new File("/sdcard/galvazo/",
							"galvazo.jpg"));
					it.putExtra(Intent.EXTRA_STREAM, uri);

					it.setType("image/*");
					startActivity(Intent.createChooser(it, "전송 방법을 선택 하세요."));

				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				// Reached whether or not starting the chooser threw, so the dialog is always
				// dismissed.
				dialog.dismiss();
			}
		}).start();

	}

	/**
	 * Returns the first order in GalvazoOrderActivity.orderList whose com_id and sale_no both match,
	 * or null when none does.
	 */
	public Order getOrder(String com_id, String sale_no) {

		// Scans the static order list in order; this activity only reads it and never changes it.
		for (Order order : GalvazoOrderActivity.orderList) {

			if (com_id.equals(order.com_id)) {
				if (sale_no.equals(order.sale_no)) {
					return order;
				}
			}
		}

		return null;
	}
}
