// Stand-in for ExoPlayer 2.9's DefaultSsChunkSource: only its Factory, as no chunks are loaded here.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource implements SsChunkSource {
  public static final class Factory implements SsChunkSource.Factory {
    public Factory(DataSource.Factory dataSourceFactory) {}
  }

  private DefaultSsChunkSource() {}
}
