package logstore;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The moment before which kept logs are too old: the given number of days before the given date.
 */
public class RetentionCutoff {
    public final long cutoffTime;

    public RetentionCutoff(Date now, int days) {
        this.cutoffTime = now.getTime() - TimeUnit.DAYS.toMillis(days);
    }
}
