/*
 * Parcelable profile of a logged-in subscriber with identity, name, badge and partner fields.
 * Equality and hashing cover all eight fields. getTid joins guid and partner id into the tid form
 * that AuthToken splits apart.
 */
package com.tellevel.mobile.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Subscriber implements Parcelable {

    public final String guid;
    public final String username;
    public final String badgeId;
    public final String firstName;
    public final String lastName;
    public final String partnerId;
    public final String partnerName;
    public final String partnerCountry;

    /**
     * The parameter order differs from the field declaration order: firstName and lastName come
     * before badgeId here, matching the parcel order.
     */
    public Subscriber(String guid, String username, String firstName, String lastName, String badgeId,
        String partnerId, String partnerName, String partnerCountry) {
        this.guid = guid;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.badgeId = badgeId;
        this.partnerId = partnerId;
        this.partnerName = partnerName;
        this.partnerCountry = partnerCountry;
    }

    /**
     * Ensure all fields are checked!
     */
    @Override
    public boolean equals(Object o) {
        // Object.equals here only catches the same instance.
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof Subscriber) {
            Subscriber other = (Subscriber) o;
            // hashCode hashes these same eight fields, so equal subscribers also hash equally.
            return (
                Objects.equals(guid, other.guid) &&
                Objects.equals(username, other.username) &&
                Objects.equals(firstName, other.firstName) &&
                Objects.equals(lastName, other.lastName) &&
                Objects.equals(badgeId, other.badgeId) &&
                Objects.equals(partnerId, other.partnerId) &&
                Objects.equals(partnerCountry, other.partnerCountry) &&
                Objects.equals(partnerName, other.partnerName)
            );
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(guid, username, firstName, lastName, badgeId, partnerId, partnerName, partnerCountry);
    }

    public String getTid() {
        // Example: guid "g1" and partnerId "p9" give "subscriber:g1@p9"; a null field is appended
        // as the text null.
        StringBuilder sb = new StringBuilder()
            .append("subscriber:")
            .append(guid)
            .append("@")
            .append(partnerId);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order must match the Parcel constructor below.
        dest.writeString(guid);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(badgeId);
        dest.writeString(partnerId);
        dest.writeString(partnerName);
        dest.writeString(partnerCountry);
    }

    public Subscriber(Parcel source) {
        guid = source.readString();
        username = source.readString();
        firstName = source.readString();
        lastName = source.readString();
        badgeId = source.readString();
        partnerId = source.readString();
        partnerName = source.readString();
        partnerCountry = source.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Subscriber createFromParcel(Parcel source) {
            return new Subscriber(source);
        }

        @Override
        public Subscriber[] newArray(int size) {
            return new Subscriber[size];
        }
    };
}
