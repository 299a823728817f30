/*
 * The support screen shows the app version and, when the session has an agency, the agency name.
 * It wires the e-mail, phone and web buttons to their intents, and disables e-mail or phone when
 * no installed app can handle them. Tapping e-mail picks up to three log files and starts a
 * background thread that zips them, behind a progress dialog tagged "dialog". sendSupportEmail
 * dismisses that dialog and builds the e-mail. If the screen is not resumed, it parks the zip Uri
 * in pendingLogZip and pendingSupportEmail, and onResume sends it later.
 */
package com.ixlevik.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.ui.callbacks.MultiTaskRunnable;
import app.ui.callbacks.ResultDelegateActivityB;
import app.logging.LogFileFilter;
import app.log.redaction.UrlSanitizer;
import app.ui.NavBar;
import app.ui.ProgressDialogFragment;
import app.util.AppUtils;
import app.util.FileUtils;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.model.Agency;
import com.ixlevik.R;
import com.ixlevik.sdk.ApplicationSettings;

import dagger.android.AndroidInjection;

import anim.ActivityTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import analytics.Analytics;
import analytics.AnalyticsProperty;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows app version and support contacts; attaches recent logs to support e-mails
 *
 */
public class CustomerSupportActivity extends ResultDelegateActivityB implements NavBar.NavBarClickListener, View.OnClickListener{

    @Inject public LoginLauncher sessionManager;

    @Inject public Analytics analytics;

    @Inject
    public ApplicationSettings applicationSettings;

    /**
     * Built once in onCreate; the phone button reuses it and canHandleIntent tests it.
     */
    public Intent dialIntent;

    public static final int DEFAULT_VALUE = 0;

    public final Logger logger = LoggerFactory.getLogger("CustomerSupportActivity");

    public TextView appVersionView;

    /**
     * Set by sendSupportEmail when it is called while the screen is not resumed; onResume reads it
     * and clears it.
     */
    private boolean pendingSupportEmail;

    /**
     * The attachment for a deferred e-mail; null means the e-mail is sent with no attachment.
     */
    private Uri pendingLogZip;

    @Override
    public void onResume() {
        super.onResume();
        if (pendingSupportEmail) {
            // Both fields are cleared before sending, so a later onResume cannot send the same
            // e-mail a second time.
            pendingSupportEmail = false;
            Uri logZip = pendingLogZip;
            pendingLogZip = null;
            sendSupportEmail(logZip);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityTransitions t = ActivityTransitions.forOpen();
        super.overridePendingTransition(t.enterAnim, t.exitAnim);

        // Injection runs before super.onCreate so that sessionManager, analytics and
        // applicationSettings are set before onCreate reads them below.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.support);

        this.toolbarHelper.setTitleRes(R.string.settings_screen_support_title);
        this.toolbarHelper.setLeftIconRes(R.drawable.ic_back);
        // Registering this activity routes toolbar presses to onNavItemPress.
        this.toolbarHelper.clickListener = this;

        findViewById(R.id.ContactEmailButton).setOnClickListener(this);
        findViewById(R.id.ContactPhoneButton).setOnClickListener(this);
        findViewById(R.id.ContactWebAddressButton).setOnClickListener(this);

        appVersionView = findViewById(R.id.AppVersion);

        PackageInfo pInfo = AppUtils.getPackageInfo(this);

        String versionName = pInfo.versionName;
        int versionCode = pInfo.versionCode;

        // For example, versionName "2.1" with versionCode 45 is shown as "2.1-45".
        appVersionView.setText(String.format("%s-%d", versionName, versionCode));

        analytics.trackScreen("Support");

        // ACTION_DIAL only fills in the dialer with the number and does not place the call.
        String lUri = "tel:" + this.getString(R.string.contact_phone);
        dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse(lUri));

        Agency agency = sessionManager.getAgency();
        // With no agency in the session, the agency row is hidden entirely rather than shown
        // empty.
        if(agency == null){
            findViewById(R.id.AgencyRow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.AgencyRow).setVisibility(View.VISIBLE);
            String name = agency.getName();

            TextView agencyNameView = (TextView) findViewById(R.id.AgencyName);
            agencyNameView.setText(name);
        }

        if(!canHandleIntent(dialIntent)){
            findViewById(R.id.ContactPhoneButton).setEnabled(false);
        }

        // This mailto SENDTO intent is only used to check that an e-mail app exists; the actual
        // message is sent with ACTION_SEND in sendSupportEmail. The address is encoded so that it
        // parses as a single mailto Uri.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + Uri.encode(this.getString(R.string.contact_email))));
        if(!canHandleIntent(emailIntent)){
            findViewById(R.id.ContactEmailButton).setEnabled(false);
        }
    }

    /**
     * Returns true when at least one activity resolves the intent with the default category; an
     * empty list returns false.
     */
    public final boolean canHandleIntent(Intent intent){
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> sendToActivityList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return sendToActivityList.size() > 0;
    }

    /**
     * Opens an e-mail with device and app details, attaching the log zip when given
     */
    public final void sendSupportEmail(Uri logZip){
        // This is the progress dialog shown in onClick while the zip is written.
        // dismissAllowingStateLoss avoids a failure if state has already been saved.
        ProgressDialogFragment frag = (ProgressDialogFragment)getSupportFragmentManager().findFragmentByTag("dialog");
        if(frag != null){
            frag.dismissAllowingStateLoss();
        }

        // Defers the e-mail until onResume unless the screen is resumed.
        if (!resumed) {
            pendingLogZip = logZip;
            pendingSupportEmail = true;
            return;
        }

        PackageInfo pInfo = AppUtils.getPackageInfo(this);

        String smartDeviceDetails = "Smart Device: " + Build.MANUFACTURER + "  " + Build.MODEL + " " + Build.PRODUCT;
        String androidDetails = "\nAndroid Version: " + Build.VERSION.RELEASE;
        String languageDetails = "\nLanguage: " + getResources().getConfiguration().locale.getDisplayName();
        String appVersionDetails = "\nApp Version: " + pInfo.versionName + "(" + pInfo.versionCode + ")";
        String installIdDetails = "\nApp Install Id: " + applicationSettings.getInstallationId();
        Agency agency = sessionManager.getAgency();
        // When there is no agency, null is passed to maskToken and its result is what appears
        // after "Agency:".
        String agenctId = agency == null ? null : agency.getId();
        String agencyIdDetails = "\nAgency: " + UrlSanitizer.maskToken(agenctId);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getString(R.string.contact_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help with Case Camera - Android");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + smartDeviceDetails + androidDetails + appVersionDetails + installIdDetails +
                languageDetails + agencyIdDetails);
        emailIntent.setType("plain/text");
        // The read grant lets the receiving mail app open the zip's content Uri.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null logZip, for example when no log files exist, sends the message without an
        // attachment.
        if (logZip != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, logZip);
        }

        startActivity(emailIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions t = ActivityTransitions.forClose();
        super.overridePendingTransition(t.enterAnim, t.exitAnim);
    }

    @Override
    public void onNavItemPress(View anchor, int itemPosition) {
        // Item position 1 acts as back; every other position is ignored.
        if (itemPosition == 1) {
            this.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.ContactEmailButton:
                // The logs folder sits under the app's external cache directory.
                File logsDir = new File(this.getApplicationContext().getExternalCacheDir(), "logs");
                // Every log file, the one being written included; the newest three are sent.
                File[] files = logsDir.listFiles(new LogFileFilter("", true));
                // listFiles returns null when the folder is missing or cannot be read. Treating
                // that as an empty array sends the e-mail without logs.
                if (files == null) {
                    files = new File[0];
                }
                // The last three entries of this sorted array are the ones kept.
                Arrays.sort(files, new FileUtils.LastModifiedComparator());
                List<File> list = Arrays.asList(files);

                int numLogsToSend = 3;
                if (list.size() > numLogsToSend) {
                    // For example, 5 files give from = 5 - 3 = 2, so indices 2, 3 and 4 are kept.
                    // Three or fewer files are all kept.
                    int from = list.size() - numLogsToSend;
                    list = list.subList(from, list.size());
                }

                // The runnable takes an array, so the sublist is copied into one.
                File[] logs = list.toArray(new File[0]);

                if(logs.length == 0){
                    sendSupportEmail(null);
                } else {
                    // Create new file which will contain the selected logs
                    File zipOfLogs = new File(logsDir, "logs.zip");

                    // Write the selected logs to the zip file outside of the UI thread
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // A dialog retained from before a configuration change is found by its tag and
                    // reused. sendSupportEmail looks up the same tag to dismiss it.
                    ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment)fragmentManager.findFragmentByTag("dialog");
                    if(progressDialogFragment == null){
                        String msg = this.getString(R.string.loading);
                        progressDialogFragment = new ProgressDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("title", null);
                        args.putString("msg", msg);
                        progressDialogFragment.setArguments(args);
                        // The dialog is retained across recreation and cannot be cancelled, so it
                        // stays up until sendSupportEmail dismisses it.
                        progressDialogFragment.setRetainInstance(true);
                        progressDialogFragment.setCancelable(false);
                    }

                    if (!progressDialogFragment.isAdded()) {
                        // Show the dialog only if it is not already added
                        progressDialogFragment.show(fragmentManager, "dialog");
                    }

                    // The runnable receives this activity, the selected logs and the target zip
                    // file. It runs on a new plain thread, off the UI thread.
                    new Thread(new MultiTaskRunnable(this, logs, zipOfLogs)).start();

                    // The e-mail support event is tracked only on this branch; an e-mail sent with
                    // no logs is not recorded.
                    analytics.trackEventWithProperty("Requested Support", new AnalyticsProperty("Support Type", "Email"));
                }
                break;

            case R.id.ContactPhoneButton:
                analytics.trackEventWithProperty("Requested Support", new AnalyticsProperty("Support Type", "Phone"));
                startActivity(dialIntent);
                break;

            case R.id.ContactWebAddressButton:
                // Unlike phone and e-mail, the web button is never disabled by a canHandleIntent
                // check.
                String url = this.getString(R.string.contact_webaddress);
                Intent i = new Intent(Intent.ACTION_VIEW);

                analytics.trackEventWithProperty("Requested Support", new AnalyticsProperty("Support Type", "Web"));
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; toolbar presses are handled in onNavItemPress.
     */
    @Override
    public void onNavItemClick(View anchor, int itemPosition) {}
}
