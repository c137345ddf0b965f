// Stand-in for ExoPlayer 2.9's offline.Downloader: fetches URIs whole into the cache, or removes them.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

public final class Downloader {
  private final Cache cache;
  private final DataSource.Factory upstreamFactory;
  private final List<Uri> uris;
  private final List<String> keys;
  private volatile boolean canceled;
  private volatile long downloadedBytes;
  private volatile float downloadPercentage = C.PERCENTAGE_UNSET;

  public Downloader(
      Cache cache, DataSource.Factory upstreamFactory, List<Uri> uris, List<String> keys) {
    this.cache = cache;
    this.upstreamFactory = upstreamFactory;
    this.uris = uris;
    this.keys = keys;
  }

  public void download() throws IOException {
    long doneBytes = 0;
    for (int i = 0; i < uris.size(); i++) {
      doneBytes += downloadFile(i, doneBytes);
    }
    downloadPercentage = 100;
  }

  /** Returns the size of file i once it is completely in the cache. */
  private long downloadFile(int i, long doneBytes) throws IOException {
    String key = keys.get(i);
    File file = cache.getCacheFile(key);
    if (!file.exists()) {
      File part = cache.startFile(key);
      long position = part.length();
      DataSource source = upstreamFactory.createDataSource();
      try {
        long length = source.open(new DataSpec(uris.get(i), position, C.LENGTH_UNSET, key));
        long total = length == C.LENGTH_UNSET ? C.LENGTH_UNSET : position + length;
        byte[] buffer = new byte[64 * 1024];
        try (FileOutputStream out = new FileOutputStream(part, true)) {
          int read;
          while ((read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
            if (canceled) {
              throw new InterruptedIOException("Canceled");
            }
            out.write(buffer, 0, read);
            position += read;
            downloadedBytes = doneBytes + position;
            if (total != C.LENGTH_UNSET && total > 0) {
              downloadPercentage = (i + (float) position / total) * 100f / uris.size();
            }
          }
        }
      } finally {
        source.close();
      }
      cache.commitFile(key);
    }
    downloadedBytes = doneBytes + file.length();
    downloadPercentage = (i + 1) * 100f / uris.size();
    return file.length();
  }

  public void cancel() {
    canceled = true;
  }

  public long getDownloadedBytes() {
    return downloadedBytes;
  }

  public float getDownloadPercentage() {
    return downloadPercentage;
  }

  public void remove() {
    for (String key : keys) {
      cache.removeKey(key);
    }
  }
}
