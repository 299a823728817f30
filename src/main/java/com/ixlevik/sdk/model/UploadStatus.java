/*
 * Immutable snapshot of an upload's progress as reported by the server: the last uploaded block,
 * the block size, and a status parsed from the server's string.
 */
package com.ixlevik.sdk.model;

public class UploadStatus {
    public enum ServerUploadStatusName {
        CANCELLED,
        PENDING,
        READY,
        INGEST_INPROGRESS,
        INGEST_COMPLETED,
        COMPLETED, INGEST_ERRORED;
        /**
         * Upper-cases with Locale.ROOT so "ingest_completed" maps to INGEST_COMPLETED under any
         * device locale; unknown names make valueOf throw IllegalArgumentException.
         */
        public static ServerUploadStatusName fromServerString(String str) {
            return valueOf(str.toUpperCase(java.util.Locale.ROOT));
        }
    }


    public final int lastUploadedBlock;
    public final int minBlockSize;

    public final ServerUploadStatusName status;

    public UploadStatus(int lastUploadedBlock, int minBlockSize, ServerUploadStatusName status) {
        this.lastUploadedBlock = lastUploadedBlock;
        this.minBlockSize = minBlockSize;
        this.status = status;
    }

    @Override
    public String toString() {
        return "lastUploadedBlock: " + lastUploadedBlock + " minBlockSize: " + minBlockSize + " status: "+status;
    }
}
