// Stand-in for Google Cast's CastContext: works, but its route selector matches no device, as none is ever found.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;

public final class CastContext {
  private static CastContext instance;

  private CastContext() {}

  public static synchronized CastContext getSharedInstance(Context context) {
    if (instance == null) {
      instance = new CastContext();
    }
    return instance;
  }

  public MediaRouteSelector getMergedSelector() {
    return MediaRouteSelector.EMPTY;
  }
}
