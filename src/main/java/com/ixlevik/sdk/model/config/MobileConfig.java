/*
 * Base for the app's configuration blocks, holding version, agency, UI-tracking flag and
 * generation time. merge folds another config into this one, handling the shared fields here and
 * then the subclass fields through _merge. Subclasses keep their options as nullable Booleans.
 * They use bv, defaultTrue and defaultFalse to apply null-means-unset rules.
 */
package com.ixlevik.sdk.model.config;

import com.tellevel.mobile.auth.model.AgencyFieldRegex;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;

public abstract class MobileConfig {
    public static final String TAG = "MobileConfig";
    /**
     * transient keeps Gson from serializing the logger along with the config.
     */
    public transient final Logger logger = LoggerFactory.getLogger(TAG);


    public int version = 0;
    public ConfigAgency agency = null;
    public Boolean uiTrackingEnabled = null;
    /**
     * Defaults to construction time, which isExpired measures against.
     */
    public long dateGenerated = System.currentTimeMillis();

    public boolean defaultFalse(Boolean opt) {
        return opt != null && opt;
    }

    public boolean defaultTrue(Boolean opt) {
        return opt == null || opt;
    }

    public abstract void _merge(MobileConfig cfg);

    /**
     * Returns first unless it is null; subclasses use this so an unset incoming value keeps the
     * current one.
     */
    public Boolean bv(Boolean first, Boolean second) {
        return first == null ? second : first;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MobileConfig that = (MobileConfig) o;
        // Compares tracking through uiTrackingEnabled(), so null and false count as equal.
        return version == that.version &&
                Objects.equals(agency, that.agency) &&
                uiTrackingEnabled() == that.uiTrackingEnabled();
    }

    public String[] getCategories() {
        return agency != null && agency.categories != null ? agency.categories: new String[0];
    }

    public ConfigAgency getConfigAgency() {
        return agency;
    }

     public long getDateGenerated() {
        return dateGenerated;
    }

    public void initUiTrackingEnabled(Boolean uiTrackingEnabled) {
        this.uiTrackingEnabled = uiTrackingEnabled;
    }

    /**
     * Example: a config generated 10,000 ms ago with expireMillis 5,000 gives true; an age exactly
     * equal to expireMillis is not yet expired.
     */
    public boolean isExpired(long expireMillis) {
        return (System.currentTimeMillis() - dateGenerated) > expireMillis;
    }

    /**
     * merge config into this instance
     */
    public void merge(MobileConfig cfg) {
        // version and dateGenerated only move forward, each taking the larger of the two values.
        if (cfg.version > version) {
            logger.info("Merging in higher version {} to current version {}", cfg.version, this.version);
            version = cfg.version;
        }
        if (cfg.agency != null) {
            agency = cfg.agency;
        }
        if (cfg.dateGenerated > dateGenerated) {
            dateGenerated = cfg.dateGenerated;
        }
        // Unlike the other fields, tracking is always overwritten, so an incoming null turns it
        // off.
        uiTrackingEnabled = defaultFalse(cfg.uiTrackingEnabled);
        _merge(cfg);
    }

    /**
     * Returns the regex only when an agency and regex exist and the regex is enabled; otherwise
     * null.
     */
    public AgencyFieldRegex regex() {
        return agency != null &&
                agency.idRegex != null &&
                agency.idRegex.isEnabled ? agency.idRegex : null;
    }

    /**
     * Serializes this to json, which is built using instance fields from subclasses of this.
     */
    public String toJsonString(Gson gsonSerializer) {
        // toJson(Object) serializes using the runtime class, so subclass fields are included.
        return gsonSerializer.toJson(this);
    }

    public boolean uiTrackingEnabled() {
        return defaultFalse(uiTrackingEnabled);
    }
}
