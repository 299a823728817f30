package com.tellevel.mobile.auth.login;

/** There are a couple of different mechanisms that can be used to obtain a
 * token.  We enumerate them here so we know how and where it came from.
 */
public enum LoginMethod {
    /**
     * Passed as a Serializable extra, so renaming a constant changes its serialized form.
     */
    AGENCY_ONLY,
    CookieSession,
    OAuth_Unscoped,
    OAuth_CreateDirectPortal,
    OAuth_DeviceAssignment,
    LOGIN
}
