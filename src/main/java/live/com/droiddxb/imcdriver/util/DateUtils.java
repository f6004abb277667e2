package live.com.droiddxb.imcdriver.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time text. The server keeps datetimes in UTC as "yyyy-MM-dd HH:mm:ss"; the screens show
 * them in the device's time zone.
 */
public class DateUtils {
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_PATTERN = "hh:mm a";
    private static final String DATE_PATTERN = "dd MMM yyyy";

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    /**
     * Time between start and now, both in milliseconds, as "HH:MM:SS". A negative span counts as 0.
     */
    public static String formatElapsedTime(long now, long start) {
        long seconds = Math.max(0, now - start) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A server datetime in milliseconds, or 0 when the text is not one (e.g. "false" for no value).
     */
    public static long toMillis(String serverDateTime) {
        try {
            return format(SERVER_PATTERN, TimeZone.getTimeZone("UTC")).parse(serverDateTime).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String display(String serverDateTime, String pattern) {
        long millis = toMillis(serverDateTime);
        return millis == 0 ? serverDateTime : format(pattern, TimeZone.getDefault()).format(new Date(millis));
    }

    /**
     * The local time of a server datetime, e.g. "09:05 AM"; other text is returned as it is.
     */
    public static String formatTime(String serverDateTime) {
        return display(serverDateTime, TIME_PATTERN);
    }

    /**
     * The local date of a server datetime, e.g. "05 Mar 2024"; other text is returned as it is.
     */
    public static String formatDate(String serverDateTime) {
        return display(serverDateTime, DATE_PATTERN);
    }

    /**
     * A local "year-month-day hour:minute" (numbers padded or not, e.g. "2024-3-5 9:5") as a server
     * datetime.
     */
    public static String formatDateTime(String localDateTime) throws ParseException {
        Date date = format("yyyy-M-d H:m", TimeZone.getDefault()).parse(localDateTime);
        return format(SERVER_PATTERN, TimeZone.getTimeZone("UTC")).format(date);
    }

    /**
     * The local time now, as shown by formatTime.
     */
    public static String getCurrentTime() {
        return format(TIME_PATTERN, TimeZone.getDefault()).format(new Date());
    }
}
