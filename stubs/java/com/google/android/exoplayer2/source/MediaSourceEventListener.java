// Stand-in for ExoPlayer 2.9's MediaSourceEventListener: the type only; the app passes null.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {}
