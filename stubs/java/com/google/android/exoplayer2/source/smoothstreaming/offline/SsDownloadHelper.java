// Stand-in for ExoPlayer 2.9's smoothstreaming.offline.SsDownloadHelper: not offered offline, as HlsDownloadHelper.
package com.google.android.exoplayer2.source.smoothstreaming.offline;

import android.net.Uri;

import com.google.android.exoplayer2.source.hls.offline.HlsDownloadHelper;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsDownloadHelper extends HlsDownloadHelper {
  public SsDownloadHelper(Uri uri, DataSource.Factory manifestDataSourceFactory) {
    super(uri, manifestDataSourceFactory);
  }
}
