package com.ixlevik.sdk.license;

/**
 * Sets the @Inject fields of OSSLicenseListActivity (what Dagger generates for it; DaggerCaptureComponent calls it).
 */
public final class OSSLicenseListActivity_MembersInjector {
    private OSSLicenseListActivity_MembersInjector() {
    }

    public static void injectLicenseDatabase(OSSLicenseListActivity instance, LicenseDatabase value) {
        instance.licenseDatabase = value;
    }
}
