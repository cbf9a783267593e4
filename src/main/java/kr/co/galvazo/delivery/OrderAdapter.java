/*
 * Turns a list of Order objects into list rows, using one inflated order_item layout per row. When
 * the list hands back a recycled row, getView reuses it. Each row's TextView lookups are kept in a
 * ViewHolder stored as the row's tag, so findViewById runs only when a row is first inflated. Only
 * the fields from no through flag are shown, except callid; payment and extra columns are not
 * displayed.
 */
package kr.co.galvazo.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Order> {

	/**
	 * textViewResourceId goes only to ArrayAdapter. getView below is overridden and inflates
	 * R.layout.order_item itself, so this id does not choose the row layout.
	 */
	public OrderAdapter(Context context, int textViewResourceId, List<Order> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View v = convertView;

		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// views cached. Inflating with a null parent means the root layout params from the XML are
		// not applied against the list.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.order_item, null);

			holder = new ViewHolder();
			holder.text_no = (TextView) v.findViewById(R.id.text_no);
			holder.text_company = (TextView) v.findViewById(R.id.text_company);
			holder.text_company_tel = (TextView) v.findViewById(R.id.text_company_tel);
			holder.text_company_addr = (TextView) v.findViewById(R.id.text_company_addr);
			holder.text_amount = (TextView) v.findViewById(R.id.text_amount);
			holder.text_distance = (TextView) v.findViewById(R.id.text_distance);
			holder.text_time1 = (TextView) v.findViewById(R.id.text_time1);
			holder.text_delivery_fee = (TextView) v.findViewById(R.id.text_delivery_fee);
			holder.text_member_addr = (TextView) v.findViewById(R.id.text_member_addr);
			holder.text_member_tel = (TextView) v.findViewById(R.id.text_member_tel);
			holder.text_com_id = (TextView) v.findViewById(R.id.text_com_id);
			holder.text_sale_no = (TextView) v.findViewById(R.id.text_sale_no);
			holder.text_company_map_x = (TextView) v.findViewById(R.id.text_company_map_x);
			holder.text_company_map_y = (TextView) v.findViewById(R.id.text_company_map_y);
			holder.text_member_map_x = (TextView) v.findViewById(R.id.text_member_map_x);
			holder.text_member_map_y = (TextView) v.findViewById(R.id.text_member_map_y);
			holder.text_flag = (TextView) v.findViewById(R.id.text_flag);

			// The else branch reads this tag back, so every row this adapter returns carries its
			// holder.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// getItem reads from the list passed to the constructor, so pos must be below getCount().
		Order o = getItem(pos);

		// These four fields and time1 are set directly, while the fields below go through
		// StringUtils.nvl.
		holder.text_no.setText(o.no);
		holder.text_company.setText(o.company);
		holder.text_company_tel.setText(o.company_tel);
		holder.text_company_addr.setText(o.company_addr);
		holder.text_amount.setText(StringUtils.nvl(o.amount));
		holder.text_distance.setText(StringUtils.nvl(o.distance));
		holder.text_time1.setText(o.time1);
		holder.text_delivery_fee.setText(StringUtils.nvl(o.delivery_fee));
		holder.text_member_addr.setText(StringUtils.nvl(o.member_addr));
		holder.text_member_tel.setText(StringUtils.nvl(o.member_tel));
		holder.text_com_id.setText(StringUtils.nvl(o.com_id));
		holder.text_sale_no.setText(StringUtils.nvl(o.sale_no));
		holder.text_company_map_x.setText(StringUtils.nvl(o.company_map_x));
		holder.text_company_map_y.setText(StringUtils.nvl(o.company_map_y));
		holder.text_member_map_x.setText(StringUtils.nvl(o.member_map_x));
		holder.text_member_map_y.setText(StringUtils.nvl(o.member_map_y));
		// flag is an int, so it is converted to text first; setText with a bare int would be taken
		// as a string resource id.
		holder.text_flag.setText(StringUtils.int2string(o.flag,"0"));

		return v;
	}
	
	/**
	 * One instance per inflated row, holding that row's TextViews so recycled rows skip the
	 * lookups; each field pairs with one text id in the layout.
	 */
	public static class ViewHolder {
		public TextView text_no;
		public TextView text_company;
		public TextView text_company_tel;
		public TextView text_company_addr;
		public TextView text_amount;
		public TextView text_distance;
		public TextView text_time1;
		public TextView text_delivery_fee;
		public TextView text_member_addr;
		public TextView text_member_tel;
		public TextView text_com_id;
		public TextView text_sale_no;
		public TextView text_company_map_x;
		public TextView text_company_map_y;
		public TextView text_member_map_x;
		public TextView text_member_map_y;
		public TextView text_flag;
	 } 
}
