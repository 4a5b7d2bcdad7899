package com.ldoublem.myframework.util;

import com.ldoublem.myframework.applicaciotn.FrameworkApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date strings from the server may separate the date with '/' or '-'; both are read.
 */
public class StringUtil {
    private static final String[] ENGLISH_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * The file name after the last '/', e.g. "res/drawable/menu1.png" gives "menu1.png".
     */
    public static String getExtensionName(String filename) {
        return filename.substring(filename.lastIndexOf('/') + 1);
    }

    /**
     * The name without its extension, e.g. "menu1.png" gives "menu1".
     */
    public static String getFileNameNoEx(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : filename;
    }

    /**
     * Reads a file of the assets whole, in the given charset; "" when it cannot be read.
     */
    public static String getFromAssets(String fileName, String charsetName) {
        try {
            InputStream in = FrameworkApplication.getContextObject().getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString(charsetName);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Date parse(String s, String pattern) {
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(s.replace("/", "-"));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd"; null when it does not parse.
     */
    public static Date getDayByString(String s) {
        return parse(s, "yyyy-MM-dd");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"; null when it does not parse.
     */
    public static Date getDay2ByString(String s) {
        return parse(s, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * "yyyy-MM-dd HH:mm"; null when it does not parse.
     */
    public static Date getDay5ByString(String s) {
        return parse(s, "yyyy-MM-dd HH:mm");
    }

    /**
     * A server time as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without hasTime; a time that does not
     * parse is returned as it is.
     */
    public static String getDateString(String time, boolean hasTime) {
        Date d = parse(time, "yyyy-MM-dd HH:mm");
        if (d == null) {
            d = parse(time, "yyyy-MM-dd");
        }
        if (d == null) {
            return time;
        }
        return new SimpleDateFormat(hasTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(d);
    }

    /**
     * Whole years from birth to today.
     */
    public static String getAge(Date birth) {
        Calendar now = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age + "";
    }

    /**
     * month is 0-based: 0 gives "Jan".
     */
    public static String getEnglishMonth(int month) {
        return ENGLISH_MONTHS[month];
    }
}
