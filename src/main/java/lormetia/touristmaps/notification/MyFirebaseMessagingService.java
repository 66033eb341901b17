/*
 * Receives push messages and new registration tokens from Firebase Cloud Messaging. Each incoming
 * message raises MyApplication.unreadCount. If the message carries a notification payload, its
 * body is shown as a notification that opens MainActivity. New tokens are kept in private
 * preferences, while the API's login, signup and profile calls each take such a token as their
 * firebase field.
 */
package lormetia.touristmaps.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void showNotification(String messageBody) {

        // Tapping the notification opens MainActivity. FLAG_ACTIVITY_CLEAR_TOP closes any
        // activities above an existing MainActivity instead of stacking a new one; FLAG_ONE_SHOT
        // below lets the PendingIntent fire once.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        // This id must match the channel created below on Android O and later, or the notification
        // is not posted there.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notifcation)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel on every message does not reset settings the user
            // has changed for it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        // The ID is fixed at 0, so each new notification replaces the previous one rather than
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The count is raised before the payload check, so data-only messages also raise it even
        // though they show nothing.
        MyApplication.unreadCount++;
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token");

        // Keep the latest token in the preferences.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("firebase_token", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_firebase_token", token);
        editor.apply();
    }
}
