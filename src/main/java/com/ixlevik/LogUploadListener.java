/*
 * Listener for log upload results; it holds the CaptureLogManager given to it by the upload task.
 */
package com.ixlevik;

import tasks.UploadTask;
import upload.UploadRequest;

public class LogUploadListener implements UploadTask.Listener<UploadRequest.Result> {
    public final CaptureLogManager logManager;

    public LogUploadListener(final CaptureLogManager logManager) {
        this.logManager = logManager;
    }
}
