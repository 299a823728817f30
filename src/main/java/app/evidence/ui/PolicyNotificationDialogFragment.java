/*
 * Builds the policy notice as an alert dialog from an inflated layout. The layout must contain the
 * continue button, message and title views, and they are bound into a binding object kept until
 * the view is destroyed. The continue button dismisses the dialog through ActionClickListener. If
 * any of the three views is absent, creation fails with an exception naming the missing resource.
 */
package app.evidence.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixlevik.R;

import androidx.viewbinding.ViewBindings;
import databinding.PolicyNotificationBinding;
import androidx.appcompat.app.AlertDialog;

public class PolicyNotificationDialogFragment extends DialogFragment {
    public static final int DEFAULT_CODE = 0;
    public PolicyNotificationBinding binding;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped with the view so it does not hold views past their lifetime.
        binding = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.policy_notification, null, false);
        // id always holds the view being looked up, so a failure reports the first one that was
        // missing.
        int id = R.id.policy_notification_continue;
        Button acknowledge  = (Button) ViewBindings.findChildViewById(v, id);
        if (acknowledge  != null) {
            id = R.id.policy_notification_message;
            TextView message = (TextView) ViewBindings.findChildViewById(v, id);
            if (message != null) {
                id = R.id.policy_notification_title;
                TextView title = (TextView) ViewBindings.findChildViewById(v, id);
                if (title != null) {
                    binding = new PolicyNotificationBinding((RelativeLayout) v, acknowledge , message, title);
                    // This constructor gives the listener kind 1, whose click dismisses this
                    // dialog.
                    acknowledge .setOnClickListener(new ActionClickListener(this));
                    return new AlertDialog.Builder(requireActivity())
                            .setView(binding.root)
                            .create();
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        String missingId = v.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
