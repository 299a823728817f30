package dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats shared by the app. Each format keeps one SimpleDateFormat per thread, since
 * SimpleDateFormat itself is not thread-safe.
 */
public final class DateFormats {

    /**
     * ISO-8601 with seconds and a zone, as Iso8601Date writes it: "2024-05-01T13:45:00Z" or
     * "2024-05-01T13:45:00+02:00".
     */
    public static final Format ISO8601 = new Format("yyyy-MM-dd'T'HH:mm:ssXXX");

    private DateFormats() {
    }

    public static final class Format {
        private final ThreadLocal<SimpleDateFormat> format;

        Format(final String pattern) {
            format = new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    f.setLenient(false);
                    return f;
                }
            };
        }

        public Date parse(String text) throws ParseException {
            if (text == null) {
                throw new ParseException("null date", 0);
            }
            return format.get().parse(text);
        }

        public String format(Date date) {
            return format.get().format(date);
        }
    }
}
