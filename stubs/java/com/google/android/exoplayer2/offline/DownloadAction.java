// Stand-in for ExoPlayer 2.9's offline.DownloadAction: a download or remove request, stored in action files.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public abstract class DownloadAction {

  /** Reads actions of one type and version back from a stream. */
  public abstract static class Deserializer {
    public final String type;
    public final int version;

    public Deserializer(String type, int version) {
      this.type = type;
      this.version = version;
    }

    public abstract DownloadAction readFromStream(int version, DataInputStream input)
        throws IOException;
  }

  public final String type;
  public final int version;
  public final Uri uri;
  public final boolean isRemoveAction;
  public final byte[] data;

  protected DownloadAction(String type, int version, Uri uri, boolean isRemoveAction, byte[] data) {
    this.type = type;
    this.version = version;
    this.uri = uri;
    this.isRemoveAction = isRemoveAction;
    this.data = data != null ? data : new byte[0];
  }

  /**
   * Only these two are returned here; ExoPlayer 2.9 also adds the DASH, HLS and SmoothStreaming
   * deserializers when those modules are present.
   */
  public static Deserializer[] getDefaultDeserializers() {
    return new Deserializer[] {
      ProgressiveDownloadAction.DESERIALIZER,
      SegmentDownloadAction.DESERIALIZER
    };
  }

  public static void serializeToStream(DownloadAction action, OutputStream output)
      throws IOException {
    DataOutputStream out = new DataOutputStream(output);
    out.writeUTF(action.type);
    out.writeInt(action.version);
    action.writeToStream(out);
    out.flush();
  }

  public static DownloadAction deserializeFromStream(Deserializer[] deserializers, InputStream input)
      throws IOException {
    DataInputStream in = new DataInputStream(input);
    String type = in.readUTF();
    int version = in.readInt();
    for (Deserializer deserializer : deserializers) {
      if (type.equals(deserializer.type) && version <= deserializer.version) {
        return deserializer.readFromStream(version, in);
      }
    }
    throw new IOException("No deserializer for " + type + " v" + version);
  }

  public List<StreamKey> getKeys() {
    return Collections.emptyList();
  }

  /** Whether both actions are about the same content. */
  public boolean isSameMedia(DownloadAction other) {
    return type.equals(other.type) && uri.equals(other.uri);
  }

  protected abstract void writeToStream(DataOutputStream output) throws IOException;

  /**
   * Takes the cache and upstream factory directly here; ExoPlayer 2.9 passes a
   * DownloaderConstructorHelper instead.
   */
  protected abstract Downloader createDownloader(Cache cache, DataSource.Factory upstreamFactory);
}
