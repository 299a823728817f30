package com.tellevel.mobile.auth.model;

/**
 * Tag type selecting the Parcel-reading constructor of {@link ServerRegion}.
 */
public final class ServerRegionParcelMarker {
}
