// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: the first track of each renderer, unless disabled or overridden.
package com.google.android.exoplayer2.trackselection;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {

  public static final class SelectionOverride {
    public final int groupIndex;
    public final int[] tracks;

    public SelectionOverride(int groupIndex, int... tracks) {
      this.groupIndex = groupIndex;
      this.tracks = tracks;
    }
  }

  public static final class Parameters {
    public static final Parameters DEFAULT = new Parameters(new SparseBooleanArray(), new SparseArray<>());

    private final SparseBooleanArray rendererDisabledFlags;
    private final SparseArray<Pair<TrackGroupArray, SelectionOverride>> selectionOverrides;

    private Parameters(SparseBooleanArray rendererDisabledFlags,
        SparseArray<Pair<TrackGroupArray, SelectionOverride>> selectionOverrides) {
      this.rendererDisabledFlags = rendererDisabledFlags;
      this.selectionOverrides = selectionOverrides;
    }

    public boolean getRendererDisabled(int rendererIndex) {
      return rendererDisabledFlags.get(rendererIndex);
    }

    public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
      Pair<TrackGroupArray, SelectionOverride> entry = selectionOverrides.get(rendererIndex);
      // One override per renderer, matched by identity of the group array, unlike ExoPlayer, which
      // keeps a map per renderer keyed by equal group arrays.
      return entry != null && entry.first == groups ? entry.second : null;
    }
  }

  public static final class ParametersBuilder {
    private final SparseBooleanArray rendererDisabledFlags;
    private final SparseArray<Pair<TrackGroupArray, SelectionOverride>> selectionOverrides;

    private ParametersBuilder(Parameters parameters) {
      rendererDisabledFlags = parameters.rendererDisabledFlags.clone();
      selectionOverrides = parameters.selectionOverrides.clone();
    }

    public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
      rendererDisabledFlags.put(rendererIndex, disabled);
      return this;
    }

    public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
      selectionOverrides.put(rendererIndex, Pair.create(groups, override));
      return this;
    }

    public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
      selectionOverrides.remove(rendererIndex);
      return this;
    }

    public Parameters build() {
      return new Parameters(rendererDisabledFlags.clone(), selectionOverrides.clone());
    }
  }

  private final TrackSelection.Factory trackSelectionFactory;
  private volatile Parameters parameters = Parameters.DEFAULT;

  public DefaultTrackSelector() {
    this(new AdaptiveTrackSelection.Factory(null));
  }

  public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    this.trackSelectionFactory = trackSelectionFactory;
  }

  public Parameters getParameters() {
    return parameters;
  }

  public void setParameters(ParametersBuilder parametersBuilder) {
    parameters = parametersBuilder.build();
    invalidate();
  }

  public ParametersBuilder buildUponParameters() {
    return new ParametersBuilder(parameters);
  }

  @Override
  protected TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo) {
    TrackSelection[] selections = new TrackSelection[mappedTrackInfo.length];
    for (int i = 0; i < selections.length; i++) {
      TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
      if (groups.length == 0 || parameters.getRendererDisabled(i)) {
        continue;
      }
      SelectionOverride override = parameters.getSelectionOverride(i, groups);
      // Without an override this takes track 0 of group 0 with no capability or preference checks,
      // unlike ExoPlayer, which picks the best supported track.
      selections[i] = override != null
          ? trackSelectionFactory.createTrackSelection(groups.get(override.groupIndex), null, override.tracks)
          : trackSelectionFactory.createTrackSelection(groups.get(0), null, 0);
    }
    return selections;
  }
}
