/*
 * Describes which citizen fields must be filled in and whether anonymous entry is permitted. It
 * also says whether the id, categories and description fields are required, optional or hidden.
 * Initial values require nothing, allow anonymous entry and leave those three fields optional.
 */
package com.ixlevik.sdk.model.config;

import java.util.Objects;

/**
 * Which citizen fields are required, optional or hidden, and whether anonymous entry is allowed.
 */
public class CitizenSettings {
    public boolean requireFirstName = false;
    public boolean requireMiddleName = false;
    public boolean requireLastName = false;
    public boolean requireDateOfBirth = false;
    public boolean allowAnonymous = true;

    public CitizenFieldSetting id = CitizenFieldSetting.OPTIONAL;
    public CitizenFieldSetting categories = CitizenFieldSetting.OPTIONAL;
    public CitizenFieldSetting description = CitizenFieldSetting.OPTIONAL;

    /**
     * Compares all eight fields; hashCode covers the same set, so equal settings hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CitizenSettings that = (CitizenSettings) o;
        return allowAnonymous == that.allowAnonymous &&
                requireFirstName == that.requireFirstName &&
                requireMiddleName == that.requireMiddleName &&
                requireLastName == that.requireLastName &&
                requireDateOfBirth == that.requireDateOfBirth &&
                id == that.id &&
                categories == that.categories &&
                description == that.description;
    }

    @Override
    public int hashCode() {
        return Objects.hash(allowAnonymous, requireFirstName, requireMiddleName, requireLastName, requireDateOfBirth, id, categories, description);
    }
}
