// Stand-in for mediarouter-v7's MediaRouteButton: stays hidden, as no route matches its selector here.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
  public MediaRouteButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setVisibility(GONE);
  }

  /**
   * The selector is ignored.
   */
  public void setRouteSelector(MediaRouteSelector selector) {
    setVisibility(GONE);
  }
}
