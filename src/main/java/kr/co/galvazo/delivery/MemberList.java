/*
 * Lists card approvals joined to the orders they belong to, showing the highest cardtable _id
 * first. One cursor opened in onCreate feeds both the list adapter and col(), and is closed in
 * onDestroy. A tap moves that cursor to the tapped row and opens a dialog. Its reprint button
 * starts PrintActivity2 with the row's fields plus the price and installment the dialog left in
 * the statics.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * 업무내역: the rider's work from master.db, one row per card approval (cardtable) of an order the
 * card screens kept (allmember). A row's dialog reprints its slip through PrintActivity2.
 */
public class MemberList extends Activity {

	/** Written by CustomDialog's custom_Button2_1_1 row from its price and installment fields. */
	public static String card_Price = "0", card_Installment = "";

	Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member);

		// The inner join drops orders without a matching approval (same company id and sale
		// number). The approval's _id is aliased to _id because SimpleCursorAdapter needs a column
		// of that name.
		cursor = DataHelper.query(
				"allmember a JOIN cardtable c ON c.company_id = a.com_id AND c.sale_no = a.sale_no",
				new String[] { "c._id AS _id", "a.datetime AS datetime", "a.company AS company",
						"a.member_addr AS member_addr", "c.amount AS amount",
						"c.memo AS memo", "c.approval_num AS approval_num", "c.approval_date AS approval_date",
						"c.card_plan AS card_plan", "c.cardcash_type AS cardcash_type", "a.com_id AS com_id",
						"a.sale_no AS sale_no", "a.saupja AS saupja", "a.company_tel AS company_tel",
						"a.company_addr AS company_addr" },
				null, null, "c._id DESC");
		((TextView) findViewById(R.id.member_count)).setText(cursor.getCount() + "건");

		ListView list = (ListView) findViewById(R.id.lv_list);
		list.setAdapter(new SimpleCursorAdapter(this, R.layout.member_item, cursor,
				new String[] { "datetime", "company", "member_addr", "amount", "memo", "approval_num" },
				new int[] { R.id.Text_date, R.id.Text_company, R.id.Text_member, R.id.Text_amount,
						R.id.Text_ext1, R.id.tv_approval_num }, 0) {
			@Override
			public void setViewText(TextView v, String text) {
				// Only the amount view gets the 원 suffix; every other bound column is shown as is.
				v.setText(v.getId() == R.id.Text_amount ? text + "원" : text);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter moves this same cursor while drawing rows, so it must be put back on
				// the tapped row before col() reads it.
				cursor.moveToPosition(position);
				showSlipDialog();
			}
		});
	}

	/** The 2_1_1 row: "재출력" reprints with the amount and installment as typed, "닫기" closes. */
	void showSlipDialog() {
		// The row's fields are copied into the intent now, while the cursor is on the tapped row.
		// Both 전표번호 and saleno carry the sale number.
		final Intent intent = new Intent(this, PrintActivity2.class);
		intent.putExtra("타이틀", col("cardcash_type"));
		intent.putExtra("승인일자", col("approval_date"));
		intent.putExtra("승인번호", col("approval_num"));
		intent.putExtra("업소명", col("company"));
		intent.putExtra("전표번호", col("sale_no"));
		intent.putExtra("가맹점전화번호", col("company_tel"));
		intent.putExtra("업소주소", col("company_addr"));
		intent.putExtra("saleno", col("sale_no"));
		intent.putExtra("comid", col("com_id"));
		intent.putExtra("corporatenum", col("saupja"));
		new CustomDialog.Builder(this)
				.setTitle(col("company") + "\n" + col("member_addr"))
				.setPrice(col("amount"))
				.setInstallment(col("card_plan"))
				.setCustom_Button2_1_1("재출력", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Read at click time, so the reprint uses what the dialog's fields hold
						// then, not the row's stored amount and plan.
						intent.putExtra("금액", card_Price);
						intent.putExtra("할부", card_Installment);
						startActivity(intent);
						dialog.dismiss();
					}
				})
				.setCustom_Button2_1_2("닫기", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	String col(String name) {
		// Reads the cursor's current row; name must be one of the aliases in the query's
		// projection.
		return cursor.getString(cursor.getColumnIndex(name));
	}

	@Override
	protected void onDestroy() {
		// Closed here because the cursor belongs to this screen and the adapter was created
		// without auto-requery.
		cursor.close();
		super.onDestroy();
	}
}
