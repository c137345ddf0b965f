// Stand-in for ExoPlayer 2.9's MergingMediaSource: plays its sources side by side, with all their tracks.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MergingMediaSource extends BaseMediaSource {
  private final MediaSource[] mediaSources;

  public MergingMediaSource(MediaSource... mediaSources) {
    this.mediaSources = mediaSources;
  }

  @Override
  public TrackGroupArray load() throws IOException {
    List<TrackGroup> groups = new ArrayList<>();
    for (MediaSource source : mediaSources) {
      TrackGroupArray array = source.load();
      for (int i = 0; i < array.length; i++) {
        groups.add(array.get(i));
      }
    }
    return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
  }

  /**
   * Gives the first source's duration only, while the library rejects sources whose period counts
   * differ.
   */
  @Override
  public long getDurationUs() {
    return mediaSources[0].getDurationUs();
  }
}
