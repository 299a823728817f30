/*
 * Toolbar activity that passes every activity result to an ActivityResultDispatcher created in
 * onCreate. In onDestroy it empties that dispatcher's listener list, so registered listeners are
 * not held past the activity's life.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.activity.ToolbarActivity;

public class ResultDelegateActivityB extends ToolbarActivity {

  public ActivityResultDispatcher resultHandler;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    resultHandler.dispatch(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    resultHandler = new ActivityResultDispatcher(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    resultHandler.listeners.clear();
  }
}
