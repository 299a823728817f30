/*
 * Runs on the main thread after the list loader and hands the database's license list to the list
 * screen's adapter. The callback must be a ReportSubscriber whose target is an
 * OSSLicenseListActivity.
 */
package com.ixlevik.sdk.license;

import java.util.List;

import app.camera.ReportSubscriber;

import oss.LicenseEntry;

public class LicenseListDelivery implements Runnable {

    public final LicenseDatabase database;

    public final LicenseDatabase.LicenseListCallback callback;

    public LicenseListDelivery(LicenseDatabase database, LicenseDatabase.LicenseListCallback callback) {
        this.database = database;
        this.callback = callback;

    }

    @Override public void run() {
        LicenseDatabase.LicenseListCallback callback = this.callback;
        // The database's own list object is handed to the adapter, not a snapshot of it.
        List<LicenseEntry> licenses = database.licenses;
        ((OSSLicenseListActivity) ((ReportSubscriber) callback).target).licenseAdapter.setItems(licenses);
    }
}
