/*
 * Registers Android notification channels. The constructor keeps the context's Resources and a
 * NotificationManager. createChannel turns string resource ids into the channel's name and
 * description, then registers it under the given id and importance.
 */
package com.ixlevik;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

public class NotificationChannelCreator {
    public final Resources resources;
    public final NotificationManager notificationManager;

    public NotificationChannelCreator(Context context, NotificationManager notificationManager) {
        this.resources = context.getResources();
        this.notificationManager = notificationManager;
    }

    public final void createChannel(String channelId, int channelName, int channelDescription, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, resources.getString(channelName), importance);
        channel.setDescription(resources.getString(channelDescription));
        // Calling this again with an existing id updates that channel's name and description.
        notificationManager.createNotificationChannel(channel);
    }
}
