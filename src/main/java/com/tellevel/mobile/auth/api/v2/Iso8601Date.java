/*
 * Wraps a Date so it can be parceled and rendered as an ISO 8601 timestamp in UTC with second
 * precision. toString formats the text once and caches it in isoString, so a later change to the
 * public date field does not change the text. The parcel holds a single long, with -1 standing for
 * a null date.
 */
package com.tellevel.mobile.auth.api.v2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Iso8601Date implements Parcelable {

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static final Creator<Iso8601Date> CREATOR = new Creator<Iso8601Date>() {
        @Override
        public Iso8601Date createFromParcel(Parcel source) {
            return new Iso8601Date(source);
        }

        @Override
        public Iso8601Date[] newArray(int size) {
            return new Iso8601Date[size];
        }
    };

    /**
     * May be null after unparceling, in which case toString cannot format it.
     */
    public Date date;
    public String isoString;

    public Iso8601Date(Date date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares epoch milliseconds, so two wrappers around different Date objects for the same
        // instant are equal, whatever their cached strings.
        return obj == this ||
                obj instanceof Iso8601Date &&
                        ((Iso8601Date) obj).date.getTime() ==
                                this.date.getTime();
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals because Date.hashCode is derived from getTime().
        return date == null ? 0 : date.hashCode();
    }

    @Override
    public String toString() {
        if (isoString == null) {
            TimeZone timeZone = TIMEZONE_UTC;
            Calendar calendar = new GregorianCalendar(timeZone, Locale.US);
            // Calendar fields are read in UTC with US locale rules, so the device's zone and
            // locale never affect the output.
            calendar.setTime(date);

            // "yyyy-MM-ddThh:mm:ss" plus either "Z" or "+hh:mm"
            int capacity = 19 + (timeZone.getRawOffset() == 0 ? 1 : 6);
            StringBuilder sb = new StringBuilder(capacity);
            padInt(sb, calendar.get(Calendar.YEAR), 4);
            sb.append('-');
            // Calendar months count from zero, so January, stored as 0, is written as "01".
            padInt(sb, calendar.get(Calendar.MONTH) + 1, 2);
            sb.append('-');
            padInt(sb, calendar.get(Calendar.DAY_OF_MONTH), 2);
            sb.append('T');
            padInt(sb, calendar.get(Calendar.HOUR_OF_DAY), 2);
            sb.append(':');
            padInt(sb, calendar.get(Calendar.MINUTE), 2);
            sb.append(':');
            padInt(sb, calendar.get(Calendar.SECOND), 2);

            // UTC has no offset, so the text ends in 'Z'. For example, new Date(0) gives
            // "1970-01-01T00:00:00Z".
            int offset = timeZone.getOffset(calendar.getTimeInMillis());
            if (offset != 0) {
                int offsetMinutes = offset / 60000;
                int hours = Math.abs(offsetMinutes / 60);
                int minutes = Math.abs(offsetMinutes % 60);
                sb.append(offset >= 0 ? '+' : '-');
                padInt(sb, hours, 2);
                sb.append(':');
                padInt(sb, minutes, 2);
            } else {
                sb.append('Z');
            }

            isoString = sb.toString();
        }

        return isoString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A real date exactly 1 ms before the epoch also writes -1, and so reads back as null.
        dest.writeLong(date == null ? -1 : date.getTime());
    }

    /** UTC, the zone every date is written in. */
    private static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

    /** Appends value zero-padded on the left to length digits. */
    private static void padInt(StringBuilder buffer, int value, int length) {
        // For example, padInt(sb, 7, 2) appends "07", while a value longer than length, such as a
        // five-digit year, is appended in full without padding.
        String strValue = Integer.toString(value);
        for (int i = length - strValue.length(); i > 0; i--) {
            buffer.append('0');
        }
        buffer.append(strValue);
    }

    public Iso8601Date(Parcel source) {
        long tempDate = source.readLong();
        // Mirrors writeToParcel, mapping the -1 sentinel back to a null date. The isoString cache
        // stays null, so the text is rebuilt on first use.
        date = tempDate == -1 ? null : new Date(tempDate);
    }
}
