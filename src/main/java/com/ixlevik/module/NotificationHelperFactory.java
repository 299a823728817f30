/*
 * Supplies NotificationChannelCreator instances by resolving a Context and a NotificationManager
 * from their providers every time get() is called and handing both to
 * CaptureModule.provideNotificationHelper. The module's UploadNotifier binding consumes this
 * helper, alongside the same two kinds of dependency.
 */
package com.ixlevik.module;

import android.app.NotificationManager;
import android.content.Context;

import com.ixlevik.NotificationChannelCreator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class NotificationHelperFactory implements Factory<NotificationChannelCreator> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public final Provider<NotificationManager> notificationProvider;

    public NotificationHelperFactory(
            CaptureModule module,
            Provider<Context> contextProvider,
            Provider<NotificationManager> notificationProvider
    ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.notificationProvider = notificationProvider;
    }

    @Override
    public NotificationChannelCreator get() {
        // The Context is resolved before the NotificationManager, and a null from the module
        // throws.
        return Preconditions.checkNotNullFromProvides(module.provideNotificationHelper(
                contextProvider.get(), notificationProvider.get()));
    }

}
