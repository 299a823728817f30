/*
 * Builds a ProgressDialog from the optional "title" and "msg" arguments, leaving out whichever is
 * absent; there is no factory, so callers must set an arguments bundle before the dialog is
 * created.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        String title = args.getString("title");
        if (title != null) {
            progressDialog.setTitle(title);
        }
        String message = args.getString("msg");
        if (message != null) {
            progressDialog.setMessage(message);
        }
        return progressDialog;
    }
}
