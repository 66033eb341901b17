// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging): an Android
// Service that handles the intent it is started with, on the main thread, then stops that start:
//   extra "token" (String)                     -> onNewToken(token)
//   otherwise extras "from" and "body" (String) -> onMessageReceived(a RemoteMessage of the extras;
//                                                  with a notification only if "body" is there)
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called on the main thread here, whereas the real service calls it on a background thread.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (extras.containsKey("token")) {
            onNewToken(extras.getString("token"));
        } else {
            onMessageReceived(new RemoteMessage(extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
