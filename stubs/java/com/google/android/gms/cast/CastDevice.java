// Stand-in for Google Cast's CastDevice: no Cast device is ever found here, so a route never carries one.
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {
  private CastDevice() {}

  public static CastDevice getFromBundle(Bundle extras) {
    return null;
  }
}
