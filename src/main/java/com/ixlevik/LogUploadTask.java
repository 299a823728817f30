/*
 * First deletes log files whose last-modified time is before a retention cutoff, then queues an
 * upload of the remaining logs. The upload needs an agency, a cookie-session token and non-empty
 * agency id, token and user guid. Before uploading it builds redaction pairs for identifying
 * values, wraps them in a LogRedactor, and hands an UploadTask to the application's background
 * executor. Pruning runs before the file list is taken, so deleted files are never uploaded. run
 * returns as soon as the task is queued, not when the upload finishes.
 */
package com.ixlevik;

import android.text.TextUtils;

import app.camera.ReportSubscriber;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.model.Agency;
import com.tellevel.mobile.auth.model.Subscriber;
import com.ixlevik.sdk.network.model.LogUploadRequestParams;
import com.ixlevik.sdk.network.services.LogUploadClient;
import kotlin.jvm.internal.Intrinsics;
import patterns.PathPatterns;
import org.slf4j.Logger;
import app.logging.LogFileManager;
import logstore.RetentionCutoff;
import app.log.redaction.LogRedactor;
import tasks.UploadTask;
import upload.UploadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class LogUploadTask implements Runnable {
    public final Object target;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    CaptureApplication application = (CaptureApplication) target;
                    LogFileManager logFiles = application.logManager.logFiles;
                    // The cutoff is built from the current time and 7. Its cutoffTime is compared
                    // with each file's lastModified milliseconds.
                    RetentionCutoff cutoff = new RetentionCutoff(new Date(), 7);
                    Objects.requireNonNull(logFiles);
                    Appender<ILoggingEvent> appender = logFiles.getActiveFileAppender();
                    // With no active file appender, pruning is skipped entirely, but the upload
                    // steps still run.
                    if (appender != null) {
                        for (File file : logFiles.listLogFiles(true)) {
                            // The && order means delete is tried only on files older than the
                            // cutoff, and the warning appears only when that delete returns false.
                            if (file.lastModified() < cutoff.cutoffTime && !file.delete()) {
                                Logger logger = logFiles.getLogger();
                                if (logger == null) {
                                    // A null logger throws UninitializedPropertyAccessException
                                    // instead of silently skipping the warning.
                                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                                    throw null;
                                }
                                logger.warn("unable to delete log {}", file.getName());
                            }
                        }
                    }
                    CaptureLogManager logManager = application.logManager;
                    ExecutorService executorService = application.getBackgroundExecutor();
                    LoginLauncher loginLauncher = application.loginManager;
                    LogUploadClient uploadClient = application.logUploadClient;
                    logManager.logger.trace("queueLogUpload()");
                    Agency agency = loginLauncher.getAgency();
                    // A missing agency or a missing session token ends the task without logging
                    // anything. Only the empty-value check below logs a warning.
                    if (agency != null) {
                        LoginLauncher.TokenType sessionType = LoginLauncher.TokenType.CookieSession;
                        if (loginLauncher.hasToken(sessionType)) {
                            String agencyId = agency.getId();
                            String authToken = loginLauncher.getToken(sessionType);
                            Subscriber subscriber = loginLauncher.buildSubscriber();
                            // A null subscriber gives a null guid, which fails the isEmpty check.
                            // That is why subscriber can be dereferenced without a null check
                            // inside the branch.
                            String userGuid = subscriber != null ? subscriber.guid : null;
                            if (!TextUtils.isEmpty(agencyId) && !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(userGuid)) {
                                LogUploadRequestParams.DeviceModel model = LogUploadRequestParams.DeviceModel.AXON_CAPTURE_ANDROID;
                                List<File> logFileList = logManager.logFiles.listLogFiles(false);
                                logManager.logger.info("will upload {} logs", logFileList.size());
                                // An empty list only logs, and no request is built.
                                if (logFileList.size() > 0) {
                                    ArrayList<LogRedactor.ReplacementPair> replacements = new ArrayList<>();
                                    // Agency-id and user-guid forms are redacted only if they are
                                    // at least 32 characters long; domain, name, username and
                                    // badge need at least 10. For example, a 5-character badge is
                                    // left as is. Both agency-id forms map to the same
                                    // placeholder.
                                    logManager.addEntry(replacements, 32, PathPatterns.primaryForm(agency.getId()), "~~agency~~");
                                    logManager.addEntry(replacements, 32, PathPatterns.alternateForm(agency.getId()), "~~agency~~");
                                    logManager.addEntry(replacements, 32, PathPatterns.primaryForm(subscriber.guid), "~~user~~");
                                    logManager.addEntry(replacements, 32, PathPatterns.alternateForm(subscriber.guid), "~~user~~");
                                    logManager.addEntry(replacements, 10, agency.getDomain(), "~~domain~~");
                                    logManager.addEntry(replacements, 10, agency.getName(), "~~agency-name~~");
                                    logManager.addEntry(replacements, 10, subscriber.username, "~~account~~");
                                    logManager.addEntry(replacements, 10, subscriber.badgeId, "~~badge~~");
                                    // The redactor gets the version label, the pairs, the logger
                                    // and the package's last update time from the log manager.
                                    LogRedactor redactor = new LogRedactor(logManager.appVersion, replacements, logManager.logger, 1000, 1, logManager.installTime, false);
                                    LogUploadRequestParams params = new LogUploadRequestParams.Builder(agencyId, userGuid, model,
                                            LogUploadRequestParams.LogAuthType.COOKIE, authToken).build();
                                    // The request carries the client, the auth parameters, the
                                    // file list and the cache directory, and it redacts through a
                                    // ReportSubscriber wrapping the redactor.
                                    UploadRequest request = new UploadRequest(uploadClient, params, logFileList, true, logManager.cacheDir, new ReportSubscriber(redactor));
                                    // The upload is executed on the background executor, with a
                                    // new LogUploadListener holding the log manager.
                                    executorService.execute(new UploadTask<>(request, new LogUploadListener(logManager)));
                                } else {
                                    logManager.logger.info("no log files to upload now");
                                }
                            } else {
                                logManager.logger.warn("no agency or auth or user ...");
                            }
                        }
                    }
                    return;
                }
        }
    }

    public LogUploadTask(CaptureApplication target) {
        this.kind = 0;
        this.target = target;
    }
}
