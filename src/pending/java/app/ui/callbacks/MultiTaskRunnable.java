package app.ui.callbacks;

import com.ixlevik.activity.CustomerSupportActivity;

import java.io.File;
import java.io.IOException;

import pi.Callback;
import pi.CallbackExecutorAdapter;
import app.camera.SessionListener;
import app.util.FileUtils;

/**
 * One Runnable for three unrelated tasks. The constructor used sets kind, and kind decides how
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
          FileUtils.zip(files, zipFile.getAbsolutePath());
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
      case 1: {
        final com.google.android.exoplayer2.source.rtsp.b_2 session = (com.google.android.exoplayer2.source.rtsp.b_2) this.owner;
        final String value = (String) this.payload;
        final com.google.android.exoplayer2.source.rtsp.a_2 listener = (com.google.android.exoplayer2.source.rtsp.a_2) this.extra;
        // Stores value on target. When the listener supplies a data listener, that listener is put
        // in client.w.q under the listener's channel and H is set.
        com.google.android.exoplayer2.source.rtsp.f_2.d_2 target = (com.google.android.exoplayer2.source.rtsp.f_2.d_2) ((SessionListener) session.c).target;
        target.c = value;
        com.google.android.exoplayer2.source.rtsp.g_2.b_2 dataListener = listener.s();
        if (dataListener != null) {
          com.google.android.exoplayer2.source.rtsp.d_2 client = target.this$0.r;
          int channel = listener.h();
          client.w.q.put(channel, dataListener);
          target.this$0.H = true;
        }
        // g() runs whether or not a data listener was registered.
        target.this$0.g();
      }
      break;
      default: {
        // Any kind other than 0 or 1 lands here. The throwable is passed to onFailure along with
        // the enclosing call.
        final CallbackExecutorAdapter.ExecutorCall.ForwardingCallback callback = (CallbackExecutorAdapter.ExecutorCall.ForwardingCallback) this.owner;
        final Callback method = (Callback) this.payload;
        final Throwable value = (Throwable) this.extra;
        method.onFailure(callback.this$0, value);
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

  public MultiTaskRunnable(com.google.android.exoplayer2.source.rtsp.b_2 owner, String payload, com.google.android.exoplayer2.source.rtsp.a_2 extra) {
    this.kind = 1;
    this.owner = owner;
    this.payload = payload;
    this.extra = extra;
  }

  public MultiTaskRunnable(CallbackExecutorAdapter.ExecutorCall.ForwardingCallback owner, Callback payload, Throwable extra) {
    this.kind = 2;
    this.owner = owner;
    this.payload = payload;
    this.extra = extra;
  }
}
