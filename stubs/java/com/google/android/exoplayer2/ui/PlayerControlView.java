// Stand-in for ExoPlayer 2.9's PlayerControlView: play/pause buttons, position, duration and time bar for a Player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import java.util.Locale;

public class PlayerControlView extends FrameLayout {
  public interface VisibilityListener {
    void onVisibilityChange(int visibility);
  }

  private final View playButton;
  private final View pauseButton;
  private final TextView positionView;
  private final TextView durationView;
  private final DefaultTimeBar timeBar;
  private final Runnable updateProgressAction = this::updateProgress;
  private final Runnable hideAction = this::hide;
  private final Player.EventListener listener = new Player.EventListener() {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      updateAll();
      hideAfterTimeout();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
      updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
      updateProgress();
    }
  };
  private Player player;
  private VisibilityListener visibilityListener;
  private int showTimeoutMs = 5000;

  public PlayerControlView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The layout is fixed here; ExoPlayer lets a controller_layout_id attribute replace it.
    LayoutInflater.from(context).inflate(PlayerView.resId(context, "layout", "exo_player_control_view"), this);
    // Only play and pause buttons are wired here; ExoPlayer also binds previous, next, rewind,
    // fast-forward, repeat and shuffle views.
    playButton = findViewById(PlayerView.resId(context, "id", "exo_play"));
    pauseButton = findViewById(PlayerView.resId(context, "id", "exo_pause"));
    positionView = findViewById(PlayerView.resId(context, "id", "exo_position"));
    durationView = findViewById(PlayerView.resId(context, "id", "exo_duration"));
    // The time bar only shows progress; nothing seeks on scrubbing, unlike ExoPlayer's control
    // view.
    timeBar = findViewById(PlayerView.resId(context, "id", "exo_progress"));
    playButton.setOnClickListener(v -> play());
    pauseButton.setOnClickListener(v -> {
      if (player != null) {
        player.setPlayWhenReady(false);
      }
    });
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
    updateAll();
  }

  public void setShowTimeoutMs(int showTimeoutMs) {
    this.showTimeoutMs = showTimeoutMs;
    hideAfterTimeout();
  }

  public void setVisibilityListener(VisibilityListener visibilityListener) {
    this.visibilityListener = visibilityListener;
  }

  public void show() {
    if (!isVisible()) {
      setVisibility(VISIBLE);
      if (visibilityListener != null) {
        visibilityListener.onVisibilityChange(VISIBLE);
      }
      updateAll();
    }
    hideAfterTimeout();
  }

  public void hide() {
    if (isVisible()) {
      setVisibility(GONE);
      if (visibilityListener != null) {
        visibilityListener.onVisibilityChange(GONE);
      }
      removeCallbacks(updateProgressAction);
      removeCallbacks(hideAction);
    }
  }

  public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  public boolean dispatchMediaKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    // Only play and pause keys are handled here; ExoPlayer's control view also handles
    // fast-forward, rewind, next and previous keys.
    if (player == null || (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY
        && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE)) {
      return false;
    }
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && isPlaying())) {
        player.setPlayWhenReady(false);
      } else {
        play();
      }
    }
    return true;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    updateAll();
    hideAfterTimeout();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(updateProgressAction);
    removeCallbacks(hideAction);
  }

  private void play() {
    if (player != null) {
      if (player.getPlaybackState() == Player.STATE_ENDED) {
        player.seekTo(0);
      }
      player.setPlayWhenReady(true);
    }
  }

  private boolean isPlaying() {
    return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_IDLE
        && player.getPlaybackState() != Player.STATE_ENDED;
  }

  // Hides only while playing: a paused or stopped player keeps its controls shown.
  private void hideAfterTimeout() {
    removeCallbacks(hideAction);
    if (showTimeoutMs > 0 && isVisible() && isPlaying()) {
      postDelayed(hideAction, showTimeoutMs);
    }
  }

  private void updateAll() {
    boolean playing = isPlaying();
    playButton.setVisibility(playing ? GONE : VISIBLE);
    pauseButton.setVisibility(playing ? VISIBLE : GONE);
    updateProgress();
  }

  private void updateProgress() {
    removeCallbacks(updateProgressAction);
    if (!isVisible() || !isAttachedToWindow()) {
      return;
    }
    long position = player == null ? 0 : player.getCurrentPosition();
    long duration = player == null ? C.TIME_UNSET : player.getDuration();
    positionView.setText(format(position));
    durationView.setText(format(duration));
    timeBar.setPosition(position);
    timeBar.setDuration(duration);
    if (isPlaying()) {
      postDelayed(updateProgressAction, 1000 - position % 1000);
    }
  }

  private static String format(long timeMs) {
    long seconds = timeMs == C.TIME_UNSET ? 0 : (timeMs + 500) / 1000;
    return seconds >= 3600
        ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
        : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
  }
}
