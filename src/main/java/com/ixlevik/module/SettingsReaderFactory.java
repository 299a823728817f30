/*
 * Supplies the PreferenceStore binding, which CaptureModule.provideSettingsReader answers with a
 * new UploadLimitPolicy built around the ApplicationSettings resolved at each get() call.
 */
package com.ixlevik.module;

import com.ixlevik.sdk.ApplicationSettings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import upload.PreferenceStore;

import javax.inject.Provider;

@DaggerGenerated
public final class SettingsReaderFactory implements Factory<PreferenceStore> {

    public final CaptureModule module;

    public final Provider<ApplicationSettings> settingsProvider;

    public SettingsReaderFactory(
            CaptureModule module, Provider<ApplicationSettings> settingsProvider) {
        this.module = module;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public PreferenceStore get() {
        // The settings are fetched per call rather than stored, and a null result raises a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(
                module.provideSettingsReader(settingsProvider.get()));
    }

}
