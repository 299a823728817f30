/*
 * Adds a single nullable enableReturn flag to MobileConfig, merged only when an incoming value is
 * set.
 */
package com.ixlevik.sdk.model.config;

import java.util.Objects;

public class DeviceManagerConfig extends MobileConfig {
    public Boolean enableReturn = null;

    /**
     * An incoming null leaves the current value unchanged, while an explicit true or false
     * replaces it; cfg must be a DeviceManagerConfig.
     */
    @Override
    public void _merge(MobileConfig cfg) {
        final Boolean enableReturn = ((DeviceManagerConfig) cfg).enableReturn;
        if (enableReturn != null) {
            this.enableReturn = enableReturn;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DeviceManagerConfig that = (DeviceManagerConfig) o;
        return Objects.equals(enableReturn, that.enableReturn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enableReturn);
    }
}
