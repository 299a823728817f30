/*
 * Builds the request payload for a portal invite: a fixed type string plus an Attributes object
 * filled by one of two constructors, one for a named recipient and one for an anonymous one. Both
 * constructors choose at most one contact channel, and wrap() nests the finished invite in a
 * DataWrapper for sending.
 */
package com.ixlevik.network.data;

import java.util.List;

import app.util.AppUtils;

public class Invite {
    public static class Attributes {
        public String externalId;
        public String description;
        public List<String> categories;
        public boolean anonymous;
        public Phone phone;
        public String firstName;
        public String lastName;
        public String email;
        public String middleName;
        public String dob;
    }

    public static class Phone {
        public String nationalNumber;
        public String region;
    }

    public final String type = "pesDirectPortal";
    public Attributes attributes;

    /**
     * Named invite: anonymous is false and the name and birth date fields are filled. Phone wins
     * over email: if nationalNumber is non-empty only phone is set and email stays null even when
     * given; if both are empty, neither is set.
     */
    public Invite(String externalId, String description, String firstName, String middleName, String lastName,
                  String nationalNumber, String region, String email, String dob, List<String> categories) {
        attributes = new Attributes();
        attributes.externalId = externalId;
        attributes.description = description;
        attributes.categories = categories;
        attributes.anonymous = false;

        attributes.firstName = firstName;
        attributes.lastName = lastName;
        attributes.middleName = middleName;
        attributes.dob = dob;

        if (!AppUtils.isEmpty(nationalNumber)) {
            Phone phone = new Phone();
            phone.nationalNumber = nationalNumber;
            phone.region = region;
            attributes.phone = phone;
        } else if (!AppUtils.isEmpty(email)) {
            attributes.email = email;
        }
    }

    /**
     * Anonymous invite with no name or birth date fields; the contact choice follows the same
     * phone-first rule as the named constructor.
     */
    public Invite(String externalId, String description, String nationalNumber, String region, String email,
                  List<String> categories) {
        attributes = new Attributes();
        attributes.externalId = externalId;
        attributes.description = description;
        attributes.categories= categories;
        attributes.anonymous = true;

        if (!AppUtils.isEmpty(nationalNumber)) {
            Phone phone = new Phone();
            phone.nationalNumber = nationalNumber;
            phone.region = region;
            attributes.phone = phone;
        } else if (!AppUtils.isEmpty(email)) {
            attributes.email = email;
        }
    }

    public DataWrapper<Invite> wrap() {
        return new DataWrapper<Invite>(this);
    }
}
