/*
 * Holds one delivery order as public fields, and names the columns and the content URI under which
 * orders are stored. Each field matches one column constant in Orders by name. OrderDB copies
 * between the two in both directions. A new column therefore needs a field here, a constant in
 * Orders, a line in both OrderDB mapping methods and a column in the OrderHistory table
 * definition.
 */
package kr.co.galvazo.delivery;

import android.net.Uri;
import android.provider.BaseColumns;

public class Order {
	/**
	 * Values for the flag field, stored as an integer in the flag column. The codes run 0 to 3 and
	 * then jump to 9, so a check such as flag <= FLAG_COMPLETE does not include FLAG_CANCEL.
	 */
	public static final int FLAG_READY       = 0;
	public static final int FLAG_ACCEPT      = 1;
	public static final int FLAG_START       = 2;
	public static final int FLAG_COMPLETE    = 3;
	public static final int FLAG_CANCEL		 = 9;
	/**
	 * Row key, stored in the _id column as text, so ordering by it compares strings: "10" sorts
	 * before "9".
	 */
	public String no;
	/**
	 * One of only two int fields, read with getInt and stored as an INTEGER column; the other is
	 * flag.
	 */
	public int callid;
    public String company;
    public String company_tel;
    public String company_addr;
    public String amount;
    public String distance;
    public String time1;
    public String delivery_fee;
    public String member_addr;
    public String member_tel;
    public String com_id;
    public String sale_no;
    /**
     * Map coordinates are kept as strings, not numbers, and are copied to and from the table
     * unchanged.
     */
    public String company_map_x;
    public String company_map_y;
    public String member_map_x;
    public String member_map_y;
    public int flag;
    public String vanid ;
    public String cardcash_type ;
    public String approval_num ;
    public String approval_date ;
    public String approval_ext1 ;
    public String add_column1 ;
    public String add_column2 ;
    public String add_column3 ;
    public String add_column4 ;
    public String add_column5 ;
    public String add_column6 ;
    public String add_column7 ;
    public String add_column8 ;
    public String add_column9 ;
    public String add_column10 ;
    public String call_cancel ;
    public String order_type ;
    public String pickup_before_dt ;
    public String other_saleno ;
    public String created_dt ;
    public String modified_dt	;

    /**
     * Column names for the orders table. BaseColumns defines _ID as "_id", so NO and _ID name the
     * same column, which Android cursor and list code expects as the row id.
     */
    public static final class Orders implements BaseColumns {

        // This class cannot be instantiated
        private Orders() {}

    	/**
    	 * Maps to "_id", not to a column named after the field, so the primary key doubles as the
    	 * standard row id.
    	 */
    	public static final String NO = "_id";
    	public static final String CALLID = "callid";
        public static final String COMPANY = "company";
        public static final String COMPANY_TEL = "company_tel";
        public static final String COMPANY_ADDR = "company_addr";
        public static final String AMOUNT = "amount";
        public static final String DISTANCE = "distance";
        public static final String TIME1 = "time1";
        public static final String DELIVERY_FEE = "delivery_fee";
        public static final String MEMBER_ADDR = "member_addr";
        public static final String MEMBER_TEL = "member_tel";
        public static final String COM_ID = "com_id";
        public static final String SALE_NO = "sale_no";
        public static final String COMPANY_MAP_X = "company_map_x";
        public static final String COMPANY_MAP_Y = "company_map_y";
        public static final String MEMBER_MAP_X = "member_map_x";
        public static final String MEMBER_MAP_Y = "member_map_y";
        public static final String FLAG = "flag";

        public static final String VANID = "vanid";
        public static final String CARDCASH_TYPE = "cardcash_type";
        public static final String APPROVAL_NUM = "approval_num";
        public static final String APPROVAL_DATE = "approval_date";
        public static final String APPROVAL_EXT1 = "approval_ext1";

        public static final String ADD_COLUMN1 = "add_column1";
        public static final String ADD_COLUMN2 = "add_column2";
        public static final String ADD_COLUMN3 = "add_column3";
        public static final String ADD_COLUMN4 = "add_column4";
        public static final String ADD_COLUMN5 = "add_column5";
        public static final String ADD_COLUMN6 = "add_column6";
        public static final String ADD_COLUMN7 = "add_column7";
        public static final String ADD_COLUMN8 = "add_column8";
        public static final String ADD_COLUMN9 = "add_column9";
        public static final String ADD_COLUMN10 = "add_column10";

        public static final String CALL_CANCEL = "call_cancel";

        public static final String ORDER_TYPE = "order_type";
        public static final String PICKUP_BEFORE_DT = "pickup_before_dt";

        public static final String OTHER_SALENO = "other_saleno";
        public static final String CREATED_DT = "created_dt";
        public static final String MODIFIED_DT	 = "modified_dt";

    	/**
    	 * Every OrderDB query, insert and delete goes to this URI through the content resolver, so
    	 * the provider registered for its authority decides where the rows live.
    	 */
    	public static final Uri CONTENT_URI = Uri.parse("content://kr.co.galvazo.delivery/orders");

    }

}
