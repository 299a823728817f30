/*
 * Result of a device-auth call: a parsed Jwt, or a typed failure.
 */
package com.tellevel.mobile.auth.api.v2.response

internal sealed class DeviceAuthResponse {
    data class Success(val jwt: Jwt) : DeviceAuthResponse()
    data class Failure(val deviceAuthFailure: DeviceAuthFailure) : DeviceAuthResponse()
}
