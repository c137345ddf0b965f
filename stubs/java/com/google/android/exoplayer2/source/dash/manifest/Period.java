// Stand-in for ExoPlayer 2.9's dash.manifest.Period: a time span of a DASH manifest.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class Period {
  public final long startMs;
  public final List<AdaptationSet> adaptationSets;

  public Period(long startMs, List<AdaptationSet> adaptationSets) {
    this.startMs = startMs;
    this.adaptationSets = adaptationSets;
  }
}
