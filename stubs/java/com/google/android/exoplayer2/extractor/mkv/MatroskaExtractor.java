// Stand-in for ExoPlayer 2.9's MatroskaExtractor: its flag constant only.
package com.google.android.exoplayer2.extractor.mkv;

public final class MatroskaExtractor {
  public static final int FLAG_DISABLE_SEEK_FOR_CUES = 1;

  private MatroskaExtractor() {}
}
