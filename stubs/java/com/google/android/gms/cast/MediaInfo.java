// Stand-in for Google Cast's MediaInfo: a Cast item description, which no device here ever receives.
package com.google.android.gms.cast;

public final class MediaInfo {
  public static final int STREAM_TYPE_BUFFERED = 1;

  public static final class Builder {
    public Builder(String contentId) {}

    /**
     * Builder setters keep nothing here, unlike Cast.
     */
    public Builder setStreamType(int streamType) {
      return this;
    }

    public Builder setContentType(String contentType) {
      return this;
    }

    public Builder setMetadata(MediaMetadata metadata) {
      return this;
    }

    public MediaInfo build() {
      return new MediaInfo();
    }
  }

  private MediaInfo() {}
}
