// Stand-in for ExoPlayer 2.9's upstream.cache.CacheEvictor: decides which cached files to drop.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface CacheEvictor {
  /** Called after a file was added to the cache; completed holds all completed files. */
  void onFileAdded(File[] completed);
}
