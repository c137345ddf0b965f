// Stand-in for ExoPlayer 2.9's PlaybackParameters: only the type of Player.EventListener's callback; speed stays 1.
package com.google.android.exoplayer2;

public final class PlaybackParameters {}
