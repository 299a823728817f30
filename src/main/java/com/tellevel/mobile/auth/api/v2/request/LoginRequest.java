/*
 * Holds an immutable login request with a username, a password, an auth client number and a
 * session type. The three-argument constructor delegates to the four-argument one and fills in
 * DEFAULT_STYPE.
 */
package com.tellevel.mobile.auth.api.v2.request;

public class LoginRequest {

    /** Session type sent when none is given. */
    private static final int DEFAULT_STYPE = 4;

    public final int stype;
    public final String username;
    public final String password;
    public final int authClient;

    public LoginRequest(String username, String password, int authClient) {
        this(username, password, authClient, DEFAULT_STYPE);
    }

    public LoginRequest(String username, String password, int authClient, int stype) {
        this.username = username;
        this.password = password;

        this.stype = stype;
        this.authClient = authClient;
    }
}
