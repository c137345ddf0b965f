// Stand-in for ExoPlayer 2.9's Clock: the system's elapsed-realtime clock.
package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public interface Clock {
  Clock DEFAULT = SystemClock::elapsedRealtime;

  long elapsedRealtime();
}
