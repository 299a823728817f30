/*
 * Checks, under Robolectric, that NotificationChannelCreator registers a channel under the given
 * id, with its name and description resolved from the string resources and the importance passed
 * in.
 */
package com.ixlevik;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelCreatorTest {
    @Test
    public void createsTheChannelWithItsResourceTexts() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The assertions below read the channel back from the same NotificationManager by its id.
        new NotificationChannelCreator(context, manager).createChannel("EVIDENCE_UPLOADING",
                R.string.notification_channel_uploading_name, R.string.notification_channel_uploading_description, 2);

        NotificationChannel channel = manager.getNotificationChannel("EVIDENCE_UPLOADING");
        // getName returns a CharSequence, so it becomes a String before comparing.
        assertEquals(context.getString(R.string.notification_channel_uploading_name), channel.getName().toString());
        assertEquals(context.getString(R.string.notification_channel_uploading_description), channel.getDescription());
        assertEquals(2, channel.getImportance());
    }
}
