// Stand-in for ExoPlayer 2.9's TrackSelection: the track chosen from a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public interface TrackSelection {
  interface Factory {
    TrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks);
  }

  TrackGroup getTrackGroup();

  Format getSelectedFormat();
}
