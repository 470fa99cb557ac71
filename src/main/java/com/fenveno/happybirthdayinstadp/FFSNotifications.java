/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a
 * high-priority local notification on the channel named by default_notification_channel_id; the
 * notification dismisses itself when tapped.
 */
package com.fenveno.happybirthdayinstadp;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FFSNotifications extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Data-only messages have no notification part and are dropped without showing anything.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // A missing title or body falls back to the app name, so both lines are always non-null.
        String title = remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : getResources().getString(R.string.app_name);
        String body = remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() : getResources().getString(R.string.app_name);

        showNotification(title, body);

    }

    public void showNotification(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel_id))
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH);

        // Because the id is fixed, each new notification replaces the one still shown rather than
        // stacking.
        int notificationId = 0;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, builder.build());
    }
}
