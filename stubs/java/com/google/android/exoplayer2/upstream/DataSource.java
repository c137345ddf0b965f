// Stand-in for ExoPlayer 2.9's DataSource: reads the bytes a DataSpec names.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;

public interface DataSource {
  interface Factory {
    DataSource createDataSource();
  }

  /**
   * An empty default here, so a source that skips it drops the listener; ExoPlayer declares it
   * abstract.
   */
  default void addTransferListener(TransferListener transferListener) {}

  long open(DataSpec dataSpec) throws IOException;

  int read(byte[] buffer, int offset, int readLength) throws IOException;

  Uri getUri();

  void close() throws IOException;
}
