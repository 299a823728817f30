/*
 * Produces the explicit HomeActivity Intent from CaptureModule.provideHomeIntent, using a Context
 * fetched from its provider each time get() runs.
 */
package com.ixlevik.module;

import android.content.Context;
import android.content.Intent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class HomeIntentFactory implements Factory<Intent> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public HomeIntentFactory(CaptureModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Intent get() {
        // Each call returns a new Intent, so one holder changing its extras or flags does not
        // affect another.
        return Preconditions.checkNotNullFromProvides(module.provideHomeIntent(contextProvider.get()));
    }

}
