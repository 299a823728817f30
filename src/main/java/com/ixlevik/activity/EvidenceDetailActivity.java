/*
 * Hosts EvidenceDetailFragment full-screen and answers its host callbacks. Saving tracks an upload
 * event and sends HomeActivity the evidence id to queue for upload. Deleting cancels that id's
 * upload and returns home. The fragment is added only on first creation. onAttachFragment captures
 * it, including after recreation, so that back presses and activity results reach it. createIntent
 * builds the launch intent that carries the id, the newly-added flag and the content Uri.
 */
package com.ixlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.callbacks.ResultDelegateActivityB;
import app.evidence.ui.EvidenceDetailFragment;
import app.ui.AlertDialogFragment;
import app.upload.UploadDelegator;

import com.ixlevik.R;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.uploader.JesterUploadManagerService;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import anim.ActivityTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import analytics.Analytics;
import analytics.AnalyticsProperty;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import state.ServiceStates;

public class EvidenceDetailActivity extends ResultDelegateActivityB implements EvidenceDetailFragment.EvidenceDetailHost, HasAndroidInjector {

    /**
     * Returned by androidInjector so that fragments hosted here can be injected.
     */
    @Inject public DispatchingAndroidInjector<Object> injector;

    @Inject public UploadDelegator uploadManager;

    @Inject public Analytics analytics;

    public final Logger logger = LoggerFactory.getLogger("EvidenceDetailActivity");

    /**
     * Null until onAttachFragment runs for an EvidenceDetailFragment.
     */
    public EvidenceDetailFragment detailFragment = null;

    /**
     * Read from the launch intent and reported to the fragment through isStandalone.
     */
    public boolean isNewlyAdded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        ActivityTransitions t = ActivityTransitions.forOpen();
        super.overridePendingTransition(t.enterAnim, t.exitAnim);

        super.onCreate(savedInstanceState);

        /**
         * create fragment only if the activity is being created for the first time
         * if Activity got destroyed and recreated, Fragment Manager restores it
         */

        setSecureFlag(true);

        if (savedInstanceState == null) {
            // This local variable shadows the field; the field is filled in by onAttachFragment
            // instead.
            Fragment detailFragment = new EvidenceDetailFragment();
            // All launch extras, including "ID" and "EXTRA_IS_NEWLY_ADDED", become the fragment's
            // arguments.
            detailFragment.setArguments(getIntent().getExtras());
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, detailFragment, "EV_DETAIL")
                    .commit();
        }

        isNewlyAdded = getIntent().getBooleanExtra("EXTRA_IS_NEWLY_ADDED", false);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return injector;
    }

    @Override
    public void finish() {
        super.finish();
        // The close transition is applied right after finish so that it replaces the default exit
        // animation.
        ActivityTransitions t = ActivityTransitions.forClose();
        super.overridePendingTransition(t.enterAnim, t.exitAnim);
    }

    @Override
    public void onEvidenceUpdated(long eventId) {
        logger.info("Saved evidence and started upload");

        // Each upload event records 1 item, the "Evidence Review" button and the uploader's
        // current service state by name.
        List<AnalyticsProperty> properties = Arrays.asList(new AnalyticsProperty("Items", 1),
                new AnalyticsProperty("Button", "Evidence Review"),
                new AnalyticsProperty("Service State", ServiceStates.nameOf(JesterUploadManagerService.serviceState)));

        analytics.track("Upload Clicked", properties);

        setResult(Activity.RESULT_OK);
        int requestCode = HomeActivity.NO_REQUEST_CODE;
        Intent homeIntent = new Intent(this, HomeActivity.class);

        // If HomeActivity already exists
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // HomeActivity receives a one-element id array, for example {42} for event 42, together
        // with a flag asking it to show the list view.
        homeIntent.putExtra("SHOW_LIST_VIEW", true);
        long[] ids = new long[]{eventId};
        homeIntent.putExtra("queue_upload_evidence_ids", ids);

        startActivity(homeIntent);
    }

    @Override
    public void onEvidenceDeleted(long eventId) {
        long[] uploadIds = new long[]{eventId};
        // The upload manager takes an array of ids, so the single id is wrapped.
        uploadManager.cancel(uploadIds);

        setResult(Activity.RESULT_OK);
        HomeActivity.launchHome(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment only after it has attached.
        if(detailFragment != null) {
            detailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if(fragment instanceof EvidenceDetailFragment){
            detailFragment = (EvidenceDetailFragment)fragment;
        }
    }

    @Override
    public void onBackPressed() {
        boolean closed = false;
        // In edit mode, back only resets the fields and stays on screen. Otherwise it saves with
        // both flags false and goes home.
        if (detailFragment.editMode) {
            detailFragment.resetFields();
        } else {
            detailFragment.doSave(false, false);
            closed = true;
        }
        if(closed){
            HomeActivity.launchHome(this);
        }
    }

    @Override
    public boolean isStandalone() {
        return isNewlyAdded;
    }

    @Override
    public void showError(String error) {
        AlertDialogFragment errorDialog = AlertDialogFragment.newInstance(getString(R.string.error), error);
        errorDialog.show(getSupportFragmentManager(), "errorDialog");
    }

    @Override
    public void loadEvidence(long availableEvidenceId) {

    }

    @Override
    public void navigateBack() {

    }

    public static Intent createIntent(Context context, long id, boolean isNewlyAdded) {
        Intent detailIntent = new Intent(context, EvidenceDetailActivity.class);
        // For example, id 42 gives CONTENT_URI with "42" appended. The id is also stored as the
        // "ID" extra.
        Uri evidenceUri = Uri.withAppendedPath(EvidenceContract.CONTENT_URI, "" + id);
        detailIntent.putExtra("ID", id);
        detailIntent.putExtra("EXTRA_IS_NEWLY_ADDED", isNewlyAdded);
        detailIntent.setData(evidenceUri);
        return detailIntent;
    }
}
