// Stand-in for ExoPlayer 2.9's upstream.cache.Cache: a folder of whole files, one per cache key.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Set;

public interface Cache {
  /** Keys of the completed files. */
  Set<String> getKeys();

  /** Total size of the completed files in bytes. */
  long getCacheSpace();

  /** The completed file for key; it may not exist. */
  File getCacheFile(String key);

  /** The partial file a download of key appends to. */
  File startFile(String key);

  /** Turns the partial file of key into its completed file. */
  void commitFile(String key);

  /** Deletes the completed and partial file of key. */
  void removeKey(String key);
}
