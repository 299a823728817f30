package app.sync;

import java.util.Arrays;
import java.util.List;

/**
 * Maps an evidence's sync status (Evidence.syncStatus) to and from the text kept in the
 * external_sync_status column. Status 1 is LOCAL_ONLY, the column's default.
 */
public class SyncStatusMapper {
    public static final List<String> NAMES = Arrays.asList(
            "UNKNOWN",
            "LOCAL_ONLY",
            "QUEUED",
            "UPLOADING",
            "UPLOADED",
            "UPLOAD_FAILED",
            "DELETING",
            "DELETED",
            "DELETE_FAILED",
            "PENDING_SYNC");

    /**
     * Throws IllegalArgumentException for a name that is not a status.
     */
    public static int parseSyncStatus(String name) {
        int status = NAMES.indexOf(name);
        if (status < 0) {
            throw new IllegalArgumentException("unknown sync status: " + name);
        }
        return status;
    }

    public static String toExternalSyncStatus(int status) {
        if (status < 0 || status >= NAMES.size()) {
            throw new IllegalArgumentException("unknown sync status: " + status);
        }
        return NAMES.get(status);
    }
}
