// Stand-in for ExoPlayer 2.9's offline.DownloadService: passes intent actions to the DownloadManager and keeps a foreground progress notification.
package com.google.android.exoplayer2.offline;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.util.NotificationUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class DownloadService extends Service {
  public static final String ACTION_ADD = "com.google.android.exoplayer.downloadService.action.ADD";
  public static final String KEY_DOWNLOAD_ACTION = "download_action";
  public static final String KEY_FOREGROUND = "foreground";
  private static final String TAG = "DownloadService";

  private final int foregroundNotificationId;
  private final long foregroundNotificationUpdateInterval;
  private final String channelId;
  private final int channelName;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable updater = this::onUpdateTick;
  private DownloadManager downloadManager;
  private DownloadManager.Listener listener;
  private int lastStartId;
  private boolean foreground;

  protected DownloadService(
      int foregroundNotificationId,
      long foregroundNotificationUpdateInterval,
      String channelId,
      int channelName) {
    this.foregroundNotificationId = foregroundNotificationId;
    this.foregroundNotificationUpdateInterval = foregroundNotificationUpdateInterval;
    this.channelId = channelId;
    this.channelName = channelName;
  }

  public static Intent buildAddActionIntent(
      Context context,
      Class<? extends DownloadService> clazz,
      DownloadAction downloadAction,
      boolean foreground) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      DownloadAction.serializeToStream(downloadAction, output);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return new Intent(context, clazz)
        .setAction(ACTION_ADD)
        .putExtra(KEY_DOWNLOAD_ACTION, output.toByteArray())
        .putExtra(KEY_FOREGROUND, foreground);
  }

  public static void startWithAction(
      Context context,
      Class<? extends DownloadService> clazz,
      DownloadAction downloadAction,
      boolean foreground) {
    Intent intent = buildAddActionIntent(context, clazz, downloadAction, foreground);
    if (foreground && Build.VERSION.SDK_INT >= 26) {
      context.startForegroundService(intent);
    } else {
      context.startService(intent);
    }
  }

  @Override
  public void onCreate() {
    NotificationUtil.createNotificationChannel(
        this, channelId, channelName, NotificationUtil.IMPORTANCE_LOW);
    downloadManager = getDownloadManager();
    listener =
        new DownloadManager.Listener() {
          @Override
          public void onInitialized(DownloadManager manager) {}

          @Override
          public void onTaskStateChanged(DownloadManager manager, DownloadManager.TaskState state) {
            DownloadService.this.onTaskStateChanged(state);
            if (state.state == DownloadManager.TaskState.STATE_STARTED) {
              startForegroundUpdates();
            } else if (foreground) {
              updateNotification();
            }
          }

          @Override
          public void onIdle(DownloadManager manager) {
            stop();
          }
        };
    downloadManager.addListener(listener);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    lastStartId = startId;
    // Only ACTION_ADD is handled here; ExoPlayer 2.9's DownloadService also handles its init and
    // restart actions.
    if (intent != null && ACTION_ADD.equals(intent.getAction())) {
      if (intent.getBooleanExtra(KEY_FOREGROUND, false)) {
        startForegroundUpdates();
      }
      try {
        downloadManager.handleAction(intent.getByteArrayExtra(KEY_DOWNLOAD_ACTION));
      } catch (IOException e) {
        Log.e(TAG, "Bad download action", e);
      }
    }
    // The plain Requirements are always met, so downloads run at once.
    downloadManager.startDownloads();
    if (downloadManager.isIdle()) {
      stop();
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    handler.removeCallbacks(updater);
    downloadManager.removeListener(listener);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  protected abstract DownloadManager getDownloadManager();

  protected abstract Scheduler getScheduler();

  /**
   * Never called in this stub; ExoPlayer 2.9 watches the returned Requirements and stops downloads
   * while they are unmet.
   */
  protected abstract Requirements getRequirements();

  protected abstract Notification getForegroundNotification(DownloadManager.TaskState[] taskStates);

  protected abstract void onTaskStateChanged(DownloadManager.TaskState taskState);

  private void startForegroundUpdates() {
    if (!foreground) {
      foreground = true;
      onUpdateTick();
    }
  }

  private void onUpdateTick() {
    updateNotification();
    handler.postDelayed(updater, foregroundNotificationUpdateInterval);
  }

  private void updateNotification() {
    startForeground(
        foregroundNotificationId,
        getForegroundNotification(downloadManager.getAllTaskStates()));
  }

  private void stop() {
    handler.removeCallbacks(updater);
    if (foreground) {
      foreground = false;
      stopForeground(true);
    }
    Scheduler scheduler = getScheduler();
    if (scheduler != null) {
      scheduler.cancel();
    }
    stopSelf(lastStartId);
  }
}
