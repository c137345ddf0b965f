// Stand-in for ExoPlayer 2.9's MediaSessionConnector: keeps the player it is given and does nothing else.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {
  public interface PlaybackPreparer {}

  public interface CustomActionProvider {}

  private Player player;

  public MediaSessionConnector(MediaSessionCompat mediaSession) {}

  public void setPlayer(Player player, PlaybackPreparer playbackPreparer, CustomActionProvider... customActionProviders) {
    this.player = player;
  }
}
