/*
 * Builds UploadMetrics instances via CaptureModule.provideSyncManager, from an Analytics, an
 * UploadQueueHelper and an EvidenceManager resolved from their providers on each get() call. Under
 * that module's unscoped bindings, the queue helper and EvidenceManager obtained here are new
 * objects, not ones shared with LocationTracker or other consumers.
 */
package com.ixlevik.module;

import analytics.Analytics;

import com.ixlevik.EvidenceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import evidence.db.UploadQueueHelper;
import app.upload.UploadMetrics;

@DaggerGenerated
public final class SyncManagerFactory implements Factory<UploadMetrics> {

    public final CaptureModule module;

    public final Provider<Analytics> accessorProvider;

    public final Provider<UploadQueueHelper> resolverProvider;

    public final Provider<EvidenceManager> controllerProvider;

    public SyncManagerFactory(
            CaptureModule module,
            Provider<Analytics> accessorProvider,
            Provider<UploadQueueHelper> resolverProvider,
            Provider<EvidenceManager> controllerProvider
    ) {
        this.module = module;
        this.accessorProvider = accessorProvider;
        this.resolverProvider = resolverProvider;
        this.controllerProvider = controllerProvider;
    }

    @Override
    public UploadMetrics get() {
        // The providers are called in argument order, and a null from the module throws.
        return Preconditions.checkNotNullFromProvides(module.provideSyncManager(
                accessorProvider.get(), resolverProvider.get(), controllerProvider.get()));
    }

}
