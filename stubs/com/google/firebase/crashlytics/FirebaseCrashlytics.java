// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// here serves. Only the members the app calls: getInstance(), log(String), setCustomKey,
// setCrashlyticsCollectionEnabled and deleteUnsentReports. The log is kept in memory (the newest
// lines, as Crashlytics keeps a bounded log to send with a crash report), with the custom keys.
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final int MAX_LINES = 1024;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final ArrayDeque<String> lines = new ArrayDeque<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private volatile boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        synchronized (lines) {
            if (lines.size() == MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(message);
        }
    }

    /** The lines logged so far, oldest first (not part of the real API; for inspection only). */
    public List<String> loggedLines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public void setCustomKey(String key, String value) {
        synchronized (customKeys) {
            customKeys.put(key, value);
        }
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Drops what was kept for a report that has not been sent. */
    public void deleteUnsentReports() {
        synchronized (lines) {
            lines.clear();
        }
    }
}
