/*
 * Looks up the three views that SearchFragment.BrowserView binds, by id in the given root view,
 * and assigns them straight to its fields; unbind sets them back to null, and the binding can be
 * cleared only once.
 */
package com.syvetor.mizplayer.browse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvetor.mizplayer.R;

import it.gmariotti.cardslib.library.view.CardGridView;

public class SearchFragment$BrowserView_ViewBinding implements Unbinder {
  private SearchFragment.BrowserView target;

  @UiThread
  public SearchFragment$BrowserView_ViewBinding(SearchFragment.BrowserView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted text
    // names the field in that error message.
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field 'statusLayout'", LinearLayout.class);
    target.mContentGridView = Utils.findRequiredViewAsType(source, R.id.carddemo_grid_base2, "field 'mContentGridView'", CardGridView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swip_to_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment.BrowserView target = this.target;
    // Nulling target before clearing the fields makes any second unbind call fail here instead of
    // touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusLayout = null;
    target.mContentGridView = null;
    target.swipeRefreshLayout = null;
  }
}
