// Stand-in for Google Cast's MediaMetadata: metadata for a Cast item, which no device here ever receives.
package com.google.android.gms.cast;

public final class MediaMetadata {
  public static final int MEDIA_TYPE_MOVIE = 1;
  public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

  public MediaMetadata(int mediaType) {}

  /**
   * Stores nothing here, unlike Cast.
   */
  public void putString(String key, String value) {}
}
