// Stand-in for ExoPlayer 2.9's scheduler.Requirements: plain, the conditions are always taken as met.
package com.google.android.exoplayer2.scheduler;

public final class Requirements {

  public Requirements(int networkType, boolean charging, boolean idle) {}
}
