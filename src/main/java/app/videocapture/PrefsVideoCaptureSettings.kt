/*
 * Stores the high-resolution video flag in a private SharedPreferences file under one boolean key,
 * so the choice persists across launches.
 */
package app.videocapture

import android.content.Context
import android.content.SharedPreferences

class PrefsVideoCaptureSettings(appContext: Context) : VideoCaptureSettings {

    private val preferences: SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun setHighResEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_USE_HIGH_RES, enabled).apply()
    }

    override fun isHighResEnabled(): Boolean {
        // A flag that was never written reads as false; apply() saves to disk in the background,
        // but later reads already see the new value.
        return preferences.getBoolean(KEY_USE_HIGH_RES, false)
    }

    companion object {
        private const val PREFS_NAME = "video_capture_settings"
        private const val KEY_USE_HIGH_RES = "use_high_res"
    }
}
