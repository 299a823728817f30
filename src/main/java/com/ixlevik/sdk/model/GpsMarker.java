/*
 * Pairs a latitude/longitude point with a marker kind and an optional title and description. It
 * also converts points between Android locations, image EXIF GPS tags and Parcels. The nested
 * Location holds the coordinates, and GpsMarker's coordinate getters delegate to it. Location
 * reports I/O failures through the outer class's static logger. EXIF reading goes through
 * ExifInterface.getLatLong, while writing builds degree/minute/second rational strings and
 * hemisphere references itself and then saves the attributes back to the file.
 */
package com.ixlevik.sdk.model;

import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GpsMarker {
    private static final String TAG = "GpsMarker";
    private static final Logger logger = LoggerFactory.getLogger(TAG);

    /**
     * Shared with the nested Location so its EXIF errors are logged under the same tag as the
     * marker.
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * Fixed for the marker's lifetime; getLatitude and getLongitude dereference it, so they
     * require a non-null location.
     */
    private final Location location;
    private MarkerType markerType;
    private String title;
    private String description;

    /**
     * Every constructor chains here, so markers start as EVENT_START unless the two-argument
     * constructor replaces the type.
     */
    public GpsMarker (Location location) {
        this.location = location;
        markerType = MarkerType.EVENT_START;
    }

    public GpsMarker(Location location, MarkerType markerType) {
        this(location);
        this.markerType = markerType;
    }

    /**
     * Keeps the EVENT_START default set by this(location); title and description stay null in the
     * other constructors.
     */
    public GpsMarker(Location location, String title, String description) {
        this(location);
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public Location getLocation() {
        return location;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public enum MarkerType {
        EVENT_START,
        EVENT_STOP,
        POI
    }

    public static class Location implements Parcelable {
        private static final String TAG = "GpsMarker.Location";
        private double latitude;
        private double longitude;

        public Location(double latitude, double longitude) {
            setLatitude(latitude);
            setLongitude(longitude);
        }

        /**
         * A null input yields null, so a possibly missing fix can be passed straight through.
         */
        public static Location fromAndroidLocation(android.location.Location location) {
            return location == null ? null : new Location(location.getLatitude(), location.getLongitude());
        }

        /**
         * Returns null both when the file has no usable GPS tags (getLatLong returns false) and
         * when ExifInterface cannot read the file; the IOException is logged, not thrown.
         */
        public static Location fromExifData(File file) {
            Location location = null;
            try {
                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                // getLatLong writes latitude into index 0 and longitude into index 1.
                float latlong[] = new float[2];
                if (exifInterface.getLatLong(latlong)) {
                    location = new Location(latlong[0], latlong[1]);
                }
            } catch (IOException e) {
                GpsMarker.getLogger().error(e.getMessage(), e);
            }
            return location;
        }

        /**
         * Builds the EXIF rational triple "deg/1,min/1,millisec/1000" from the magnitude,
         * truncating each part rather than rounding. Example: -1.125 becomes 1.125, giving 1
         * degree; 0.125*60 = 7.5, so 7 minutes; then 0.5*60000 = 30000, giving
         * "1/1,7/1,30000/1000". The sign is dropped here and expressed through the N/S or E/W
         * reference that copyToExif writes.
         */
        private String convertToDegreesMinutesSeconds(double v) {
            boolean absolute = !(v > 0);

            v = absolute ? -1 * v : v;
            String data = ((int) v) + "/1,";

            double minutes = v % 1 * 60;
            data += ((int) minutes) + "/1,";
            data += ((int) (minutes % 1 * 60000)) + "/1000";


            return data;
        }

        /**
         * Overwrites the file's GPS latitude, longitude and reference tags and saves them; returns
         * false, after logging, if reading or saving the file throws IOException.
         */
        public boolean copyToExif(File file) {
            boolean success = true;

            try {
                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, convertToDegreesMinutesSeconds(latitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, convertToDegreesMinutesSeconds(longitude));
                // Only strictly positive values get N or E, so a coordinate of exactly 0 is
                // written with S or W.
                String latitudeRef = latitude > 0 ? "N" : "S";
                String longitudeRef = longitude > 0 ? "E" : "W";
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
                exifInterface.saveAttributes();
            } catch (IOException e) {
                GpsMarker.getLogger().error("error copying exif", e);
                success = false;
            }

            return success;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        ///////////////
        // PARCELABLE
        ///////////////
        public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
            public Location createFromParcel(Parcel parcel) {
                return new Location(parcel);
            }

            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match Location(Parcel), which reads latitude and then longitude.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeDouble(latitude);
            out.writeDouble(longitude);
        }

        /**
         * Used by CREATOR; reads in the same order that writeToParcel wrote.
         */
        public Location(Parcel in) {
            latitude = in.readDouble();
            longitude = in.readDouble();
        }
    }

}
