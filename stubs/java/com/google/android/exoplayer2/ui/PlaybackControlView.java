// Stand-in for ExoPlayer 2.9's PlaybackControlView: the older name of PlayerControlView.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class PlaybackControlView extends PlayerControlView {
  public PlaybackControlView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
