package logfilter;

/**
 * Filters log files before they are uploaded. Only its callback type is named in the app: the
 * log-upload branch of app.camera.ReportSubscriber (holding the LogRedactor) implements it.
 */
public interface LogFilter {
    interface Callback {
    }
}
