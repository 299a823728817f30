package oss;

import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixlevik.sdk.license.LicenseDatabase;

/**
 * The views a loaded license text goes to: the text view, and the switcher that turns from the
 * loading view to the text.
 */
public class LicenseTextViews implements LicenseDatabase.LicenseTextCallback {
    public final TextView textView;
    public final ViewSwitcher viewSwitcher;

    public LicenseTextViews(TextView textView, ViewSwitcher viewSwitcher) {
        this.textView = textView;
        this.viewSwitcher = viewSwitcher;
    }
}
