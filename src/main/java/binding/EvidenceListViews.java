/*
 * Holds the evidence list screen's views in final fields that the constructor sets once, so code
 * holding this object reaches each view directly and can never swap one out. It performs no
 * lookups itself; whoever builds it must pass views from the same inflated layout.
 */
package binding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.tellevel.mobile.sdk.ui_components.NavBarLayout;

/**
 * The views of layout evidence_list_fragment that EvidenceListFragment looks up. rootView and root are the same layout root.
 */
public final class EvidenceListViews {
    public final LinearLayout rootView;
    public final LinearLayout root;
    public final Button bulkEditEvidenceButton;
    public final LinearLayout actionButtonBar;
    public final ListView list;
    public final NavBarLayout navBar;
    public final LinearLayout placeholderContainer;
    public final TextView placeholderView;
    public final Button removeEvidenceButton;
    public final Button returnToMenuButton;
    public final Button uploadEvidenceButton;

    /**
     * Stores each argument as given, with no null checks; that rootView and root are the same
     * instance is up to the caller and is not verified here.
     */
    public EvidenceListViews(LinearLayout rootView,
            LinearLayout root,
            Button bulkEditEvidenceButton,
            LinearLayout actionButtonBar,
            ListView list,
            NavBarLayout navBar,
            LinearLayout placeholderContainer,
            TextView placeholderView,
            Button removeEvidenceButton,
            Button returnToMenuButton,
            Button uploadEvidenceButton) {
        this.rootView = rootView;
        this.root = root;
        this.bulkEditEvidenceButton = bulkEditEvidenceButton;
        this.actionButtonBar = actionButtonBar;
        this.list = list;
        this.navBar = navBar;
        this.placeholderContainer = placeholderContainer;
        this.placeholderView = placeholderView;
        this.removeEvidenceButton = removeEvidenceButton;
        this.returnToMenuButton = returnToMenuButton;
        this.uploadEvidenceButton = uploadEvidenceButton;
    }
}
