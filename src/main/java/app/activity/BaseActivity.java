/*
 * Tracks whether the activity is resumed, toggles the window's FLAG_SECURE, and keeps a queue of
 * runnables that are posted to a handler once the activity has resumed. onCreate must run first
 * because it creates the handler that onPause and onPostResume use. onPause drops queued runnables
 * and anything already posted, so only work queued after the last pause runs.
 */
package app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
  public boolean fullscreen = false;
  public boolean resumed = false;
  public List<Runnable> pendingRunnables = new ArrayList();
  public Handler handler;

  public void setSecureFlag(boolean fullscreen) {
    // Acts only on a change, so repeated calls with the same value leave the window alone; the
    // field starts false, so a first call with false does nothing.
    if (fullscreen != this.fullscreen) {
      this.fullscreen = fullscreen;
      if (fullscreen) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        return;
      }

      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.handler = new Handler();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    this.pendingRunnables.clear();
    // A null token removes every callback and message on this handler, including runnables posted
    // by an earlier onPostResume that have not run yet.
    this.handler.removeCallbacksAndMessages((Object)null);
    this.resumed = false;
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    Iterator iterator = this.pendingRunnables.iterator();

    while(iterator.hasNext()) {
      Runnable r = (Runnable)iterator.next();
      // Posting instead of calling run() defers each runnable until the resume pass has finished,
      // keeping list order.
      this.handler.post(r);
    }

    this.pendingRunnables.clear();
  }

  @Override
  public void onResume() {
    super.onResume();
    this.resumed = true;
  }
}
