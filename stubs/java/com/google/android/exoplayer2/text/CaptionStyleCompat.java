// Stand-in for ExoPlayer 2.9's CaptionStyleCompat: a subtitle style; nothing draws subtitles here.
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

public final class CaptionStyleCompat {
  public static final int EDGE_TYPE_OUTLINE = 1;

  /**
   * Arguments are discarded; ExoPlayer keeps them.
   */
  public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
      Typeface typeface) {}
}
