package app.camera;

import android.app.Activity;

import androidx.lifecycle.Observer;

import app.login.LoginFragment;
import com.tellevel.mobile.auth.login.NativeLoginActivity;
import com.ixlevik.R;

import java.util.Iterator;

/**
 * Observer and callback that dispatches to one of several targets, chosen by the constructor used.
 */
public final class ResultCallback implements Observer, o6.b_2.a_2, x6.a_2.d_2, ec.a_2.a_3 {
    /**
     * Set by the constructors. onChanged handles 0 and sends every other kind to the login branch.
     */
    public final int kind;
    public final Object target;

    @Override
    public void c(ec.b_2 o) {
        // c casts target to String, so it fits only an instance made with the String constructor.
        String str = (String) this.target;
        jb.d_2 instance = jb.c_2.c;
        ((jb.a_2) o.get()).a(str);
    }

    @Override
    public void onChanged(Object event) {
        switch (kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                CaptureResult captureResult = (CaptureResult) event;
                baseCameraFragment.logger.n("result observed, result: " + captureResult);
                Activity activityRequireActivity = baseCameraFragment.requireActivity();
                // The result is set before finish() so the calling activity receives it.
                activityRequireActivity.setResult(captureResult.resultCode, captureResult.data);
                activityRequireActivity.finish();
                return;
            default:
                NativeLoginActivity nativeLoginActivity = (NativeLoginActivity) this.target;
                String str = (String) event;
                String string = nativeLoginActivity.getString(R.string.alert_login_failed);
                // A null message is shown as an empty string.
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

    @Override
    public Object g() {
        m6.j_2 owner = (m6.j_2) this.target;
        // Every entry returned by K() is passed to c.a with 1; an empty result does nothing.
        Iterator<h6.k_2> it = owner.b.K().iterator();
        while (it.hasNext()) {
            owner.c.a(it.next(), 1);
        }
        return null;
    }

    public ResultCallback(NativeLoginActivity nativeLoginActivity) {
        this.kind = 1;
        this.target = nativeLoginActivity;
    }

    public ResultCallback(String str) {
        this.kind = 4;
        this.target = str;
    }

    public ResultCallback(m6.j_2 owner) {
        this.kind = 2;
        this.target = owner;
    }

    public ResultCallback(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public ResultCallback(x6.p_2 converter) {
        this.kind = 3;
        this.target = converter;
    }

    @Override
    public long a(long time) {
        // Delegates to target's g, so target must be the x6.p_2 given to the converter
        // constructor.
        return ((x6.p_2) this.target).g(time);
    }
}
