/*
 * Creates a NavBar helper, gives it the activity's manifest label as its title, and in
 * onPostCreate binds it to the nav_bar view and installs action_bar_toolbar as the support action
 * bar. The layout holding both ids must already be set when onPostCreate runs, since both lookups
 * happen there.
 */
package app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixlevik.R;

import app.ui.NavBar;

public class ToolbarActivity extends BaseActivity {
  public NavBar toolbarHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.toolbarHelper = new NavBar(this.getApplicationContext());
    String title = null;

    try {
      // The label comes from this activity's manifest entry; if the component is not found, the
      // exception is swallowed, title stays null and no title is applied.
      title = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA).loadLabel(this.getPackageManager()).toString();
    } catch (PackageManager.NameNotFoundException e) {
    }

    if (title != null) {
      NavBar helper = this.toolbarHelper;
      helper.title = title;
      helper.applyText(helper.titleView, title);
    }

  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    View headerBar = this.findViewById(R.id.nav_bar);
    this.toolbarHelper.bind(headerBar);
    this.setSupportActionBar((Toolbar)this.findViewById(R.id.action_bar_toolbar));
  }
}
