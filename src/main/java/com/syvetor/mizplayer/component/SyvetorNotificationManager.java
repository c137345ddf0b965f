/*
 * Builds and posts notifications, and turns push data maps into notifications. The constructor
 * creates a general channel and a low-importance player channel on Android O and later.
 * sendNotification supplies a default tap target and channel, and processNotification reads the
 * title and body from a data map. scheduleNotification stores a message's data in the object cache
 * under a fixed key, and a "connect" message removes it.
 */
package com.syvetor.mizplayer.component;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.R;

import java.util.HashMap;
import java.util.Map;

/** Shows the app's notifications and the push messages it receives. */
public class SyvetorNotificationManager {
    public static final String CHANNEL_ID = "syvetor_channel";
    public static final String PLAYER_CHANNEL_ID = "syvetor_player_channel";
    public static final String NOTIFICATION_OBJECT = "notification_object";

    private final Context context;
    private final ObjectCacheManager objectCacheManager;
    private final NotificationManager notificationManager;

    public SyvetorNotificationManager(Context context, ObjectCacheManager objectCacheManager) {
        this.context = context.getApplicationContext();
        this.objectCacheManager = objectCacheManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O; below it, the channel id given to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.createNotificationChannel(new NotificationChannel(PLAYER_CHANNEL_ID,
                    context.getString(R.string.notification_channel_player), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * @param contentIntent opened on a tap; null opens the main screen
     * @param largeIcon optional picture
     * @param requestCode request code of the main-screen intent
     * @param channelId null for the general channel
     */
    public void sendNotification(int id, String title, String body, PendingIntent contentIntent, Bitmap largeIcon, int requestCode, String channelId) {
        if (contentIntent == null) {
            // Clear-top and single-top bring an existing main screen forward instead of stacking
            // another.
            Intent intent = new Intent(context, MainNavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // UPDATE_CURRENT refreshes the extras of a pending intent with the same request code.
            contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId != null ? channelId : CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The same id replaces an existing notification.
        notificationManager.notify(id, builder.build());
    }

    public void processNotification(RemoteMessage remoteMessage) {
        processNotification(remoteMessage.getData());
    }

    /** Shows a data message: "title" (the app name when absent) and "body", or the "connect" text. */
    public void processNotification(Map<String, String> data) {
        // A "connect" message drops any stored message.
        if (data.containsKey("connect")) {
            objectCacheManager.unset(NOTIFICATION_OBJECT);
        }
        String title = data.get("title") != null ? data.get("title") : context.getString(R.string.app_name);
        // The body falls back to the "connect" value; with neither, nothing is shown.
        String body = data.get("body") != null ? data.get("body") : data.get("connect");
        if (body == null) {
            return;
        }
        // The id hashes title plus body, so the same message arriving twice replaces itself
        // instead of showing twice.
        sendNotification((title + body).hashCode(), title, body, null, null, 0, null);
    }

    /** Keeps a message until the box is connected; ConnectFragment hands it back then. */
    public void scheduleNotification(RemoteMessage remoteMessage) {
        // Copies the data into a HashMap so Gson writes it as a plain map.
        objectCacheManager.put(NOTIFICATION_OBJECT, new HashMap<>(remoteMessage.getData()));
    }
}
