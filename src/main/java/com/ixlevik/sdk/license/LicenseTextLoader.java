/*
 * Loads one license text by asset path on the background executor. It checks the database's text
 * cache first and caches newly read text. It then posts the result to the main thread for display.
 */
package com.ixlevik.sdk.license;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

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
        // licenseName is the asset path, such as "licenses/x.txt", so it serves as both the cache
        // key and the file to open.
        String text = database.textCache.get(licenseName);
        if (text == null) {
            try {
                text = CharStreams.toString(new InputStreamReader(database.assets.open(licenseName), StandardCharsets.UTF_8));
                database.textCache.put(licenseName, text);
            } catch (IOException ex) {
                // On a read failure text stays null, nothing is cached, and the null text is still
                // posted to the view.
                database.logger.error("failed to load license " + licenseName, ex);
            }
        }

        database.handler.post(new LicenseTextUpdater(database, callback, text));
    }
}
