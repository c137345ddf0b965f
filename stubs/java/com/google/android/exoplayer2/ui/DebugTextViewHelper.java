// Stand-in for ExoPlayer 2.9's DebugTextViewHelper: the type only; the app never starts one.
package com.google.android.exoplayer2.ui;

public final class DebugTextViewHelper {
  private DebugTextViewHelper() {}
}
