/*
 * Exposes NetworkConnectivity's isWifiConnected() call as a Kotlin read-only property.
 */
package app.upload

import connectivity.NetworkConnectivity

val NetworkConnectivity.isWifiConnected: Boolean
    get() = isWifiConnected()
