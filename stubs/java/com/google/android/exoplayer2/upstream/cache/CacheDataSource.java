// Stand-in for ExoPlayer 2.9's upstream.cache.CacheDataSource: reads a completed cached file, else the upstream.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Serves a key only when its whole completed file exists and otherwise reads straight from
 * upstream without writing anything to the cache. The flags are ignored and onCacheIgnored is
 * never called, unlike in ExoPlayer.
 */
public final class CacheDataSource implements DataSource {
  public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;

  /** Told how many bytes were served from the cache. */
  public interface EventListener {
    void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);

    void onCacheIgnored(int reason);
  }

  private final Cache cache;
  private final DataSource upstream;
  private final EventListener eventListener;

  private RandomAccessFile cachedFile;
  private Uri uri;
  private long bytesRemaining;
  private long cachedBytesRead;
  private boolean readingUpstream;

  public CacheDataSource(Cache cache, DataSource upstream, int flags, EventListener eventListener) {
    this.cache = cache;
    this.upstream = upstream;
    this.eventListener = eventListener;
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    String key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
    File file = cache.getCacheFile(key);
    if (file.exists()) {
      cachedFile = new RandomAccessFile(file, "r");
      cachedFile.seek(dataSpec.absoluteStreamPosition);
      long available = file.length() - dataSpec.absoluteStreamPosition;
      bytesRemaining =
          dataSpec.length == C.LENGTH_UNSET ? available : Math.min(dataSpec.length, available);
      uri = dataSpec.uri;
      return bytesRemaining;
    }
    if (upstream == null) {
      throw new FileNotFoundException("Not cached: " + key);
    }
    readingUpstream = true;
    return upstream.open(dataSpec);
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    if (readingUpstream) {
      return upstream.read(buffer, offset, readLength);
    }
    if (bytesRemaining == 0) {
      return C.RESULT_END_OF_INPUT;
    }
    int read = cachedFile.read(buffer, offset, (int) Math.min(readLength, bytesRemaining));
    if (read == -1) {
      return C.RESULT_END_OF_INPUT;
    }
    bytesRemaining -= read;
    cachedBytesRead += read;
    return read;
  }

  @Override
  public Uri getUri() {
    return readingUpstream ? upstream.getUri() : uri;
  }

  @Override
  public void close() throws IOException {
    if (readingUpstream) {
      readingUpstream = false;
      upstream.close();
      return;
    }
    uri = null;
    if (cachedFile != null) {
      cachedFile.close();
      cachedFile = null;
      if (eventListener != null && cachedBytesRead > 0) {
        eventListener.onCachedBytesRead(cache.getCacheSpace(), cachedBytesRead);
      }
      cachedBytesRead = 0;
    }
  }
}
