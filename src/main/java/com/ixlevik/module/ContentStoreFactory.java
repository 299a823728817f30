/*
 * Creates an UploadQueueHelper on each get() call by taking a Context from its provider and
 * letting CaptureModule.provideContentStore wrap that Context's ContentResolver.
 */
package com.ixlevik.module;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import evidence.db.UploadQueueHelper;

@DaggerGenerated
public final class ContentStoreFactory implements Factory<UploadQueueHelper> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public ContentStoreFactory(CaptureModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public UploadQueueHelper get() {
        // Fails with a NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(
                module.provideContentStore(contextProvider.get()));
    }

}
