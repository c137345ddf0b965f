// Stand-in for ExoPlayer 2.9's Timeline: here only the number of windows (playlist items).
package com.google.android.exoplayer2;

public abstract class Timeline {
  public static final Timeline EMPTY = new Timeline() {
    @Override
    public int getWindowCount() {
      return 0;
    }
  };

  public abstract int getWindowCount();

  public final boolean isEmpty() {
    return getWindowCount() == 0;
  }
}
