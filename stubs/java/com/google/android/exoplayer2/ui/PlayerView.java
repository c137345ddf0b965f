// Stand-in for ExoPlayer 2.9's PlayerView: the video frame (artwork only, as nothing is decoded), the subtitle view
// and a PlayerControlView that a touch shows or hides.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.exoplayer2.Player;

/**
 * Inflates the layout and views by resource name and starts with the controller hidden; unlike
 * ExoPlayer, it reads none of the layout attributes it is given.
 */
public class PlayerView extends FrameLayout {
  private final AspectRatioFrameLayout contentFrame;
  private final ImageView artworkView;
  private final SubtitleView subtitleView;
  private final PlayerControlView controller;
  private final Player.EventListener listener = new Player.EventListener() {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      if (!playWhenReady || playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
        showController();
      }
    }
  };
  private Player player;

  public PlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(resId(context, "layout", "exo_player_view"), this);
    contentFrame = findViewById(resId(context, "id", "exo_content_frame"));
    artworkView = findViewById(resId(context, "id", "exo_artwork"));
    subtitleView = findViewById(resId(context, "id", "exo_subtitles"));
    controller = findViewById(resId(context, "id", "exo_controller"));
    controller.hide();
  }

  static int resId(Context context, String type, String name) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  public void setPlayer(Player player) {
    if (this.player == player) {
      return;
    }
    if (this.player != null) {
      this.player.removeListener(listener);
    }
    this.player = player;
    controller.setPlayer(player);
    if (player != null) {
      player.addListener(listener);
      showController();
    }
  }

  public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
    controller.setVisibilityListener(listener);
  }

  public int getResizeMode() {
    return contentFrame.getResizeMode();
  }

  public void setResizeMode(int resizeMode) {
    contentFrame.setResizeMode(resizeMode);
  }

  public SubtitleView getSubtitleView() {
    return subtitleView;
  }

  public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    controller.setShowTimeoutMs(controllerShowTimeoutMs);
  }

  /**
   * Does nothing here, while ExoPlayer's PlayerView shows its buffering spinner during buffering
   * when this is true.
   */
  public void setShowBuffering(boolean showBuffering) {}

  public void setDefaultArtwork(Bitmap defaultArtwork) {
    artworkView.setImageBitmap(defaultArtwork);
    artworkView.setVisibility(defaultArtwork != null ? VISIBLE : GONE);
  }

  public void showController() {
    controller.show();
  }

  public boolean dispatchMediaKeyEvent(KeyEvent event) {
    return controller.dispatchMediaKeyEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
      return false;
    }
    if (controller.isVisible()) {
      controller.hide();
    } else {
      showController();
    }
    return true;
  }
}
