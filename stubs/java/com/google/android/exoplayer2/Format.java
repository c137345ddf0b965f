// Stand-in for ExoPlayer 2.9's Format: the description of one track, with the fields the app reads.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;
import java.util.List;

/**
 * The factories here keep only the label, MIME types, bitrate, size and language; ExoPlayer's
 * Format also keeps the id, codecs, frame rate, channel count, sample rate and selection flags,
 * which this stub drops.
 */
public final class Format {
  public static final int NO_VALUE = -1;
  public static final long OFFSET_SAMPLE_RELATIVE = Long.MAX_VALUE;

  public final String label;
  public final String containerMimeType;
  public final String sampleMimeType;
  public final int bitrate;
  public final int width;
  public final int height;
  public final String language;

  private Format(String label, String containerMimeType, String sampleMimeType, int bitrate, int width, int height,
      String language) {
    this.label = label;
    this.containerMimeType = containerMimeType;
    this.sampleMimeType = sampleMimeType;
    this.bitrate = bitrate;
    this.width = width;
    this.height = height;
    this.language = language;
  }

  public static Format createVideoContainerFormat(String id, String label, String containerMimeType,
      String sampleMimeType, String codecs, int bitrate, int width, int height, float frameRate,
      List<byte[]> initializationData, int selectionFlags) {
    return new Format(label, containerMimeType, sampleMimeType, bitrate, width, height, null);
  }

  public static Format createAudioContainerFormat(String id, String label, String containerMimeType,
      String sampleMimeType, String codecs, int bitrate, int channelCount, int sampleRate,
      List<byte[]> initializationData, int selectionFlags, String language) {
    return new Format(label, containerMimeType, sampleMimeType, bitrate, NO_VALUE, NO_VALUE, language);
  }

  public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
      int selectionFlags, String language, int accessibilityChannel, DrmInitData drmInitData,
      long subsampleOffsetUs, List<byte[]> initializationData) {
    return new Format(null, null, sampleMimeType, bitrate, NO_VALUE, NO_VALUE, language);
  }
}
