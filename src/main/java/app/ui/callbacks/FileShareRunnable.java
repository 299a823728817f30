/*
 * Passes a file to the support screen's email step on the UI thread, turning it into a content URI
 * under the app's file provider authority; a null file passes a null URI.
 */
package app.ui.callbacks;

import androidx.core.content.FileProvider;

import com.ixlevik.R;
import com.ixlevik.activity.CustomerSupportActivity;

import java.io.File;

public final class FileShareRunnable implements Runnable {

  public final CustomerSupportActivity activity;

  public final File file;

  public FileShareRunnable(CustomerSupportActivity activity, File file) {
    this.activity = activity;
    this.file = file;
  }

  @Override
  public final void run() {
    activity.sendSupportEmail(file == null ?
            null : FileProvider.getUriForFile(activity.getApplicationContext(),
            activity.getString(R.string.file_provider_authority), file));
  }
}
