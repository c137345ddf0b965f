// Stand-in for ExoPlayer 2.9's offline.TrackKey: period, group and track index of a chosen track.
package com.google.android.exoplayer2.offline;

public final class TrackKey {
  public final int periodIndex;
  public final int groupIndex;
  public final int trackIndex;

  public TrackKey(int periodIndex, int groupIndex, int trackIndex) {
    this.periodIndex = periodIndex;
    this.groupIndex = groupIndex;
    this.trackIndex = trackIndex;
  }
}
