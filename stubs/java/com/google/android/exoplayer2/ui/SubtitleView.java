// Stand-in for ExoPlayer 2.9's SubtitleView: takes the subtitle style; nothing is decoded here, so no cue is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.google.android.exoplayer2.text.CaptionStyleCompat;

public final class SubtitleView extends View {
  public static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;

  public SubtitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Ignored here, unlike ExoPlayer, which restyles the shown cues.
   */
  public void setStyle(CaptionStyleCompat style) {}

  public void setFractionalTextSize(float fractionOfHeight) {}
}
