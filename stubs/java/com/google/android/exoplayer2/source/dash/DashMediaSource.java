// Stand-in for ExoPlayer 2.9's DashMediaSource: fails with a source error unless the URI holds a DASH manifest.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import java.io.IOException;

public final class DashMediaSource extends BaseMediaSource {
  public static final class Factory {
    private final DataSource.Factory dataSourceFactory;

    public Factory(DataSource.Factory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * The parser is ignored here, whereas the library parses the manifest with it, so any stream
     * filtering it would apply is lost.
     */
    public Factory setManifestParser(ParsingLoadable.Parser<? extends DashManifest> manifestParser) {
      return this;
    }

    public DashMediaSource createMediaSource(Uri manifestUri) {
      return new DashMediaSource(manifestUri, dataSourceFactory);
    }
  }

  private final Uri uri;
  private final DataSource.Factory dataSourceFactory;

  private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
  }

  @Override
  public TrackGroupArray load() throws IOException {
    return loadManifest(dataSourceFactory, uri, "<MPD");
  }
}
