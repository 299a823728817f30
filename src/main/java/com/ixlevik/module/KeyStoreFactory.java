/*
 * Supplies the EncryptionHelper binding, which CaptureModule.provideKeyStore fulfils with a new
 * ServiceStarter built from the Context the provider returns at each get() call.
 */
package com.ixlevik.module;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.launch.EncryptionHelper;

@DaggerGenerated
public final class KeyStoreFactory implements Factory<EncryptionHelper> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public KeyStoreFactory(CaptureModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public EncryptionHelper get() {
        // A null from the module method is turned into a NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideKeyStore(contextProvider.get()));
    }

}
