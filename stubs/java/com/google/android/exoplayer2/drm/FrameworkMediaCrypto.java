// Stand-in for ExoPlayer 2.9's FrameworkMediaCrypto: the type only.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
  private FrameworkMediaCrypto() {}
}
