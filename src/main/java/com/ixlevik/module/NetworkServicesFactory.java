/*
 * Creates a LogUploadClient for each get() call by obtaining a LocationProvider from its provider
 * and passing it to CaptureModule.provideNetworkServices.
 */
package com.ixlevik.module;

import com.ixlevik.sdk.network.services.LogUploadClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import location.LocationProvider;

@DaggerGenerated
public final class NetworkServicesFactory implements Factory<LogUploadClient> {

    public final CaptureModule module;

    public final Provider<LocationProvider> clientProvider;

    public NetworkServicesFactory(CaptureModule module, Provider<LocationProvider> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public LogUploadClient get() {
        // The same LocationProvider type also backs InviteService in ApiServiceFactory, and each
        // factory resolves its own provider. A null module result throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(
                module.provideNetworkServices(clientProvider.get()));
    }

}
