// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: makes DefaultDataSources over a base factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * The Context is ignored, whereas ExoPlayer passes it on for reading asset and content URIs.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
  private final TransferListener listener;
  private final DataSource.Factory baseDataSourceFactory;

  public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
    this(context, null, baseDataSourceFactory);
  }

  public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
    this.listener = listener;
    this.baseDataSourceFactory = baseDataSourceFactory;
  }

  @Override
  public DefaultDataSource createDataSource() {
    DefaultDataSource dataSource = new DefaultDataSource(baseDataSourceFactory.createDataSource());
    if (listener != null) {
      dataSource.addTransferListener(listener);
    }
    return dataSource;
  }
}
