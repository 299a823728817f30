package app.ui;

import android.content.DialogInterface;

/**
 * OnClickListener that simply dismisses the dialog. Used as the positive button listener of
 * AlertDialogFragment.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Which button was clicked is ignored; every click dismisses.
        dialogInterface.dismiss();
    }
}
