/*
 * Owns the local SQLite file orderhistory.db, which holds one orders table whose columns match
 * Order.Orders. Offers thin query, insert, update and delete calls on it, each taking a table
 * name. Constructing an instance opens the shared static database through OpenHelper, which
 * creates the table on first open. Every other method uses that shared handle, so an instance must
 * be constructed, with the handle left open, before any of them is called.
 */
package kr.co.galvazo.delivery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class OrderHistory {
	 
	/**
	 * Raising DATABASE_VERSION makes the helper run onUpgrade, which drops the table and every row
	 * in it.
	 */
	private static final String DATABASE_NAME    = "orderhistory.db";
	private static final int    DATABASE_VERSION = 1;
	
	public static final String DATABASE_TABLE = "orders";

	/**
	 * Static, so all instances share one handle. A constructor opens it only when it is not open,
	 * and close() on any instance closes it for all of them.
	 */
	private static SQLiteDatabase database;
	private Context context = null;

	/**
	 *  (sqlite creation)
	 */
	private static final String DATABASE_CREATE =
			" CREATE TABLE " + DATABASE_TABLE + " (" +
				"    _id TEXT PRIMARY KEY," +
				"    callid INTEGER NULL," +
				"    company TEXT NULL," +
				"    company_tel TEXT NULL," +
				"    company_addr TEXT NULL," +
				"    amount TEXT NULL," +
				"    distance TEXT NULL," +
				"    time1 TEXT NULL," +
				"    delivery_fee TEXT NULL," +
				"    member_addr TEXT NULL," +
				"    member_tel TEXT NULL," +
				"    com_id TEXT NULL," +
				"    sale_no TEXT NULL," +
				"    company_map_x TEXT NULL," +
				"    company_map_y TEXT NULL," +
				"    member_map_x TEXT NULL," +
				"    member_map_y TEXT NULL," +
				"    flag INTEGER NULL," +
				"    vanid TEXT NULL," +
				"    cardcash_type TEXT NULL," +
				"    approval_num TEXT NULL," +
				"    approval_date TEXT NULL," +
				"    approval_ext1 TEXT NULL," +
				"    add_column1 TEXT NULL," +
				"    add_column2 TEXT NULL," +
				"    add_column3 TEXT NULL," +
				"    add_column4 TEXT NULL," +
				"    add_column5 TEXT NULL," +
				"    add_column6 TEXT NULL," +
				"    add_column7 TEXT NULL," +
				"    add_column8 TEXT NULL," +
				"    add_column9 TEXT NULL," +
				"    add_column10 TEXT NULL," +
				"    call_cancel TEXT NULL," +
				"    order_type TEXT NULL," +
				"    pickup_before_dt TEXT NULL," +
				"    other_saleno TEXT NULL," +
				"    created_dt TEXT NULL," +
				"    modified_dt TEXT NULL" +
			"  ) ";

	/**
	 * A new OpenHelper is built on each call, but getWritableDatabase runs only when the shared
	 * handle is missing or closed, so the next constructor reopens a handle that close() shut.
	 */
	public OrderHistory(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		if (OrderHistory.database == null || !OrderHistory.database.isOpen()) OrderHistory.database = openHelper.getWritableDatabase();
	}

	/**
	 * Any exception, including the one from a handle that was never opened, is caught and dropped.
	 */
	public void close() {
		try {
			database.close();
		} catch (Exception ex) { }
	}

	/* Update */
	public void update (String tablename, String[] updateFields, String[] updateValues, String selection, String[] selectionArgs ) {
		
		ContentValues values = new ContentValues();
		values.clear();		 
 		
		// Pairs updateFields[i] with updateValues[i], so updateValues must be at least as long as
		// updateFields or the loop throws ArrayIndexOutOfBoundsException. Each value is put as a
		// String; for example, {"flag"} with {"3"} sets flag to the text "3".
		for (int i = 0; i < updateFields.length; i++) {
			values.put(updateFields[i], updateValues[i]);
		}

		// Delegates to the ContentValues overload below and discards the row count it returns.
		update(tablename, values, selection, selectionArgs);
		
	}
	
	/**
	 * Queries one table with no grouping or having clause; the caller receives the cursor and must
	 * close it.
	 */
	public Cursor query (String tablename, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(tablename);
	
        return sqlBuilder.query(
		        OrderHistory.database,  // The database to query
		        projection,				// The columns to return from the query
		        selection,				// The columns for the where clause
		        selectionArgs,			// The values for the where clause
		        null,					// don't group the rows
		        null,					// don't filter by row groups
		        sortOrder				// The sort order
            );
		
	}
	
	public long insert(String table_name, ContentValues values) {
		// Returns the new rowid, or -1 when SQLite rejects the row, for example a second row with
		// an existing _id, since _id is the primary key.
		return database.insert(table_name, null, values);  // long
	}

	public int update(String table_name, ContentValues values, String selection, String[] selectionArgs) {
		// Returns how many rows matched the selection and were changed.
		return database.update(table_name, values, selection, selectionArgs);  // int
	}	
	
	public int delete(String table_name, String where_clause, String[] whereArgs) {
		return database.delete(table_name, where_clause, whereArgs);  // int
	}

	/**
	 * Creates the schema when the file has no database yet. On a version change it discards all
	 * data rather than migrating it.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		/**
		 * constructor
		 * 
		 * @param context
		 */
		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 *  onCreate
		 */
		@Override
		public void onCreate(SQLiteDatabase database) {
			// Runs once, for a file that has no database, and builds the orders table from
			// DATABASE_CREATE.
			database.execSQL(DATABASE_CREATE);
		}

		/**
		 *  onUpgrade
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table is dropped first so that onCreate's CREATE TABLE does not fail on an
			// existing table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}

	}  // end inner class

}
