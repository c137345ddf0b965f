// Stand-in for ExoPlayer 2.9's offline.SegmentDownloadAction, DASH only here: fetches the manifest URI with its stream keys.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SegmentDownloadAction extends DownloadAction {
  private static final String TYPE = "dash";

  private final List<StreamKey> keys;

  public SegmentDownloadAction(Uri uri, boolean isRemoveAction, byte[] data, List<StreamKey> keys) {
    super(TYPE, 0, uri, isRemoveAction, data);
    // Keys are stored as passed, neither copied nor sorted as the library does, and a remove
    // action may carry keys, which the library's constructor rejects.
    this.keys = keys;
  }

  public static final Deserializer DESERIALIZER =
      new Deserializer(TYPE, 0) {
        @Override
        public DownloadAction readFromStream(int version, DataInputStream input) throws IOException {
          Uri uri = Uri.parse(input.readUTF());
          boolean isRemoveAction = input.readBoolean();
          byte[] data = new byte[input.readInt()];
          input.readFully(data);
          int count = input.readInt();
          List<StreamKey> keys = new ArrayList<>(count);
          for (int i = 0; i < count; i++) {
            keys.add(new StreamKey(input.readInt(), input.readInt(), input.readInt()));
          }
          return new SegmentDownloadAction(uri, isRemoveAction, data, keys);
        }
      };

  @Override
  public List<StreamKey> getKeys() {
    return keys;
  }

  @Override
  protected void writeToStream(DataOutputStream output) throws IOException {
    output.writeUTF(uri.toString());
    output.writeBoolean(isRemoveAction);
    output.writeInt(data.length);
    output.write(data);
    output.writeInt(keys.size());
    for (StreamKey key : keys) {
      output.writeInt(key.periodIndex);
      output.writeInt(key.groupIndex);
      output.writeInt(key.trackIndex);
    }
  }

  @Override
  protected Downloader createDownloader(Cache cache, DataSource.Factory upstreamFactory) {
    return new Downloader(cache, upstreamFactory, uri, uri.toString());
  }
}
