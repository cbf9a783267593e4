/*
 * Keeps a local SQLite store of addresses in three tables: master rows keyed by mcode, detail rows
 * keyed by mcode and dcode, and group rows keyed by gno. Constructing an AddrDBHelper opens the
 * shared static database through the nested OpenHelper, which creates the tables on first use.
 * Every static insert, update, query and delete then runs against that one handle, so an instance
 * must be built before any of them is called. The insert helpers pack their arguments into
 * ContentValues and pass them to insert, which wraps each row in its own transaction.
 */
package kr.co.galvazo.delivery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class AddrDBHelper {
	
	private static final String DATABASE_NAME = "addrdb.db";

	private static final int DATABASE_VERSION = 1;
	
	// Table Name
    static final String JUSO_MASTER_TABLE_NAME = "juso_master";
    static final String JUSO_DETAIL_TABLE_NAME = "juso_detail";
    static final String JUSO_GROUP_TABLE_NAME = "juso_group";
    
    // Table create statement
    private static final String JUSO_MASTER_CREATE =
        " CREATE TABLE IF NOT EXISTS " + JUSO_MASTER_TABLE_NAME +
        " (" + 
        "    mcode       TEXT NOT NULL," +
        "    sido        TEXT NOT NULL," +
        "    gugun       TEXT NOT NULL," +
        "    dong        TEXT NOT NULL," +
        "    ri          TEXT NULL," +
        "    jm_int1\t\tINTEGER DEFAULT 1," +
        "    jm_int2\t\tINTEGER DEFAULT 0," +
        "    jm_int3\t\tINTEGER DEFAULT 0," +
        "    jm_text1\tTEXT NULL," +
        "    jm_text2\tTEXT NULL," +
        "    jm_text3\tTEXT NULL," +
        "    PRIMARY KEY (mcode)" + 
        "  ) ";
    
    /**
     * The composite key allows many detail rows for one mcode, each told apart by dcode.
     */
    private static final String JUSO_DETAIL_CREATE =
            " CREATE TABLE IF NOT EXISTS " + JUSO_DETAIL_TABLE_NAME +
            " (" + 
            "    mcode       TEXT NOT NULL," +
            "    dcode       TEXT NOT NULL," +
            "    apt         TEXT NULL," +
            "    bunji       TEXT NULL," +
            "    newdong     TEXT NULL," +
            "    newbunji    TEXT NULL," +
            "    gno         INTEGER DEFAULT 0," +
            "    jd_int1\t\tINTEGER DEFAULT 0," +
            "    jd_int2\t\tINTEGER DEFAULT 0," +
            "    jd_int3\t\tINTEGER DEFAULT 0," +
            "    jd_text1\tTEXT NULL," +
            "    jd_text2\tTEXT NULL," +
            "    jd_text3\tTEXT NULL," +
            " \tPRIMARY KEY (mcode , dcode)" +
            "  ) ";
    
    private static final String JUSO_GROUP_CREATE =
            " CREATE TABLE IF NOT EXISTS " + JUSO_GROUP_TABLE_NAME +
            " (" + 
            "    gno         INTEGER NOT NULL," +
            "    gname       TEXT NOT NULL," +
            "    jg_int1     INTEGER DEFAULT 0," +
            "    jg_int2\t\tINTEGER DEFAULT 0," +
            "    jg_int3\t\tINTEGER DEFAULT 0," +
            "    jg_text1\tTEXT NULL," +
            "    jg_text2\tTEXT NULL," +
            "    jg_text3\tTEXT NULL," +
            " \tPRIMARY KEY (gno)" +
            "  ) ";
    
    private Context context;
    
    /**
     * Static and shared by all instances; a new AddrDBHelper opens it only when it is not open yet.
     */
    private static SQLiteDatabase database;
    
    
    public AddrDBHelper (Context c) {
    	this.context  = c;
    	OpenHelper openHelper = new OpenHelper(this.context);
        // A new OpenHelper is built on every construction, but getWritableDatabase is called only
        // when the shared handle is missing or closed, so later instances reuse the connection
        // already open.
        if (database == null || !database.isOpen()) database = openHelper.getWritableDatabase();
    }
    
    /**
     * jm_int1 is set to 1 explicitly, the same as its column default. Inserting an mcode that
     * already exists breaks the primary key, and SQLiteDatabase.insert then returns -1 instead of
     * replacing the row.
     */
    public static void insertMaster (String mCode, String Sido, String Gugun, String Dong, String Ri) {
    	
    	ContentValues values = new ContentValues();
         
        // Inserting Row
        values.clear();
        values.put("mcode", mCode);
        values.put("sido", Sido);
        values.put("gugun", Gugun);
        values.put("dong", Dong);
        values.put("ri", Ri);
        values.put("jm_int1", 1);
        
        AddrDBHelper.insert(JUSO_MASTER_TABLE_NAME, values);
        
    }
    
    /**
     * updateFields and updateValues are paired by index, so updateValues needs at least as many
     * entries as updateFields. Every value is stored as a string, and selection with selectionArgs
     * picks the rows to change.
     */
    public static void updateMaster (String[] updateFields, String[] updateValues, String selection, String[] selectionArgs) {
    	
    	ContentValues values = new ContentValues();
        
    	values.clear();
    	for ( int i = 0 ; i < updateFields.length ; i++ ) {
    		values.put(updateFields[i], updateValues[i]);
    	}
        
        AddrDBHelper.update(JUSO_MASTER_TABLE_NAME, values, selection, selectionArgs);
    	
    }
    
    public static void insertDetail (String mCode, String dCode, String apt, String bunji, String newdong, String newbunji, String gno) {
    	
    	ContentValues values = new ContentValues();
         
        // Inserting Row
        values.clear();
        values.put("mcode", mCode);
        values.put("dcode", dCode);
        values.put("apt", apt);
        values.put("bunji", bunji);
        values.put("newdong", newdong);
        values.put("newbunji", newbunji);
        // gno arrives as a String. SQLite's INTEGER affinity stores numeric text such as "3" as
        // the integer 3.
        values.put("gno", gno);
        
        AddrDBHelper.insert(JUSO_DETAIL_TABLE_NAME, values);
    	
    }
    
    public static void updateDetail () {
    	
    }
    
    public static void insertGroup (String gno, String gname) {
    	
    	ContentValues values = new ContentValues();
        
        values.clear();
        // When either argument is empty, both columns get the literal "x", so the insert never
        // supplies an empty value for the NOT NULL columns.
        if ( !StringUtils.isEmpty(gno) && !StringUtils.isEmpty(gname) ) {
        	values.put("gno", gno);
        	values.put("gname", gname);
        } else {
        	values.put("gno", "x");
        	values.put("gname", "x");
        }
        
        AddrDBHelper.insert(JUSO_GROUP_TABLE_NAME, values);
    	
    }
    
    public static void updateGroup () {
    	
    }
    
    /**
     * Builds a plain SELECT on one named table with no GROUP BY or HAVING. The caller owns the
     * returned Cursor and must close it.
     */
    public static Cursor query (final String tablename, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
    	
    	SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(tablename);
        
        return sqlBuilder.query(
            database, projection, selection, selectionArgs, null, null, sortOrder);
    	
    }
    
    /**
     * DB 에 insert.
     */
    public static long insert(final String table_name, final ContentValues values) {
        // Holds the row ID returned by SQLiteDatabase.insert, which is -1 when the insert fails.
        long count = 0;
         
        database.beginTransaction();
         
        try {
            count = database.insert(table_name, null, values);
             
            database.setTransactionSuccessful();
        } finally {
            // Runs even if insert throws. The transaction commits only if setTransactionSuccessful
            // was reached; otherwise it rolls back.
            database.endTransaction();
        }
         
        return count;
    }
     
    /**
     * Unlike insert, this runs without an explicit transaction and returns the number of rows
     * changed.
     */
    public static int update(final String table_name, final ContentValues values, final String selection, final String[] selectionArgs) {
        return database.update(table_name, values, selection, selectionArgs);
    }
     
    /**
     * Returns the number of rows removed. A null selection deletes every row in the table.
     */
    public static int delete(final String table_name, final String selection, final String[] selectionArgs) {
        return database.delete(table_name, selection, selectionArgs);
    }
    
    private static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	    
		/**
		 * Runs once, when the database file is first created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(JUSO_MASTER_CREATE);
			db.execSQL(JUSO_DETAIL_CREATE);
			db.execSQL(JUSO_GROUP_CREATE);
		}
		
		/**
		 * Drops all three tables and recreates them through onCreate, so raising DATABASE_VERSION
		 * discards every stored row.
		 */
		@Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        db.execSQL("DROP TABLE IF EXISTS " + JUSO_MASTER_TABLE_NAME);
	        db.execSQL("DROP TABLE IF EXISTS " + JUSO_DETAIL_TABLE_NAME);
	        db.execSQL("DROP TABLE IF EXISTS " + JUSO_GROUP_TABLE_NAME);
	        onCreate(db);
	    }

	}
}
