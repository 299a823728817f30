/*
 * Runs on the main thread to show a loaded license text. It writes the text into the text view and
 * advances the view switcher.
 */
package com.ixlevik.sdk.license;

import android.widget.TextView;
import android.widget.ViewSwitcher;

import oss.LicenseTextViews;

public class LicenseTextUpdater implements Runnable {
    public final LicenseDatabase.LicenseTextCallback callback;
    public final String text;

    public LicenseTextUpdater(LicenseDatabase database,
                               LicenseDatabase.LicenseTextCallback callback,
                               String text) {
        this.callback = callback;
        this.text = text;
    }

    @Override
    public void run() {
        LicenseDatabase.LicenseTextCallback callback = this.callback;

        String result = text;

        // The callback must be the LicenseTextViews holder created by the license screen; any
        // other type fails this cast.
        LicenseTextViews views = (LicenseTextViews) callback;
        TextView eulaTextView = views.textView;
        ViewSwitcher viewSwitcher = views.viewSwitcher;

        eulaTextView.setText(result);
        // The switcher is advanced only after the text is set.
        viewSwitcher.showNext();
    }
}
