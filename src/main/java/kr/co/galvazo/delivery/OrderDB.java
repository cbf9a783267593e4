/*
 * Reads, inserts and deletes orders through the content resolver at Orders.CONTENT_URI, converting
 * between cursor rows or ContentValues and Order objects. getInstance creates the single shared
 * instance and stores the Activity that every other method uses for the resolver and for
 * managedQuery. getInstance must therefore be called before anything else. selectOrderList and
 * insertOrder map the same 39 columns in the same order, and must stay in step with Order and
 * Orders.
 */
package kr.co.galvazo.delivery;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import kr.co.galvazo.delivery.Order.Orders;

public class OrderDB {
	
	/**
	 * Set only when the instance is first created. A later getInstance call with another Activity
	 * keeps this one.
	 */
	private static Activity activity;
	private static OrderDB instance;

	/**
	 * For example, getInstance(a) followed by getInstance(b) returns the same object, still bound
	 * to a.
	 */
	public static OrderDB getInstance(Activity _activity) {
		if (instance == null) {
			instance = new OrderDB();
			activity = _activity;
		}
		return instance;
	}

	/**
	 * Returns every row the provider gives back, as a new list in _id order.
	 */
	public List<Order> selectOrderList() {
		List<Order> orderList = new ArrayList<Order>();

		// managedQuery ties the cursor to the Activity's lifecycle, so the Activity closes it, not
		// this method. A null projection asks for all columns, and Orders.NO as the sort order
		// sorts by _id as text.
		Cursor c = activity.managedQuery(Orders.CONTENT_URI, null, null, null, Orders.NO);
		// moveToFirst returns false when there are no rows, and the result is then an empty list.
		// Otherwise the do-while body runs once per row until moveToNext returns false.
		if (c.moveToFirst()) {
			do {
				Order order = new Order();
				order.no = c.getString(c.getColumnIndex(Orders.NO));
				// callid here and flag below are the only columns read with getInt; all the others
				// are read as strings.
				order.callid = c.getInt(c.getColumnIndex(Orders.CALLID));
				order.company = c.getString(c.getColumnIndex(Orders.COMPANY));
				order.company_tel = c.getString(c.getColumnIndex(Orders.COMPANY_TEL));
				order.company_addr = c.getString(c.getColumnIndex(Orders.COMPANY_ADDR));
				order.amount = c.getString(c.getColumnIndex(Orders.AMOUNT));
				order.distance = c.getString(c.getColumnIndex(Orders.DISTANCE));
				order.time1 = c.getString(c.getColumnIndex(Orders.TIME1));
				order.delivery_fee = c.getString(c.getColumnIndex(Orders.DELIVERY_FEE));
				order.member_addr = c.getString(c.getColumnIndex(Orders.MEMBER_ADDR));
				order.member_tel = c.getString(c.getColumnIndex(Orders.MEMBER_TEL));
				order.com_id = c.getString(c.getColumnIndex(Orders.COM_ID));
				order.sale_no = c.getString(c.getColumnIndex(Orders.SALE_NO));
				order.company_map_x = c.getString(c.getColumnIndex(Orders.COMPANY_MAP_X));
				order.company_map_y = c.getString(c.getColumnIndex(Orders.COMPANY_MAP_Y));
				order.member_map_x = c.getString(c.getColumnIndex(Orders.MEMBER_MAP_X));
				order.member_map_y = c.getString(c.getColumnIndex(Orders.MEMBER_MAP_Y));
				order.flag = c.getInt(c.getColumnIndex(Orders.FLAG));
				order.vanid = c.getString(c.getColumnIndex(Orders.VANID));
				order.cardcash_type = c.getString(c.getColumnIndex(Orders.CARDCASH_TYPE));
				order.approval_num = c.getString(c.getColumnIndex(Orders.APPROVAL_NUM));
				order.approval_date = c.getString(c.getColumnIndex(Orders.APPROVAL_DATE));
				order.approval_ext1 = c.getString(c.getColumnIndex(Orders.APPROVAL_EXT1));
				order.add_column1 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN1));
				order.add_column2 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN2));
				order.add_column3 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN3));
				order.add_column4 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN4));
				order.add_column5 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN5));
				order.add_column6 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN6));
				order.add_column7 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN7));
				order.add_column8 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN8));
				order.add_column9 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN9));
				order.add_column10 = c.getString(c.getColumnIndex(Orders.ADD_COLUMN10));
				order.call_cancel = c.getString(c.getColumnIndex(Orders.CALL_CANCEL));
				order.order_type = c.getString(c.getColumnIndex(Orders.ORDER_TYPE));
				order.pickup_before_dt = c.getString(c.getColumnIndex(Orders.PICKUP_BEFORE_DT));
				order.other_saleno = c.getString(c.getColumnIndex(Orders.OTHER_SALENO));
				order.created_dt = c.getString(c.getColumnIndex(Orders.CREATED_DT));
				order.modified_dt = c.getString(c.getColumnIndex(Orders.MODIFIED_DT));

				orderList.add(order);
			} while (c.moveToNext());
		}

		return orderList;
	}

	/**
	 * Copies all 39 fields of the order into ContentValues keyed by column name and inserts them
	 * as one row. Returns -1 when the Uri returned by the provider reads exactly "error/-1", and 1
	 * for any other Uri; the new row's id is not passed back.
	 */
	public int insertOrder(Order order) {

		ContentValues values = new ContentValues();
		values.clear();
		
		// The caller chooses the row key, because _id is put explicitly. Null fields are put as
		// null values rather than left out.
		values.put(Orders.NO, order.no);
		values.put(Orders.CALLID, order.callid);
		values.put(Orders.COMPANY, order.company);
		values.put(Orders.COMPANY_TEL, order.company_tel);
		values.put(Orders.COMPANY_ADDR, order.company_addr);
		values.put(Orders.AMOUNT, order.amount);
		values.put(Orders.DISTANCE, order.distance);
		values.put(Orders.TIME1, order.time1);
		values.put(Orders.DELIVERY_FEE, order.delivery_fee);
		values.put(Orders.MEMBER_ADDR, order.member_addr);
		values.put(Orders.MEMBER_TEL, order.member_tel);
		values.put(Orders.COM_ID, order.com_id);
		values.put(Orders.SALE_NO, order.sale_no);
		values.put(Orders.COMPANY_MAP_X, order.company_map_x);
		values.put(Orders.COMPANY_MAP_Y, order.company_map_y);
		values.put(Orders.MEMBER_MAP_X, order.member_map_x);
		values.put(Orders.MEMBER_MAP_Y, order.member_map_y);
		values.put(Orders.FLAG, order.flag);
		values.put(Orders.VANID, order.vanid);
		values.put(Orders.CARDCASH_TYPE, order.cardcash_type);
		values.put(Orders.APPROVAL_NUM, order.approval_num);
		values.put(Orders.APPROVAL_DATE, order.approval_date);
		values.put(Orders.APPROVAL_EXT1, order.approval_ext1);
		values.put(Orders.ADD_COLUMN1, order.add_column1);
		values.put(Orders.ADD_COLUMN2, order.add_column2);
		values.put(Orders.ADD_COLUMN3, order.add_column3);
		values.put(Orders.ADD_COLUMN4, order.add_column4);
		values.put(Orders.ADD_COLUMN5, order.add_column5);
		values.put(Orders.ADD_COLUMN6, order.add_column6);
		values.put(Orders.ADD_COLUMN7, order.add_column7);
		values.put(Orders.ADD_COLUMN8, order.add_column8);
		values.put(Orders.ADD_COLUMN9, order.add_column9);
		values.put(Orders.ADD_COLUMN10, order.add_column10);
		values.put(Orders.CALL_CANCEL, order.call_cancel);
		values.put(Orders.ORDER_TYPE, order.order_type);
		values.put(Orders.PICKUP_BEFORE_DT, order.pickup_before_dt);
		values.put(Orders.OTHER_SALENO, order.other_saleno);
		values.put(Orders.CREATED_DT, order.created_dt);
		values.put(Orders.MODIFIED_DT, order.modified_dt);

		Uri insertedUri = activity.getContentResolver().insert(Orders.CONTENT_URI, values);

		if ("error/-1".equals(insertedUri.toString())) {
			return -1;
		}

		return 1;
	}

	/**
	 * A null selection and null arguments match every row; returns the count the resolver reports.
	 */
	public int deleteAllOrders() {
		return activity.getContentResolver().delete(Orders.CONTENT_URI, null, null);
	}

	/**
	 * The selection has a single placeholder, so _ids is expected to hold one id; for example,
	 * {"A100"} deletes the row whose _id is A100. Returns the count the resolver reports.
	 */
	public int deleteOrders(String[] _ids) {
		return activity.getContentResolver().delete(Orders.CONTENT_URI, Orders.NO+"=?", _ids);
	}

}
