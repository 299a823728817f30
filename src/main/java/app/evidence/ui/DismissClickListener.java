/*
 * Closes the dialog whose button was pressed; the single shared INSTANCE holds no state, so every
 * caller can reuse it.
 */
package app.evidence.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
