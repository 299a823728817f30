/*
 * Date helpers built on Android's DateUtils. It converts epoch milliseconds to a Date and formats
 * a duration as a clock-style string.
 */
package app.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils extends DateUtils {

    /**
     * The Calendar round trip yields a Date for the same instant, so the default time zone does
     * not change the result.
     */
    public static Date toDate(long millis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        return instance.getTime();
    }

    static {
        Locale locale = Locale.US;
        SimpleDateFormat formatterGMTIso8601 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss 'GMT'", locale);
        SimpleDateFormat formatterIso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", locale);
        formatterIso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatterGMTIso8601.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static String formatDuration(long millis) {
        String hours = "";
        // The test is strict, so exactly one hour (3600000) gets no hour field and prints as
        // "60:00". For 3725000 ms: 1 hour, 125000 ms left, giving "01:02:05".
        if (millis > 3600000) {
            long hourCount = millis / 3600000;
            millis %= 3600000;
            hours = String.format(Locale.US, "%02d:", new Object[]{Integer.valueOf((int) hourCount)});
        }
        // Minutes come from whole 60000 ms units and seconds from the remainder; leftover
        // milliseconds are truncated.
        return hours + String.format(Locale.US, "%02d:%02d", new Object[]{Integer.valueOf((int) (millis / 60000)), Integer.valueOf((int) ((millis % 60000) / 1000))});
    }
}
