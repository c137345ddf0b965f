/*
 * Binds MediaItemFragment's status text and list views from a root view, and clears them on
 * unbind.
 */
package com.syvetor.mizplayer.browse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvetor.mizplayer.R;

/**
 * Created by ButterKnife.bind and fills the two annotated view fields of MediaItemFragment.
 */
public class MediaItemFragment_ViewBinding implements Unbinder {
  private MediaItemFragment target;

  @UiThread
  public MediaItemFragment_ViewBinding(MediaItemFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has the wrong type; the quoted string names the
    // field in that error.
    target.searchStatusTextView = Utils.findRequiredViewAsType(source, R.id.search_status_textview, "field 'searchStatusTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaItemFragment target = this.target;
    // A second unbind throws, since the target is dropped on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the fragment keeps no views after unbinding.
    target.searchStatusTextView = null;
    target.recyclerView = null;
  }
}
