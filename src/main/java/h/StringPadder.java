package h;

/**
 * Joins two strings; LogUploadRequestParams puts the "Bearer " prefix before a serial secret with it.
 */
public final class StringPadder {
    private StringPadder() {
    }

    public static String pad(String prefix, String value) {
        return prefix + value;
    }
}
