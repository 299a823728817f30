package auth

/**
 * What the upload manager authenticates its requests with.
 */
typealias Authenticator = http.HeaderProvider
