/*
 * Supplies UploadNotifier instances by fetching a Context, NotificationManager,
 * NotificationChannelCreator and Intent from their providers each time get() runs, then delegating
 * construction to CaptureModule.provideCaptureController. Nothing is cached here, so each call
 * yields whatever that module method builds, which is a new UploadNotifier.
 */
package com.ixlevik.module;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixlevik.NotificationChannelCreator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.upload.UploadNotifier;

@DaggerGenerated
public final class CaptureControllerFactory implements Factory<UploadNotifier> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public final Provider<NotificationManager> notificationProvider;

    public final Provider<NotificationChannelCreator> helperProvider;

    /**
     * The module's only Intent binding is provideHomeIntent, so this supplies an explicit intent
     * targeting HomeActivity.
     */
    public final Provider<Intent> intentProvider;

    public CaptureControllerFactory(
            CaptureModule module,
            Provider<Context> contextProvider,
            Provider<NotificationManager> notificationProvider,
            Provider<NotificationChannelCreator> helperProvider,
            Provider<Intent> intentProvider
    ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.notificationProvider = notificationProvider;
        this.helperProvider = helperProvider;
        this.intentProvider = intentProvider;
    }

    @Override
    public UploadNotifier get() {
        // The providers are resolved left to right in argument order, and a null return fails fast
        // with a NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideCaptureController(
                contextProvider.get(),
                notificationProvider.get(),
                helperProvider.get(),
                intentProvider.get()));
    }

}
