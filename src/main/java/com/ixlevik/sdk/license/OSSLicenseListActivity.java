/*
 * Lists the bundled open-source licenses and opens the text screen for the tapped entry. onCreate
 * submits a list loader whose delivery later fills licenseAdapter. A tap passes the entry's asset
 * path to OSSLicenseActivity. Open and close animations are applied in onCreate and finish.
 */
package com.ixlevik.sdk.license;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import anim.ActivityTransitions;

import app.activity.ToolbarActivity;
import app.camera.ReportSubscriber;
import app.ui.NavBar;

import com.ixlevik.R;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import oss.LicenseEntry;

import ui.selection.SingleSelectList;

public class OSSLicenseListActivity
        extends ToolbarActivity
        implements AdapterView.OnItemClickListener, NavBar.NavBarClickListener {
    @Inject
    public LicenseDatabase licenseDatabase;
    public SingleSelectList<LicenseEntry> licenseAdapter;
    public ListView licenseListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The open animation is set before anything else in onCreate.
        ActivityTransitions transition = ActivityTransitions.forOpen();
        overridePendingTransition(transition.enterAnim, transition.exitAnim);

        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oss_list_activity);

        licenseListView = (ListView) findViewById(android.R.id.list);

        // LicenseListDelivery casts this wrapper back to reach this activity's licenseAdapter.
        ReportSubscriber callback = new ReportSubscriber(this);
        licenseDatabase.logger.debug("loadLicenseList()");
        // The loader is submitted before the adapter exists. Its delivery is posted to the main
        // looper, so it cannot run until this onCreate returns, and licenseAdapter is assigned by
        // then.
        licenseDatabase.executor.submit(new LicenseListLoader(licenseDatabase, callback));

        licenseAdapter = new SingleSelectList<>(LicenseEntry.class,
                savedInstanceState,
                null,
                R.layout.basic_list_item);
        licenseListView.setAdapter(licenseAdapter);
        licenseListView.setOnItemClickListener(this);

        toolbarHelper.setTitleRes(R.string.oss_license_list_screen_title);
        toolbarHelper.setLeftIconRes(R.drawable.ic_back);
        toolbarHelper.clickListener = this;
    }

    @Override
    public void finish() {
        // The close animation is set after super.finish() so it applies to this closing activity.
        super.finish();
        ActivityTransitions transition = ActivityTransitions.forClose();
        overridePendingTransition(transition.enterAnim, transition.exitAnim);
    }

    @Override
    public void onNavItemPress(View view, int index) {
        // Index 1 is the left icon set below, so it acts as back.
        if (index == 1) {
            onBackPressed();
        }
    }

    @Override
    public void onNavItemClick(View view, int index) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long id) {
        // Converts a list-view position to an adapter index by removing header rows; with one
        // header, a tap at position 3 reads item 2.
        position -= licenseListView.getHeaderViewsCount();
        // The path, not the display name, is passed, because the text loader opens it as an asset.
        String licenseName = licenseAdapter.getItem(position).path;
        Intent intent = new Intent(this, OSSLicenseActivity.class);
        intent.putExtra("license_name", licenseName);
        startActivity(intent);
    }
}
