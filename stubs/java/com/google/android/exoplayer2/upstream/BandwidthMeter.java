// Stand-in for ExoPlayer 2.9's BandwidthMeter: an estimate of the network bitrate.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
  interface EventListener {
    void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
  }

  long getBitrateEstimate();
}
