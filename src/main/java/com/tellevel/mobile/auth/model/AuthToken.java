/*
 * Parcelable holder for an access key and secret, the tids it was created for and owned by, an
 * expiry date and a friendly name. The owner tid is split into guid and partner id, the reverse of
 * Subscriber.getTid.
 */
package com.tellevel.mobile.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AuthToken implements Parcelable {

    public final String accessKey;
    public final String secret;
    // Note the separate createdFor and owner tid's
    public final String createdForTid;
    public final String ownerTid;
    
    /**
     * writeToParcel calls getTime on it, so a token with a null expiry cannot be parcelled.
     */
    public final Date dateExpires;
    
    public final String friendlyName;
    
    
    public AuthToken(String accessKey, String secret, String createdForTid, String ownerTid, Date dateExpires, String friendlyName) {
        this.accessKey = accessKey;
        this.secret = secret;
        this.createdForTid = createdForTid;
        this.ownerTid = ownerTid;
        this.dateExpires = dateExpires;
        this.friendlyName = friendlyName;
    }
    
    public String getOwnerGuid() {
        // Expects "subscriber:<guid>@<partnerId>", so "subscriber:g1@p9" gives "g1"; without "@",
        // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        return (ownerTid != null) ? ownerTid.substring("subscriber:".length(), ownerTid.indexOf("@")) : null; 
    }

    public String getOwnerPartnerId() {
        // "subscriber:g1@p9" gives "p9"; without "@" the start index is 0 and the whole tid is
        // returned.
        return (ownerTid != null) ? ownerTid.substring(ownerTid.indexOf("@")+1) : null; 
    }

    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; the expiry travels as epoch milliseconds.
        dest.writeString(accessKey);
        dest.writeString(secret);
        dest.writeString(createdForTid);
        dest.writeString(ownerTid);
        dest.writeLong(dateExpires.getTime());
        dest.writeString(friendlyName);
    }
    
    public AuthToken(Parcel in) {
        accessKey = in.readString();
        secret = in.readString();
        createdForTid = in.readString();
        ownerTid = in.readString();
        dateExpires = new Date(in.readLong());
        friendlyName = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public AuthToken createFromParcel(Parcel source) {
            return new AuthToken(source);
        }

        @Override
        public AuthToken[] newArray(int size) {
            return new AuthToken[size];
        }
    };
}
