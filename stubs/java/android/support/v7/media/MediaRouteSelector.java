// Stand-in for mediarouter-v7's MediaRouteSelector: here only the empty selector, as no route but the phone exists.
package android.support.v7.media;

public final class MediaRouteSelector {
  public static final MediaRouteSelector EMPTY = new MediaRouteSelector();

  private MediaRouteSelector() {}
}
