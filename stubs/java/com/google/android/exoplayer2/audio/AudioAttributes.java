// Stand-in for ExoPlayer 2.9's AudioAttributes: usage and content type of the audio.
package com.google.android.exoplayer2.audio;

public final class AudioAttributes {
  public static final class Builder {
    /**
     * Defaults to 0 here; ExoPlayer's builder defaults usage to C.USAGE_MEDIA.
     */
    private int usage;
    private int contentType;

    public Builder setUsage(int usage) {
      this.usage = usage;
      return this;
    }

    public Builder setContentType(int contentType) {
      this.contentType = contentType;
      return this;
    }

    public AudioAttributes build() {
      return new AudioAttributes(usage, contentType);
    }
  }

  public final int usage;
  public final int contentType;

  private AudioAttributes(int usage, int contentType) {
    this.usage = usage;
    this.contentType = contentType;
  }
}
