// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// here serves. Only the members the app calls: getInstance() and log(String). The log is kept in
// memory (the newest lines, as Crashlytics keeps a bounded log to send with a crash report).
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final int MAX_LINES = 1024;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final ArrayDeque<String> lines = new ArrayDeque<>();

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
}
