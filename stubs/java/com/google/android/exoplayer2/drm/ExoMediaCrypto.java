// Stand-in for ExoPlayer 2.9's ExoMediaCrypto: the type only.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {}
