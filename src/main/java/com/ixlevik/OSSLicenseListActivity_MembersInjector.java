package com.ixlevik;

import javax.inject.Inject;
import com.ixlevik.sdk.license.LicenseDatabase;
import com.ixlevik.sdk.license.OSSLicenseListActivity;

/**
 * Sets the injected fields of OSSLicenseListActivity (what Dagger generates for its @Inject fields).
 */
public final class OSSLicenseListActivity_MembersInjector {
    public static void injectLicenseDatabase(OSSLicenseListActivity instance, LicenseDatabase value) {
        instance.licenseDatabase = value;
    }
}
