package com.jalnodor.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Whole days from fromMs to toMs. */
    public static long TimeDifference(long fromMs, long toMs) {
        return (toMs - fromMs) / DAY;
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDateStr() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis());
    }

    public static String getDateToString(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(ms);
    }

    /** The first millisecond of the current month. */
    public static long getTimesMonthmorning() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The first millisecond of the next month. */
    public static long getTimesMonthnight() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getTimesMonthmorning());
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * Turns a local "yyyy-MM-dd HH:mm:ss" (China time, UTC+8) into the server's ISO-8601 UTC form,
     * e.g. "2020-05-01 08:30:00" gives "2020-05-01T00:30:00Z". Readers add the 8 hours back.
     */
    public static String dealDateFormat3(String local) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(in.parse(local));
    }
}
