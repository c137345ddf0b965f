// Stand-in for ExoPlayer 2.9's TransferListener: told about the bytes a DataSource moves.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
  default void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

  default void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

  default void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {}

  default void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {}
}
