package com.ixlevik;

import javax.inject.Inject;
import com.ixlevik.sdk.license.LicenseDatabase;
import com.ixlevik.sdk.license.OSSLicenseActivity;

/**
 * Sets the injected fields of OSSLicenseActivity (what Dagger generates for its @Inject fields).
 */
public final class OSSLicenseActivity_MembersInjector {
    public static void injectLicenseDatabase(OSSLicenseActivity instance, LicenseDatabase value) {
        instance.licenseDatabase = value;
    }
}
