/*
 * Holds the device serial for requesting a device auth token.
 */
package com.tellevel.mobile.auth.api.v2.request

internal class DeviceAuthTokenRequest(
        val deviceSerial: String,
        val requestedBy: String = "AxonView"
)
