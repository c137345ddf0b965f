// Stand-in for ExoPlayer 2.9's FrameworkMediaDrm: nothing is decrypted here, so every scheme is unsupported.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
  private FrameworkMediaDrm() {}

  public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
    // Always throws, unlike ExoPlayer's.
    throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
  }
}
