package com.dranetec.lib.internal.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the server reads and sends them: ISO-8601 in UTC with milliseconds, for example
 * "2019-03-01T10:15:30.000Z". Every time has the same width and zone, so their text sorts in time
 * order (the events table compares recorded_at as text).
 */
public class DateTimeUtility {

    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat getFormat() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getCurrentTime() {
        return getFormattedTime(new Date());
    }

    public static String getFormattedTime(Date date) {
        return date == null ? null : getFormat().format(date);
    }

    /**
     * Null for null or unparseable text.
     */
    public static Date getFormattedDate(String time) {
        if (HTTextUtils.isEmpty(time))
            return null;
        try {
            return getFormat().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
