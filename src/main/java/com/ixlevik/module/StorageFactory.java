/*
 * Produces CaptureLogManager instances by resolving a Context and a LogFileManager from their
 * providers on every get() call and passing both to CaptureModule.provideLocalStorage, which
 * constructs the manager from them in that order.
 */
package com.ixlevik.module;

import android.content.Context;

import com.ixlevik.CaptureLogManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.logging.LogFileManager;

@DaggerGenerated
public final class StorageFactory implements Factory<CaptureLogManager> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public final Provider<LogFileManager> storeProvider;

    public StorageFactory(
            CaptureModule module,
            Provider<Context> contextProvider,
            Provider<LogFileManager> storeProvider
    ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public CaptureLogManager get() {
        // This factory caches neither dependency nor the result, and a null from the module throws
        // a NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideLocalStorage(
                contextProvider.get(), storeProvider.get()));
    }

}
