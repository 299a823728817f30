/*
 * A single Runnable that picks its action by the kind set in its constructor. Kind 0 deletes the
 * thumbs folder under the app's external files directory. Kind 1 sends back-press to a category
 * list activity. Kind 2 applies a pending seek position to a playback view's player. Any other
 * kind, which the HandlerThread constructor sets as 6, quits that thread. The target is stored as
 * Object and cast in run, so each kind relies on its constructor having stored the matching type.
 */
package com.ixlevik;

import android.content.Context;
import android.os.HandlerThread;

import base.BaseListActivity;
import app.capture.ThumbnailUtils;
import com.ixlevik.sdk.activity.CategoryListActivity;
import com.ixlevik.sdk.ui.EvidencePlaybackView;
import org.slf4j.Logger;
import app.ui2.PlaybackSeekListener;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    CaptureApplication application = (CaptureApplication) target;
                    int startupFlags = CaptureApplication.STARTUP_FLAGS;
                    application.logger.info("executorService::initializeThumbnails()");
                    Context applicationContext = application.getApplicationContext();
                    Logger thumbnailLogger = ThumbnailUtils.LOGGER;
                    SimpleDateFormat dateFormat = FileUtils.exifDateFormat;
                    // getExternalFilesDir may return null when storage is unavailable. In that
                    // case File(File, String) treats the path "thumbs/" as relative.
                    File externalFilesDir = applicationContext.getExternalFilesDir(null);
                    File thumbsDir = new File(externalFilesDir, "thumbs/");
                    boolean exists = thumbsDir.exists();
                    boolean deleted = false;
                    // If the folder does not exist, nothing is done and nothing is logged.
                    if (exists) {
                        // An unreadable folder leaves deleted false, which leads to the error log
                        // below.
                        if (thumbsDir.exists() && thumbsDir.canRead()) {
                            Runtime runtime = Runtime.getRuntime();
                            try {
                                // rm is waited on but its exit code is not checked, so deleted means
                                // the process ran.
                                Process process = runtime.exec(new String[] {"rm", "-r", thumbsDir.getAbsolutePath()});
                                try {
                                    // Standard input is closed first so rm gets no input. The
                                    // finally block closes the other two pipes even if waitFor is
                                    // interrupted.
                                    process.getOutputStream().close();
                                    process.waitFor();
                                } finally {
                                    process.getInputStream().close();
                                    process.getErrorStream().close();
                                }
                                deleted = true;
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag. deleted stays false, so no fallback
                                // runs and the error is logged.
                                Thread.currentThread().interrupt();
                            } catch (IOException e) {
                                FileUtils.getLogger().error("Failed to delete folder with Runtime.exec", e);
                                // An IOException, for example when rm cannot be started, falls
                                // back to recursive deletion from Java, whose result becomes
                                // deleted.
                                deleted = FileUtils.deleteRecursively(thumbsDir);
                            }
                        }
                        if (!deleted) {
                            ThumbnailUtils.LOGGER.error("thumbnail path not deleted");
                        }
                    }
                    return;
                }
            case 1:
                {
                    BaseListActivity activity = (CategoryListActivity) target;
                    int requestCode = CategoryListActivity.REQUEST_CODE;
                    activity.onBackPressed();
                    return;
                }
            case 2:
                {
                    PlaybackSeekListener seekListener = (PlaybackSeekListener) target;
                    EvidencePlaybackView playbackView = seekListener.playbackView;
                    // Seeks only when a player exists and the pending position differs from the
                    // current one. pendingPosition must be non-null here, since intValue unboxes
                    // it.
                    if (playbackView.player != null && playbackView.pendingPosition.intValue() != seekListener.playbackView.player.getCurrentPosition()) {
                        EvidencePlaybackView view = seekListener.playbackView;
                        view.player.seekTo(view.pendingPosition);
                    }
                    // Cleared whether or not a seek happened, so the same position is not applied
                    // twice.
                    seekListener.playbackView.pendingPosition = null;
                    return;
                }
            // Covers kind 6 from the HandlerThread constructor.
            default:
                ((HandlerThread) target).quit();
        }
    }

    public DispatchRunnable(HandlerThread target) {
        this.kind = 6;
        this.target = target;
    }

    public DispatchRunnable(CaptureApplication target) {
        this.kind = 0;
        this.target = target;
    }

    public DispatchRunnable(CategoryListActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public DispatchRunnable(PlaybackSeekListener target) {
        this.kind = 2;
        this.target = target;
    }
}
