// Stand-in for ExoPlayer 2.9's HlsMediaSource: fails with a source error unless the URI holds an HLS playlist.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import java.io.IOException;

public final class HlsMediaSource extends BaseMediaSource {
  public static final class Factory {
    private final DataSource.Factory dataSourceFactory;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * The flag is ignored here, unlike ExoPlayer, which keeps it for chunkless preparation.
     */
    public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
      return this;
    }

    /**
     * Handler and listener are dropped here; ExoPlayer registers the listener for source events.
     */
    public HlsMediaSource createMediaSource(Uri playlistUri, Handler eventHandler, MediaSourceEventListener eventListener) {
      return new HlsMediaSource(playlistUri, dataSourceFactory);
    }
  }

  private final Uri uri;
  private final DataSource.Factory dataSourceFactory;

  private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
  }

  @Override
  public TrackGroupArray load() throws IOException {
    return loadManifest(dataSourceFactory, uri, "#EXTM3U");
  }
}
