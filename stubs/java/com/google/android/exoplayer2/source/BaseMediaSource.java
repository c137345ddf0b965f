// Stand-in for ExoPlayer 2.9's BaseMediaSource: reads the first bytes of a URI through a DataSource.Factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class BaseMediaSource implements MediaSource {

  /**
   * The library's base class opens no data itself; this reads at most the first 4096 bytes of the
   * URI, fewer if the stream ends first.
   */
  protected static byte[] readHead(DataSource.Factory factory, Uri uri, String key) throws IOException {
    DataSourceInputStream in =
        new DataSourceInputStream(factory.createDataSource(), new DataSpec(uri, 0, C.LENGTH_UNSET, key));
    try {
      byte[] head = new byte[4096];
      int length = 0;
      int read;
      while (length < head.length && (read = in.read(head, length, head.length - length)) != -1) {
        length += read;
      }
      return Arrays.copyOf(head, length);
    } finally {
      in.close();
    }
  }

  // A manifest source: fails unless the URI holds the manifest's marker.
  protected static TrackGroupArray loadManifest(DataSource.Factory factory, Uri uri, String marker) throws IOException {
    if (!new String(readHead(factory, uri, null), StandardCharsets.UTF_8).contains(marker)) {
      throw new ParserException("No " + marker + " manifest at " + uri);
    }
    return TrackGroupArray.EMPTY;
  }
}
