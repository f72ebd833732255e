/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved in AppPreferences, the device
 * is marked registered, and the token becomes the OneSignal external user ID. If an incoming
 * message's data has a url key, it becomes a notification that opens that URL. Otherwise, a
 * message carrying a notification payload becomes one that opens HomeActivity. Both kinds are
 * posted to "Primary channel", which is created before posting, and each kind has its own fixed
 * ID, so a new notification replaces the last one of the same kind.
 */
package com.quamelia.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OneSignal;
import com.quamelia.HomeActivity;
import com.quamelia.R;
import com.quamelia.storage.AppPreferences;

public class UFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "UFirebaseMessagingService";

    /**
     * Separate fixed IDs let one plain notification and one URL notification show at the same
     * time.
     */
    public static final int NOTIFICATION_ID_MESSAGE = 1;
    public static final int NOTIFICATION_ID_URL = 2;

    private NotificationManager mNotificationManager;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "Got new token: " + token);

        AppPreferences preferences = new AppPreferences(this);
        preferences.setRegId(token);
        preferences.setDeviceRegistered();

        OneSignal.setExternalUserId(token);
    }

    /**
     * For messages with a notification payload, FCM calls this only while the app is in the
     * foreground. In the background, the system tray displays them itself.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i(TAG, "Message received: " + remoteMessage.getMessageId());
        Log.i(TAG, "Message data: " + remoteMessage.getData());

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // On Android O and later, the channel must exist before notify(), so it is created on each
        // message. Creating it again once it exists changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mNotificationManager.createNotificationChannel(new NotificationChannel("Primary channel",
                    "Primary channel", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The url branch is taken even when a notification payload is also present. A message with
        // neither is only logged.
        if (remoteMessage.getData().containsKey("url")) {
            String url = remoteMessage.getData().get("url");

            String messageText = remoteMessage.getData().get("message");
            sendNotificationWithUrl(messageText, url);
        } else if (remoteMessage.getNotification() != null) {

            sendNormalNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotificationWithUrl(String messageText, String url) {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(url));
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so the new one carries
        // the current URL.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Primary channel")
                .setSmallIcon(R.drawable.icon_transparent).setContentTitle
                (messageText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                .setContentText("Tap to view")
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setVibrate(new long[]{300, 200, 300, 200})
                .setChannelId("Primary channel")
                .setColor(Color.WHITE);

        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The content intent is attached before the second build(), which produces the
        // notification that is actually posted.
        builder.setContentIntent(notificationPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID_URL, builder.build());
    }

    private void sendNormalNotification(final String title, final String body) {

        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message body, not the title, is passed under the "title" extra key.
        intent.putExtra("title", body);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The setChannelId call below overrides the "Important" channel given here, so the
        // notification is posted to "Primary channel".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Important")
                .setSmallIcon(R.drawable.icon_transparent)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setVibrate(new long[]{300, 200, 300, 200})
                .setChannelId("Primary channel");

        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        builder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID_MESSAGE, builder.build());
    }
}
