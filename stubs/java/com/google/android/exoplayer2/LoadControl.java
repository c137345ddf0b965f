// Stand-in for ExoPlayer 2.9's LoadControl: the type only, as nothing is buffered here.
package com.google.android.exoplayer2;

public interface LoadControl {}
