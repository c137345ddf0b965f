// Stand-in for ExoPlayer 2.9's ui.DownloadNotificationUtil: builds the download progress and completed notifications.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.DownloadManager.TaskState;

public final class DownloadNotificationUtil {

  private DownloadNotificationUtil() {}

  /** Average progress of the running downloads; indeterminate while it is unknown. */
  public static Notification buildProgressNotification(
      Context context,
      int smallIcon,
      String channelId,
      PendingIntent contentIntent,
      String message,
      TaskState[] taskStates) {
    float totalPercentage = 0;
    int downloads = 0;
    int knownPercentages = 0;
    for (TaskState taskState : taskStates) {
      if (taskState.state != TaskState.STATE_STARTED || taskState.action.isRemoveAction) {
        continue;
      }
      downloads++;
      if (taskState.downloadPercentage != C.PERCENTAGE_UNSET) {
        totalPercentage += taskState.downloadPercentage;
        knownPercentages++;
      }
    }
    boolean indeterminate = knownPercentages == 0;
    return builder(context, smallIcon, channelId, contentIntent, message,
            downloads > 0 ? "Downloading" : "Removing downloads")
            .setProgress(100, indeterminate ? 0 : (int) (totalPercentage / knownPercentages),
                indeterminate)
            .setOngoing(true)
            .setShowWhen(false)
        .build();
  }

  public static Notification buildDownloadCompletedNotification(
      Context context, int smallIcon, String channelId, PendingIntent contentIntent, String message) {
    return builder(context, smallIcon, channelId, contentIntent, message, "Download completed")
        .setAutoCancel(true)
        .build();
  }

  /**
   * Titles here are fixed English text, where ExoPlayer takes them from its string resources.
   */
  private static NotificationCompat.Builder builder(
      Context context, int smallIcon, String channelId, PendingIntent contentIntent, String message,
      String title) {
    return new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(smallIcon)
        .setContentIntent(contentIntent)
        .setContentTitle(title)
        .setContentText(message);
  }
}
