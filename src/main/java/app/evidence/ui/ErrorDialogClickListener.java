/*
 * Handles the OK button of the upload error dialog. For error type 4 it asks the activity's result
 * handler to request a cookie-session login through the fragment's login launcher. For every type
 * it then dismisses the dialog.
 */
package app.evidence.ui;

import android.content.DialogInterface;

import app.ui.callbacks.ResultDelegateActivity;

import com.tellevel.mobile.auth.login.LoginLauncher;

public final class ErrorDialogClickListener implements DialogInterface.OnClickListener
{
    public final int errorType;
    public final ResultDelegateActivity activity;
    public final CaptureMenuFragment fragment;

    public ErrorDialogClickListener(final int errorType, final ResultDelegateActivity activity, final CaptureMenuFragment fragment) {
        this.errorType = errorType;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final int errorType = this.errorType;
        final ResultDelegateActivity activity = this.activity;
        final CaptureMenuFragment fragment = this.fragment;
        // 4 matches UploadErrorDialogFragment.ERROR_REAUTHENTICATION. Other types only dismiss.
        if (errorType == 4) {
            activity.resultHandler.requestLogin(fragment.loginManager, LoginLauncher.TokenType.CookieSession);
        }
        dialogInterface.dismiss();
    }
}
