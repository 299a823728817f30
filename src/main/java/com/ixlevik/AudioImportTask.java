/*
 * A task that brings back leftover mp4 audio clips from the evidence manager's temp directory. The
 * clips are sorted by last-modified time and each readable file is imported as evidence. For every
 * successful import it sends a count event and one metrics event per clip, then deletes that
 * source file. The target is held as Object and cast according to kind, so the constructor's kind
 * and target type must match.
 */
package com.ixlevik;

import analytics.Analytics;
import analytics.AnalyticsProperty;
import app.capture.Evidence;
import app.evidence.EvidenceMetrics;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class AudioImportTask implements Runnable {
    /**
     * Cast to CaptureApplication in run; the only constructor pairs it with kind 0.
     */
    public final Object target;
    public final int kind;

    @Override
    public final void run() {
        // Only kind 0 has a case; any other kind makes run do nothing.
        switch (kind) {
            case 0:
                {
                    CaptureApplication application = (CaptureApplication) target;
                    int startupFlags = CaptureApplication.STARTUP_FLAGS;
                    application.logger.info("executorService::importFailedAudioClips()");
                    EvidenceManager clipManager = application.networkClient;
                    File clipDirectory = clipManager.getTempDir();
                    ArrayList<Pair<File, Evidence>> restored = new ArrayList<>();
                    // File.listFiles returns null when the directory is missing or cannot be
                    // listed, which the next check treats the same as no files.
                    File[] files = clipDirectory.listFiles(MediaFileFilter.mp4Filter);
                    if (files != null && files.length > 0) {
                        // Sorting with the last-modified comparator fixes the order in which clips
                        // are imported.
                        Arrays.sort(files, new FileUtils.LastModifiedComparator());
                        List<File> fileList = Arrays.asList(files);
                        EvidenceManager.log.trace("saveAudioFilesToEvidenceList()");
                        for (File clipFile : fileList) {
                            if (clipFile.exists() && clipFile.canRead()) {
                                // The file's lastModified time is passed as the evidence time. A
                                // null result means the import did not happen, so the file is left
                                // out of restored and stays on disk.
                                Evidence evidence = clipManager.importFile(clipFile, clipFile.lastModified(), true);
                                if (evidence != null) {
                                    restored.add(new Pair<>(clipFile, evidence));
                                }
                                // Skips the error log, which is reached only for files that
                                // vanished or cannot be read.
                                continue;
                            }
                            EvidenceManager.log.error("saveAudioFilesToEvidenceList(), File no longer exists or unreadable.");
                        }
                    }
                    if (restored.size() > 0) {
                        // One summary event carries the total. For example, 3 restored clips give
                        // Count 3, followed by 3 per-clip events.
                        application.analytics.trackEventWithProperty("Evidence Restored", new AnalyticsProperty("Count", restored.size()));
                        for (Pair<File, Evidence> pair : restored) {
                            Analytics analytics = application.analytics;
                            Evidence evidence = pair.second;
                            File clipFile = pair.first;
                            Intrinsics.checkNotNullParameter(analytics, "<this>");
                            Intrinsics.checkNotNullParameter(evidence, "ev");
                            List<AnalyticsProperty> properties = EvidenceMetrics.buildEvidenceMetrics(evidence);
                            // The duration is divided by 1000.0, so a stored 45000 is reported as
                            // 45.0. It is appended to the metrics list, which is cast to ArrayList
                            // for that.
                            AnalyticsProperty durationProperty = new AnalyticsProperty("Duration", evidence.durationSeconds / 1000.0);
                            ((ArrayList<AnalyticsProperty>) properties).add(durationProperty);
                            analytics.track("Evidence Restored", properties);
                            // The source file is deleted only after its event is tracked. A thrown
                            // exception is logged, and the loop goes on to the next pair.
                            try {
                                if (pair.first.exists()) {
                                    pair.first.delete();
                                }
                            } catch (Exception e) {
                                application.logger.error(e.getMessage(), e);
                            }
                        }
                    }
                    return;
                }
        }
    }

    public AudioImportTask(CaptureApplication target) {
        this.kind = 0;
        this.target = target;
    }
}
