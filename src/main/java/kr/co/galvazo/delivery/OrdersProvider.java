/*
 * Serves one SQLite "orders" table through Android's content provider interface, routing each URI
 * either to the whole table or to one row by its _id. A nested SQLiteOpenHelper creates the table,
 * drops and recreates it on a version upgrade, and on every open tries to add later columns to
 * older tables. onCreate must run first, because it opens the one writable database that query,
 * insert, update and delete all share. Each write notifies the content resolver so that cursors
 * registered by query can reload.
 */
package kr.co.galvazo.delivery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class OrdersProvider extends ContentProvider implements BaseColumns
{
	// Used for the UriMacher
	private static final int ORDERS = 1;
	/**
	 * Code for a URI of the form orders/<number>, which addresses a single row.
	 */
	private static final int ORDER_NO = 2;
	
	public static final String AUTHORITY = "kr.co.galvazo.delivery";		
	private static final UriMatcher uriMatcher;
	
	// Database declarations
	public static final String DATABASE_TABLE = "orders";

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, DATABASE_TABLE, ORDERS);
		uriMatcher.addURI(AUTHORITY, DATABASE_TABLE + "/#", ORDER_NO);
	}

	private Context context;
	private SQLiteDatabase database;
	public static final String DATABASE_NAME = "orders.db";
    /**
     * _id is declared TEXT, so it does not alias SQLite's rowid, and the table keeps a separate
     * rowid.
     */
    private static final String DATABASE_CREATE = " CREATE TABLE orders (" +
    		" _id TEXT PRIMARY KEY," +
    		" callid INTEGER NULL," +
    		" company TEXT NULL," +
    		" company_tel TEXT NULL," +
    		" company_addr TEXT NULL," +
    		" amount TEXT NULL," +
    		" distance TEXT NULL," +
    		" time1 TEXT NULL," +
    		" delivery_fee TEXT NULL," +
    		" member_addr TEXT NULL," +
    		" member_tel TEXT NULL," +
    		" com_id TEXT NULL," +
    		" sale_no TEXT NULL," +
    		" company_map_x TEXT NULL," +
    		" company_map_y TEXT NULL," +
    		" member_map_x TEXT NULL," +
    		" member_map_y TEXT NULL," +
    		" flag INTEGER NULL," +
    		" vanid TEXT NULL," +
    		" cardcash_type TEXT NULL," +
    		" approval_num TEXT NULL," +
    		" approval_date TEXT NULL," +
    		" approval_ext1 TEXT NULL," +
    		" add_column1 TEXT NULL," +
    		" add_column2 TEXT NULL," +
    		" add_column3 TEXT NULL," +
    		" add_column4 TEXT NULL," +
    		" add_column5 TEXT NULL," +
    		" add_column6 TEXT NULL," +
    		" add_column7 TEXT NULL," +
    		" add_column8 TEXT NULL," +
    		" add_column9 TEXT NULL," +
    		" add_column10 TEXT NULL," +
    		" call_cancel TEXT NULL," +
    		" order_type TEXT NULL," +
    		" pickup_before_dt TEXT NULL," +
    		" other_saleno TEXT NULL," +
    		" created_dt TEXT NULL," +
    		" modified_dt TEXT NULL" +
    		" ) ";
    private static final String DATABASE_DROP = " DROP TABLE IF EXISTS orders";
    /**
     * Raising this value makes onUpgrade run on existing installs, which deletes every stored
     * order.
     */
    private static final int DATABASE_VERSION = 12;
	
	//---helper class---
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
    	private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();
	    
		DatabaseHelper(Context context) 
			{
				super(context, DATABASE_NAME, null, DATABASE_VERSION);
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) 
			{
				db.execSQL(DATABASE_CREATE);
			}
		
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
			{
				Log.w(LOG_TAG, String.format("Upgrading database from version %d to %d which will destroy all old data", oldVersion, newVersion));
				// The table is dropped first because DATABASE_CREATE has no IF NOT EXISTS and
				// would fail on an existing table.
				db.execSQL(DATABASE_DROP);
				db.execSQL(DATABASE_CREATE);
			}
				
			// Adds columns missing from older tables; failures for existing columns are ignored
			@Override
			public void onOpen(SQLiteDatabase db) 
			{
				// onOpen runs on every open, after any onCreate or onUpgrade, so on a table that
				// already has these columns each ALTER throws a duplicate column error.
				String orderAddColumn1 = "Alter Table orders add column add_column1 TEXT NULL;";
				String orderAddColumn2 = "Alter Table orders add column add_column2 TEXT NULL;";
				String orderAddColumn3 = "Alter Table orders add column add_column3 TEXT NULL;";
				String orderAddColumn4 = "Alter Table orders add column add_column4 TEXT NULL;";
				String orderAddColumn5 = "Alter Table orders add column add_column5 TEXT NULL;";
				String orderAddColumn6 = "Alter Table orders add column add_column6 TEXT NULL;";
				String orderAddColumn7 = "Alter Table orders add column add_column7 TEXT NULL;";
				String orderAddColumn8 = "Alter Table orders add column add_column8 TEXT NULL;";
				String orderAddColumn9 = "Alter Table orders add column add_column9 TEXT NULL;";
				String orderAddColumn10 = "Alter Table orders add column add_column10 TEXT NULL;";
				String orderAddColumn11 = "Alter Table orders add column call_cancel TEXT NULL;";
				String orderAddColumn12 = "Alter Table orders add column order_type TEXT NULL;";
				String orderAddColumn13 = "Alter Table orders add column pickup_before_dt TEXT NULL;";
				String orderAddColumn14 = "Alter Table orders add column other_saleno TEXT NULL;";
				String orderAddColumn15 = "Alter Table orders add column created_dt TEXT NULL;";
				String orderAddColumn16 = "Alter Table orders add column modified_dt TEXT NULL;";
				
				// Each ALTER has its own try so that one failure does not skip the statements
				// after it.
				try
				{
					db.execSQL(orderAddColumn1);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn2);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn3);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn4);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn5);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn6);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn7);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn8);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn9);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn10);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn11);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn12);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn13);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn14);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn15);
				}catch(Exception e){}
				try
				{
					db.execSQL(orderAddColumn16);
				}catch(Exception e){}
			}
	}

	@Override
	public String getType(Uri uri) 
	{
		switch (uriMatcher.match(uri)) 
		{
		// Get all Orders
		case ORDERS:
			return "vnd.android.cursor.dir/kr.co.galvazo.delivery";

		// Get a particular order
		case ORDER_NO:
			return "vnd.android.cursor.item/kr.co.galvazo.delivery";

		default:
			// Unmatched URIs, including orders/ followed by a non-numeric segment, are rejected
			// here.
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public boolean onCreate() 
	{
		context = getContext();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		
		// The first call creates the database or upgrades it, and onOpen then runs; a null result
		// makes the provider report that it failed to start.
		database = dbHelper.getWritableDatabase();
		return database != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(DATABASE_TABLE);
		
		// For orders/42 the path segments are [orders, 42], so the added clause is "_id = 42",
		// with the id inlined rather than bound; any other URI, matched or not, queries the whole
		// table.
		if (uriMatcher.match(uri) == ORDER_NO)
			sqlBuilder.appendWhere(String.format("%s = %s", _ID, uri.getPathSegments().get(1)));
		
		// Without an explicit order, rows come back sorted by _id.
		if (TextUtils.isEmpty(sortOrder))
			sortOrder = _ID + " ASC";
		
		Cursor c = sqlBuilder.query(database, projection, selection, 
				selectionArgs, null, null, sortOrder);
		
		// Register to watch the content URI for changes
		c.setNotificationUri(context.getContentResolver(), uri);
		
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		// Add a new order
		long rowID = database.insert(DATABASE_TABLE, null, values);
		
		// database.insert returns -1 when the row cannot be added, and the passed uri is not used
		// to choose the table.
		Uri _uri = null;
		
		// If record is added successfully
		if (rowID > 0)
		{
			// The result is built from Order.Orders.CONTENT_URI and the rowid insert returned,
			// e.g. rowid 42 gives that URI with /42 appended, and only that row URI is notified.
			_uri = ContentUris.withAppendedId(Order.Orders.CONTENT_URI, rowID);
			
			context.getContentResolver().notifyChange(_uri, null);
		}
		else
			_uri = ContentUris.withAppendedId(Uri.parse("error"), -1);
		
		// On failure the caller gets a URI ending in -1 rather than null, so it must check the id.
		return _uri;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) 
	{
		// Stays 0 only if the URI is matched but nothing is updated, since unmatched URIs throw
		// below.
		int count = 0;
		
		switch (uriMatcher.match(uri)){
		case ORDERS:
			count = database.update(DATABASE_TABLE, values,	selection, selectionArgs);
			break;
		case ORDER_NO:
			// For orders/7 with selection "flag = 1" the criteria become "_id = 7  AND (flag =
			// 1)"; selectionArgs bind only the caller's placeholders, as the id is inlined.
			String criteria = String.format("%s = %s %s", _ID, uri.getPathSegments().get(1), 
			    	TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
			count = database.update(DATABASE_TABLE, values, criteria, selectionArgs);
			break;
		default: 
			throw new IllegalArgumentException("Unknown URI " + uri);    
		}
		// Observers are notified even when no row changed.
		context.getContentResolver().notifyChange(uri, null);
		return count;    
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
	    int count = 0;
	    
		    switch (uriMatcher.match(uri)){
		    case ORDERS:
		    	count = database.delete(DATABASE_TABLE, selection, selectionArgs);
		        break;
		    case ORDER_NO:
		    	// Segment 1 is the numeric id that the "#" pattern guaranteed.
		    	String id = uri.getPathSegments().get(1);
		    	// Built as in update: the id is inlined and the caller's selection is wrapped in
		    	// parentheses, so its OR terms cannot widen the match beyond that id.
		    	String criteria = String.format("%s = %s %s", _ID, id, 
	    			TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
		        count = database.delete(DATABASE_TABLE, criteria, selectionArgs);
		        break;
		    default: 
		        throw new IllegalArgumentException("Unknown URI " + uri);    
		    }
		    
		    // Notifies on the URI passed in, so observers of the whole table and of a single row
		    // are both reached through the resolver's normal descendant matching.
		    context.getContentResolver().notifyChange(uri, null);
		    return count;
	}
}
