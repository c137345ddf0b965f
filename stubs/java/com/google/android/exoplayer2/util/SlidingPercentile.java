// Stand-in for ExoPlayer 2.9's SlidingPercentile: a weighted percentile over the most recent samples.
package com.google.android.exoplayer2.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class SlidingPercentile {
  private final int maxWeight;
  private final ArrayDeque<float[]> samples = new ArrayDeque<>();
  private int totalWeight;

  public SlidingPercentile(int maxWeight) {
    this.maxWeight = maxWeight;
  }

  public void addSample(int weight, float value) {
    samples.addLast(new float[] {weight, value});
    totalWeight += weight;
    // Drops whole oldest samples, so weight can end below maxWeight; ExoPlayer instead trims the
    // oldest sample's weight.
    while (totalWeight > maxWeight && samples.size() > 1) {
      totalWeight -= (int) samples.removeFirst()[0];
    }
  }

  public float getPercentile(float percentile) {
    List<float[]> sorted = new ArrayList<>(samples);
    sorted.sort((a, b) -> Float.compare(a[1], b[1]));
    float desiredWeight = percentile * totalWeight;
    int accumulated = 0;
    for (float[] sample : sorted) {
      accumulated += (int) sample[0];
      if (accumulated >= desiredWeight) {
        return sample[1];
      }
    }
    return sorted.isEmpty() ? Float.NaN : sorted.get(sorted.size() - 1)[1];
  }
}
