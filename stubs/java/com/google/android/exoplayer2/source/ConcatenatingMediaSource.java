// Stand-in for ExoPlayer 2.9's ConcatenatingMediaSource: a playlist, one window per child, growable while playing.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConcatenatingMediaSource extends BaseMediaSource {
  private final List<MediaSource> mediaSources = new CopyOnWriteArrayList<>();
  private volatile Runnable timelineListener;

  public void addMediaSource(MediaSource mediaSource) {
    addMediaSource(mediaSources.size(), mediaSource);
  }

  public void addMediaSource(int index, MediaSource mediaSource) {
    mediaSources.add(index, mediaSource);
    Runnable listener = timelineListener;
    if (listener != null) {
      listener.run();
    }
  }

  public int getSize() {
    return mediaSources.size();
  }

  public MediaSource getMediaSource(int index) {
    return mediaSources.get(index);
  }

  // Set by the player that prepares this playlist.
  public void setTimelineListener(Runnable timelineListener) {
    this.timelineListener = timelineListener;
  }

  @Override
  public TrackGroupArray load() throws IOException {
    // Only the first child is loaded, unlike ExoPlayer, which prepares every child.
    return mediaSources.get(0).load();
  }
}
