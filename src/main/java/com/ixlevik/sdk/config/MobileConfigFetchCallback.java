/*
 * Receives the asynchronous mobile config response for a MobileConfigManager and updates the
 * manager's shared fields. Either outcome clears fetchInProgress. Only a successful response
 * merges the new values into the current config and saves it.
 */
package com.ixlevik.sdk.config;

import com.ixlevik.sdk.model.config.MobileConfig;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobileConfigFetchCallback implements Callback<MobileConfig> {
    public final MobileConfigManager manager;

    public MobileConfigFetchCallback(MobileConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Call<MobileConfig> call, Throwable t) {
        manager.fetchInProgress = false;
        manager.logger.warn("Failed to get mobile config", t);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call<MobileConfig> call, Response<MobileConfig> response) {
        manager.fetchInProgress = false;
        // lastFetchTime is set only when a response arrives, so after a failure the next resume
        // may start a new fetch at once.
        manager.lastFetchTime = System.currentTimeMillis();

        manager.logger.info(String.format(Locale.US, "Response succeeded? %b", response.isSuccessful()));

        if (response.isSuccessful()) {
            MobileConfig fetched = response.body();
            // Fetched values are merged into the loaded or default config, and saveConfig then
            // writes it and notifies the listeners.
            MobileConfig config = manager.loadConfig();
            config.merge(fetched);
            manager.saveConfig(config);
        }
    }
}
