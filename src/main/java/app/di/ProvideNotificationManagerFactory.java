/*
 * Dagger factory for NotificationManager: get() resolves Context and returns the system service
 * from AppModule.provideNotificationManager. If the service lookup yields null, the non-null check
 * throws NullPointerException.
 */
package app.di;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideNotificationManagerFactory implements Factory<NotificationManager> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvideNotificationManagerFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public NotificationManager get() {
        return Preconditions.checkNotNullFromProvides(module.provideNotificationManager(contextProvider.get()));
    }
}
