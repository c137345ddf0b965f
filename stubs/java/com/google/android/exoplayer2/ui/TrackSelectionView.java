// Stand-in for ExoPlayer 2.9's TrackSelectionView: lists a renderer's tracks (plus None and Auto) and applies the
// choice to the DefaultTrackSelector.
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

/**
 * Rebuilds its single-choice rows on every click and holds the pending choice in isDisabled and
 * override until OK writes it to the selector; each override covers one track only.
 */
public class TrackSelectionView extends LinearLayout {
  private final TrackNameProvider trackNameProvider;
  private DefaultTrackSelector trackSelector;
  private int rendererIndex;
  private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
  private boolean showDisableOption;
  private boolean isDisabled;
  private SelectionOverride override;

  public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
      DefaultTrackSelector trackSelector, int rendererIndex) {
    TrackSelectionView view = new TrackSelectionView(activity);
    view.init(trackSelector, rendererIndex);
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(title)
        .setView(view)
        .setPositiveButton(android.R.string.ok, (d, which) -> view.applySelection())
        .setNegativeButton(android.R.string.cancel, null)
        .create();
    return Pair.create(dialog, view);
  }

  public TrackSelectionView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    trackNameProvider = new DefaultTrackNameProvider(getResources());
  }

  public void setShowDisableOption(boolean showDisableOption) {
    this.showDisableOption = showDisableOption;
    updateViews();
  }

  // One track per group is chosen here, so adaptive selections are never offered.
  public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {}

  private void init(DefaultTrackSelector trackSelector, int rendererIndex) {
    this.trackSelector = trackSelector;
    this.rendererIndex = rendererIndex;
    MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
    trackGroups = info == null ? TrackGroupArray.EMPTY : info.getTrackGroups(rendererIndex);
    isDisabled = trackSelector.getParameters().getRendererDisabled(rendererIndex);
    override = trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
    updateViews();
  }

  private void updateViews() {
    removeAllViews();
    if (showDisableOption) {
      // The None and Auto labels are fixed English text here, where ExoPlayer takes them from its
      // string resources.
      addRow("None", isDisabled, () -> isDisabled = true);
    }
    addRow("Auto", !isDisabled && override == null, () -> isDisabled = false);
    for (int g = 0; g < trackGroups.length; g++) {
      TrackGroup group = trackGroups.get(g);
      for (int t = 0; t < group.length; t++) {
        final SelectionOverride trackOverride = new SelectionOverride(g, t);
        boolean checked = !isDisabled && override != null && override.groupIndex == g && override.tracks[0] == t;
        addRow(trackNameProvider.getTrackName(group.getFormat(t)), checked, () -> {
          isDisabled = false;
          override = trackOverride;
        });
      }
    }
  }

  private void addRow(String text, boolean checked, Runnable onSelect) {
    CheckedTextView row = (CheckedTextView) LayoutInflater.from(getContext())
        .inflate(android.R.layout.simple_list_item_single_choice, this, false);
    row.setText(text);
    row.setChecked(checked);
    row.setOnClickListener(v -> {
      override = null;
      onSelect.run();
      updateViews();
    });
    addView(row);
  }

  private void applySelection() {
    DefaultTrackSelector.ParametersBuilder builder =
        trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, isDisabled);
    if (override != null) {
      builder.setSelectionOverride(rendererIndex, trackGroups, override);
    } else {
      builder.clearSelectionOverrides(rendererIndex);
    }
    trackSelector.setParameters(builder);
  }
}
