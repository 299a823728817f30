/*
 * Holds the public key bytes and device serial for a device signing request.
 */
package com.tellevel.mobile.auth.api.v2.request

internal class DeviceAuthSigningRequest(
        val mobileAppPublicKeyData: ByteArray,
        val deviceSerial: String,
        val requestedWith: String = "AxonView"
)
