/*
 * Builds InviteService instances by asking the LocationProvider provider for a client on each
 * get() call and passing that client to CaptureModule.provideApiService.
 */
package com.ixlevik.module;

import com.ixlevik.network.service.InviteService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import location.LocationProvider;

@DaggerGenerated
public final class ApiServiceFactory implements Factory<InviteService> {

    public final CaptureModule module;

    public final Provider<LocationProvider> clientProvider;

    public ApiServiceFactory(CaptureModule module, Provider<LocationProvider> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public InviteService get() {
        // A null result from the module method fails here with a NullPointerException instead of
        // reaching an injection site.
        return Preconditions.checkNotNullFromProvides(module.provideApiService(clientProvider.get()));
    }

}
