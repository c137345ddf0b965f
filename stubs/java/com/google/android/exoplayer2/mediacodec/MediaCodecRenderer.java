// Stand-in for ExoPlayer 2.9's MediaCodecRenderer: only its decoder error type, as nothing is decoded here.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
  public static class DecoderInitializationException extends Exception {
    public final String mimeType;
    public final boolean secureDecoderRequired;
    public final String decoderName;

    public DecoderInitializationException(String message, Throwable cause, String mimeType,
        boolean secureDecoderRequired, String decoderName) {
      super(message, cause);
      this.mimeType = mimeType;
      this.secureDecoderRequired = secureDecoderRequired;
      this.decoderName = decoderName;
    }
  }

  private MediaCodecRenderer() {}
}
