/*
 * Stores and reads the app's settings as strings in the default SharedPreferences of the context
 * first given to getInstance, and also reports the device line number, the installed version name
 * and the current time. Every public setter goes through setString and every getter through
 * getString, each pairing one fixed key constant with a default that is returned until something
 * is stored under that key. Flags, numbers and coordinates all travel as strings, so callers parse
 * them. getPhoneNumber reads the telephony line number and either falls back to the stored phone
 * number or refreshes it.
 */
package kr.co.galvazo.delivery;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;

/**
 * 쉐어드 프리페렌스를 관리한다.
 */
public final class SettingManager {
    /**
     * The single shared instance, created lazily by getInstance and kept for the life of the
     * process; its context, preferences and system services are fixed at that first call.
     */
    private static SettingManager instance;
    /**
     * Context from the first getInstance call; after construction it is used only to look up the
     * package name in getVersionName.
     */
    private Context context;
    private PackageManager packageManager;
    private TelephonyManager telephonyManager;
    /**
     * Default shared preferences of the first context; the one store behind every setter and
     * getter in this class.
     */
    private SharedPreferences prefs;
    /**
     * The string values, not the constant names, are the keys on storage, so changing a value
     * leaves data saved under the old string unreachable and its getter falls back to its default.
     */
    private static final String SETTING_SERVER_IP = "SETTING_SERVER_IP";
    private static final String SETTING_TEST_INCOME = "SETTING_TEST_INCOME";
    private static final String SETTING_TEST_TID = "SETTING_TEST_TID";
    private static final String SETTING_CENTER_PHONE = "SETTING_CENTER_PHONE";
    private static final String SETTING_SAUPJA = "SETTING_SAUPJA";
    private static final String SETTING_SMARTRO_IC = "SETTING_SMARTRO_IC";
    private static final String SETTING_COMPANY_NAME = "SETTING_COMPANY_NAME";
    private static final String SETTING_COMPANY_ADDR = "SETTING_COMPANY_ADDR";
    private static final String SETTING_OWNER = "SETTING_OWNER";
    private static final String SETTING_COMPANY_TEL = "SETTING_COMPANY_TEL";
    private static final String SETTING_FONT_SIZE = "SETTING_FONT_SIZE";
    private static final String SETTING_LIST_FONT_SIZE = "SETTING_LIST_FONT_SIZE";
    private static final String SETTING_ALARM = "SETTING_ALARM";
    private static final String SETTING_SET_PDAVER = "SETTING_SET_PDAVER";
    private static final String SETTING_MACHINE = "SETTING_MACHINE";
    private static final String SETTING_BT_ID = "SETTING_BT_ID";
    private final static String SETTING_PHONENUM = "SETTING_PHONENUM";
    private static final String SETTING_SERVER_CHECK = "SETTING_SERVER_CHECK";
    private static final String SETTING_ACCEPTAUTO_CHECK = "SETTING_ACCEPTAUTO_CHECK";
    private static final String SETTING_CENTER_NOTICE = "SETTING_CENTER_NOTICE";
    private static final String SETTING_MY_LOCATION = "SETTING_MY_LOCATION";
    private static final String SETTING_MAP = "SETTING_MAP";
    private static final String SETTING_FILE_DATE = "SETTING_FILE_DATE";
    private static final String SETTING_GPS_AGREE = "SETTING_GPS_AGREE";
    private static final String SETTING_GPS_AGREE_NOTE = "SETTING_GPS_AGREE_NOTE";
    private static final String SETTING_CENTER_SELECT = "SETTING_CENTER_SELECT";
    private static final String SETTING_CENTERID = "SETTING_CENTERID";
    private static final String SETTING_COMPLETE_VIBRATOR = "SETTING_COMPLETE_VIBRATOR";
    private static final String SETTING_TTS = "SETTING_TTS";
    private static final String SETTING_TTS_MESSAGE = "SETTING_TTS_MESSAGE";
    private static final String SETTING_WEBSERVER = "SETTING_WEBSERVER";
    private static final String SETTING_LATITUDE = "SETTING_LATITUDE";
    private static final String SETTING_LONGITUDE = "SETTING_LONGITUDE";

    private static final String SETTING_CALL_LIST_VIEW = "SETTING_CALL_LIST_VIEW";
    private static final String SETTING_CARD_SIGN_SAVE = "SETTING_CARD_SIGN_SAVE";
    private static final String SETTING_DATA_AUTOBACKUP = "SETTING_DATA_AUTOBACKUP";
    private static final String SETTING_GEOMAPVIEW_LOCATION_TYPE = "SETTING_GEOMAPVIEW_LOCATION_TYPE";
    private static final String SETTING_GPS_SELECT = "SETTING_GPS_SELECT";
    /**
     * The stored key is spelled SETTING_GPS_ACURACY while the constant is SETTING_GPS_ACCURACY;
     * values already saved depend on that exact spelling.
     */
    private static final String SETTING_GPS_ACCURACY = "SETTING_GPS_ACURACY";
    private static final String SETTING_NAVI_SELECT = "SETTING_NAVI_SELECT";

    private static final String SETTING_MAP_STYLE = "SETTING_MAP_STYLE";

    /**
     * 다이렉트 콜 관련 변수
     */
    private static final String SETTING_DIRECTCALL_POPUP_WEBVIEW = "SETTING_DIRECTCALL_POPUP_WEBVIEW";
    private static final String SETTING_DIRECTCALL_LOCK_TIMER = "SETTING_DIRECTCALL_LOCK_TIMER";
    private static final String SETTING_DIRECTCALL_DELAY_TIMER = "SETTING_DIRECTCALL_DELAY_TIMER";
    private static final String SETTING_DIRECTCALL_DELAY_TIMER_TWO = "SETTING_DIRECTCALL_DELAY_TIMER_TWO";
    private static final String SETTING_DIRECTCALL_LOCK_TIMER_ON = "SETTING_DIRECTCALL_LOCK_TIMER_ON";
    private static final String SETTING_DIRECTCALL_APP_DELAY_TIMER = "SETTING_DIRECTCALL_APP_DELAY_TIMER";
    private static final String SETTING_DIRECTCALL_BUTTON_ORIENTATION = "SETTING_DIRECTCALL_BUTTON_ORIENTATION";

    private static final String SETTING_DIRECTCALL_RECEIPTBUTTON_TOP = "SETTING_DIRECTCALL_RECEIPTBUTTON_TOP";
    private static final String SETTING_DIRECTCALL_PROCESS = "SETTING_DIRECTCALL_PROCESS";
    private static final String SETTING_DIRECTCALL_TYPE = "SETTING_DIRECTCALL_TYPE";
    private static final String SETTING_DIRECTCALL_COM_ADDR = "SETTING_DIRECTCALL_COM_ADDR";
    private static final String SETTING_DIRECTCALL_COLORTYPE = "SETTING_DIRECTCALL_COLORTYPE";

    /**
     * Synchronized so concurrent first calls build only one instance; once it exists, the context
     * argument of later calls is ignored, so the first caller decides which context backs all
     * settings.
     */
    public static synchronized SettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingManager(context);
        }

        return instance;
    }

    /**
     * Private so instances come only from getInstance; the preferences and both system services
     * are resolved once here and never looked up again per call.
     */
    private SettingManager(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.packageManager = context.getPackageManager();
    }

    /**
     * Every setter writes through here with commit, which writes to storage synchronously before
     * returning, so the next getString sees the value; the boolean result of commit is not
     * checked. A null value given to putString acts like removing the key, so the matching getter
     * returns its default again.
     */
    private void setString(String key, String value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        ed.commit();
    }
    /**
     * Returns defValue only when the key is absent; this class writes every key as a String
     * through setString, so reading them back as String matches.
     */
    private String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Server address; the getter gives an empty string until one is set.
     */
    public void setServerIp(String server_ip) { setString(SETTING_SERVER_IP, server_ip); }
    public String getServerIp() {
        return getString(SETTING_SERVER_IP, "");
    }

    public void setTestIncome(String test_income) { setString(SETTING_TEST_INCOME, test_income); }
    public String getTestIncome() { return getString(SETTING_TEST_INCOME, ""); }

    public void setTestTid(String test_tid) { setString(SETTING_TEST_TID, test_tid); }
    public String getTestTid() { return getString(SETTING_TEST_TID, ""); }

    public void setCenterPhone(String center_phone) { setString(SETTING_CENTER_PHONE, center_phone); }
    public String getCenterPhone() {
        return getString(SETTING_CENTER_PHONE, "");
    }

    /**
     * Defaults to "0" rather than the empty string used by the company fields below.
     */
    public void setSAUPJA(String saupja_no) { setString(SETTING_SAUPJA, saupja_no); }
    public String getSAUPJA() {
        return getString(SETTING_SAUPJA, "0");
    }

    /**
     * Defaults to "1", one of the few settings outside the direct-call group that start as "1".
     */
    public void setSmartroIC(String ic_terminal) { setString(SETTING_SMARTRO_IC, ic_terminal); }
    public String getSmartroIC() {
        return getString(SETTING_SMARTRO_IC, "1");
    }

    public void setCompanyName(String company_name) { setString(SETTING_COMPANY_NAME, company_name); }
    public String getCompanyName() {
        return getString(SETTING_COMPANY_NAME, "");
    }

    public void setCompanyAddr(String company_addr) { setString(SETTING_COMPANY_ADDR, company_addr); }
    public String getCompanyAddr() {
        return getString(SETTING_COMPANY_ADDR, "");
    }

    public void setCompanyOwner(String company_owner) { setString(SETTING_OWNER, company_owner); }
    public String getCompanyOwner() {
        return getString(SETTING_OWNER, "");
    }

    public void setCompanyTel(String company_tel) { setString(SETTING_COMPANY_TEL, company_tel); }
    public String getCompanyTel() {
        return getString(SETTING_COMPANY_TEL, "");
    }

    public void setFontSize(String font_size) { setString(SETTING_FONT_SIZE, font_size); }
    public String getFontSize() {
        return getString(SETTING_FONT_SIZE, "");
    }

    public void setListFontSize(String list_font_size) { setString(SETTING_LIST_FONT_SIZE, list_font_size); }
    /**
     * Unlike getFontSize, which defaults to "", the list font size defaults to "15", so parsing it
     * as a number works before anything is stored.
     */
    public String getListFontSize() {
        return getString(SETTING_LIST_FONT_SIZE, "15");
    }

    public void setAlarm(String str) { setString(SETTING_ALARM, str); }
    public String getAlarm() {
        return getString(SETTING_ALARM, "0");
    }

    public void setPdaVer(String ver) { setString(SETTING_SET_PDAVER, ver); }
    public String getPdaver() { return getString(SETTING_SET_PDAVER, ""); }

    /**
     * Machine selection is a string flag defaulting to "0"; the Bluetooth id below defaults to "".
     */
    public void setMachine(String machine_select) { setString(SETTING_MACHINE, machine_select); }
    public String getMachine() { return getString(SETTING_MACHINE, "0"); }

    public void setBtId(String btid) { setString(SETTING_BT_ID, btid); }
    public String getBtId() { return getString(SETTING_BT_ID, ""); }

    /**
     * Holds the number saved by getPhoneNumber or by callers; it is the fallback when the
     * telephony line number is empty.
     */
    public void setPhoneNum(String phonenum) { setString(SETTING_PHONENUM, phonenum); }
    public String getPhoneNum() { return getString(SETTING_PHONENUM, "");}

    /**
     * Reads the line number from TelephonyManager on every call and decides between three results:
     * the stored number, a rewritten number, or the raw number, which is also stored.
     */
    public String getPhoneNumber() {
        String phone_number = this.telephonyManager.getLine1Number();
        String ret_num;

        // When StringUtils.isEmpty reports the telephony number empty, the stored SETTING_PHONENUM
        // value is returned, which is "" if nothing was ever saved.
        if(StringUtils.isEmpty(phone_number)){
            ret_num =  getPhoneNum();
        }else{
            try{
                // A number beginning with "+82" has those three characters replaced by "0", e.g.
                // "+821234" becomes "01234"; this rewritten form is returned but not stored.
                if(phone_number.substring(0,3).equals("+82")){
                    ret_num = "0" + phone_number.substring(3);
                }else{
                    // Any other number is read from TelephonyManager a second time, saved with
                    // setPhoneNum so later empty reads can fall back to it, and returned.
                    ret_num = this.telephonyManager.getLine1Number();
                    this.setPhoneNum(ret_num);
                }
            }catch(Exception exception){
                // substring(0,3) throws for a number shorter than three characters; that case
                // returns the raw number without storing it.
                ret_num = this.telephonyManager.getLine1Number();
            }
        }
        return ret_num;
    }

    /**
     * Looks up this app's own package with flags 0 and returns its versionName; if the lookup
     * throws NameNotFoundException the initial "" is returned.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = this.packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Server-check and auto-accept flags both default to "0".
     */
    public void setServerCheck(String server_check) { setString(SETTING_SERVER_CHECK, server_check); }
    public String getServerCheck() {
        return getString(SETTING_SERVER_CHECK, "0");
    }

    public void setAcceptAutoCheck(String accept_check) { setString(SETTING_ACCEPTAUTO_CHECK, accept_check); }
    public String getAcceptAutoCheck() { return getString(SETTING_ACCEPTAUTO_CHECK, "0"); }

    public void setCenterNotice(String center_notice) { setString(SETTING_CENTER_NOTICE, center_notice); }
    public String getCenterNotice() { return getString(SETTING_CENTER_NOTICE, ""); }

    public void setMyLocation(String location_select) { setString(SETTING_MY_LOCATION, location_select); }
    public String getMyLocation() { return getString(SETTING_MY_LOCATION, "0"); }

    public void setMapSelect(String map) { setString(SETTING_MAP, map); }
    /**
     * Defaults to a fixed provider name string rather than a numeric flag like most settings here.
     */
    public String getMapSelect() { return getString(SETTING_MAP, "naver"); }

    public void setFileDate(String date) { setString(SETTING_FILE_DATE, date); }
    public String getFileDate() {
        // Defaults to a fixed date string in yyyy-MM-dd form, so code that parses this value gets
        // a well-formed date before anything is stored.
        return getString(SETTING_FILE_DATE, "2014-06-25");
    }

    public void setGPSAgree(String agree) { setString(SETTING_GPS_AGREE, agree); }
    /**
     * Defaults to "X" rather than the "0" used by most flags here.
     */
    public String getGPSAgree() { return getString(SETTING_GPS_AGREE, "X"); }

    public void setGPSAgreeNote(String note) { setString(SETTING_GPS_AGREE_NOTE, note); }
    public String getGPSAgreeNote() { return getString(SETTING_GPS_AGREE_NOTE, ""); }

    /**
     * Center position is stored as a string defaulting to "0"; the center id below defaults to "".
     */
    public void setCenterSelect(String position) { setString(SETTING_CENTER_SELECT, position); }
    public String getCenterSelect() { return getString(SETTING_CENTER_SELECT, "0"); }

    public void setCenterId(String centerid) { setString(SETTING_CENTERID, centerid); }
    public String getCenterId() { return getString(SETTING_CENTERID, ""); }

    public void setCompleteVibrator(String vibrator) { setString(SETTING_COMPLETE_VIBRATOR, vibrator); }
    public String getCompleteVibrator() { return getString(SETTING_COMPLETE_VIBRATOR, "0"); }

    /**
     * Speech and completion-vibration settings default to "0", including the message setting.
     */
    public void setTTS(String tts) { setString(SETTING_TTS, tts); }
    public String getTTS() { return getString(SETTING_TTS, "0"); }

    public void setTTS_Message(String tts_message) { setString(SETTING_TTS_MESSAGE, tts_message); }
    public String getTTS_Message() { return getString(SETTING_TTS_MESSAGE, "0"); }

    public void setWebServer(String str) { setString(SETTING_WEBSERVER, str); }
    public String getWebServer() { return getString(SETTING_WEBSERVER, ""); }

    public void setLatitude(String str) { setString(SETTING_LATITUDE, str); }
    /**
     * Latitude and longitude are stored as decimal strings; until set, both getters return fixed
     * coordinate strings, so before any save callers get a parseable pair.
     */
    public String getLatitude() { return getString(SETTING_LATITUDE, "37.5662952"); }

    public void setLongitude(String str) { setString(SETTING_LONGITUDE, str); }
    public String getLongitude() { return getString(SETTING_LONGITUDE, "126.97794509999994"); }


    /**
     * In the direct-call group only ComAddr, Type, POP_WebView and Process default to "1"; all
     * other direct-call getters default to "0".
     */
    public void setDirectCall_ColorType(String str) {
        setString(SETTING_DIRECTCALL_COLORTYPE, str);
    }
    public String getDirectCall_ColorType() {
        return getString(SETTING_DIRECTCALL_COLORTYPE, "0");
    }

    public void setDirectCall_ComAddr(String str) {
        setString(SETTING_DIRECTCALL_COM_ADDR, str);
    }
    public String getDirectCall_ComAddr() {
        return getString(SETTING_DIRECTCALL_COM_ADDR, "1");
    }

    public void setDirectCall_Type(String str) {
        setString(SETTING_DIRECTCALL_TYPE, str);
    }
    public String getDirectCall_Type() {
        return getString(SETTING_DIRECTCALL_TYPE, "1");
    }

    public void setDirectCall_ReceiptButton_Top(String str) {
        setString(SETTING_DIRECTCALL_RECEIPTBUTTON_TOP, str);
    }
    public String getDirectCall_ReceiptButton_Top() {
        return getString(SETTING_DIRECTCALL_RECEIPTBUTTON_TOP, "0");
    }

    public void setDirectCall_POP_WebView(String str) {
        setString(SETTING_DIRECTCALL_POPUP_WEBVIEW, str);
    }
    public String getDirectCall_POP_WebView() {
        return getString(SETTING_DIRECTCALL_POPUP_WEBVIEW, "1");
    }

    public void setDirectCall_Process(String str) {
        setString(SETTING_DIRECTCALL_PROCESS, str);
    }
    public String getDirectCall_Process() {
        return getString(SETTING_DIRECTCALL_PROCESS, "1");
    }

    /**
     * The delay and lock timers are kept as plain strings defaulting to "0"; no unit is stored
     * here, so callers parse and interpret them.
     */
    public void setDirectCall_DelayTimer(String str) {
        setString(SETTING_DIRECTCALL_DELAY_TIMER, str);
    }
    public String getDirectCall_DelayTimer() {
        return getString(SETTING_DIRECTCALL_DELAY_TIMER, "0");
    }

    public void setDirectCall_DelayTimerTwo(String str) {
        setString(SETTING_DIRECTCALL_DELAY_TIMER_TWO, str);
    }
    public String getDirectCall_DelayTimerTwo() {
        return getString(SETTING_DIRECTCALL_DELAY_TIMER_TWO, "0");
    }

    public void setDirectCall_LockTimer(String str) {
        setString(SETTING_DIRECTCALL_LOCK_TIMER, str);
    }
    public String getDirectCall_LockTimer() {
        return getString(SETTING_DIRECTCALL_LOCK_TIMER, "0");
    }

    public void setDirectCall_LockTimerOn(String str) {
        setString(SETTING_DIRECTCALL_LOCK_TIMER_ON, str);
    }
    public String getDirectCall_LockTimerOn() {
        return getString(SETTING_DIRECTCALL_LOCK_TIMER_ON, "0");
    }

    public void setDirectCall_AppDelayTimer(String str) {
        setString(SETTING_DIRECTCALL_APP_DELAY_TIMER, str);
    }
    public String getDirectCall_AppDelayTimer() {
        return getString(SETTING_DIRECTCALL_APP_DELAY_TIMER, "0");
    }

    public void setDirectCall_Button_Orientation(String str) {
        setString(SETTING_DIRECTCALL_BUTTON_ORIENTATION, str);
    }

    public String getDirectCall_Button_Orientation() {
        return getString(SETTING_DIRECTCALL_BUTTON_ORIENTATION, "0");
    }

    /**
     * Backup, card-sign, call-list, location-type, GPS, accuracy and navigation settings each
     * default to "0".
     */
    public void setDataAutoBackup(String str) { setString(SETTING_DATA_AUTOBACKUP, str); }
    public String getDataAutoBackup() {
        return getString(SETTING_DATA_AUTOBACKUP, "0");
    }

    public void setCardSignSave(String str) { setString(SETTING_CARD_SIGN_SAVE, str); }
    public String getCardSignSave() {
        return getString(SETTING_CARD_SIGN_SAVE, "0");
    }

    public void setCallListView(String str) { setString(SETTING_CALL_LIST_VIEW, str); }
    public String getCallListView() {
        return getString(SETTING_CALL_LIST_VIEW, "0");
    }

    public void setGeoMapView_Location_Type(String str) {
        setString(SETTING_GEOMAPVIEW_LOCATION_TYPE, str);
    }
    public String getGeoMapView_Location_Type() {
        return getString(SETTING_GEOMAPVIEW_LOCATION_TYPE, "0");
    }

    public void setGpsSelect(String str) { setString(SETTING_GPS_SELECT, str); }
    public String getGpsSelect() {
        return getString(SETTING_GPS_SELECT, "0");
    }

    public void setGpsAccuracy(String str) { setString(SETTING_GPS_ACCURACY, str); }
    public String getGpsAccuracy() { return getString(SETTING_GPS_ACCURACY, "0"); }

    public void setNaviSelect(String str) { setString(SETTING_NAVI_SELECT, str); }
    public String getNaviSelect() {
        return getString(SETTING_NAVI_SELECT, "0");
    }

    /**
     * Map style defaults to "1", unlike the neighbouring settings.
     */
    public void setMapStyle(String str) { setString(SETTING_MAP_STYLE, str); }
    public String getMapStyle() {
        return getString(SETTING_MAP_STYLE, "1");
    }

    /**
     * Returns a new Date for the current instant on each call; it does not read any stored
     * setting.
     */
    public Date getNow() {
        return Calendar.getInstance().getTime();
    }
}
