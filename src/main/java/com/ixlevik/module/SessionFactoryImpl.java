/*
 * Creates UploadManager instances that all share the one NetworkConnectivity given at
 * construction, combining it with the per-call config, credentials and listener.
 */
package com.ixlevik.module;

import connectivity.NetworkConnectivity;

import upload.UploadListener;
import upload.UploadManager;
import upload.UploadConfig;
import app.upload.CookieHeaderProvider;
import app.upload.ResponseFactory;

public final class SessionFactoryImpl implements ResponseFactory {

    public final NetworkConnectivity connectivity;

    public SessionFactoryImpl(NetworkConnectivity connectivity) {
        this.connectivity = connectivity;
    }

    @Override
    public final UploadManager create(UploadConfig store,
                                      CookieHeaderProvider credentials,
                                      UploadListener listener) {
        // UploadManager's constructor takes the listener before the credentials, which is the
        // reverse of this method's parameter order.
        return new UploadManager(store, connectivity, listener, credentials);
    }

}
