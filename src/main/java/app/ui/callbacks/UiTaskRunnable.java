package app.ui.callbacks;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.R;
import com.ixlevik.activity.PesActivity;

import analytics.AnalyticsProperty;

/**
 * One Runnable for three unrelated tasks (only the invite-error task is kept here). The constructor used sets kind, and kind decides how
 * owner, payload and extra are cast in run().
 */
public final class UiTaskRunnable implements Runnable {
  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        final com.ixlevik.activity.PesActivity activity = (com.ixlevik.activity.PesActivity) this.owner;
        final String message = (String) this.payload;
        final android.content.DialogInterface.OnClickListener listener = (android.content.DialogInterface.OnClickListener) this.extra;
        // Shows the error message in a dialog with a single OK button that runs the given
        // listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(builder.getContext().getText(R.string.error));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok_btn, listener).create().show();
        // Re-enabled so the user can send the invite again after the error.
        activity.sendButton.setEnabled(true);
        // Records the failure with its message as an analytics property.
        activity.analytics.trackEventWithProperty("Invite Error", new AnalyticsProperty("Error Message", message));
      }
      break;
    }
  }

  public final Object owner;
  public final Object payload;
  public final Object extra;
  public final int kind;

  public UiTaskRunnable(com.ixlevik.activity.PesActivity owner, String payload, android.content.DialogInterface.OnClickListener extra) {
    this.kind = 0;
    this.owner = owner;
    this.payload = payload;
    this.extra = extra;
  }
}
