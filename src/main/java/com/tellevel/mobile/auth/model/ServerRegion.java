/*
 * Parcelable server region with an id, a display name and a URI parsed from text, as
 * ServerRegionManager builds it from resource arrays.
 */
package com.tellevel.mobile.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;

public class ServerRegion implements Parcelable {

    private String mName;
    private String mId;
    private URI    mUri;

    public ServerRegion(String id, String name, String uri) {
        mName = name;
        mId = id;
        // URI.create throws IllegalArgumentException for text that is not a valid URI, so a bad
        // entry fails at construction.
        mUri = URI.create(uri);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public URI getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        // Returns the name, so anything that prints the region shows its name.
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the private Parcel constructor; the URI goes through Java
        // serialization since URI is Serializable.
        dest.writeString(mName);
        dest.writeString(mId);
        dest.writeSerializable(mUri);
    }

    private ServerRegion(Parcel in) {
        
        mName = in.readString();
        mId = in.readString();
        mUri = (URI) in.readSerializable();
        
    }

    /**
     * The marker only selects this overload and is never read, so CREATOR passes null.
     */
    public ServerRegion(Parcel in, ServerRegionParcelMarker marker) {
        this(in);
    }

    public static final Parcelable.Creator<ServerRegion> CREATOR = new Parcelable.Creator<ServerRegion>() {

        @Override
        public ServerRegion createFromParcel(Parcel source) {
            return new ServerRegion(source, null);
        }

        @Override
        public ServerRegion[] newArray(int size) {
            return new ServerRegion[size];
        }
    };
}
