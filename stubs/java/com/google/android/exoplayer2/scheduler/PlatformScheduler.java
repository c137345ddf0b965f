// Stand-in for ExoPlayer 2.9's scheduler.PlatformScheduler: plain, it books no platform job and reports success.
package com.google.android.exoplayer2.scheduler;

import android.content.Context;

public final class PlatformScheduler implements Scheduler {

  public PlatformScheduler(Context context, int jobId) {}

  @Override
  public boolean schedule(Requirements requirements, String servicePackage, String serviceAction) {
    return true;
  }

  @Override
  public boolean cancel() {
    return true;
  }
}
