/*
 * Fixed set of product identifiers, including an UNKNOWN constant.
 */
package com.ixlevik.sdk;

public enum AxonProduct {
    AXON_VIEW,
    AXON_CAPTURE,
    AXON_DEVICE_MANAGER,
    AXON_AIR,
    AXON_AWARE,
    AXON_SAMPLE_APP,
    UNKNOWN,
}
