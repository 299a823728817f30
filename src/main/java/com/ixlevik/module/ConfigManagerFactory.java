/*
 * Supplies the CaptureConfig manager by resolving a Context, a MobileConfigFetcher and a Gson from
 * their providers each time get() is called and passing them to
 * CaptureModule.provideConfigManager. That method returns an anonymous manager whose default
 * config is a new CaptureConfig and whose network call comes from the fetcher. The fetcher
 * obtained here therefore decides where the config is requested from.
 */
package com.ixlevik.module;

import com.google.gson.Gson;

import android.content.Context;

import com.ixlevik.sdk.config.MobileConfigFetcher;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ConfigManagerFactory implements
        Factory<MobileConfigManager<CaptureConfig>> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public final Provider<MobileConfigFetcher> configSourceProvider;

    /**
     * Supplies the Gson that the config manager is built with.
     */
    public final Provider<Gson> schedulerProvider;

    public ConfigManagerFactory(
            CaptureModule module,
            Provider<Context> contextProvider,
            Provider<MobileConfigFetcher> configSourceProvider,
            Provider<Gson> schedulerProvider
    ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.configSourceProvider = configSourceProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public MobileConfigManager<CaptureConfig> get() {
        // The three providers are resolved in argument order, and a null result triggers a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideConfigManager(
                contextProvider.get(), configSourceProvider.get(), schedulerProvider.get()));
    }
}
