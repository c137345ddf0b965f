// Stand-in for ExoPlayer 2.9's DrmSessionManager: the type only.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {}
