package live.com.droiddxb.imcdriver.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Server datetimes are UTC; the device here is 4 hours ahead (Dubai). */
public class DateUtilsTest {
    private TimeZone saved;

    @Before
    public void setZone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dubai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void pickedLocalTimeIsSentAsUtc() throws Exception {
        assertEquals("2024-03-05 05:05:00", DateUtils.formatDateTime("2024-3-5 9:5"));
        assertEquals("2023-12-31 22:30:00", DateUtils.formatDateTime("2024-01-01 02:30"));
    }

    @Test
    public void serverTimeIsShownLocalAndOtherTextAsItIs() {
        assertEquals("09:05 AM", DateUtils.formatTime("2024-03-05 05:05:00"));
        assertEquals("06 Mar 2024", DateUtils.formatDate("2024-03-05 22:00:00"));
        assertEquals("false", DateUtils.formatTime("false"));
        assertEquals(0, DateUtils.toMillis("false"));
    }

    @Test
    public void elapsedTimeIsHoursMinutesSeconds() {
        long in = DateUtils.toMillis("2024-03-05 05:05:00");
        assertEquals("01:02:05", DateUtils.formatElapsedTime(DateUtils.toMillis("2024-03-05 06:07:05"), in));
        assertEquals("00:00:00", DateUtils.formatElapsedTime(0, in));
    }
}
