package state;

import android.app.Service;

/**
 * Names of a service's start modes, as reported with upload analytics.
 */
public final class ServiceStates {
    private ServiceStates() {
    }

    /**
     * For example, Service.START_STICKY gives "START_STICKY". A value that is no start mode gives
     * its number.
     */
    public static String nameOf(int state) {
        switch (state) {
            case Service.START_STICKY_COMPATIBILITY:
                return "START_STICKY_COMPATIBILITY";
            case Service.START_STICKY:
                return "START_STICKY";
            case Service.START_NOT_STICKY:
                return "START_NOT_STICKY";
            case Service.START_REDELIVER_INTENT:
                return "START_REDELIVER_INTENT";
            default:
                return String.valueOf(state);
        }
    }
}
