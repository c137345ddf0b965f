// Stand-in for ExoPlayer 2.9's util.NotificationUtil: notification channel and show/cancel helpers.
package com.google.android.exoplayer2.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class NotificationUtil {
  public static final int IMPORTANCE_LOW = NotificationManager.IMPORTANCE_LOW;

  private NotificationUtil() {}

  public static void createNotificationChannel(
      Context context, String id, int nameResourceId, int importance) {
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager manager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(
          new NotificationChannel(id, context.getString(nameResourceId), importance));
    }
  }

  /** Shows the notification under id, or cancels id when it is null. */
  public static void setNotification(Context context, int id, Notification notification) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notification != null) {
      manager.notify(id, notification);
    } else {
      manager.cancel(id);
    }
  }
}
