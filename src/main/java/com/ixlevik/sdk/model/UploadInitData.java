package com.ixlevik.sdk.model;

/**
 * Immutable result of starting an upload: request id, server evidence id and minimum block size.
 */
public class UploadInitData {
    public final String requestId;

    /**
     * the id of the evidence object on the back-end server
     */
    public final String serverEvidenceId;

    /**
     * the minimum block size to use during upload
     */
    public final int minBlockSize;

    public UploadInitData(String requestId, String serverEvidenceId, int minBlockSize) {
        this.requestId = requestId;
        this.serverEvidenceId = serverEvidenceId;
        this.minBlockSize = minBlockSize;
    }
}
