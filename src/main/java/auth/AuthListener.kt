package auth

/**
 * Told when the login state that uploads depend on changes.
 */
interface AuthListener {
    fun onAuthStateChanged(authenticated: Boolean)
}
