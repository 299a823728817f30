/*
 * Supplies the ResponseFactory binding by resolving a NetworkConnectivity on each get() call and
 * passing it to CaptureModule.provideSessionFactory, which wraps it in a new SessionFactoryImpl.
 */
package com.ixlevik.module;

import connectivity.NetworkConnectivity;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.upload.ResponseFactory;

@DaggerGenerated
public final class SessionFactoryProvider implements Factory<ResponseFactory> {

    public final CaptureModule module;

    public final Provider<NetworkConnectivity> sourceProvider;

    public SessionFactoryProvider(
            CaptureModule module, Provider<NetworkConnectivity> sourceProvider) {
        this.module = module;
        this.sourceProvider = sourceProvider;
    }

    @Override
    public ResponseFactory get() {
        // Every UploadManager the returned factory creates reuses the connectivity resolved here,
        // and a null module result throws.
        return Preconditions.checkNotNullFromProvides(
                module.provideSessionFactory(sourceProvider.get()));
    }

}
