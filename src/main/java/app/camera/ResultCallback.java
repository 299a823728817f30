/*
 * Reacts to observed events for two targets set by the constructor. For kind 0 it hands a capture
 * result back to the calling activity and closes it. For any other kind it shows a login-failed
 * dialog and turns off the login form's loading state.
 */
package app.camera;

import android.app.Activity;

import androidx.lifecycle.Observer;

import app.login.LoginFragment;
import com.tellevel.mobile.auth.login.NativeLoginActivity;
import com.ixlevik.R;

/**
 * Observer and callback that dispatches to one of several targets, chosen by the constructor used.
 */
public final class ResultCallback implements Observer {
    public final int kind;
    public final Object target;

    @Override
    public void onChanged(Object event) {
        switch (kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                CaptureResult captureResult = (CaptureResult) event;
                baseCameraFragment.getLogger().info("result observed, result: " + captureResult);
                // requireActivity throws if the fragment is not attached, and setResult must come
                // before finish so the result goes out with the closing activity.
                Activity activityRequireActivity = baseCameraFragment.requireActivity();
                activityRequireActivity.setResult(captureResult.getResultCode(), captureResult.getData());
                activityRequireActivity.finish();
                return;
            default:
                NativeLoginActivity nativeLoginActivity = (NativeLoginActivity) this.target;
                String str = (String) event;
                String string = nativeLoginActivity.getString(R.string.alert_login_failed);
                // A null message becomes an empty string, so the dialog still shows with only the
                // failure text.
                nativeLoginActivity.showErrorDialog(string, str == null ? "" : str);
                LoginFragment loginFragment = nativeLoginActivity.loginFragment;
                if (loginFragment != null) {
                    loginFragment.setLoading(false);
                }
                LoginFragment loginFragment2 = nativeLoginActivity.loginFragment;
                if (loginFragment2 != null) {
                    loginFragment2.setLoading(false);
                }
                return;
        }
    }

    public ResultCallback(NativeLoginActivity nativeLoginActivity) {
        this.kind = 1;
        this.target = nativeLoginActivity;
    }

    public ResultCallback(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }
}
