/*
 * Builds UploadDelegator instances by resolving an EncryptionHelper and a KeyStore from their
 * providers on each get() call and passing them to CaptureModule.provideSessionStore. Under that
 * module, the two arguments are a ServiceStarter and an IntentFactory respectively.
 */
package com.ixlevik.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.launch.EncryptionHelper;
import app.launch.KeyStore;
import app.upload.UploadDelegator;

@DaggerGenerated
public final class SessionStoreFactory implements Factory<UploadDelegator> {

    public final CaptureModule module;

    public final Provider<EncryptionHelper> keyStoreProvider;

    public final Provider<KeyStore> storeProvider;

    public SessionStoreFactory(
            CaptureModule module,
            Provider<EncryptionHelper> keyStoreProvider,
            Provider<KeyStore> storeProvider
    ) {
        this.module = module;
        this.keyStoreProvider = keyStoreProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public UploadDelegator get() {
        // The EncryptionHelper comes first, matching provideSessionStore's parameter order, and a
        // null result throws.
        return Preconditions.checkNotNullFromProvides(module.provideSessionStore(
                keyStoreProvider.get(), storeProvider.get()));
    }

}
