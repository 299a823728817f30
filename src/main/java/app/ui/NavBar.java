/*
 * Keeps the state of a navigation bar and mirrors it onto views once they are bound. Setters store
 * each value and apply it to its view when that view exists, so they can run before bind. bind
 * then looks the views up under nav_bar, applies all stored state, makes itself the click listener
 * and turns on search mode when a searchListener is set. onClick reports taps to clickListener
 * with LEFT_ITEM or RIGHT_ITEM. Search mode swaps the title for a field whose keystrokes go to the
 * activity's search handler.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevel.mobile.sdk.ui_components.ButtonWithIndicator;
import com.ixlevik.R;
import com.ixlevik.sdk.activity.CategoryListActivity;

import base.BaseListActivity;
import app.camera.FlashObserver;

public class NavBar implements View.OnClickListener {
    public ViewGroup navBarView;
    /**
     * Read only in bind: setting it beforehand hides the whole bar.
     */
    public boolean hidden;
    public TextView titleView;
    public TextView leftTextView;
    public ImageButton leftIconView;
    public ButtonWithIndicator rightIndicatorButton;
    public EditText searchField;

    public String title;
    public Drawable leftIcon;
    public Drawable rightIcon;
    public String leftText;
    public String rightText;
    public String indicatorText;
    public NavBarClickListener clickListener;
    public SearchListener searchListener;
    public Resources resources;

    public boolean leftEnabled = true;
    public boolean rightEnabled = true;

    /**
     * On each keystroke the whole text goes to the activity's search handler. searchListener must
     * be a FlashObserver whose activity is a CategoryListActivity, or the casts
     * throw.
     */
    public final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Nothing is sent once setSearchMode(false) has cleared searchListener.
            if (searchListener != null) {
                String text = s.toString();
                BaseListActivity activity =
                        (CategoryListActivity) ((FlashObserver) searchListener).target;
                activity.searchHandler.onSearch(text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Views stay null until bind, so setters called before it only store values.
     */
    public NavBar(Context context) {
        resources = context.getResources();
        hidden = false;
    }

    /**
     * Needs bind first, since titleView and searchField are used without null checks.
     */
    public final void setSearchMode(boolean mode) {
        if (mode) {
            titleView.setVisibility(View.GONE);
            searchField.setVisibility(View.VISIBLE);
            searchField.addTextChangedListener(searchWatcher);
        } else {
            titleView.setVisibility(View.VISIBLE);
            searchField.setVisibility(View.GONE);
            if (searchListener != null) {
                searchField.removeTextChangedListener(searchWatcher);
            }
            // Clearing it means a later bind starts outside search mode.
            searchListener = null;
        }
    }

    public void bind(View view) {
        // The given view must contain nav_bar and each child id below; a view of another type
        // makes its cast throw.
        navBarView = (ViewGroup) view.findViewById(R.id.nav_bar);

        ViewGroup rightContainer = (ViewGroup) navBarView.findViewById(R.id.nav_bar_right_container);
        leftIconView = (ImageButton) navBarView.findViewById(R.id.nav_bar_left_icon);
        leftTextView = (TextView) navBarView.findViewById(R.id.nav_bar_left_text);
        titleView = (TextView) navBarView.findViewById(R.id.nav_bar_title);
        rightIndicatorButton = (ButtonWithIndicator) navBarView.findViewById(R.id.nav_bar_indicator);
        searchField = (EditText) navBarView.findViewById(R.id.nav_bar_search);

        applyText(leftTextView, leftText);
        rightIndicatorButton.setBackground(null);
        rightIndicatorButton.setText(rightText);
        applyText(titleView, title);
        // Only this last setBackground call decides the button's background: rightIcon, or none
        // when it is null.
        rightIndicatorButton.setBackground(rightIcon);
        applyIcon(leftIconView, leftIcon);
        // Re-applies the stored flags now that the views exist.
        setItemEnabled(leftEnabled, LEFT_ITEM);
        setItemEnabled(rightEnabled, RIGHT_ITEM);

        leftTextView.setOnClickListener(this);
        leftIconView.setOnClickListener(this);
        rightIndicatorButton.setOnClickListener(this);

        if (hidden) {
            hidden = true;
            if (navBarView != null) {
                navBarView.setVisibility(View.GONE);
            }
        }

        updateIndicator();
        setSearchMode(searchListener != null);
    }

    /**
     * sideValue must be LEFT_ITEM (1) or RIGHT_ITEM (2); any other value, such as 0, throws
     * IllegalArgumentException. The flag is stored even while the view is not bound yet.
     */
    public void setItemEnabled(boolean isEnabled, int sideValue) {
        if (sideValue == LEFT_ITEM) {
            leftEnabled = isEnabled;
            if (leftTextView != null) {
                // Only the left text view changes; leftIconView keeps its own enabled state.
                leftTextView.setEnabled(isEnabled);
            }
        } else if (sideValue == RIGHT_ITEM) {
            rightEnabled = isEnabled;
            if (rightIndicatorButton != null) {
                rightIndicatorButton.setEnabled(isEnabled);
            }
        } else {
            throw new IllegalArgumentException((isEnabled ? "enableText" : "disableText")
                    + "() must take either NavBar.LEFT_ITEM or NavBar.RIGHT_ITEM values");
        }
    }

    public void setLeftTextRes(int id) {
        leftText = resources.getString(id);
        applyText(leftTextView, leftText);
    }

    public void setRightTextRes(int id) {
        rightText = resources.getString(id);
        if (rightIndicatorButton != null) {
            rightIndicatorButton.setText(rightText);
            // Clearing the background lets the text show alone, though the rightIcon field keeps
            // its value for a later bind.
            rightIndicatorButton.setBackground(null);
            rightIndicatorButton.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftIconRes(int id) {
        // An id of 0 clears the icon, and applyIcon then hides the view.
        leftIcon = id == 0 ? null : resources.getDrawable(id);
        applyIcon(leftIconView, leftIcon);
    }

    public void setRightIconRes(int id) {
        rightIcon = id == 0 ? null : resources.getDrawable(id);
        if (rightIndicatorButton != null) {
            rightIndicatorButton.setBackground(rightIcon);
            rightIndicatorButton.setVisibility(View.VISIBLE);
            // With an icon set, the text is dropped both in the field and on the button; a null
            // icon leaves the text as it was.
            if (rightIcon != null) {
                rightText = null;
                rightIndicatorButton.setText("");
            }
        }
    }

    public void setTitleRes(int id) {
        setTitle(resources.getString(id));
    }

    public void setTitle(String titleText) {
        title = titleText;
        applyText(titleView, title);
    }

    public final void applyIcon(ImageView view, Drawable icon) {
        if (view != null) {
            if (icon == null) {
                view.setVisibility(View.GONE);
            } else {
                view.setImageDrawable(icon);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null view, as before bind, is ignored; null text hides the view, while an empty string
     * keeps it visible.
     */
    public final void applyText(TextView textView, String text) {
        if (textView != null) {
            if (text == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updateIndicator() {
        if (rightIndicatorButton == null) {
            return;
        }
        // TextUtils.isEmpty covers both null and "", and each of them clears the indicator.
        if (!TextUtils.isEmpty(indicatorText)) {
            rightIndicatorButton.setIndicatorText(indicatorText);
            return;
        }
        rightIndicatorButton.setIndicatorText("");
    }

    /**
     * Press goes with the left icon, and with the right button when it has an indicator drawable;
     * click goes with the left text, and with a right button that has none.
     */
    public interface NavBarClickListener {
        void onNavItemPress(View view, int side);

        void onNavItemClick(View view, int side);
    }

    public interface SearchListener {
    }

    @Override
    public void onClick(View view) {
        if (clickListener == null) {
            return;
        }
        if (view == leftIconView) {
            if (view == leftIconView) {
                clickListener.onNavItemPress(view, LEFT_ITEM);
            } else {
                clickListener.onNavItemPress(view, RIGHT_ITEM);
            }

        } else if (view == rightIndicatorButton) {
            // indicatorDrawable decides whether a right tap counts as a press or a click.
            if (null != rightIndicatorButton.indicatorDrawable) {
                clickListener.onNavItemPress(view, RIGHT_ITEM);
            } else {
                clickListener.onNavItemClick(view, RIGHT_ITEM);
            }
        } else if (view == leftTextView) {
            clickListener.onNavItemClick(view, LEFT_ITEM);
        }
    }

    /**
     * Side codes passed to setItemEnabled and to NavBarClickListener.
     */
    public final static int LEFT_ITEM = 1;
    public final static int RIGHT_ITEM = 2;
}
