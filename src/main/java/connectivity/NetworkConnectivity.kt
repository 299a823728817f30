/*
 * Contract for reading cached internet and Wi-Fi state and subscribing to change notifications
 * that carry no arguments.
 */
package connectivity

interface NetworkConnectivity {

    fun isInternetConnected(): Boolean

    fun registerListener(listener: ConnectivityChangeListener)

    fun isWifiConnected(): Boolean

    fun unregisterListener(listener: ConnectivityChangeListener)

    interface ConnectivityChangeListener {
        fun onConnectivityChanged()
    }
}
