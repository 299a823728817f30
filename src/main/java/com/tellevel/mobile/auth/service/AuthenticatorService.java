/*
 * Android bound service that creates a new EvidenceAccountAuthenticator from the application
 * context on each bind and returns that authenticator's binder.
 */
package com.tellevel.mobile.auth.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.auth.net.EvidenceAccountAuthenticator;

public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        EvidenceAccountAuthenticator authenticator = new EvidenceAccountAuthenticator(getApplicationContext());
        return authenticator.getIBinder();
    }
}
