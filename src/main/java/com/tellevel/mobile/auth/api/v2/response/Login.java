/*
 * Wraps the subscriber returned by a login call in one immutable field.
 */
package com.tellevel.mobile.auth.api.v2.response;

import com.tellevel.mobile.auth.model.Subscriber;

/**
 * A login response
 */
public class Login {
    public final Subscriber subscriber;

    public Login(Subscriber subscriber) {
        this.subscriber = subscriber;
    }
}
