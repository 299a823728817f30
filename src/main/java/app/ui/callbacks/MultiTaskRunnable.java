package app.ui.callbacks;

import com.ixlevik.activity.CustomerSupportActivity;

import java.io.File;
import java.io.IOException;

import app.util.FileUtils;

/**
 * One Runnable for three unrelated tasks (only the support-log task is kept here). The constructor used sets kind, and kind decides how
 * owner, payload and extra are cast in run().
 */
public final class MultiTaskRunnable implements Runnable {
  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        final CustomerSupportActivity activity = (CustomerSupportActivity) this.owner;
        final File[] files = (File[]) this.payload;
        final File zipFile = (File) this.extra;
        try {
          // The zip is built here, and sharing is posted back to the UI thread.
          FileUtils.compressFiles(files, zipFile.getAbsolutePath());
          zipFile.getAbsolutePath();
          activity.runOnUiThread(new FileShareRunnable(activity, zipFile));
        } catch (IOException e) {
          activity.logger.error(e.getMessage(), e);
          // fall back to the first file when zipping failed
          File file = files[0].exists() ? files[0] : null;
          // If zipping failed and the first file is missing, null reaches sendSupportEmail. An
          // empty files array throws here instead.
          activity.runOnUiThread(new FileShareRunnable(activity, file));
        }
      }
      break;
    }
  }

  public final Object owner;
  public final Object payload;
  public final Object extra;
  public final int kind;

  public MultiTaskRunnable(com.ixlevik.activity.CustomerSupportActivity owner, File[] payload, File extra) {
    this.kind = 0;
    this.owner = owner;
    this.payload = payload;
    this.extra = extra;
  }
}
