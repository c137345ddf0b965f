// Stand-in for Google Cast's CastButtonFactory: gives the button the Cast selector (which matches no device here).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {
  private CastButtonFactory() {}

  public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
    mediaRouteButton.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
  }
}
