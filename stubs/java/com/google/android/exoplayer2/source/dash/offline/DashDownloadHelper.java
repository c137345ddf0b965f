// Stand-in for ExoPlayer 2.9's dash.offline.DashDownloadHelper: loads and parses the MPD, offers its representations.
package com.google.android.exoplayer2.source.dash.offline;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DashDownloadHelper extends DownloadHelper {
  private final Uri uri;
  private final DataSource.Factory manifestDataSourceFactory;
  private DashManifest manifest;

  public DashDownloadHelper(Uri uri, DataSource.Factory manifestDataSourceFactory) {
    this.uri = uri;
    this.manifestDataSourceFactory = manifestDataSourceFactory;
  }

  @Override
  protected void prepareInternal() throws IOException {
    try (DataSourceInputStream input =
        new DataSourceInputStream(manifestDataSourceFactory.createDataSource(), new DataSpec(uri))) {
      manifest = new DashManifestParser().parse(uri, input);
    }
  }

  public DashManifest getManifest() {
    return manifest;
  }

  @Override
  public int getPeriodCount() {
    return manifest.getPeriodCount();
  }

  @Override
  public TrackGroupArray getTrackGroups(int periodIndex) {
    List<AdaptationSet> sets = manifest.getPeriod(periodIndex).adaptationSets;
    TrackGroup[] groups = new TrackGroup[sets.size()];
    for (int i = 0; i < groups.length; i++) {
      Format[] formats = new Format[sets.get(i).representations.size()];
      for (int j = 0; j < formats.length; j++) {
        formats[j] = sets.get(i).representations.get(j).format;
      }
      groups[i] = new TrackGroup(formats);
    }
    return new TrackGroupArray(groups);
  }

  @Override
  public DownloadAction getDownloadAction(byte[] data, List<TrackKey> trackKeys) {
    List<StreamKey> keys = new ArrayList<>();
    for (TrackKey key : trackKeys) {
      keys.add(new StreamKey(key.periodIndex, key.groupIndex, key.trackIndex));
    }
    return new SegmentDownloadAction(uri, false, data, keys);
  }

  @Override
  public DownloadAction getRemoveAction(byte[] data) {
    return new SegmentDownloadAction(uri, true, data, Collections.<StreamKey>emptyList());
  }
}
