/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging). Only what
 * the app reads: getFrom(), and getNotification() with its getBody().
 *
 * A message is the extras of the intent that starts FirebaseMessagingService: EXTRA_FROM is the
 * sender, EXTRA_NOTIFICATION_BODY the notification text. Without a body the message has no
 * notification (a data-only message) and getNotification() returns null.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString(EXTRA_FROM);
    }

    public Notification getNotification() {
        String body = bundle.getString(EXTRA_NOTIFICATION_BODY);
        return body == null ? null : new Notification(body);
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
