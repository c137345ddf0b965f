// Stand-in for ExoPlayer 2.9's DefaultDataSource: local files itself, anything else through the base source.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;

/**
 * Only URIs with no scheme or a file scheme are read locally, and those reads are not reported to
 * the listener; ExoPlayer also serves asset and content URIs itself.
 */
public final class DefaultDataSource implements DataSource {
  private final DataSource baseDataSource;
  private DataSource dataSource;

  public DefaultDataSource(DataSource baseDataSource) {
    this.baseDataSource = baseDataSource;
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    baseDataSource.addTransferListener(transferListener);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    String scheme = dataSpec.uri.getScheme();
    dataSource = scheme == null || "file".equals(scheme) ? new FileDataSource() : baseDataSource;
    return dataSource.open(dataSpec);
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    return dataSource.read(buffer, offset, readLength);
  }

  @Override
  public Uri getUri() {
    return dataSource == null ? null : dataSource.getUri();
  }

  @Override
  public void close() throws IOException {
    if (dataSource != null) {
      try {
        dataSource.close();
      } finally {
        dataSource = null;
      }
    }
  }
}
