/*
 * Describes an agency by its name, domain, id-format regex and category list, and compares
 * agencies through their JSON form.
 */
package com.ixlevik.sdk.model.config;

import com.tellevel.mobile.auth.model.AgencyFieldRegex;

import com.google.gson.Gson;

public class ConfigAgency {
    private static Gson gson;

    public final AgencyFieldRegex idRegex;
    public final String name;
    public final String domain;
    public final String[] categories;

    public ConfigAgency(String name, String domain, AgencyFieldRegex idRegex, String[] categories) {
        this.name = name;
        this.domain = domain;
        this.idRegex = idRegex;
        this.categories = categories;
    }

    /**
     * Two agencies are equal when their Gson JSON is identical, so category arrays compare by
     * content and order; identity is checked first through Object.equals.
     */
    public boolean equals(Object other) {
        if (super.equals(other)) {
            return true;
        }
        if (other != null && other instanceof ConfigAgency) {
            return toString().equals(other.toString());
        }
        return false;
    }

    /**
     * Creates the shared Gson lazily under the class lock; serialization itself runs outside the
     * lock.
     */
    public String toString() {
        synchronized (ConfigAgency.class) {
            if (gson == null) {
                gson = new Gson();
            }
        }
        return gson.toJson(this);
    }
}
