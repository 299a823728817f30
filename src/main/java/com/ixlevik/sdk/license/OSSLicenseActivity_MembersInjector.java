package com.ixlevik.sdk.license;

/**
 * Sets the @Inject fields of OSSLicenseActivity (what Dagger generates for it; DaggerCaptureComponent calls it).
 */
public final class OSSLicenseActivity_MembersInjector {
    private OSSLicenseActivity_MembersInjector() {
    }

    public static void injectLicenseDatabase(OSSLicenseActivity instance, LicenseDatabase value) {
        instance.licenseDatabase = value;
    }
}
