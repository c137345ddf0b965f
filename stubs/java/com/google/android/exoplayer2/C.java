// Stand-in for ExoPlayer 2.9's C: the constants the app and the other stand-ins use.
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class C {
  public static final long TIME_UNSET = Long.MIN_VALUE + 1;
  public static final int INDEX_UNSET = -1;
  public static final int LENGTH_UNSET = -1;
  public static final int RESULT_END_OF_INPUT = -1;
  public static final int PERCENTAGE_UNSET = -1;

  public static final int USAGE_MEDIA = 1;
  public static final int CONTENT_TYPE_MUSIC = 2;

  @Retention(RetentionPolicy.SOURCE)
  public @interface ContentType {}
  public static final int TYPE_DASH = 0;
  public static final int TYPE_SS = 1;
  public static final int TYPE_HLS = 2;
  public static final int TYPE_OTHER = 3;

  public static final int TRACK_TYPE_UNKNOWN = -1;
  public static final int TRACK_TYPE_AUDIO = 1;
  public static final int TRACK_TYPE_VIDEO = 2;
  public static final int TRACK_TYPE_TEXT = 3;
  public static final int TRACK_TYPE_METADATA = 4;

  public static final int SELECTION_FLAG_DEFAULT = 1;
  public static final int SELECTION_FLAG_FORCED = 2;

  private C() {}

  public static long usToMs(long timeUs) {
    // Only TIME_UNSET passes through unchanged here; ExoPlayer also keeps TIME_END_OF_SOURCE
    // (Long.MIN_VALUE), which this stub divides by 1000.
    return timeUs == TIME_UNSET ? TIME_UNSET : timeUs / 1000;
  }
}
