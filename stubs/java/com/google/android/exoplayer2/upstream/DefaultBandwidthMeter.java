// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: samples network transfers and reports each one.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import com.google.android.exoplayer2.util.SlidingPercentile;

/**
 * Turns each finished network transfer into a weighted sample and reports the median. Unlike
 * ExoPlayer, the estimate moves from the first sample, and with no handler the listener is called
 * inline.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final SlidingPercentile slidingPercentile = new SlidingPercentile(2000);
  private int streamCount;
  private long sampleStartNs;
  private long sampleBytes;
  private long bitrateEstimate = 1_000_000;

  public DefaultBandwidthMeter() {
    this(null, null);
  }

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  @Override
  public synchronized long getBitrateEstimate() {
    return bitrateEstimate;
  }

  @Override
  public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    if (isNetwork && streamCount++ == 0) {
      sampleStartNs = System.nanoTime();
    }
  }

  @Override
  public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
    if (isNetwork) {
      sampleBytes += bytes;
    }
  }

  @Override
  public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    if (!isNetwork || streamCount == 0) {
      return;
    }
    long nowNs = System.nanoTime();
    final int elapsedMs = (int) Math.max(1, (nowNs - sampleStartNs) / 1_000_000);
    final long bytes = sampleBytes;
    if (bytes > 0) {
      slidingPercentile.addSample((int) Math.sqrt(bytes), bytes * 8000f / elapsedMs);
      bitrateEstimate = (long) slidingPercentile.getPercentile(0.5f);
    }
    final long bitrate = bitrateEstimate;
    if (eventListener != null) {
      Runnable notify = () -> eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
      if (eventHandler != null) {
        eventHandler.post(notify);
      } else {
        notify.run();
      }
    }
    if (--streamCount > 0) {
      sampleStartNs = nowNs;
    }
    sampleBytes = 0;
  }
}
