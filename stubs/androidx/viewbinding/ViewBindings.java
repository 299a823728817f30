// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding, not served here):
// only the member the app calls (the camera fragment's required-view lookups).
package androidx.viewbinding;

import android.view.View;

public class ViewBindings {
    private ViewBindings() {
    }

    /** The view with the given id inside rootView, or null when the layout has none. */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
