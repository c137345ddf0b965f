// Stand-in for ExoPlayer 2.9's hls.offline.HlsDownloadHelper: HLS (and SmoothStreaming, see SsDownloadHelper) is not
// offered offline here, so prepare always fails and no action is ever asked for.
package com.google.android.exoplayer2.source.hls.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;

public class HlsDownloadHelper extends DownloadHelper {
  private final Uri uri;

  public HlsDownloadHelper(Uri uri, DataSource.Factory manifestDataSourceFactory) {
    this.uri = uri;
  }

  @Override
  protected void prepareInternal() throws IOException {
    // Always fails here; ExoPlayer's helper loads the playlist instead.
    throw new IOException("Not offered offline: " + uri);
  }

  @Override
  public int getPeriodCount() {
    return 0;
  }

  @Override
  public TrackGroupArray getTrackGroups(int periodIndex) {
    return TrackGroupArray.EMPTY;
  }

  @Override
  public DownloadAction getDownloadAction(byte[] data, List<TrackKey> trackKeys) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DownloadAction getRemoveAction(byte[] data) {
    throw new UnsupportedOperationException();
  }
}
