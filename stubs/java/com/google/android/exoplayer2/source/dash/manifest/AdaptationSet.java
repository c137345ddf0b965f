// Stand-in for ExoPlayer 2.9's dash.manifest.AdaptationSet: a group of interchangeable representations.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class AdaptationSet {
  public final List<Representation> representations;

  public AdaptationSet(List<Representation> representations) {
    this.representations = representations;
  }
}
