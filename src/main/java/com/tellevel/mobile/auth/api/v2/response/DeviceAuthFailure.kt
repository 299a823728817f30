/*
 * Sealed set of device-auth failure kinds, each wrapping the underlying exception as its cause, so
 * callers can handle every case in an exhaustive when.
 */
package com.tellevel.mobile.auth.api.v2.response

internal sealed class DeviceAuthFailure(cause: Exception) : Exception(cause) {
  class DeviceNotFound(cause: Exception) : DeviceAuthFailure(cause)
  class UserForbidden(cause: Exception) : DeviceAuthFailure(cause)
  class AuthenticationRequired(cause: Exception) : DeviceAuthFailure(cause)
  class NetworkError(cause: Exception) : DeviceAuthFailure(cause)
  class ServerError(cause: Exception) : DeviceAuthFailure(cause)
}
