// Stand-in for ExoPlayer 2.9's CastPlayer: a Cast device is never found here, so no session is ever available
// and the player stays idle.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;

public final class CastPlayer implements Player {
  public interface SessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
  }

  private final TrackSelectionArray trackSelections = new TrackSelectionArray();
  private boolean playWhenReady;

  public CastPlayer(CastContext castContext) {}

  public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {}

  public boolean isCastSessionAvailable() {
    return false;
  }

  /**
   * The item is ignored here, whereas ExoPlayer's loadItem queues it on the Cast session.
   */
  public void loadItem(MediaQueueItem item, long positionMs) {}

  @Override
  public Looper getApplicationLooper() {
    return Looper.getMainLooper();
  }

  @Override
  public void addListener(EventListener listener) {}

  @Override
  public void removeListener(EventListener listener) {}

  @Override
  public int getPlaybackState() {
    return STATE_IDLE;
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {}

  @Override
  public void stop() {}

  @Override
  public void release() {}

  /**
   * Every index gives TRACK_TYPE_UNKNOWN here, unlike ExoPlayer, which maps renderer indexes 0 to
   * 2 to video, audio and text.
   */
  @Override
  public int getRendererType(int index) {
    return C.TRACK_TYPE_UNKNOWN;
  }

  @Override
  public TrackSelectionArray getCurrentTrackSelections() {
    return trackSelections;
  }

  @Override
  public int getCurrentWindowIndex() {
    return 0;
  }

  @Override
  public int getNextWindowIndex() {
    return C.INDEX_UNSET;
  }

  @Override
  public long getDuration() {
    return C.TIME_UNSET;
  }

  @Override
  public long getCurrentPosition() {
    return 0;
  }
}
