// Stand-in for ExoPlayer 2.9's RenderersFactory: the type only, as nothing is rendered here.
package com.google.android.exoplayer2;

public interface RenderersFactory {}
