/*
 * Stores app preferences in the esync_prefs SharedPreferences file behind a process-wide instance
 * made by getInstance. The constructor resolves preference key strings from resources, then seeds
 * defaults for any key not yet stored, so the getters find values on first launch. Setters write
 * with apply(), which commits asynchronously, and return this so calls can chain.
 */
package com.ixlevik.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ixlevik.R;

import java.util.UUID;

import org.slf4j.LoggerFactory;

public class ApplicationSettings {
    // Retrieve an instance with context.getApplicationContext, so that we don't leak the active activity
    public static ApplicationSettings instance;

    public final String autoGpsTaggingKey;
    public final String cellUploadLimitKey;
    public final SharedPreferences preferences;
    public final String caseIdPrefixKey;
    public final String deleteAfterUploadKey;
    public final String installationIdKey;

    public static ApplicationSettings getInstance(Context context) {
        synchronized (ApplicationSettings.class) {
            if (instance == null) {
                instance = new ApplicationSettings(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * The constructor writes each default only when its key is absent, so it never overwrites an
     * earlier value; the installation id is therefore a random UUID generated once and kept on
     * later launches.
     */
    public ApplicationSettings(Context applicationContext) {
        LoggerFactory.getLogger("ApplicationSettings");
        SharedPreferences sp = applicationContext.getSharedPreferences("esync_prefs", 0);
        this.preferences = sp;

        Resources resources = applicationContext.getResources();
        resources.getString(R.string.pref_key_last_session_update_time_ms);
        this.autoGpsTaggingKey = resources.getString(R.string.pref_key_auto_gps_tagging);
        this.cellUploadLimitKey = resources.getString(R.string.pref_key_cell_upload_limit_mb);
        this.caseIdPrefixKey = resources.getString(R.string.pref_key_case_id_prefix);
        resources.getString(R.string.pref_key_last_launch_timestamp);
        this.deleteAfterUploadKey = resources.getString(R.string.pref_key_delete_after_upload);
        this.installationIdKey = resources.getString(R.string.pref_key_installation_id);
        resources.getString(R.string.pref_app_install_version_code);

        if (!sp.contains(autoGpsTaggingKey)) {
            setAutoGpsTagging(true);
        }
        if (!sp.contains(cellUploadLimitKey)) {
            setCellUploadLimitMb(-1);
        }
        if (!sp.contains(deleteAfterUploadKey)) {
            sp.edit().putBoolean(deleteAfterUploadKey, true).apply();
        }
        if (!sp.contains(installationIdKey)) {
            sp.edit().putString(installationIdKey, UUID.randomUUID().toString()).apply();
        }
    }

    public boolean isAutoGpsTagging() {
        return preferences.getBoolean(autoGpsTaggingKey, true);
    }

    /**
     * Returns null when no case id prefix has been stored, because the constructor seeds no
     * default for this key.
     */
    public String getCaseIdPrefix() {
        return preferences.getString(caseIdPrefixKey, null);
    }

    /**
     * The limit is stored as a string; an empty string or a missing key maps to -1, and a stored
     * value that is not an integer makes Integer.parseInt throw NumberFormatException. Example:
     * setCellUploadLimitMb(25) stores "25", and this returns 25.
     */
    public int getCellUploadLimitMb() {
        String s = preferences.getString(cellUploadLimitKey, "-1");
        return Integer.parseInt(TextUtils.isEmpty(s) ? "-1" : s);
    }

    public String getInstallationId() {
        return preferences.getString(installationIdKey, null);
    }

    public ApplicationSettings setAutoGpsTagging(boolean autoGpsTagging) {
        preferences.edit().putBoolean(autoGpsTaggingKey, autoGpsTagging).apply();
        return this;
    }

    /**
     * Concatenating with "" stores the int as its decimal string, matching the string that
     * getCellUploadLimitMb reads back.
     */
    public ApplicationSettings setCellUploadLimitMb(int megabytes) {
        preferences.edit().putString(cellUploadLimitKey, "" + megabytes).apply();
        return this;
    }
}
