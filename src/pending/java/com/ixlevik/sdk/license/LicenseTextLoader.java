package com.ixlevik.sdk.license;

import dd.l_2;

import java.io.IOException;

public class LicenseTextLoader implements Runnable {
    public final LicenseDatabase database;
    public final String licenseName;
    public final LicenseDatabase.LicenseTextCallback callback;

    public LicenseTextLoader(LicenseDatabase database,
                              String licenseName,
                              LicenseDatabase.LicenseTextCallback callback) {
        this.database = database;
        this.licenseName = licenseName;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A cached text skips the asset read.
        String text = database.textCache.b(licenseName);
        if (text == null) {
            try {
                // On failure the text stays null and nothing is cached, so the next open reads the
                // asset again.
                text = l_2.a(database.assets.open(licenseName));
                database.textCache.c(licenseName, text);
            } catch (IOException ex) {
                database.logger.m("failed to load license " + licenseName, ex);
            }
        }

        // Posted even on failure, so the view is updated with null text.
        database.handler.post(new LicenseTextUpdater(database, callback, text));
    }
}
