// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase): a message read from a Bundle (see
// FirebaseMessagingService): the sender under "from", the notification body under "body"; without "body" the
// message has no notification.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Notification getNotification() {
        return bundle.containsKey("body") ? new Notification(bundle.getString("body")) : null;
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
