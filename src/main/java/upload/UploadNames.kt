package upload

import connectivity.NetworkConnectivity

/**
 * isInternetConnected() as the property the upload manager reads.
 */
val NetworkConnectivity.isInternetConnected: Boolean
    get() = isInternetConnected()
