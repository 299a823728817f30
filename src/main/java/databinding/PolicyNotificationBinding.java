/*
 * Holds the policy notice's root, its title and message texts and its continue button; the
 * constructor stores them as given, with no lookup or null check.
 */
package databinding;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of layout policy_notification, held by PolicyNotificationDialogFragment.
 */
public final class PolicyNotificationBinding {
    public final RelativeLayout root;
    public final Button policyNotificationContinue;
    public final TextView policyNotificationMessage;
    public final TextView policyNotificationTitle;

    /**
     * Message comes before title, both TextViews, so swapping them compiles but crosses the
     * fields.
     */
    public PolicyNotificationBinding(RelativeLayout root,
            Button policyNotificationContinue,
            TextView policyNotificationMessage,
            TextView policyNotificationTitle) {
        this.root = root;
        this.policyNotificationContinue = policyNotificationContinue;
        this.policyNotificationMessage = policyNotificationMessage;
        this.policyNotificationTitle = policyNotificationTitle;
    }
}
