// Stand-in for ExoPlayer 2.9's dash.manifest.DashManifest: periods, adaptation sets and representations of an MPD.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.FilterableManifest;
import com.google.android.exoplayer2.offline.StreamKey;

import java.util.ArrayList;
import java.util.List;

public class DashManifest implements FilterableManifest<DashManifest> {
  public final long durationMs;
  private final List<Period> periods;

  public DashManifest(long durationMs, List<Period> periods) {
    this.durationMs = durationMs;
    this.periods = periods;
  }

  public final int getPeriodCount() {
    return periods.size();
  }

  public final Period getPeriod(int index) {
    return periods.get(index);
  }

  public final long getPeriodDurationMs(int index) {
    if (index == periods.size() - 1) {
      return durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs - periods.get(index).startMs;
    }
    return periods.get(index + 1).startMs - periods.get(index).startMs;
  }

  public final long getPeriodDurationUs(int index) {
    long durationMs = getPeriodDurationMs(index);
    return durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1000;
  }

  /** Keeps only the listed streams, dropping periods and adaptation sets left empty. */
  @Override
  public DashManifest copy(List<StreamKey> streamKeys) {
    List<Period> copied = new ArrayList<>();
    for (int p = 0; p < periods.size(); p++) {
      List<AdaptationSet> sets = new ArrayList<>();
      List<AdaptationSet> source = periods.get(p).adaptationSets;
      for (int g = 0; g < source.size(); g++) {
        List<Representation> representations = new ArrayList<>();
        for (StreamKey key : streamKeys) {
          if (key.periodIndex == p && key.groupIndex == g) {
            representations.add(source.get(g).representations.get(key.trackIndex));
          }
        }
        if (!representations.isEmpty()) {
          sets.add(new AdaptationSet(representations));
        }
      }
      if (!sets.isEmpty()) {
        // Start times and the total duration are kept as they were, whereas the library moves
        // later periods back by each dropped period's length and shortens the duration to match.
        copied.add(new Period(periods.get(p).startMs, sets));
      }
    }
    return new DashManifest(durationMs, copied);
  }
}
