// Stand-in for ExoPlayer 2.9's SsMediaSource: fails with a source error unless the URI holds a SmoothStreaming manifest.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import java.io.IOException;

public final class SsMediaSource extends BaseMediaSource {
  private final Uri uri;
  private final DataSource.Factory manifestDataSourceFactory;

  /**
   * Chunk factory, handler and listener are ignored here, unlike ExoPlayer, which uses all three.
   */
  public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, SsChunkSource.Factory chunkSourceFactory,
      Handler eventHandler, MediaSourceEventListener eventListener) {
    this.uri = manifestUri;
    this.manifestDataSourceFactory = manifestDataSourceFactory;
  }

  @Override
  public TrackGroupArray load() throws IOException {
    return loadManifest(manifestDataSourceFactory, uri, "<SmoothStreamingMedia");
  }
}
