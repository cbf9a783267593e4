/*
 * Stores app records in a local SQLite file through one writable handle held in a static field.
 * The constructor opens that handle via the nested OpenHelper, so a DataHelper must be built
 * before any static method runs, and each later construction replaces the shared handle. Insert
 * methods fill a ContentValues from their arguments, often putting values into the generic ext or
 * empty columns and stamping the current time. They then funnel into insert, which wraps each row
 * in its own transaction. Updates, queries and deletes pass caller selections straight to
 * SQLiteDatabase. Two tables are made on creation, and three more are ensured on every open.
 */
package kr.co.galvazo.delivery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DataHelper {
    /**
     * onUpgrade drops agree and allmember by literal name, so renaming AGREE_TABLE_NAME or
     * ALL_MEMBER_TABLE_NAME needs the same change there.
     */
    public static final String ALL_MEMBER_TABLE_NAME = "allmember";
    public static final String DIRECT_CALL_TABLE_NAME = "directcall";
    public static final String CARD_TABLE_NAME = "cardtable";
    public static final String MESSAGE_TABLE_NAME = "messagetable";
    public static final String AGREE_TABLE_NAME = "agree";
    public static final String CARD_CALLBACK_TEMP = "cardcallbacktemp";
    private static final String DATABASE_NAME = "master.db";
    // 버전 업 하면 onUpgrade가 호출되면서 agree, allmember 테이블을 drop함.
    private static final int DATABASE_VERSION = 6;
    /**
     * Created only in onCreate, on a fresh file or after an upgrade drop. Every column but _id is
     * nullable TEXT, so amounts and dates are stored and sorted as strings; for example, '900'
     * sorts after '1000'.
     */
    private static final String ALL_MEMBER_CREATE = " CREATE TABLE IF NOT EXISTS "
            + ALL_MEMBER_TABLE_NAME + " ("
            + "    _id INTEGER PRIMARY KEY AUTOINCREMENT "
            + ",  datetime TEXT NULL"
            + ",  company TEXT NULL"
            + ",  saupja TEXT NULL"
            + ",  company_tel TEXT NULL"
            + ",  company_addr TEXT NULL"
            + ",  company_no TEXT NULL"
            + ",  approval_num TEXT NULL"
            + ",  approval_date TEXT NULL"
            + ",  fi_code TEXT NULL"
            + ",  card_plan TEXT NULL"
            + ",  amount TEXT NULL"
            + ", delivery_fee TEXT NULL"
            + ",  member_addr TEXT NULL"
            + ",  com_id TEXT NULL"
            + ",  sale_no TEXT NULL"
            + ", cardcash_type TEXT NULL"
            + ",  approval_ext1 TEXT NULL"
            + ",  approval_ext2 TEXT NULL"
            + ",  approval_ext3 TEXT NULL"
            + ",  empty1 TEXT NULL"
            + ", empty2 TEXT NULL"
            + ", empty3 TEXT NULL"
            + ", empty4 TEXT NULL"
            + ", empty5 TEXT NULL"
            + " ) ";

    /**
     * This table has no key, so each insertagree call adds another row, even for a value already
     * stored.
     */
    private static final String AGREE_CREATE = " CREATE TABLE IF NOT EXISTS "
            + AGREE_TABLE_NAME + " ("
            + "  agree   TEXT NULL "
            + "  ) ";

    /**
     * Shared by all static methods. It is null until the first constructor runs, so any static
     * call before that throws NullPointerException.
     */
    private static SQLiteDatabase database;
    private Context context;

    /**
     * getWritableDatabase runs onCreate or onUpgrade when needed and then onOpen, so the table
     * set-up below has run by the time this returns.
     */
    public DataHelper(Context context) {
        this.context = context;
        OpenHelper openHelper = new OpenHelper(this.context);
        database = openHelper.getWritableDatabase();
    }


    /**
     * Same columns as insertDB_Message: the sender id and name go into the generic empty1 and
     * empty2 columns, and the new row id is discarded.
     */
    public static void insertMessage(String msgtype, String msgtime, String msg, String send_id, String send_name) {
        ContentValues values = new ContentValues();
        values.put("msgtype", msgtype);
        values.put("msgtime", msgtime);
        values.put("msg", msg);
        values.put("empty1", send_id);
        values.put("empty2", send_name);
        insert(MESSAGE_TABLE_NAME, values);
    }

    /**
     * The stamp is taken in Asia/Seoul regardless of the device zone, with a two-digit year and
     * seconds. A repeat of the four key values, or a null in any of them, makes the insert fail
     * with -1. That result is ignored, so the first row stays in place.
     */
    public static void inCardCallbackTemp(String companyid, String saleno, String catid, String transno, String income) {
        ContentValues values = new ContentValues();

        SimpleDateFormat date_df = new SimpleDateFormat(
                "yy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        date_df.setTimeZone(tz);
        String sDate = date_df.format(Calendar.getInstance().getTime());

        values.put("companyid", companyid);
        values.put("saleno", saleno);
        values.put("catid", catid);
        values.put("transno", transno);
        values.put("income", income);
        values.put("regdatetime", sDate);

        insert(CARD_CALLBACK_TEMP, values);
    }


    public static void insertagree(String agree) {
        ContentValues values = new ContentValues();
        values.put("agree", agree);
        insert(AGREE_TABLE_NAME, values);
    }

    /**
     * Returns 1 when the row was stored and -1 otherwise. A new AUTOINCREMENT rowid is at least 1,
     * so result > 0 holds exactly when insert succeeded.
     */
    public static int insertOrder(Order order, String saupja, String com_no, String fi_code, String card_plan, String order_ip, String center_id) {
        ContentValues values = new ContentValues();

        // Minute precision only, unlike the seconds stamped by inCardCallbackTemp and insertCard.
        SimpleDateFormat date_df = new SimpleDateFormat(
                "yy-MM-dd HH:mm");
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        date_df.setTimeZone(tz);
        String sDate = date_df.format(Calendar.getInstance().getTime());


        values.clear();
        values.put("datetime", sDate);
        values.put("company", order.company);
        values.put("saupja", saupja);
        values.put("company_tel", order.company_tel);
        values.put("company_addr", order.company_addr);
        // company_no is filled from the order's vanid, not from the com_no argument, which this
        // method never reads.
        values.put("company_no", order.vanid);
        values.put("approval_num", order.approval_num);
        values.put("approval_date", order.approval_date);
        values.put("fi_code", fi_code);
        values.put("card_plan", card_plan);
        values.put("amount", order.amount);
        values.put("delivery_fee", order.delivery_fee);
        values.put("member_addr", order.member_addr);
        values.put("com_id", order.com_id);
        values.put("sale_no", order.sale_no);
        values.put("cardcash_type", order.cardcash_type);
        // Of the trailing columns, approval_ext3 gets order_ip, empty1 gets order.add_column2 and
        // empty4 gets center_id. The remaining ones get empty strings rather than null.
        values.put("approval_ext1", order.approval_ext1);
        values.put("approval_ext2", "");
        values.put("approval_ext3", order_ip);
        values.put("empty1", order.add_column2);
        values.put("empty2", "");
        values.put("empty3", "");
        values.put("empty4", center_id);
        values.put("empty5", "");
        long result = insert(ALL_MEMBER_TABLE_NAME, values);

        return result > 0 ? 1 : -1;

    }

    /**
     * An instance method, unlike the other inserts, though it writes through the same static
     * handle. It stamps a four-digit-year time with seconds in Asia/Seoul. tranno, vancompany and
     * vanno go into the generic empty3, empty4 and empty5 columns of cardtable, and empty1 and
     * empty2 stay null. The insert result is not returned.
     */
    public void insertCard(String company,
                           String company_id,
                           String company_tel,
                           String company_addr,
                           String company_no,
                           String saupja,
                           String approval_num,
                           String approval_date,
                           String fi_code,
                           String card_plan,
                           String amount,
                           String member_addr,
                           String sale_no,
                           String cardcash_type,
                           String memo,
                           String approval_date_cancel,
                           String server_send,
                           String tranno,
                           String vancompany,
                           String vanno
    ) {
        ContentValues values = new ContentValues();

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        sdf.setTimeZone(tz);
        String datetime = sdf.format(Calendar.getInstance().getTime());

        values.put("datetime", datetime);
        values.put("company", company);
        values.put("company_id", company_id);
        values.put("company_tel", company_tel);
        values.put("company_addr", company_addr);
        values.put("company_no", company_no);
        values.put("saupja", saupja);
        values.put("approval_num", approval_num);
        values.put("approval_date", approval_date);
        values.put("fi_code", fi_code);
        values.put("card_plan", card_plan);
        values.put("amount", amount);
        values.put("member_addr", member_addr);
        values.put("sale_no", sale_no);
        values.put("cardcash_type", cardcash_type);
        values.put("memo", memo);
        values.put("approval_date_cancel", approval_date_cancel);
        values.put("server_send", server_send);
        values.put("empty3", tranno);
        values.put("empty4", vancompany);
        values.put("empty5", vanno);

        insert(CARD_TABLE_NAME, values);
    }

    /**
     * updateFields and updateValues are parallel: field i gets value i. updateValues must
     * therefore be at least as long as updateFields, or the loop throws
     * ArrayIndexOutOfBoundsException, and a field named twice keeps its last value. The work is
     * delegated to the ContentValues overload below. Returns 1 if any row changed and -1 if none
     * matched; for example, a selection "sale_no=?" that matches no row gives -1. A null selection
     * updates every row.
     */
    public static int update(String tablename, String[] updateFields,
                             String[] updateValues, String selection, String[] selectionArgs) {

        ContentValues values = new ContentValues();

        values.clear();

        for (int i = 0; i < updateFields.length; i++) {
            values.put(updateFields[i], updateValues[i]);
        }
        long count = update(tablename, values, selection, selectionArgs);

        return count > 0 ? 1 : -1;
    }

    /**
     * Same as update above, but fixed to the allmember table.
     */
    public static int updateOrder(String[] updateFields,
                                  String[] updateValues, String selection, String[] selectionArgs) {

        ContentValues values = new ContentValues();

        values.clear();

        for (int i = 0; i < updateFields.length; i++) {
            values.put(updateFields[i], updateValues[i]);
        }
        long count = update(ALL_MEMBER_TABLE_NAME, values, selection, selectionArgs);

        return count > 0 ? 1 : -1;
    }

    /**
     * The caller supplies every column, including datetime, which is stored verbatim; the insert
     * result is not returned.
     */
    public static void insertDB_AllMember(String datetime, String company,
                                          String saupja, String company_tel, String company_addr,
                                          String company_no, String approval_num, String approval_date,
                                          String fi_code, String card_plan, String amount,
                                          String delivery_fee, String member_addr, String com_id,
                                          String sale_no, String cardcash_type, String approval_ext1,
                                          String approval_ext2, String approval_ext3, String empty1,
                                          String empty2, String empty3, String empty4, String empty5) {

        ContentValues values = new ContentValues();


        values.put("datetime", datetime);
        values.put("company", company);
        values.put("saupja", saupja);
        values.put("company_tel", company_tel);
        values.put("company_addr", company_addr);
        values.put("company_no", company_no);
        values.put("approval_num", approval_num);
        values.put("approval_date", approval_date);
        values.put("fi_code", fi_code);
        values.put("card_plan", card_plan);
        values.put("amount", amount);
        values.put("delivery_fee", delivery_fee);
        values.put("member_addr", member_addr);
        values.put("com_id", com_id);
        values.put("sale_no", sale_no);
        values.put("cardcash_type", cardcash_type);
        values.put("approval_ext1", approval_ext1);
        values.put("approval_ext2", approval_ext2);
        values.put("approval_ext3", approval_ext3);
        values.put("empty1", empty1);
        values.put("empty2", empty2);
        values.put("empty3", empty3);
        values.put("empty4", empty4);
        values.put("empty5", empty5);
        insert(ALL_MEMBER_TABLE_NAME, values);
    }

    /**
     * Fills all cardtable columns from arguments, empty1 through empty5 included, with the time
     * supplied by the caller.
     */
    public static void insertDB_Card(String datetime,
                                     String company,
                                     String company_id,
                                     String company_tel,
                                     String company_addr,
                                     String company_no,
                                     String saupja,
                                     String approval_num,
                                     String approval_date,
                                     String fi_code,
                                     String card_plan,
                                     String amount,
                                     String member_addr,
                                     String sale_no,
                                     String cardcash_type,
                                     String memo,
                                     String approval_date_cancel,
                                     String server_send,
                                     String empty1,
                                     String empty2,
                                     String empty3,
                                     String empty4,
                                     String empty5
    ) {
        ContentValues values = new ContentValues();


        values.put("datetime", datetime);
        values.put("company", company);
        values.put("company_id", company_id);
        values.put("company_tel", company_tel);
        values.put("company_addr", company_addr);
        values.put("company_no", company_no);
        values.put("saupja", saupja);
        values.put("approval_num", approval_num);
        values.put("approval_date", approval_date);
        values.put("fi_code", fi_code);
        values.put("card_plan", card_plan);
        values.put("amount", amount);
        values.put("member_addr", member_addr);
        values.put("sale_no", sale_no);
        values.put("cardcash_type", cardcash_type);
        values.put("memo", memo);
        values.put("approval_date_cancel", approval_date_cancel);
        values.put("server_send", server_send);
        values.put("empty1", empty1);
        values.put("empty2", empty2);
        values.put("empty3", empty3);
        values.put("empty4", empty4);
        values.put("empty5", empty5);
        insert(CARD_TABLE_NAME, values);
    }


    /**
     * Same effect as insertMessage.
     */
    public static void insertDB_Message(String msgtype, String msgtime, String msg, String send_id, String send_name) {

        ContentValues values = new ContentValues();


        values.put("msgtype", msgtype);
        values.put("msgtime", msgtime);
        values.put("msg", msg);
        values.put("empty1", send_id);
        values.put("empty2", send_name);

        insert(MESSAGE_TABLE_NAME, values);
    }


    /**
     * The table name goes into the FROM clause as given, and selectionArgs bind in order to the ?
     * placeholders in selection; no grouping is applied. The caller owns the returned Cursor and
     * should close it.
     */
    public static Cursor query(String tablename,
                               String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(tablename);

        return sqlBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);

    }

    /**
     * Same as query, fixed to the agree table.
     */
    public static Cursor agreequery(
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(AGREE_TABLE_NAME);

        return sqlBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);

    }


    /**
     * Same as query, fixed to the allmember table.
     */
    public static Cursor queryAll(
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ALL_MEMBER_TABLE_NAME);

        return sqlBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);

    }

    /**
     * Each row gets its own transaction, and endTransaction in finally commits only if
     * setTransactionSuccessful was reached. SQLiteDatabase.insert reports SQL failures by
     * returning -1 rather than throwing, so this returns either the new rowid or -1.
     */
    public static long insert(String table_name, ContentValues values) {
        long count = -1;
        database.beginTransaction();
        try {
            count = database.insert(table_name, null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return count;
    }

    /**
     * Returns the number of rows changed, with no transaction of its own; a null selection changes
     * every row in the table.
     */
    public static int update(String table_name, ContentValues values,
                             String selection, String[] selectionArgs) {
        return database
                .update(table_name, values, selection, selectionArgs);
    }

    /**
     * Returns the number of rows deleted; a null selection deletes every row.
     */
    public static int delete(String table_name, String selection,
                             String[] selectionArgs) {

        return database.delete(table_name, selection, selectionArgs);

    }

    /**
     * sqlite를 이용하기 위한 open helper.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when master.db does not exist yet, or from onUpgrade; the other three tables
         * are made in onOpen instead.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DataHelper.AGREE_CREATE);
            db.execSQL(DataHelper.ALL_MEMBER_CREATE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only these two tables are dropped, so their rows are lost on any upgrade, whatever
            // oldVersion was. cardtable, messagetable and cardcallbacktemp keep their data,
            // because onOpen recreates them only if they are missing.
            db.execSQL("DROP TABLE IF EXISTS agree");

            db.execSQL("DROP TABLE IF EXISTS allmember");

            onCreate(db);
        }

        /**
         * Runs on every open, after onCreate or onUpgrade, and IF NOT EXISTS turns each statement
         * into a no-op once its table exists. Each statement has its own try, so one failure does
         * not stop the others. Failures are swallowed and only show later as failed inserts or
         * queries.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

            try {

                // Adding a column to this text has no effect where cardtable already exists,
                // because IF NOT EXISTS skips the statement and onUpgrade does not drop this
                // table.
                String CARD_CREATE = " CREATE TABLE IF NOT EXISTS " + CARD_TABLE_NAME
                        + " (    _id INTEGER PRIMARY KEY AUTOINCREMENT "
                        + ",  datetime TEXT NULL"
                        + ",  company TEXT NULL"
                        + ",  company_id TEXT NULL"
                        + ",  company_tel TEXT NULL"
                        + ",  company_addr TEXT NULL"
                        + ",  company_no TEXT NULL"
                        + ",  saupja TEXT NULL"
                        + ",  approval_num TEXT NULL"
                        + ",  approval_date TEXT NULL"
                        + ",  fi_code TEXT NULL"
                        + ",  card_plan TEXT NULL"
                        + ",  amount TEXT NULL"
                        + ", member_addr TEXT NULL"
                        + ",  sale_no TEXT NULL"
                        + ", cardcash_type TEXT NULL"
                        + ",  memo TEXT NULL"
                        + ",  approval_date_cancel TEXT NULL"
                        + ", server_send TEXT NULL"
                        + ", empty1 TEXT NULL"
                        + ", empty2 TEXT NULL"
                        + ", empty3 TEXT NULL"
                        + ", empty4 TEXT NULL"
                        + ", empty5 TEXT NULL"
                        + " ) ";

                db.execSQL(CARD_CREATE);

            } catch (Exception ex) {

            }

            try {

                String MESSAGE_CREATE = " CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE_NAME
                        + " (    _id INTEGER PRIMARY KEY AUTOINCREMENT "
                        + ",  msgtype TEXT NULL"
                        + ", msgtime TEXT NULL"
                        + ", msg TEXT NULL"
                        + ", empty1 TEXT NULL"
                        + ", empty2 TEXT NULL"
                        + ", empty3 TEXT NULL"
                        + ", empty4 TEXT NULL"
                        + ", empty5 TEXT NULL"
                        + " ) ";

                db.execSQL(MESSAGE_CREATE);

            } catch (Exception ex) {

            }

            try {
                // Unlike the other tables, this one has no _id column; its composite primary key
                // is what rejects a repeated (companyid, saleno, catid, transno).
                String CARD_CALLBACK_CREATE = " CREATE TABLE IF NOT EXISTS " + CARD_CALLBACK_TEMP
                        + " (  companyid TEXT NOT NULL "
                        + ",  saleno TEXT NOT NULL"
                        + ", catid TEXT NOT NULL"
                        + ", transno TEXT NOT NULL"
                        + ", income TEXT NULL"
                        + ", regdatetime TEXT NOT NULL"
                        + ", note1 TEXT NULL"
                        + ", note2 TEXT NULL"
                        + ", note3 TEXT NULL"
                        + ", note4 TEXT NULL"
                        + ", note5 TEXT NULL"
                        + ", PRIMARY KEY (companyid, saleno, catid, transno) "
                        + " ) ";

                db.execSQL(CARD_CALLBACK_CREATE);
            } catch (Exception ex) {

            }


        }
    }


}
