// Stand-in for ExoPlayer 2.9's offline.StreamKey: period, group and track index of a stream.
package com.google.android.exoplayer2.offline;

/**
 * Unlike ExoPlayer's StreamKey, this has no equals, hashCode or ordering.
 */
public final class StreamKey {
  public final int periodIndex;
  public final int groupIndex;
  public final int trackIndex;

  public StreamKey(int periodIndex, int groupIndex, int trackIndex) {
    this.periodIndex = periodIndex;
    this.groupIndex = groupIndex;
    this.trackIndex = trackIndex;
  }
}
