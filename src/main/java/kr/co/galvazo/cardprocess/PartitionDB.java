/*
 * Stores card transaction records in a single SQLite table named partition. Every instance shares
 * one static database handle, so the static insert and update methods work only after a
 * PartitionDB has been constructed. insertPartition stamps each row with the current Seoul time
 * and maps its arguments to columns. query, update and delete pass caller-built selections
 * straight to SQLite. OpenHelper creates the table and, on each open, tries to add two columns to
 * older tables.
 */
package kr.co.galvazo.cardprocess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PartitionDB {
	/**
	 * Static and replaced by each constructor call, so close() on any instance closes the handle
	 * all instances and the static methods use.
	 */
	private static SQLiteDatabase database;

	public final static String PARTITION_DATA_TABLE_NAME = "partition";
	private static final String DATABASE_NAME = "partition.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PARTITON_CREATE = " CREATE TABLE IF NOT EXISTS " + PARTITION_DATA_TABLE_NAME + " ( "
			+ "   _id INTEGER PRIMARY KEY AUTOINCREMENT ," + " datetime TEXT NULL," + " cardreading TEXT NULL," + " price TEXT NULL,"
			+ " plan TEXT NULL," + " fi_code TEXT NULL," + " approval_num TEXT NULL," + " approval_date TEXT NULL," + " com_id TEXT NULL,"
			+ " company_no TEXT NULL," + " sale_no TEXT NULL," + " cash_type TEXT NULL," + " empty1 TEXT NULL" + ", empty2 TEXT NULL" + ", empty3 TEXT NULL"
			+ ", empty4 TEXT NULL" + ", empty5 TEXT NULL" + " ) ";

	private Context context;

	public PartitionDB(Context context) {
		this.context = context;

		OpenHelper openHelper = new OpenHelper(this.context);
		database = openHelper.getWritableDatabase();
	}

	public void close() {
		database.close();
	}

	/**
	 * The last three arguments are stored in the generic columns empty3, empty4 and empty5.
	 * Returns 1 on success and -1 otherwise, since SQLiteDatabase.insert reports failure as -1.
	 */
	public int insertPartition(String com_id,String company_no, String cardreading, String price, String plan, String fi_code,
			String approval_num, String approval_date, String sale_no, String cash_type, String transno, String vancompany, String vanno) {
		ContentValues values = new ContentValues();

		// 현재시간
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		sdf.setTimeZone(tz);
		String datetime = sdf.format(Calendar.getInstance().getTime());

		values.clear();
		values.put("datetime", datetime);
		values.put("com_id", com_id);
		values.put("company_no", company_no);
		values.put("cardreading", cardreading);
		values.put("price", price);
		values.put("plan", plan);
		values.put("fi_code", fi_code);
		values.put("approval_num", approval_num);
		values.put("approval_date", approval_date);
		values.put("sale_no", sale_no);
		values.put("cash_type", cash_type);

		// 전문일련번호,제휴사구분,VAN사 승인번호 저장
		values.put("empty3", transno);
		values.put("empty4", vancompany);
		values.put("empty5", vanno);

		long rowId = insert(PARTITION_DATA_TABLE_NAME, values);
		if (rowId > 0)
			return 1;
		else
			return -1;
	}

	/**
	 * Fields and values are paired by index, so updateValues must be at least as long as
	 * updateFields. Returns 1 if at least one row changed and -1 if none matched.
	 */
	public static int update(String tablename, String[] updateFields, String[] updateValues, String selection, String[] selectionArgs) {
		ContentValues values = new ContentValues();
		values.clear();
		for (int i = 0; i < updateFields.length; i++) {
			values.put(updateFields[i], updateValues[i]);
		}

		long count = update(tablename, values, selection, selectionArgs);
		if (count > 0)
			return 1;
		else
			return -1;
	}

	/**
	 * No grouping or having clause is applied; the caller owns and must close the returned Cursor.
	 */
	public Cursor query(String tablename, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(tablename);

		return sqlBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
	 * an exception from insert rolls back and propagates to the caller.
	 */
	public static long insert(String table_name, ContentValues values) {
		database.beginTransaction();
		try {
			long rowId = database.insert(table_name, null, values);
			database.setTransactionSuccessful();
			return rowId;
		} finally {
			database.endTransaction();
		}
	}

	public static int update(String table_name, ContentValues values, String selection, String[] selectionArgs) {
		return database.update(table_name, values, selection, selectionArgs);

	}

	public int delete(String table_name, String selection, String[] selectionArgs) {
		return database.delete(table_name, selection, selectionArgs);
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(PARTITON_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + PARTITION_DATA_TABLE_NAME);
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);

			// 이전 버전 테이블에 컬럼 추가 (이미 있으면 예외 무시)
			String alter1 = "Alter Table " + PARTITION_DATA_TABLE_NAME + " add column com_id TEXT NULL;";
			String alter2 = "Alter Table " + PARTITION_DATA_TABLE_NAME + " add column company_no TEXT NULL;";
			
			try {
				db.execSQL(alter1);
			} catch (Exception e) {
			}

			try {
				db.execSQL(alter2);
			} catch (Exception e) {
			}
			
		}
	}
}
