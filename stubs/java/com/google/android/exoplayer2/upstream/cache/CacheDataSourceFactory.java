// Stand-in for ExoPlayer 2.9's upstream.cache.CacheDataSourceFactory: makes read-only CacheDataSources.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Builds no cache write sink; with no upstream factory its sources fail on uncached keys.
 */
public final class CacheDataSourceFactory implements DataSource.Factory {
  private final Cache cache;
  private final DataSource.Factory upstreamFactory;
  private final int flags;
  private final CacheDataSource.EventListener eventListener;

  public CacheDataSourceFactory(
      Cache cache,
      DataSource.Factory upstreamFactory,
      int flags,
      CacheDataSource.EventListener eventListener) {
    this.cache = cache;
    this.upstreamFactory = upstreamFactory;
    this.flags = flags;
    this.eventListener = eventListener;
  }

  @Override
  public CacheDataSource createDataSource() {
    return new CacheDataSource(
        cache, upstreamFactory != null ? upstreamFactory.createDataSource() : null, flags, eventListener);
  }
}
