/*
 * Static helpers for text handling: null-to-default conversion, lenient number and date parsing
 * and formatting, padding, reading and writing fixed-width byte fields in KSC5601, digit
 * extraction, distance between coordinates, and Seoul-zone timestamps and elapsed-minute labels.
 * The byte copy helpers each return the offset just past what they wrote, so a caller can chain
 * them to fill one buffer field by field. getString and getInt read such fields back. The only
 * shared state is one compiled pattern, and formatters are made per call.
 */
package kr.co.galvazo.delivery;

import android.location.Location;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Matches any single character that is not a digit; getPureString deletes each match.
     */
    private static final Pattern NON_DIGIT_PATTERN = Pattern.compile("([^\\d])");

    /**
     * Only null or the empty String count as empty; a blank " " or any other object does not.
     */
    public static boolean isEmpty(Object obj) {
        return (obj == null || obj.equals(""));
    }

    /**
     * A non-empty value that is not a String makes the cast throw ClassCastException.
     */
    public static String nvl(Object str, String def) {
        return isEmpty(str) ? def : (String) str;
    }

    public static String nvl(Object str) {
        return nvl(str, "");
    }

    // 숫자가 아닌 문자 제거 후 문자열 반환
    public static String getPureString(String orgString) {
        // Removes every non-digit, so "a1-b2" gives "12"; null input throws from matcher().
        StringBuffer destStringBuffer = new StringBuffer();

        Matcher m = NON_DIGIT_PATTERN.matcher(orgString);

        while (m.find()) {
            m.appendReplacement(destStringBuffer, "");
        }
        m.appendTail(destStringBuffer);

        return destStringBuffer.toString().toLowerCase();
    }

    public static int string2int(String str, int def) {
        if (!isEmpty(str)) {
            // str에 ,숫자 형식을 무시하고 정수값만 구한다.
            String output = str.replaceAll("(?<=\\d),(?=\\d)", "");
            // A leading minus sign is kept; a string without digits gives def.
            String digits = getOnlyDigit(output);
            // For "-1,234x" the comma between digits is dropped, the digits are "1234" and the
            // leading minus gives -1234; more digits than an int holds make parseInt throw
            // NumberFormatException.
            if (digits.length() > 0)
                def = Integer.parseInt(output.trim().startsWith("-") ? "-" + digits : digits);
        }
        return def;
    }

    public static int string2int(String str) {
        return string2int(str, 0);
    }

    /**
     * Returns a single space for null or empty input, otherwise the input itself.
     */
    public static String n2s(String str) {
        return (isEmpty(str)) ? " " : str;
    }

    /**
     * Returns "0" for null or empty input, otherwise the input itself.
     */
    public static String n2z(String str) {
        return (isEmpty(str)) ? "0" : str;
    }

    public static double string2double(String str, double def) {
        if (!isEmpty(str)) {
            // str에 ,숫자 형식을 무시하고 실수값만 구한다.
            String output = str.replaceAll("(?<=\\d),(?=\\d)", "");
            // Commas are removed only between two digits, so "1,234.5" parses to 1234.5; any other
            // non-numeric text makes parseDouble throw NumberFormatException rather than return
            // def.
            def = Double.parseDouble(output);
        }
        return def;
    }

    public static double string2double(String str) {
        return string2double(str, 0.0);
    }

    public static String int2string(int num, String fmt) {
        // fmt is a DecimalFormat pattern using the default locale's symbols; "#,##0" turns 1234
        // into "1,234".
        DecimalFormat df = new DecimalFormat(fmt);
        return df.format(num);
    }

    public static String double2string(double num, String fmt) {
        DecimalFormat df = new DecimalFormat(fmt);
        return df.format(num);
    }

    public static Date string2date(String str, String fmt, Date def) {
        if (!isEmpty(str)) {
            SimpleDateFormat formatter = new SimpleDateFormat(fmt);
            // This parse overload returns null instead of throwing when str does not match fmt, so
            // a bad non-empty string gives null, not def.
            def = formatter.parse(str, new ParsePosition(0));
        }
        return def;
    }

    public static Date string2date(String str, String fmt) {
        return string2date(str, fmt, null);
    }

    public static String date2string(Date date, String fmt, String def) {
        // A null date returns def, which the two-argument form sets to null.
        if (date != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(fmt);
            def = formatter.format(date);
        }
        return def;
    }

    public static String date2string(Date date, String fmt) {
        return date2string(date, fmt, null);
    }

    public static String makeStringWithComma(String string, boolean ignoreZero) {
        // A null string throws NullPointerException here; an empty one comes back empty.
        if (string.length() == 0) {
            string = "";
        } else {
            try {
                // A dot selects decimal formatting: "1234.5" gives "1,234.50"; without one
                // "1234567" gives "1,234,567"; with ignoreZero a zero value gives "".
                if (string.indexOf(".") >= 0) {
                    double data = Double.parseDouble(string);
                    if (ignoreZero && data == 0) {
                        string = "";
                    } else {
                        DecimalFormat format = new DecimalFormat("###,##0.00");
                        string = format.format(data);
                    }
                } else {
                    long data = Long.parseLong(string);
                    if (ignoreZero && data == 0) {
                        string = "";
                    } else {
                        DecimalFormat format = new DecimalFormat("###,###");
                        string = format.format(data);
                    }
                }
            } catch (Exception e) {
                // A value that does not parse is logged and returned unchanged.
                e.printStackTrace();
            }
        }
        return string;
    }

    public static String lpad_(String ss, String ps, int maxlen) {
        String sr = ss;
        int pi;
        // pi copies of ps are prepended, so lpad_("7", "0", 3) gives "007"; a ps longer than one
        // character makes the result exceed maxlen, and input already at or past maxlen comes back
        // as is.
        pi = maxlen - ss.length();
        if (pi > 0) {
            for (int i = 0; i < pi; i++) {
                sr = ps + sr;
            }
        }
        return sr;
    }

    public static String rpad_(String ss, String ps, int maxlen) {
        String sr = ss;
        int pi;
        // Same count as lpad_, appended on the right: rpad_("ab", " ", 4) gives "ab  ".
        pi = maxlen - ss.length();
        if (pi > 0) {
            for (int i = 0; i < pi; i++) {
                sr = sr + ps;
            }
        }
        return sr;
    }

    static public String getString(byte[] buffer, int offset, int size) {
        try {
            // Decodes size bytes from offset as KSC5601 and trims surrounding whitespace, so space
            // padding written by copyRpad drops away.
            return new String(buffer, offset, size, "KSC5601").trim();
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    static public int getInt(byte[] buffer, int offset, int size) {
        String str = getString(buffer, offset, size);
        // A blank field reads as 0 and "00042" reads as 42; any other text left after trimming
        // makes parseInt throw NumberFormatException.
        return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
    }

    static public char getChar(byte[] buffer, int offset) {
        return (char) buffer[offset];
    }

    static public byte[] getBytes(String str) {
        try {
            return str.getBytes("KSC5601");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    static public int copyLpad(int n, int size, byte[] buffer, int offset) {
        byte[] b = getBytes(String.valueOf(n));
        int len = b.length;
        // revers is the count of leading '0' fill bytes: n=42, size=5 writes "00042" and returns
        // offset+5. The digits must fit in size; a negative n keeps its '-' after the zeros, so
        // n=-5, size=5 writes "000-5".
        int revers = size - len;
        System.arraycopy(b, 0, buffer, offset + revers, len);
        for (int i = 0; i < revers; ++i) {
            buffer[offset + i] = '0';
        }

        return offset + size;
    }

    static public int copyRpad(String str, int size, byte[] buffer, int offset) {
        byte[] b = getBytes(str);
        int len = b.length;
        // Writes the string's bytes, then pads with spaces up to size; size counts encoded bytes,
        // not characters, and must be at least the encoded length.
        System.arraycopy(b, 0, buffer, offset, len);
        for (int i = len; i < size; ++i) {
            buffer[offset + i] = ' ';
        }

        return offset + size;
    }

    static public int copyArray(byte[] arr, byte[] buffer, int offset) {
        int len = arr.length;
        // Returns the offset just past the copied array, ready for the next write.
        System.arraycopy(arr, 0, buffer, offset, len);

        return offset + len;
    }

    static public int copyChar(char ch, byte[] buffer, int offset) {
        // Only the low eight bits of ch are stored; the result is offset plus one.
        buffer[offset++] = (byte) ch;
        return offset;
    }

    static public String bytes2string(byte[] buffer) {
        int len = buffer.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            // One line per byte with a four-digit zero-padded index and the signed value, such as
            // "buffer[0003] : -1".
            sb.append(String.format("buffer[%04d] : %d", i, buffer[i])).append('\n');
        }

        return sb.toString();
    }

    static public String getOnlyDigit(String str) {
        String s = "";
        try {
            if (str == null || str.length() == 0) {

                s = "";
            } else {
                // 입력받은 문자열을 한글자씩 잘라 검사
                char[] chArr = str.toCharArray();
                // Character.isDigit also accepts non-ASCII Unicode digits, which are kept as they
                // are.
                for (int i = 0, cntcharrTelno = chArr.length; i < cntcharrTelno; i++) {
                    // 숫자인경우만 변수에 삽입한다.
                    if (Character.isDigit(chArr[i])) {
                        s += chArr[i];

                    }
                }

            }
        } catch (Exception e) {
            s = "";
        }
        return s;
    }

    static public double Distance(String lat1, String lng1, String lat2, String lng2) {
        Location locationA = new Location("point A");
        Location locationB = new Location("point B");
        DecimalFormat df = new DecimalFormat("###.##");
        locationA.setLatitude(Double.parseDouble(lat1));
        locationA.setLongitude(Double.parseDouble(lng1));
        locationB.setLatitude(Double.parseDouble(lat2));
        locationB.setLongitude(Double.parseDouble(lng2));
        // distanceTo gives meters between the points; the value is formatted to at most two
        // decimals and parsed back, so 1234.567 becomes 1234.57. A coordinate string that is not a
        // number throws NumberFormatException.
        return Double.parseDouble(df.format(locationA.distanceTo(locationB)));
    }

    static public String SpamKey() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        df.setTimeZone(tz);
        // The Seoul-zone date digits are read as one eight-digit int, increased by 5000 and
        // returned as text.
        String spamkey = Integer.toString(string2int(df.format(Calendar.getInstance().getTime())) + 5000);
        return spamkey;
    }

    static public String DateTime() {
        SimpleDateFormat sdf;
        // Current time in the Asia/Seoul zone whatever the device zone is, with dashes, a space
        // and colons as separators.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        sdf.setTimeZone(tz);
        return sdf.format(Calendar.getInstance().getTime());
    }

    static public String TransDate() {
        SimpleDateFormat sdf;
        // Same clock as DateTime, written as twelve digits with a two-digit year and no
        // separators.
        sdf = new SimpleDateFormat("yyMMddHHmmss");
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        sdf.setTimeZone(tz);
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String TimeTo(String _time) {
        String st;

        // Input is "yyyy-MM-dd HH:mm" in the default zone; the literal "00:00", or a time not in
        // that pattern, gives "". Past times come back as minutes inside a red font tag for HTML
        // display.
        if ("00:00".equals(_time)) {
            st = "";
        } else {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat stringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long orderTime = 0;
            try {
                Date tempDate = null;
                try {
                    tempDate = stringFormat.parse(_time);
                } catch (ParseException e) {
                    return "";
                }
                calendar.setTime(tempDate);
                orderTime = calendar.getTimeInMillis();
            } catch (android.net.ParseException e) {
            }

            long currentTime = System.currentTimeMillis();

            long timeDiff = currentTime - orderTime;
            long elapsedTime;
            int returnTime1;
            int returnTime2;

            if (currentTime >= orderTime) {
                // 32400000 ms is nine hours; the reduced difference is read back through the
                // default-zone calendar, whose hour-of-day times 60 plus minute give the minute
                // count.
                elapsedTime = currentTime - orderTime - 32400000;
            } else {
                elapsedTime = orderTime - currentTime - 32400000;
            }

            Date formatTime = new Date(elapsedTime);
            calendar.setTime(formatTime);
            returnTime1 = calendar.get(Calendar.HOUR_OF_DAY) * 60;
            returnTime2 = calendar.get(Calendar.MINUTE);
            if (currentTime >= orderTime) {
                // Character 9 of Date.toString() is the second digit of the day of month: "1" adds
                // no days, any other digit d adds (d-1)*1440 minutes, so day 3 at 01:15 gives
                // 2*1440+75 = 2955.
                if (formatTime.toString().substring(9, 10).equals("1")) {
                    st = "<font color=\"red\">(" + Integer.toString(returnTime1 + returnTime2) + "분)</font>";
                } else {
                    st = "<font color=\"red\">(" + Integer.toString((Integer.parseInt(formatTime.toString().substring(9, 10)) - 1) * 24 * 60 + returnTime1 + returnTime2) + "분)</font>";
                }
            } else {
                // For a future time a zero count gives ""; otherwise the minutes plus one are
                // shown with a minus sign, so 14 minutes gives "(-15분)".
                if (Integer.toString(returnTime1 + returnTime2).equals("0")) {
                    st = "";
                } else {
                    st = "(-" + Integer.toString(returnTime1 + returnTime2 + 1) + "분)";
                }
            }
        }

        return st;
    }

    /**
     * Same arithmetic as TimeTo but returns bare minute text: "2955" for a past time, "0" or "-15"
     * for a future one, and "" for "00:00" or an unparsable time.
     */
    public static String TimeToMinute(String _time) {
        String st;

        if ("00:00".equals(_time)) {
            st = "";
        } else {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat stringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long orderTime = 0;
            try {
                Date tempDate = null;
                try {
                    tempDate = stringFormat.parse(_time);
                } catch (ParseException e) {
                    return "";
                }
                calendar.setTime(tempDate);
                orderTime = calendar.getTimeInMillis();
            } catch (android.net.ParseException e) {
            }

            long currentTime = System.currentTimeMillis();

            long timeDiff = currentTime - orderTime;
            long elapsedTime;
            int returnTime1;
            int returnTime2;

            if (currentTime >= orderTime) {
                elapsedTime = currentTime - orderTime - 32400000;
            } else {
                elapsedTime = orderTime - currentTime - 32400000;
            }

            Date formatTime = new Date(elapsedTime);
            calendar.setTime(formatTime);
            returnTime1 = calendar.get(Calendar.HOUR_OF_DAY) * 60;
            returnTime2 = calendar.get(Calendar.MINUTE);
            if (currentTime >= orderTime) {
                if (formatTime.toString().substring(9, 10).equals("1")) {
                    st = Integer.toString(returnTime1 + returnTime2);
                } else {
                    st = Integer.toString((Integer.parseInt(formatTime.toString().substring(9, 10)) - 1) * 24 * 60 + returnTime1 + returnTime2);
                }
            } else {
                if (Integer.toString(returnTime1 + returnTime2).equals("0")) {
                    st = "0";
                } else {
                    // '-' is a char, but char plus String concatenates, giving text such as "-15".
                    st = '-' + Integer.toString(returnTime1 + returnTime2 + 1);
                }
            }
        }

        return st;
    }
}
