// Stand-in for ExoPlayer 2.9's upstream.cache.NoOpCacheEvictor: never drops anything.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class NoOpCacheEvictor implements CacheEvictor {
  @Override
  public void onFileAdded(File[] completed) {}
}
