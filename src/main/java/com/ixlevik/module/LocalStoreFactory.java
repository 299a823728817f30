/*
 * Supplies the KeyStore binding, which CaptureModule.provideLocalStore answers with a new
 * IntentFactory created from the Context obtained on each get() call.
 */
package com.ixlevik.module;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.launch.KeyStore;

@DaggerGenerated
public final class LocalStoreFactory implements Factory<KeyStore> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public LocalStoreFactory(CaptureModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public KeyStore get() {
        // A null result stops here with a NullPointerException rather than reaching whatever
        // receives the KeyStore.
        return Preconditions.checkNotNullFromProvides(module.provideLocalStore(contextProvider.get()));
    }

}
