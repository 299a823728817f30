/*
 * Holds the four values of a request that pairs an authorization key with a device serial and
 * install id. Of these, only the partner id is passed through PathPatterns.normalize when the
 * object is built.
 */
package com.tellevel.mobile.auth.api.v2.request;

import patterns.PathPatterns;

public class AuthKeyWithSerialRequest {
    public final String partnerId;
    public final String authKey;
    public final String deviceSerial;
    public final String installId;

    public AuthKeyWithSerialRequest(String partnerId, String authKey, String deviceSerial, String installId) {
        this.partnerId = PathPatterns.normalize(partnerId);
        this.authKey = authKey;
        this.deviceSerial = deviceSerial;
        this.installId = installId;
    }
}
