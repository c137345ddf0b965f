// Stand-in for ExoPlayer 2.9's offline.ProgressiveDownloadAction: download or removal of one whole file.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressiveDownloadAction extends DownloadAction {
  private static final String TYPE = "progressive";

  public static final Deserializer DESERIALIZER =
      new Deserializer(TYPE, 0) {
        @Override
        public DownloadAction readFromStream(int version, DataInputStream input)
            throws IOException {
          Uri uri = Uri.parse(input.readUTF());
          boolean isRemoveAction = input.readBoolean();
          byte[] data = new byte[input.readInt()];
          input.readFully(data);
          String customCacheKey = input.readBoolean() ? input.readUTF() : null;
          return new ProgressiveDownloadAction(uri, isRemoveAction, data, customCacheKey);
        }
      };

  public final String customCacheKey;

  public ProgressiveDownloadAction(
      Uri uri, boolean isRemoveAction, byte[] data, String customCacheKey) {
    super(TYPE, 0, uri, isRemoveAction, data);
    this.customCacheKey = customCacheKey;
  }

  private String getCacheKey() {
    return customCacheKey != null ? customCacheKey : uri.toString();
  }

  @Override
  public boolean isSameMedia(DownloadAction other) {
    return other instanceof ProgressiveDownloadAction
        && getCacheKey().equals(((ProgressiveDownloadAction) other).getCacheKey());
  }

  @Override
  protected void writeToStream(DataOutputStream output) throws IOException {
    output.writeUTF(uri.toString());
    output.writeBoolean(isRemoveAction);
    output.writeInt(data.length);
    output.write(data);
    output.writeBoolean(customCacheKey != null);
    if (customCacheKey != null) {
      output.writeUTF(customCacheKey);
    }
  }

  @Override
  protected Downloader createDownloader(Cache cache, DataSource.Factory upstreamFactory) {
    return new Downloader(cache, upstreamFactory, uri, getCacheKey());
  }
}
