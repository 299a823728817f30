/*
 * Long-press handler on the settings screen that calls its config manager's fetchConfig with true.
 */
package app.ui.callbacks;

import android.view.View;

import com.ixlevik.activity.SettingsActivity;

public final class SettingsLongClickListener implements View.OnLongClickListener {
  @Override
  public final boolean onLongClick(View v) {
    activity.configManager.fetchConfig(true);

    // Returning false marks the long press as not consumed.
    return false;
  }

  public final SettingsActivity activity;

  public SettingsLongClickListener(SettingsActivity activity) {
    this.activity = activity;
  }
}
