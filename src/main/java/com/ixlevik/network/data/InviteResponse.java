/*
 * Response payload for a created invite: its id and a link status attribute.
 */
package com.ixlevik.network.data;

public class InviteResponse {
    public static class Attributes {
        public String linkStatus;
    }

    public final String type = "pesDirectPortal";
    public String id;
    public Attributes attributes;
}
