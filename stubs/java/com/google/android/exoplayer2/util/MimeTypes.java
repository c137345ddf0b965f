// Stand-in for ExoPlayer 2.9's MimeTypes: the MIME names used here and the track type of each.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

/**
 * Of the application types, only SubRip counts as text here, while ExoPlayer also counts TTML.
 */
public final class MimeTypes {
  public static final String VIDEO_UNKNOWN = "video/x-unknown";
  public static final String AUDIO_UNKNOWN = "audio/x-unknown";
  public static final String TEXT_SSA = "text/x-ssa";
  public static final String APPLICATION_SUBRIP = "application/x-subrip";

  private MimeTypes() {}

  public static int getTrackType(String mimeType) {
    if (mimeType == null) {
      return C.TRACK_TYPE_UNKNOWN;
    } else if (mimeType.startsWith("video/")) {
      return C.TRACK_TYPE_VIDEO;
    } else if (mimeType.startsWith("audio/")) {
      return C.TRACK_TYPE_AUDIO;
    } else if (mimeType.startsWith("text/") || APPLICATION_SUBRIP.equals(mimeType)) {
      return C.TRACK_TYPE_TEXT;
    }
    return C.TRACK_TYPE_UNKNOWN;
  }
}
