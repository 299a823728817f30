/*
 * Runs one of two background jobs, chosen by which constructor built it: an NTP time lookup for an
 * AuthInterceptor, or a list refresh for a drawer observer. The constructor records the matching
 * taskType, and run() casts target back to that type.
 */
package app.network;

import app.evidence.ui.EvidenceListFragment.DrawerObserver;

/**
 * Collection of operations that can be submitted to a thread
 */
public final class TaskRunnable implements Runnable {
    /**
     * Chooses which cast run() applies to target: 0 or 1, matching the two constructors.
     */
    public final int taskType;
    /**
     * Either an AuthInterceptor or a DrawerObserver; run() casts it according to taskType.
     */
    public final Object target;

    public TaskRunnable(AuthInterceptor target) {
        this.taskType = 0;
        this.target = target;
    }

    public TaskRunnable(DrawerObserver target) {
        this.taskType = 1;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                // try each NTP server in turn, with a growing timeout
                AuthInterceptor auth = (AuthInterceptor) this.target;
                boolean foundLookup = false;
                for (int i = 0; i < AuthInterceptor.ntpServers.length; i++) {
                    String server = AuthInterceptor.ntpServers[i];
                    // The time-out argument is i * 2000, giving 0, 2000, 4000 and 6000 for the
                    // four servers; the loop stops at the first server for which requestTime
                    // returns true.
                    if (foundLookup = auth.ntpClient.requestTime(server, i * 2000)) {
                        long currentTime = auth.ntpClient.ntpTime;
                        long networkTime = System.currentTimeMillis();
                        break;
                    }
                }
                // foundLookup keeps the last result, so it is false only when every server failed.
                if (!foundLookup)
                    auth.log.warn("Unable to lookup NTP time");
                break;
            case 1:
                DrawerObserver observer = (DrawerObserver) this.target;
                observer.fragment.log.debug("mDrawerObserver::onChanged()");
                observer.fragment.trackPending = true;
                observer.fragment.updateListAdapter();
                observer.fragment.changeCursor();
                break;
        }
    }

}
