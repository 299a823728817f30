package com.ixlevik.sdk.config;

import com.ixlevik.sdk.model.config.MobileConfig;

import java.util.Locale;

import pi.a0_2;
import pi.b_2;
import pi.d_2;

/**
 * Only a response updates lastFetchTime. A failed call leaves it, so the next resume tries again.
 */
public class MobileConfigFetchCallback implements d_2<MobileConfig> {
    public final MobileConfigManager manager;

    public MobileConfigFetchCallback(MobileConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(b_2<MobileConfig> call, Throwable t) {
        manager.fetchInProgress = false;
        manager.logger.n(String.format(Locale.US, "Failed to get mobile config", t));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void b(b_2<MobileConfig> call, a0_2<MobileConfig> response) {
        manager.fetchInProgress = false;
        // Set whatever response.a() reports, so an unsuccessful response also waits the full
        // interval.
        manager.lastFetchTime = System.currentTimeMillis();

        manager.logger.n(String.format(Locale.US, "Response succeeded? %b", response.a()));

        if (response.a()) {
            MobileConfig fetched = response.b;
            // Fetched values are merged into the current config rather than replacing it. Saving
            // then notifies listeners.
            MobileConfig config = manager.loadConfig();
            config.merge(fetched);
            manager.saveConfig(config);
        }
    }
}
