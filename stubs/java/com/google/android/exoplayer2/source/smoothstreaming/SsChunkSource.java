// Stand-in for ExoPlayer 2.9's SsChunkSource: the factory type only, as no chunks are loaded here.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
  interface Factory {}
}
