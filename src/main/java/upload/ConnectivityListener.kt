/*
 * Passes network connectivity changes to the upload manager. It logs whether the internet is
 * reachable, then asks the manager to resume if it is connected and authenticated.
 */
package upload

import connectivity.NetworkConnectivity

class ConnectivityListener(private val uploadManager: UploadManager) : NetworkConnectivity.ConnectivityChangeListener {
    override fun onConnectivityChanged() {
        uploadManager.logger.debug("handleConnectivityChange() connected: {}", uploadManager.connectivity.isInternetConnected)
        uploadManager.proceedIfConnectedAndAuthenticated()
    }
}
