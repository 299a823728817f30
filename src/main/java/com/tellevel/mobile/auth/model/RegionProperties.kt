package com.tellevel.mobile.auth.model

/**
 * Defines properties for a region.
 *
 * @property uiTrackingEnabled Whether UI tracking is enabled.
 */
data class RegionProperties(val uiTrackingEnabled: Boolean)
