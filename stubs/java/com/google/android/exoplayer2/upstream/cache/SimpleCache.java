// Stand-in for ExoPlayer 2.9's upstream.cache.SimpleCache: whole files in one folder, named by their cache key.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps no index, so keys and sizes come from listing the folder on each call. Two instances may
 * share one folder, which ExoPlayer forbids.
 */
public final class SimpleCache implements Cache {
  private static final String PART_SUFFIX = ".%part";

  private final File cacheDir;
  private final CacheEvictor evictor;

  public SimpleCache(File cacheDir, CacheEvictor evictor) {
    this.cacheDir = cacheDir;
    this.evictor = evictor;
    cacheDir.mkdirs();
  }

  @Override
  public synchronized Set<String> getKeys() {
    Set<String> keys = new HashSet<>();
    for (File file : completedFiles()) {
      keys.add(Uri.decode(file.getName()));
    }
    return keys;
  }

  @Override
  public synchronized long getCacheSpace() {
    long total = 0;
    for (File file : completedFiles()) {
      total += file.length();
    }
    return total;
  }

  @Override
  public File getCacheFile(String key) {
    return new File(cacheDir, Uri.encode(key));
  }

  @Override
  public File startFile(String key) {
    cacheDir.mkdirs();
    return new File(cacheDir, Uri.encode(key) + PART_SUFFIX);
  }

  @Override
  public synchronized void commitFile(String key) {
    File file = getCacheFile(key);
    file.delete();
    startFile(key).renameTo(file);
    evictor.onFileAdded(completedFiles());
  }

  @Override
  public synchronized void removeKey(String key) {
    getCacheFile(key).delete();
    startFile(key).delete();
  }

  // This stand-in keeps no index file or folder lock open, so there is nothing to free.
  public void release() {}

  private File[] completedFiles() {
    File[] files = cacheDir.listFiles(file -> file.isFile() && !file.getName().endsWith(PART_SUFFIX));
    return files != null ? files : new File[0];
  }
}
