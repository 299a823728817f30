/*
 * Shows the text of one license whose asset path arrives in the "license_name" intent extra. It
 * wraps its text view and switcher as the callback and submits a text loader to the shared
 * executor.
 */
package com.ixlevik.sdk.license;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevik.R;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import oss.LicenseTextViews;

public class OSSLicenseActivity extends AppCompatActivity {
    @Inject
    public LicenseDatabase licenseDatabase;

    @Override
    public void onCreate(Bundle savedState) {
        // Injection happens before super.onCreate, so licenseDatabase is set before any use below.
        AndroidInjection.inject(this);
        super.onCreate(savedState);
        setContentView(R.layout.oss_license);

        TextView eulaText = (TextView) findViewById(R.id.eula);
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.ViewSwitcher);

        //load license text
        Intent licenseIntent = getIntent();
        // This holds the asset path put in by the list screen, not the display name.
        String licenseName = licenseIntent.getStringExtra("license_name");
        LicenseTextViews views = new LicenseTextViews(eulaText, viewSwitcher);
        licenseDatabase.logger.debug("loadLicenseText license: {}", licenseName);
        licenseDatabase.executor.submit(new LicenseTextLoader(licenseDatabase, licenseName, views));
    }
}
