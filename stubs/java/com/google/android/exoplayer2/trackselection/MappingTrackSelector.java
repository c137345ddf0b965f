// Stand-in for ExoPlayer 2.9's MappingTrackSelector: maps each track group to the renderer of its type.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;
import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector extends TrackSelector {

  public static final class MappedTrackInfo {
    public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
    public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
    public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

    public final int length;
    private final int[] rendererTrackTypes;
    private final TrackGroupArray[] rendererTrackGroups;

    private MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
      this.rendererTrackTypes = rendererTrackTypes;
      this.rendererTrackGroups = rendererTrackGroups;
      this.length = rendererTrackTypes.length;
    }

    public int getRendererType(int rendererIndex) {
      return rendererTrackTypes[rendererIndex];
    }

    public TrackGroupArray getTrackGroups(int rendererIndex) {
      return rendererTrackGroups[rendererIndex];
    }

    /**
     * Gives only no tracks or playable here, never unsupported, as no renderer capabilities are
     * checked; ExoPlayer rates the renderers' format support.
     */
    public int getTypeSupport(int trackType) {
      int support = RENDERER_SUPPORT_NO_TRACKS;
      for (int i = 0; i < length; i++) {
        if (rendererTrackTypes[i] == trackType && rendererTrackGroups[i].length > 0) {
          support = RENDERER_SUPPORT_PLAYABLE_TRACKS;
        }
      }
      return support;
    }

    public int getTrackTypeRendererSupport(int trackType) {
      return getTypeSupport(trackType);
    }
  }

  private volatile MappedTrackInfo currentMappedTrackInfo;

  public final MappedTrackInfo getCurrentMappedTrackInfo() {
    return currentMappedTrackInfo;
  }

  @Override
  public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
    TrackGroupArray[] mapped = new TrackGroupArray[rendererTrackTypes.length];
    for (int r = 0; r < rendererTrackTypes.length; r++) {
      List<TrackGroup> groups = new ArrayList<>();
      for (int g = 0; g < trackGroups.length; g++) {
        Format format = trackGroups.get(g).getFormat(0);
        String mimeType = format.sampleMimeType != null ? format.sampleMimeType : format.containerMimeType;
        // A group matches every renderer of its type, so two video renderers both get it;
        // ExoPlayer maps each group to one renderer.
        if (MimeTypes.getTrackType(mimeType) == rendererTrackTypes[r]) {
          groups.add(trackGroups.get(g));
        }
      }
      mapped[r] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }
    currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, mapped);
    return new TrackSelectionArray(selectTracks(currentMappedTrackInfo));
  }

  protected abstract TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo);
}
