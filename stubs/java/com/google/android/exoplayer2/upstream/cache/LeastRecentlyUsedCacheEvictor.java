// Stand-in for ExoPlayer 2.9's upstream.cache.LeastRecentlyUsedCacheEvictor: drops the oldest files over a size cap.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;

/**
 * Ranks files by modification time, not last access, and spares the newest.
 */
public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
  private final long maxBytes;

  public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    this.maxBytes = maxBytes;
  }

  @Override
  public void onFileAdded(File[] completed) {
    long total = 0;
    for (File file : completed) {
      total += file.length();
    }
    File[] files = completed.clone();
    Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
    for (int i = 0; i < files.length - 1 && total > maxBytes; i++) {
      total -= files[i].length();
      files[i].delete();
    }
  }
}
