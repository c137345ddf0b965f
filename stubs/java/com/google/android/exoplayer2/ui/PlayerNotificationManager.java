// Stand-in for ExoPlayer 2.9's PlayerNotificationManager: shows a notification for a buffering or ready player,
// with the adapter's title, text, icon and content intent; it offers no playback actions.
package com.google.android.exoplayer2.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import com.google.android.exoplayer2.Player;

public class PlayerNotificationManager {
  public interface MediaDescriptionAdapter {
    String getCurrentContentTitle(Player player);

    PendingIntent createCurrentContentIntent(Player player);

    String getCurrentContentText(Player player);

    Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
  }

  public final class BitmapCallback {
    private BitmapCallback() {}
  }

  private final Context context;
  private final String channelId;
  private final int notificationId;
  private final MediaDescriptionAdapter adapter;
  private final Player.EventListener listener = new Player.EventListener() {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      update();
    }
  };
  private Player player;
  private int smallIcon;
  private int color;
  private boolean colorized;
  private int visibility = NotificationCompat.VISIBILITY_PRIVATE;
  private MediaSessionCompat.Token mediaSessionToken;

  public PlayerNotificationManager(Context context, String channelId, int notificationId, MediaDescriptionAdapter adapter) {
    this.context = context.getApplicationContext();
    this.channelId = channelId;
    this.notificationId = notificationId;
    this.adapter = adapter;
  }

  public void setPlayer(Player player) {
    if (this.player == player) {
      return;
    }
    if (this.player != null) {
      this.player.removeListener(listener);
    }
    this.player = player;
    if (player != null) {
      player.addListener(listener);
    }
    update();
  }

  /**
   * Ignored here; ExoPlayer adds a stop action under this name to the notification.
   */
  public void setStopAction(String stopAction) {}

  /**
   * Ignored here; ExoPlayer shows previous and next actions when this is true.
   */
  public void setUseNavigationActions(boolean useNavigationActions) {}

  public void setSmallIcon(int smallIcon) {
    this.smallIcon = smallIcon;
  }

  public void setMediaSessionToken(MediaSessionCompat.Token token) {
    mediaSessionToken = token;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void setColorized(boolean colorized) {
    this.colorized = colorized;
  }

  public void setVisibility(int visibility) {
    this.visibility = visibility;
  }

  private void update() {
    Player player = this.player;
    NotificationManagerCompat manager = NotificationManagerCompat.from(context);
    if (player == null
        || (player.getPlaybackState() != Player.STATE_BUFFERING && player.getPlaybackState() != Player.STATE_READY)) {
      manager.cancel(notificationId);
      return;
    }
    // The bitmap callback has no methods here, so a large icon that arrives later never reaches
    // the notification, unlike ExoPlayer, which updates it then.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(smallIcon)
        .setContentTitle(adapter.getCurrentContentTitle(player))
        .setContentText(adapter.getCurrentContentText(player))
        .setContentIntent(adapter.createCurrentContentIntent(player))
        .setLargeIcon(adapter.getCurrentLargeIcon(player, new BitmapCallback()))
        .setColor(color)
        .setColorized(colorized)
        .setVisibility(visibility)
        .setOngoing(player.getPlayWhenReady())
        .setShowWhen(false);
    if (mediaSessionToken != null) {
      builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSessionToken));
    }
    manager.notify(notificationId, builder.build());
  }
}
