// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: keeps the player's state and tells its listeners on the
// application thread; each window's media is opened through its DataSource.Factory, never decoded.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
  /**
   * Every player here reports these four renderer types in this order; in ExoPlayer the renderers
   * come from the RenderersFactory, so their count and order can differ.
   */
  private static final int[] RENDERER_TYPES =
      {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

  private final Handler handler;
  private final TrackSelector trackSelector;
  private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
  private final Runnable endOfWindow = this::onEndOfWindow;
  private MediaSource mediaSource;
  private int playbackState = STATE_IDLE;
  private boolean playWhenReady;
  private int windowIndex;
  private long positionMs;
  private long positionUpdateTimeMs;
  private long durationMs = C.TIME_UNSET;
  private int loadId;
  private Timeline timeline = Timeline.EMPTY;
  private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
  private TrackSelectionArray trackSelections = new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);

  SimpleExoPlayer(TrackSelector trackSelector) {
    Looper looper = Looper.myLooper();
    handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    this.trackSelector = trackSelector;
    trackSelector.init(this::selectTracks);
  }

  public void prepare(MediaSource mediaSource) {
    this.mediaSource = mediaSource;
    if (mediaSource instanceof ConcatenatingMediaSource) {
      ConcatenatingMediaSource playlist = (ConcatenatingMediaSource) mediaSource;
      playlist.setTimelineListener(() -> handler.post(() -> {
        if (this.mediaSource == playlist) {
          updateTimeline(TIMELINE_CHANGE_REASON_DYNAMIC);
        }
      }));
    }
    windowIndex = 0;
    positionMs = 0;
    positionUpdateTimeMs = SystemClock.elapsedRealtime();
    updateTimeline(TIMELINE_CHANGE_REASON_PREPARED);
    startWindow();
  }

  /**
   * Does nothing in this stub; ExoPlayer applies the attributes and, when handleAudioFocus is
   * true, manages audio focus during playback.
   */
  public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {}

  @Override
  public Looper getApplicationLooper() {
    return handler.getLooper();
  }

  @Override
  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(EventListener listener) {
    listeners.remove(listener);
  }

  @Override
  public int getPlaybackState() {
    return playbackState;
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      syncPosition();
      this.playWhenReady = playWhenReady;
      for (EventListener listener : listeners) {
        listener.onPlayerStateChanged(playWhenReady, playbackState);
      }
      scheduleEndOfWindow();
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    this.positionMs = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
    positionUpdateTimeMs = SystemClock.elapsedRealtime();
    for (EventListener listener : listeners) {
      listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
    }
    if (mediaSource != null && playbackState == STATE_ENDED) {
      startWindow();
    }
    scheduleEndOfWindow();
    // onSeekProcessed is called before seekTo returns here; ExoPlayer calls it later, once its
    // playback thread has handled the seek.
    for (EventListener listener : listeners) {
      listener.onSeekProcessed();
    }
  }

  @Override
  public void stop() {
    loadId++;
    setPlaybackState(STATE_IDLE);
  }

  @Override
  public void release() {
    loadId++;
    handler.removeCallbacksAndMessages(null);
    listeners.clear();
    mediaSource = null;
    playbackState = STATE_IDLE;
  }

  @Override
  public int getRendererType(int index) {
    return RENDERER_TYPES[index];
  }

  @Override
  public TrackSelectionArray getCurrentTrackSelections() {
    return trackSelections;
  }

  @Override
  public int getCurrentWindowIndex() {
    return windowIndex;
  }

  @Override
  public int getNextWindowIndex() {
    return windowIndex + 1 < timeline.getWindowCount() ? windowIndex + 1 : C.INDEX_UNSET;
  }

  @Override
  public long getDuration() {
    return durationMs;
  }

  @Override
  public long getCurrentPosition() {
    // The position here is wall-clock time since the last update, capped at the duration, because
    // no media plays; ExoPlayer reports the position its renderers have actually reached.
    if (!playWhenReady || playbackState != STATE_READY) {
      return positionMs;
    }
    long elapsedMs = SystemClock.elapsedRealtime() - positionUpdateTimeMs;
    long position = positionMs + elapsedMs;
    return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
  }

  private void syncPosition() {
    positionMs = getCurrentPosition();
    positionUpdateTimeMs = SystemClock.elapsedRealtime();
  }

  private void setPlaybackState(int playbackState) {
    if (this.playbackState != playbackState) {
      syncPosition();
      this.playbackState = playbackState;
      for (EventListener listener : listeners) {
        listener.onPlayerStateChanged(playWhenReady, playbackState);
      }
    }
    scheduleEndOfWindow();
  }

  private void updateTimeline(int reason) {
    final int count = mediaSource instanceof ConcatenatingMediaSource
        ? ((ConcatenatingMediaSource) mediaSource).getSize() : mediaSource != null ? 1 : 0;
    timeline = new Timeline() {
      @Override
      public int getWindowCount() {
        return count;
      }
    };
    for (EventListener listener : listeners) {
      listener.onTimelineChanged(timeline, null, reason);
    }
  }

  // Opens the current window's media on a loader thread; the answer counts only if nothing was started since.
  private void startWindow() {
    final int id = ++loadId;
    durationMs = C.TIME_UNSET;
    if (windowIndex >= timeline.getWindowCount()) {
      setPlaybackState(STATE_ENDED);
      return;
    }
    // Every window, including each step through a playlist, passes through STATE_BUFFERING here
    // while its source opens; ExoPlayer can move to the next window without leaving STATE_READY
    // once it has buffered ahead.
    setPlaybackState(STATE_BUFFERING);
    final MediaSource source = mediaSource instanceof ConcatenatingMediaSource
        ? ((ConcatenatingMediaSource) mediaSource).getMediaSource(windowIndex) : mediaSource;
    new Thread(() -> {
      Runnable result;
      try {
        TrackGroupArray groups = source.load();
        result = () -> onWindowLoaded(groups, source.getDurationUs());
      } catch (IOException e) {
        result = () -> onError(ExoPlaybackException.createForSource(e));
      } catch (RuntimeException e) {
        result = () -> onError(ExoPlaybackException.createForUnexpected(e));
      }
      Runnable finalResult = result;
      handler.post(() -> {
        if (id == loadId) {
          finalResult.run();
        }
      });
    }, "ExoPlayer:Loader").start();
  }

  private void onWindowLoaded(TrackGroupArray groups, long durationUs) {
    trackGroups = groups;
    durationMs = C.usToMs(durationUs);
    selectTracks();
    setPlaybackState(STATE_READY);
  }

  private void onError(ExoPlaybackException error) {
    setPlaybackState(STATE_IDLE);
    for (EventListener listener : listeners) {
      listener.onPlayerError(error);
    }
  }

  private void selectTracks() {
    trackSelections = trackSelector.selectTracks(RENDERER_TYPES, trackGroups);
    for (EventListener listener : listeners) {
      listener.onTracksChanged(trackGroups, trackSelections);
    }
  }

  private void scheduleEndOfWindow() {
    handler.removeCallbacks(endOfWindow);
    if (playWhenReady && playbackState == STATE_READY && durationMs != C.TIME_UNSET) {
      handler.postDelayed(endOfWindow, Math.max(0, durationMs - getCurrentPosition()));
    }
  }

  private void onEndOfWindow() {
    int next = getNextWindowIndex();
    if (next == C.INDEX_UNSET) {
      setPlaybackState(STATE_ENDED);
      return;
    }
    windowIndex = next;
    positionMs = 0;
    positionUpdateTimeMs = SystemClock.elapsedRealtime();
    for (EventListener listener : listeners) {
      listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
    }
    startWindow();
  }
}
