/*
 * Runs the settings screen. It binds rows for location tracking, the cellular upload limit, the
 * case ID prefix, high-resolution video and auto upload, plus the account row. Each row's changes
 * go to helper listener objects that receive this activity. onCreate records the starting value of
 * the tracking flag, the prefix and the upload limit, and onSaveInstanceState keeps them across
 * recreation. finish() compares them with the current settings and sends analytics only for the
 * values that changed. The edited prefix is written to preferences in onPause. The account row is
 * refreshed on resume and after any activity result. The activity listens to the capture config
 * between onCreate and onDestroy.
 */
package com.ixlevik.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import analytics.Analytics;
import analytics.AnalyticsProperty;

import anim.ActivityTransitions;

import app.camera.ActionViewStateObserver;
import app.camera.ClickDispatcher2;
import app.camera.ClickDispatcher3;
import app.camera.FlashObserver;
import app.camera.FlashStateObserver;
import app.camera.MultiStateObserver;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.model.Subscriber;
import com.tellevel.mobile.sdk.ui_components.EditTextFieldRow;
import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;
import com.ixlevik.R;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dagger.android.AndroidInjection;

import app.evidence.di.UiActionRunnable;

import java.util.Arrays;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.NavBar;

import app.util.AppUtils;

import app.ui.callbacks.DismissClickListener;
import app.ui.callbacks.MultiClickListener;
import app.ui.callbacks.MultiViewClickListener;
import app.ui.callbacks.ResultDelegateActivityB;
import app.ui.callbacks.SettingsLongClickListener;

import app.videocapture.VideoCaptureSettings;

//@formatter:off
/**
 * <pre>
 * Description: This activity is the view for the settings screen for handling preferences and 
 *              login/logout.
 * </pre>
 */
//@formatter:on
public class SettingsActivity extends ResultDelegateActivityB
    implements
        NavBar.NavBarClickListener,
        MobileConfigManager.ConfigListener<CaptureConfig>
{
    public final Logger log = LoggerFactory.getLogger("SettingsActivity");
    public static final int DEFAULT_INT = 0;

    @Inject
    public ApplicationSettings settings;

    /**
     * These views are bound in onCreate. updateAccountInfo uses accountInfoRow being null to tell
     * that binding has not happened yet.
     */
    public TextView loginLogoutRow;
    public TextView usernameView;
    public ViewGroup accountInfoRow;

    public SwitchFieldRow locationTrackingRow;
    public TextView idPrefixSetting;
    public EditTextFieldRow cellUploadLimitRow;
    public SwitchFieldRow autoUploadRow;
    /**
     * Baseline values from when the screen first opened. finish() compares the current settings
     * against them, so each analytics event reflects a net change over the whole visit.
     */
    public String prefixBefore;
    public boolean trackingEnabled;
    public int uploadLimitInitial;

    public final Runnable uiActionRunnable = new UiActionRunnable(this);

    @Inject
    public LoginLauncher loginManager;

    @Inject
    public MobileConfigManager<CaptureConfig> configManager;

    @Inject
    public VideoCaptureSettings highResolutionSettings;

    @Inject
    public Analytics analytics;

    @Override
    public void finish()
    {
        // The close animation must be overridden right after super.finish() to replace the default
        // exit transition.
        super.finish();
        ActivityTransitions closeTransitions = ActivityTransitions.forClose();
        overridePendingTransition(closeTransitions.enterAnim, closeTransitions.exitAnim);

        boolean isTrackingNowEnabled = settings.isAutoGpsTagging();
        String prefixNow = settings.getCaseIdPrefix();

        // Analytics is sent only when the value differs from the baseline. If tracking is switched
        // on and then off again, nothing is reported.
        if (trackingEnabled != isTrackingNowEnabled)
        {
            analytics.setPeopleProperties(java.util.Collections.singletonList(new AnalyticsProperty("Location Tracking", isTrackingNowEnabled)));

            analytics.trackEventWithProperty("Location Tracking Changed", new AnalyticsProperty("Enabled", isTrackingNowEnabled));
        }

        // A missing prefix is treated as an empty string, so the length and emptiness checks below
        // never see null.
        if (null == prefixNow)
        {
            prefixNow = "";
        }

        if (!AppUtils.contentEquals(prefixNow, prefixBefore))
        {
            // Worked example: a prefix changed from "AB" to "" gives an event with Prefix Length
            // 0, sets ID Prefix Set to false, and adds 1 to the change counter.
            analytics.trackEventWithProperty("ID Prefix Changed", new AnalyticsProperty("Prefix Length", prefixNow.length()));

            analytics.setPeopleProperties(java.util.Collections.singletonList(new AnalyticsProperty("ID Prefix Set", !prefixNow.equals(""))));

            analytics.incrementProperty("ID Prefix Changes", 1.0);
        }

        int uploadLimitNow = settings.getCellUploadLimitMb();

        if (uploadLimitNow != uploadLimitInitial)
        {
            // The limit is formatted through a string resource, so the reported value is the
            // localized text and not the raw integer. For example, 50 becomes that resource's text
            // for 50.
            String uploadLimitNowString = getString(R.string.prefs_cell_upload_limit_mb,
                                                    uploadLimitNow);
            analytics.setPeopleProperties(java.util.Collections.singletonList(new AnalyticsProperty("Cell Upload Limit", uploadLimitNowString)));

            analytics.trackEventWithProperty("Cell Upload Limit Changed", new AnalyticsProperty("Limit",
                                                                                    uploadLimitNowString));
        }

    }

    @Override
    public void onConfigUpdated(@Nullable CaptureConfig config)
    {
        // The auto-upload row is shown only when a config exists and enables auto upload. A null
        // config hides the row.
        autoUploadRow.setVisibility(config != null && config.autoUploadEnabled()
                                    ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNavItemClick(View v, int id)
    {
    }

    @Override
    public void onNavItemPress(View v, int id)
    {
        if (id == 1)
        {
            onBackPressed();
        }
    }

    /**
     * Update the user account information displayed to the user.
     */
    public final void updateAccountInfo()
    {
        // This returns early if it is called before onCreate has bound the views.
        if (accountInfoRow == null)
        {
            return;
        }

        if (loginManager.isSignedIn())
        {
            loginLogoutRow.setText(R.string.settings_row_log_out);

            Subscriber subscriber = loginManager.buildSubscriber();

            // A null subscriber results in null text, which leaves the username blank.
            usernameView.setText(subscriber != null ? subscriber.username : null);

        }
        else
        {
            loginLogoutRow.setText(R.string.settings_row_log_in);

            usernameView.setText("");
        }

        // The row is invalidated so that it redraws with the new login label and username.
        accountInfoRow.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // The account row is refreshed after any activity result, whatever the request code. A
        // login flow that returns here therefore updates the label at once.
        updateAccountInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The open transition is applied before super.onCreate, so it takes effect for this
        // activity's entry.
        ActivityTransitions slideTransitions = ActivityTransitions.forOpen();
        overridePendingTransition(slideTransitions.enterAnim, slideTransitions.exitAnim);

        // Injection must run before super.onCreate and before the first use of analytics below;
        // otherwise the injected fields would still be null.
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        analytics.trackScreen("Settings");

        // This replaces the injected settings with the instance from getInstance, and every later
        // read uses that instance.
        settings = ApplicationSettings.getInstance(this);

        setContentView(R.layout.settings);

        toolbarHelper.setLeftIconRes(R.drawable.ic_close);
        toolbarHelper.setTitleRes(R.string.menu_settings);
        toolbarHelper.clickListener = this;

        findViewById(R.id.ContactUsRow).setOnClickListener(new ClickDispatcher3(this));
        autoUploadRow = (SwitchFieldRow) findViewById(R.id.auto_upload);

        cellUploadLimitRow = (EditTextFieldRow) findViewById(R.id.CellUploadLimitRow);
        idPrefixSetting = (TextView) findViewById(R.id.IdPrefixSetting);
        cellUploadLimitRow.setChangeListener(new FlashObserver(this));

        locationTrackingRow = (SwitchFieldRow) findViewById(R.id.LocationTracking);
        locationTrackingRow.setValue(settings.isAutoGpsTagging());
        locationTrackingRow.setOnSwitchListener(new FlashStateObserver(this));

        loginLogoutRow = (TextView) findViewById(R.id.SettingsLoginLogoutRow);
        accountInfoRow = (ViewGroup) findViewById(R.id.AccountInfoRow);
        accountInfoRow.setOnClickListener(new ClickDispatcher2(this));
        accountInfoRow.setOnLongClickListener(new SettingsLongClickListener(this));

        usernameView = (TextView) findViewById(R.id.SettingsUsername);

        final SwitchFieldRow uploadLimitEnabled = (SwitchFieldRow) findViewById(R.id.UploadLimitToggle);

        // On a first launch the baselines come from the current settings. On recreation they are
        // restored under the keys that onSaveInstanceState writes, so finish() still compares
        // against the values from when the screen first opened. A missing int key falls back to 0.
        if (savedInstanceState == null)
        {
            trackingEnabled = settings.isAutoGpsTagging();
            prefixBefore = settings.getCaseIdPrefix();
            uploadLimitInitial = settings.getCellUploadLimitMb();
        }
        else
        {
            trackingEnabled = savedInstanceState.getBoolean("mIsTrackingEnabled",
                                                            settings.isAutoGpsTagging());
            prefixBefore = savedInstanceState.getString("mPrefixBefore");
            uploadLimitInitial = savedInstanceState.getInt("mUploadLimitInitial");
        }

        int cellUploadLimit = settings.getCellUploadLimitMb();

        // A negative stored limit means the limit is off. For example, -1 hides the limit row,
        // switches the toggle off and leaves the field text empty. A value of 5 shows the row,
        // switches the toggle on and puts "5" in the field.
        if (cellUploadLimit >= 0)
        {
            cellUploadLimitRow.setVisibility(View.VISIBLE);
            uploadLimitEnabled.setValue(true);
        }
        else
        {
            cellUploadLimitRow.setVisibility(View.GONE);
            uploadLimitEnabled.setValue(false);
        }

        cellUploadLimitRow.setValue((cellUploadLimit < 0)
                                    ? ""
                                    : String.valueOf(cellUploadLimit));

        uploadLimitEnabled.setOnSwitchListener(new ActionViewStateObserver(this));

        findViewById(R.id.OSSLicenseRow).setOnClickListener(new MultiViewClickListener(this));

        SwitchFieldRow highEnableRow = (SwitchFieldRow) findViewById(R.id.high_resolution_video);
        highEnableRow.setValue(highResolutionSettings.isHighResEnabled());

        highEnableRow.setOnSwitchListener(new MultiStateObserver(this));

        // The stored prefix is copied into the field only on a first launch, so a recreated
        // activity does not overwrite the field with the stored value.
        if (savedInstanceState == null && !TextUtils.isEmpty(settings.getCaseIdPrefix()))
        {
            idPrefixSetting.setText(settings.getCaseIdPrefix());
        }

        // Registering before the initial load means any later config update also reaches this
        // activity. The direct call sets the row's visibility straight away from the currently
        // loaded config.
        configManager.listeners.add(this);
        onConfigUpdated(configManager.loadConfig());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This removes the listener registered in onCreate, so the config manager no longer holds
        // a reference to the destroyed activity.
        configManager.listeners.remove(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Persist the edited ID prefix when leaving the screen.
        if (!AppUtils.contentEquals(idPrefixSetting.getText(), settings.getCaseIdPrefix()))
        {
            // The value is written only when the field text differs from the stored prefix.
            // apply() commits the edit to memory at once and writes it to disk in the background.
            settings.preferences.edit().putString(settings.caseIdPrefixKey, idPrefixSetting.getText().toString()).apply();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        log.trace("onRequestPermissionsResult({}, {}, {})", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));

        // Only request code 1 is handled here. Nothing happens unless the tracking switch is still
        // on when the result arrives.
        if (requestCode == 1)
        {
            if (locationTrackingRow.getValue())
            {
                if (!resultHandler
                    .hasPermission("android.permission.ACCESS_FINE_LOCATION"))
                {
                    // if the user turns on the location tracking but doesn't grant
                    // the location permission,
                    // display a toast message and turn off the location tracking.
                    //
                    Toast.makeText(this, R.string.error_permissions_location_disabled,
                                   Toast.LENGTH_LONG).show();
                    // Turning the switch off keeps the screen in line with the missing permission.
                    // If the permission is granted, the setting is saved as on instead.
                    locationTrackingRow.setValue(false);
                }
                else
                {
                    settings.setAutoGpsTagging(true);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateAccountInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate, or a recreated screen would lose its
        // baselines.
        outState.putString("mPrefixBefore", prefixBefore);
        outState.putBoolean("mIsTrackingEnabled", trackingEnabled);
        outState.putInt("mUploadLimitInitial", uploadLimitInitial);
    }

    //@formatter:off
    /**
     * this inner static class displays the 'Logout' option dialog.</br>
     * 
     */
    //@formatter:on
    public static class LogoutDialogFragment extends DialogFragment
    {
        /**
         * Builds the logout confirmation dialog. Cancel uses the shared DismissClickListener
         * instance, and Continue uses a MultiClickListener bound to this fragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Turning off cancellation on the fragment as well as on the builder stops back
            // presses and outside taps from closing the dialog, so the user must pick one of the
            // two buttons.
            setCancelable(false);
            return new MaterialAlertDialogBuilder(requireActivity()).setCancelable(false)
                                                                    .setTitle(R.string.alert_dialog_logout_title)
                                                                    .setMessage(R.string.alert_dialog_logout_msg)
                                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                                    .setNegativeButton(R.string.cancel_btn,
                                                                        DismissClickListener.INSTANCE)
                                                                    .setPositiveButton(R.string.continue_btn,
                                                                        new MultiClickListener(this))
                                                                    .create();
        }
    }
}
