// Stand-in for ExoPlayer 2.9's FileDataSource: reads a local file.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Never tells a TransferListener and throws plain IOExceptions, where ExoPlayer's version notifies
 * listeners and wraps errors in FileDataSourceException.
 */
public final class FileDataSource implements DataSource {
  private RandomAccessFile file;
  private Uri uri;
  private long bytesRemaining;

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    uri = dataSpec.uri;
    file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
    file.seek(dataSpec.position);
    bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position : dataSpec.length;
    if (bytesRemaining < 0) {
      throw new EOFException();
    }
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    if (readLength == 0) {
      return 0;
    }
    if (bytesRemaining == 0) {
      return C.RESULT_END_OF_INPUT;
    }
    int read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
    if (read > 0) {
      bytesRemaining -= read;
    }
    return read < 0 ? C.RESULT_END_OF_INPUT : read;
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public void close() throws IOException {
    uri = null;
    try {
      if (file != null) {
        file.close();
      }
    } finally {
      file = null;
    }
  }
}
