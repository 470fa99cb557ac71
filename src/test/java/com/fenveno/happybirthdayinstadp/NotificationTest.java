/*
 * Checks that the messaging service posts a notification only for a message with a notification
 * part, titled with the app name and on the default channel.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void aNotificationPayloadIsShownAndADataOnlyMessageIsNot() {
        FFSNotifications service = Robolectric.buildService(FFSNotifications.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message without a notification part must leave the manager empty.
        service.onMessageReceived(new RemoteMessage(null));
        assertEquals(0, shadowOf(manager).size());

        // The title is null here, so the posted title must fall back to the app name while the
        // body text is kept.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification(null, "Your frames are ready")));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(service.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your frames are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(service.getString(R.string.default_notification_channel_id), shown.getChannelId());
    }
}
