// Stand-in for ExoPlayer 2.9's dash.manifest.Representation: one stream of an adaptation set.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;

public class Representation {
  public final Format format;

  public Representation(Format format) {
    this.format = format;
  }
}
