// Stand-in for mediarouter-v7's MediaRouter: only the phone's own route exists, as no Cast device is ever found,
// so no route is ever selected and no callback fires.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

public final class MediaRouter {
  public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

  public static class RouteInfo {
    public Bundle getExtras() {
      return null;
    }
  }

  public abstract static class Callback {
    public void onRouteSelected(MediaRouter router, RouteInfo route) {}

    public void onRouteUnselected(MediaRouter router, RouteInfo route) {}
  }

  private static MediaRouter instance;
  private final RouteInfo defaultRoute = new RouteInfo();

  private MediaRouter() {}

  /**
   * Skips MediaRouter's main-thread check, which throws off the main thread.
   */
  public static synchronized MediaRouter getInstance(Context context) {
    if (instance == null) {
      instance = new MediaRouter();
    }
    return instance;
  }

  public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {}

  public void removeCallback(Callback callback) {}

  public RouteInfo getDefaultRoute() {
    return defaultRoute;
  }

  public RouteInfo getSelectedRoute() {
    return defaultRoute;
  }

  public void selectRoute(RouteInfo route) {}
}
