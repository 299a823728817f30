/*
 * Fills the shared license list from the asset folder named "licenses" on the background executor.
 * It then posts a delivery to the main thread. Later runs reuse the list already built instead of
 * scanning again.
 */
package com.ixlevik.sdk.license;

import java.io.IOException;

import oss.LicenseEntry;

public class LicenseListLoader implements Runnable {
    public final LicenseDatabase database;
    public final LicenseDatabase.LicenseListCallback callback;

    public LicenseListLoader(LicenseDatabase database, LicenseDatabase.LicenseListCallback callback) {
        this.database = database;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A non-empty list means a scan already succeeded, so reopening the list screen skips the
        // asset scan.
        if (database.licenses.size() == 0) {
            try {
                String[] licenseFiles = database.assets.list("licenses");
                for (int i = 0; i < licenseFiles.length; i++) {
                    // Drops the last four characters as an extension, e.g. "apache.txt" becomes
                    // the display name "apache".
                    String licenseName = licenseFiles[i].substring(0, licenseFiles[i].length() - 4);
                    LicenseEntry license = new LicenseEntry(licenseName, "licenses/" + licenseFiles[i]);
                    database.licenses.add(license);
                }
            } catch (IOException ex) {
                database.logger.error("failed to load license list", ex);
            }
        }
        // The delivery is posted even after a scan failure, so the screen still receives the list,
        // possibly empty.
        database.handler.post(new LicenseListDelivery(database, callback));
    }
}
