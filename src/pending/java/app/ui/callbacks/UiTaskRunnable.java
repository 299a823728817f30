package app.ui.callbacks;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;

import com.ixlevik.R;
import com.ixlevik.activity.PesActivity;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import ga.AlertDialogBuilder;
import n3.AnalyticsProperty;
import pi.ApiResponse;
import pi.Callback;
import pi.CallbackExecutorAdapter;

/**
 * One Runnable for three unrelated tasks. The constructor used sets kind, and kind decides how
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
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        AlertController.b_2 params = builder.a;
        params.e = params.a.getText(R.string.error);
        builder.a.g = message;
        builder.b(R.string.ok_btn, listener).create().show();
        // Re-enabled so the user can send the invite again after the error.
        activity.inviteButton.setEnabled(true);
        // Records the failure with its message as an analytics property.
        activity.analytics.trackEvent("Invite Error", new AnalyticsProperty("Error Message", message));
      }
      break;
      case 1: {
        final com.google.android.exoplayer2.source.rtsp.g_2.g_3 task = (com.google.android.exoplayer2.source.rtsp.g_2.g_3) this.owner;
        final byte[] data = (byte[]) this.payload;
        final List tracks = (List) this.extra;
        try {
          // Any exception from the write is swallowed. When t is false, requireNonNull throws only
          // if o is null.
          task.o.write(data);
        } catch (Exception e) {
          if (!task.this$0.t) {
            Objects.requireNonNull(task.this$0.o);
          }
        }
      }
      break;
      default: {
        final CallbackExecutorAdapter.ExecutorCall.ForwardingCallback callback = (CallbackExecutorAdapter.ExecutorCall.ForwardingCallback) this.owner;
        final Callback method = (Callback) this.payload;
        final ApiResponse response = (ApiResponse) this.extra;
        // A cancelled call is reported as a failure with IOException("Canceled") even when a
        // response exists.
        if (callback.this$0.delegate.isCanceled()) {
          method.onFailure(callback.this$0, new IOException("Canceled"));
        } else {
          method.onResponse(callback.this$0, response);
        }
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

  public UiTaskRunnable(com.google.android.exoplayer2.source.rtsp.g_2.g_3 owner, byte[] payload, List extra) {
    this.kind = 1;
    this.owner = owner;
    this.payload = payload;
    this.extra = extra;
  }

  public UiTaskRunnable(CallbackExecutorAdapter.ExecutorCall.ForwardingCallback owner, Callback payload, ApiResponse extra) {
    this.kind = 2;
    this.owner = owner;
    this.payload = payload;
    this.extra = extra;
  }
}
