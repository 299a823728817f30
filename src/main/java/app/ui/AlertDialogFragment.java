/*
 * Shows a single-button alert: newInstance packs the title, message and system alert icon into the
 * fragment's arguments, and onCreateDialog reads them back to build an AlertDialog whose OK button
 * dismisses it.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixlevik.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Keys "title", "msg" and "icon" must match the reads in onCreateDialog; the fragment keeps
     * its arguments, so the dialog can be rebuilt from them.
     */
    public static AlertDialogFragment newInstance(String title, String message) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", message);
        args.putInt("icon", android.R.drawable.ic_dialog_alert);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(args.getString("msg"));
        AlertDialog.Builder titledBuilder = builder.setTitle(args.getString("title"));
        titledBuilder.setIcon(args.getInt("icon"));
        DismissClickListener dismissListener = new DismissClickListener();
        // Positive button with the OK text that dismisses the dialog
        titledBuilder.setPositiveButton(titledBuilder.getContext().getText(R.string.ok_btn), dismissListener);
        return titledBuilder.create();
    }
}
