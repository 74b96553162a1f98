package com.zenrivik.apos;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date, text and file helpers shared by the screens and the database classes. Unparseable dates
 * give null; unreadable files give an empty string.
 */
public class Helper {

    private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public String stringToStringDate(String value, String inFormat, String outFormat) {
        Date date = stringToDate(value, inFormat);
        return date == null ? null : new SimpleDateFormat(outFormat, Locale.ENGLISH).format(date);
    }

    public Date stringToDate(String value, String format) {
        if (isNull(value)) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Whole hours from one date to the other, rounded down: negative as soon as "to" lies before
     * "from".
     */
    public long getTimeDifferenceInHours(Date from, Date to) {
        return (long) Math.floor((to.getTime() - from.getTime()) / (60 * 60 * 1000.0));
    }

    /** True for null, blank and the text "null" that JSON nulls are stored as. */
    public boolean isNull(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    public static String getDateTime(String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    public String formattedFromDate(Date date) {
        return new SimpleDateFormat(DB_DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("[0-9]{10}");
    }

    public String readAssetsJSONFile(Context context, String fileName) {
        try {
            return readStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            return "";
        }
    }

    /** Reads a file from the app folder on external storage, where the screens store downloads. */
    public String readFolderJSONFile(Context context, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator
                + MyApplication.app_folder + File.separator + fileName);
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    private String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
