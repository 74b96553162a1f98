/*
 * Receives Firebase Cloud Messaging messages and turns those that carry a notification payload
 * into a local notification. The notification shows the message body and opens MainActivity when
 * tapped. onMessageReceived filters and logs; sendNotification builds and issues the notification.
 */
package com.zenrivik.apos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        sendNotification(remoteMessage.getNotification().getBody());
    }

    private void sendNotification(String messageBody) {
        PendingIntent contentIntent = null;
        Intent notificationIntent = null;
        notificationIntent = new Intent(this, MainActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused for every
        // notification, so each one opens MainActivity the same way.
        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this);

        // The second setDefaults call replaces DEFAULT_ALL, so only the default sound and lights
        // apply. autoCancel removes the notification when tapped, and BigTextStyle shows the full
        // body when expanded.
        mNotifyBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle("AIOS")
                .setContentText(messageBody)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent)
                .setContentInfo("Info")
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(messageBody));

        // The fixed id 1 makes each new message replace the notification already shown instead of
        // adding another.
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification manager.
        notificationManager.notify(1, mNotifyBuilder.build());

    }
}
