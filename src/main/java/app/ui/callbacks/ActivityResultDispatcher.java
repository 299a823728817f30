package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellevel.mobile.auth.login.LoginLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the results an activity receives to the listeners registered with it, and asks for
 * runtime permissions on that activity's behalf.
 */
public class ActivityResultDispatcher {

    /** Request code of the login screen started by requestLogin. */
    public static final int REQUEST_LOGIN = 10;

    public interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public final Activity activity;
    public final List<ResultListener> listeners = new ArrayList<>();

    public ActivityResultDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void dispatch(int requestCode, int resultCode, Intent data) {
        // A copy, so a listener may remove itself while being called.
        for (ResultListener listener : new ArrayList<>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Opens the login screen for the given kind of token; its result comes back to the activity
     * under REQUEST_LOGIN.
     */
    public void requestLogin(LoginLauncher loginLauncher, LoginLauncher.TokenType tokenType) {
        activity.startActivityForResult(loginLauncher.createAgencyIntent(tokenType.getAuthType(), true), REQUEST_LOGIN);
    }
}
