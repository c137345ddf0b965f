// Stand-in for ExoPlayer 2.9's SingleSampleMediaSource: one side-loaded sample (a subtitle file) of a given format.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import java.io.IOException;

public final class SingleSampleMediaSource extends BaseMediaSource {
  private final Uri uri;
  private final DataSource.Factory dataSourceFactory;
  private final Format format;
  private final long durationUs;

  public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
    this.format = format;
    this.durationUs = durationUs;
  }

  @Override
  public TrackGroupArray load() throws IOException {
    // Reads only the head to check that the URI opens, whereas the library loads the whole sample.
    readHead(dataSourceFactory, uri, null);
    return new TrackGroupArray(new TrackGroup(format));
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }
}
