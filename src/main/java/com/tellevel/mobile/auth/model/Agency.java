/*
 * Immutable record of an agency with its id, name, domain and two login flags; it sorts by id and
 * can be passed between Android components as a Parcelable. The constructor normalizes id and
 * domain, so equality, hashing and ordering all compare the normalized forms. The parcel round
 * trip carries those values unchanged.
 */
package com.tellevel.mobile.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

import app.log.redaction.UrlSanitizer;

public class Agency implements Comparable<Agency>, android.os.Parcelable {

    
    private final String id;
    private final String name;
    private final String domain;
    private final boolean federated;
    private final boolean admSsoBypass;

    /**
     * Hyphens are removed from the id, so "ab-12-cd" is stored as "ab12cd", and the domain is
     * lowercased with Locale.ROOT; a null id throws NullPointerException, and a null domain stays
     * null.
     */
    public Agency(String id, String name, String domain, boolean federated, boolean admSsoBypass) {
        
        this.id = id.replaceAll("-", "");
        this.name = name;
        this.domain = (domain != null) ? domain.toLowerCase(Locale.ROOT) : domain;
        this.federated = federated;
        this.admSsoBypass = admSsoBypass;
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals here only catches the same instance.
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof Agency) {
            Agency other = (Agency) o;
            // The name is left out, so agencies that differ only by name are equal; hashCode uses
            // the same four fields to stay consistent with this.
            return (
                Objects.equals(other.id, id) &&
                Objects.equals(other.domain, domain) &&
                other.federated == federated &&
                other.admSsoBypass == admSsoBypass
            );
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, domain, federated, admSsoBypass);
    }

    public String getDomain() {
        return domain;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAdmSsoBypass() {
        return admSsoBypass;
    }

    public boolean isFederated() {
        return federated;
    }

    //For display
    @Override
    public String toString() {
        // Returns the id after UrlSanitizer.maskToken rather than the raw id.
        return UrlSanitizer.maskToken(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the private Parcel constructor; the booleans travel as
        // the bytes 1 or 0.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(domain);
        dest.writeByte((byte) (federated ? 1 : 0));
        dest.writeByte((byte) (admSsoBypass ? 1 : 0));
    }
    
    @Override
    public int compareTo(Agency another) {
        // Orders by normalized id only, so two agencies with equal ids compare as 0 even when
        // their other fields differ.
        return (id.compareTo(another.id));
    }

    /**
     * Reads the values as written, without normalizing again, since they were normalized before
     * writeToParcel.
     */
    private Agency(Parcel in) {
        id = in.readString();
        name = in.readString();
        domain = in.readString();
        federated = in.readByte() != 0;
        admSsoBypass = in.readByte() != 0;
    }

    /**
     * The marker only selects this overload and is never read, so CREATOR passes null.
     */
    public Agency(Parcel in, AgencyParcelMarker marker) {
        this(in);
    }

    public static final Parcelable.Creator<Agency> CREATOR = new Parcelable.Creator<Agency>() {

        @Override
        public Agency createFromParcel(Parcel source) {
            return new Agency(source, null);
        }

        @Override
        public Agency[] newArray(int size) {
            return new Agency[size];
        }
    };
}
