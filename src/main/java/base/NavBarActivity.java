package base;

import android.os.Bundle;
import android.view.View;

import app.activity.BaseActivity;
import app.ui.NavBar;

/**
 * An activity whose layout holds a nav bar (R.id.nav_bar) used as a button bar: a title, a
 * negative button on the left (NavBar.LEFT_ITEM) and a positive button on the right
 * (NavBar.RIGHT_ITEM). Presses go to resultHandler.listener.
 */
public class NavBarActivity extends BaseActivity {
    public NavBar navBar;
    public ButtonBar resultHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navBar = new NavBar(this);
        resultHandler = new ButtonBar(navBar);
        navBar.clickListener = resultHandler;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass has set its content view, which must contain the nav bar.
        navBar.bind(findViewById(android.R.id.content));
    }

    /**
     * The nav bar seen as a title with a negative and a positive button.
     */
    public static class ButtonBar implements NavBar.NavBarClickListener {
        public final NavBar navBar;
        public NavBar.NavBarClickListener listener;

        public ButtonBar(NavBar navBar) {
            this.navBar = navBar;
        }

        public void setTitle(int resId) {
            navBar.setTitleRes(resId);
        }

        public void setNegativeButtonText(int resId) {
            navBar.setLeftTextRes(resId);
        }

        public void setPositiveButtonText(int resId) {
            navBar.setRightTextRes(resId);
        }

        @Override
        public void onNavItemPress(View view, int side) {
            if (listener != null) {
                listener.onNavItemPress(view, side);
            }
        }

        @Override
        public void onNavItemClick(View view, int side) {
            if (listener != null) {
                listener.onNavItemClick(view, side);
            }
        }
    }
}
