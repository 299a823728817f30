/*
 * Holds the header row's views in final fields set once by the constructor; it finds nothing
 * itself, so the caller must pass views from one inflated header.
 */
package binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of layout list_view_header, the evidence list's header row.
 */
public final class ListHeaderViews {
    public final RelativeLayout root;
    public final TextView autoUploadStatus;
    public final CheckBox selectAllItems;
    public final View strip;
    public final LinearLayout topBanner;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public ListHeaderViews(RelativeLayout root,
            TextView autoUploadStatus,
            CheckBox selectAllItems,
            View strip,
            LinearLayout topBanner) {
        this.root = root;
        this.autoUploadStatus = autoUploadStatus;
        this.selectAllItems = selectAllItems;
        this.strip = strip;
        this.topBanner = topBanner;
    }
}
