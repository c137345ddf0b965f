// Stand-in for ExoPlayer 2.9's DefaultTimeBar: a bar showing the position within the duration.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {
  private final Paint playedPaint = new Paint();
  private final Paint unplayedPaint = new Paint();
  private long position;
  private long duration;

  public DefaultTimeBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    playedPaint.setColor(0xFFFFFFFF);
    unplayedPaint.setColor(0x33FFFFFF);
  }

  public void setPosition(long position) {
    this.position = position;
    invalidate();
  }

  public void setDuration(long duration) {
    this.duration = duration;
    invalidate();
  }

  /**
   * Only played and unplayed bars; ExoPlayer also shows buffered progress and a scrubber and seeks
   * on touch.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    int top = getHeight() / 2 - 2;
    canvas.drawRect(0, top, getWidth(), top + 4, unplayedPaint);
    if (duration > 0) {
      canvas.drawRect(0, top, getWidth() * Math.min(1f, position / (float) duration), top + 4, playedPaint);
    }
  }
}
