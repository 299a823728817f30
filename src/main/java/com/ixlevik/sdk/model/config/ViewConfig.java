/*
 * View settings on top of MobileConfig: a login mode plus three optional feature flags. _merge
 * copies each incoming value only when it is non-null. The isXxxEnabled accessors treat an unset
 * flag as disabled. LoginOption constants are lower-case, so Gson reads and writes them by those
 * lower-case names.
 */
package com.ixlevik.sdk.model.config;

import java.util.Objects;

public class ViewConfig extends MobileConfig {
    public enum LoginOption {none, optional, required}

    public LoginOption login = null;
    public Boolean enableEcomModule = null;
    public Boolean enableCasesTab = null;
    public Boolean enableVideoViewedByOverlay = null;


    /**
     * cfg must be a ViewConfig or the cast throws; null fields in it never clear values already
     * set here.
     */
    @Override
    public void _merge(MobileConfig cfg) {
        final ViewConfig viewConfig = (ViewConfig) cfg;
        if (viewConfig.login != null) {
            login = viewConfig.login;
        }
        if (viewConfig.enableEcomModule != null) {
            enableEcomModule = viewConfig.enableEcomModule;
        }
        if (viewConfig.enableCasesTab != null) {
            enableCasesTab = viewConfig.enableCasesTab;
        }
        if (viewConfig.enableVideoViewedByOverlay != null) {
            enableVideoViewedByOverlay = viewConfig.enableVideoViewedByOverlay;
        }
    }

    /**
     * login is an enum, so identity comparison suffices; superclass fields are compared first.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ViewConfig that = (ViewConfig) o;
        return login == that.login &&
                Objects.equals(enableEcomModule, that.enableEcomModule) &&
                Objects.equals(enableCasesTab, that.enableCasesTab) &&
                Objects.equals(enableVideoViewedByOverlay, that.enableVideoViewedByOverlay);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enableEcomModule, enableCasesTab, login, enableVideoViewedByOverlay);
    }

    /**
     * A null (unset) flag reads as disabled, as in the two accessors below.
     */
    public boolean isCasesTabEnabled() {
        return enableCasesTab == Boolean.TRUE;
    }

    public boolean isEcomModuleEnabled() {
        return enableEcomModule == Boolean.TRUE;
    }

    public boolean isVideoViewedByOverlayEnabled() {
        return enableVideoViewedByOverlay == Boolean.TRUE;
    }
}
