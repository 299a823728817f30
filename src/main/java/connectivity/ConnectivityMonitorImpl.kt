/*
 * Tracks whether the active network has internet capability and whether that internet runs over
 * Wi-Fi, caches both flags, and tells registered listeners when either one flips. The system
 * default-network callback is registered when the first listener arrives and unregistered when the
 * last one leaves. Each callback event rereads the active network through notifyStateChanged and
 * compares the result with the cached flags. The listener list is guarded by its own monitor,
 * while the two flags are plain fields read and written without that lock.
 */
package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import org.slf4j.LoggerFactory

class ConnectivityMonitorImpl(context: Context) : NetworkConnectivity {

    private val log = LoggerFactory.getLogger("ConnectivityImpl")

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val listeners = ArrayList<NetworkConnectivity.ConnectivityChangeListener>()

    /**
     * Read once at construction; afterwards this flag changes only when notifyStateChanged runs,
     * so it stays at that first value until a listener is registered or notifyStateChanged is
     * called directly.
     */
    private var internetConnected = hasInternetCapability()

    /**
     * True only when the active network has both internet capability and Wi-Fi transport, so Wi-Fi
     * without internet capability gives false.
     */
    private var wifiConnected = hasWifiCapability()

    fun notifyStateChanged() {
        val internetNowConnected = hasInternetCapability()
        val wifiNowConnected = hasWifiCapability()

        log.debug("internetNowConnected: $internetNowConnected was: $internetConnected")
        log.debug("wifiNowConnected: $wifiNowConnected was : $wifiConnected")

        // Listeners fire only when at least one flag changes, so repeated callbacks that leave
        // both flags the same notify nobody.
        if (internetNowConnected != internetConnected || wifiNowConnected != wifiConnected) {
            // The flags are updated before notifying, so a listener that calls isInternetConnected
            // or isWifiConnected sees the new values.
            internetConnected = internetNowConnected
            wifiConnected = wifiNowConnected

            log.debug("signalStateChange()")
            // snapshot the listeners so they are notified outside the lock
            synchronized(listeners) { listeners.toTypedArray() }.forEach { listener ->
                listener.onConnectivityChanged()
            }
        }
    }

    override fun isInternetConnected(): Boolean {
        return internetConnected
    }

    override fun registerListener(listener: NetworkConnectivity.ConnectivityChangeListener) {
        synchronized(listeners) {
            // Duplicate registrations are ignored, so each listener is notified once per change
            // and a single unregister removes it.
            if (!listeners.contains(listener)) {
                listeners.add(listener)

                // Only the transition from zero listeners to one registers the system callback, so
                // it is registered once while any listeners exist.
                if (listeners.size == 1) {
                    log.debug("registerNetworkListener()")
                    connectivityManager.registerDefaultNetworkCallback(networkCallback)
                }
            }
        }
    }

    override fun isWifiConnected(): Boolean = wifiConnected

    override fun unregisterListener(listener: NetworkConnectivity.ConnectivityChangeListener) {
        synchronized(listeners) {
            // remove returns false for a listener that was never added, so unregistering it leaves
            // the system callback untouched.
            if (listeners.remove(listener)) {
                // When the last listener leaves, the callback is dropped and the flags stop
                // updating until someone registers again or calls notifyStateChanged.
                if (listeners.size == 0) {
                    log.debug("unregisterNetworkListener()")
                    connectivityManager.unregisterNetworkCallback(networkCallback)
                }
            }
        }
    }

    private fun hasInternetCapability(): Boolean {
        // No active network, or no capabilities for it, falls through to false via the elvis
        // operator.
        return connectivityManager.activeNetwork?.let { network ->
            connectivityManager.getNetworkCapabilities(network)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } ?: false
    }

    private fun hasWifiCapability(): Boolean {
        return connectivityManager.activeNetwork?.let { network ->
            connectivityManager.getNetworkCapabilities(network)
                ?.let { cap ->
                    cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                }
        } ?: false
    }

    /**
     * Each event ignores its network and capabilities arguments and rereads the active network, so
     * the flags always come from the same query as their initial values.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            log.debug("onAvailable() : $network")
            notifyStateChanged()
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            log.debug("onCapabilitiesChanged() $network")
            notifyStateChanged()
        }

        // After a loss the active network may be null, in which case both flags become false.
        override fun onLost(network: Network) {
            log.debug("onLost() $network")
            notifyStateChanged()
        }
    }
}
