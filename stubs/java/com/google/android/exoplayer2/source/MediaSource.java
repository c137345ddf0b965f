// Stand-in for ExoPlayer 2.9's MediaSource: here a source opens its URIs and names the tracks it knows without decoding.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import java.io.IOException;

public interface MediaSource {
  // Called on a loader thread by the player.
  TrackGroupArray load() throws IOException;

  default long getDurationUs() {
    return C.TIME_UNSET;
  }
}
