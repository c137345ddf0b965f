// Stand-in for ExoPlayer 2.9's ExoMediaDrm: the type only.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T extends ExoMediaCrypto> {}
