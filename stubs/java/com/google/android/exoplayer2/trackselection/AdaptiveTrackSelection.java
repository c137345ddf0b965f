// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection: nothing is streamed here, so it keeps the first offered track.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {
  public static final class Factory implements TrackSelection.Factory {
    public Factory(BandwidthMeter bandwidthMeter) {}

    @Override
    public TrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
      return new AdaptiveTrackSelection(group, tracks);
    }
  }

  private final TrackGroup group;
  private final int[] tracks;

  private AdaptiveTrackSelection(TrackGroup group, int[] tracks) {
    this.group = group;
    this.tracks = tracks;
  }

  @Override
  public TrackGroup getTrackGroup() {
    return group;
  }

  @Override
  public Format getSelectedFormat() {
    // Always the first listed track, unlike ExoPlayer, which adapts among the listed tracks by
    // bandwidth.
    return group.getFormat(tracks[0]);
  }
}
