package app.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK button of the storage-unavailable dialog: the app cannot continue, so the activity closes.
 */
public class StorageDialogListener implements DialogInterface.OnClickListener {
  public final Activity activity;

  public StorageDialogListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
