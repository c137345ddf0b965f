// Stand-in for ExoPlayer 2.9's DrmInitData: only the type, as nothing here is decrypted.
package com.google.android.exoplayer2.drm;

public final class DrmInitData {}
