// Stand-in for ExoPlayer 2.9's MediaDrmCallback: the type only.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {}
