// Stand-in for ExoPlayer 2.9's offline.DownloadHelper: prepares on a background thread, answers on the main thread.
package com.google.android.exoplayer2.offline;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;
import java.util.List;

public abstract class DownloadHelper {

  /** Told the outcome of prepare. */
  public interface Callback {
    void onPrepared(DownloadHelper helper);

    void onPrepareError(DownloadHelper helper, IOException e);
  }

  public void prepare(final Callback callback) {
    // Answers on the main thread; ExoPlayer's uses the calling thread's looper if it has one.
    final Handler handler = new Handler(Looper.getMainLooper());
    new Thread("DownloadHelper") {
      @Override
      public void run() {
        try {
          prepareInternal();
          handler.post(() -> callback.onPrepared(DownloadHelper.this));
        } catch (final IOException e) {
          handler.post(() -> callback.onPrepareError(DownloadHelper.this, e));
        }
      }
    }.start();
  }

  /** Runs on the background thread. */
  protected abstract void prepareInternal() throws IOException;

  public abstract int getPeriodCount();

  public abstract TrackGroupArray getTrackGroups(int periodIndex);

  public abstract DownloadAction getDownloadAction(byte[] data, List<TrackKey> trackKeys);

  public abstract DownloadAction getRemoveAction(byte[] data);
}
