// Stand-in for Google Cast's MediaQueueItem: a Cast queue item, which no device here ever receives.
package com.google.android.gms.cast;

public final class MediaQueueItem {
  public static final class Builder {
    /**
     * The media is dropped here.
     */
    public Builder(MediaInfo media) {}

    public MediaQueueItem build() {
      return new MediaQueueItem();
    }
  }

  private MediaQueueItem() {}
}
