// Stand-in for ExoPlayer 2.9's offline.Downloader: fetches one URI whole into the cache, or removes it.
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

/**
 * A concrete class here, while ExoPlayer 2.9's Downloader is an interface with progressive, DASH,
 * HLS and SmoothStreaming implementations.
 */
public final class Downloader {
  private final Cache cache;
  private final DataSource.Factory upstreamFactory;
  private final Uri uri;
  private final String key;
  private volatile boolean canceled;
  private volatile long downloadedBytes;
  private volatile float downloadPercentage = C.PERCENTAGE_UNSET;

  public Downloader(Cache cache, DataSource.Factory upstreamFactory, Uri uri, String key) {
    this.cache = cache;
    this.upstreamFactory = upstreamFactory;
    this.uri = uri;
    this.key = key;
  }

  /**
   * Only IOException is thrown here; ExoPlayer 2.9's Downloader also declares InterruptedException
   * on download and remove.
   */
  public void download() throws IOException {
    File file = cache.getCacheFile(key);
    if (!file.exists()) {
      File part = cache.startFile(key);
      long position = part.length();
      DataSource source = upstreamFactory.createDataSource();
      try {
        long length = source.open(new DataSpec(uri, position, C.LENGTH_UNSET, key));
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
            downloadedBytes = position;
            if (total > 0) {
              downloadPercentage = position * 100f / total;
            }
          }
        }
      } finally {
        source.close();
      }
      cache.commitFile(key);
    }
    downloadedBytes = file.length();
    downloadPercentage = 100;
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
    cache.removeKey(key);
  }
}
