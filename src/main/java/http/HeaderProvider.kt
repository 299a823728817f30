package http

import auth.AuthListener

/**
 * Supplies the headers that authenticate upload requests, and tells its listeners when the
 * authentication state changes.
 */
abstract class HeaderProvider {
    /**
     * Whether [getHeaders] currently carries a valid authentication.
     */
    @Volatile
    var authenticated: Boolean = false

    val isAuthenticated: Boolean
        get() = authenticated

    val listeners: MutableList<AuthListener> = ArrayList()

    abstract fun getHeaders(): Map<String, String>

    fun removeListener(listener: AuthListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }
}
