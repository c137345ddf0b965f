// Stand-in for ExoPlayer 2.9's scheduler.Scheduler: restarts a service when requirements are met.
package com.google.android.exoplayer2.scheduler;

public interface Scheduler {
  boolean schedule(Requirements requirements, String servicePackage, String serviceAction);

  boolean cancel();
}
