/*
 * Copies four views out of an inflated layout into the view fields of a
 * ConnectFragment.BrowserView, looking each up by id and checking its type, and sets them all back
 * to null on unbind; the stored target reference is what marks whether the bindings are still
 * live.
 */
package com.syvetor.mizplayer.browse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvetor.mizplayer.R;

public class ConnectFragment$BrowserView_ViewBinding implements Unbinder {
  private ConnectFragment.BrowserView target;

  @UiThread
  public ConnectFragment$BrowserView_ViewBinding(ConnectFragment.BrowserView target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name goes into the error message.
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field 'statusLayout'", LinearLayout.class);
    target.mDevListView = Utils.findRequiredViewAsType(source, R.id.media_device_list, "field 'mDevListView'", RecyclerView.class);
    target.researchTextView = Utils.findRequiredViewAsType(source, R.id.research_textview, "field 'researchTextView'", TextView.class);
    target.rescanViewGroup = Utils.findRequiredViewAsType(source, R.id.rescan_view, "field 'rescanViewGroup'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectFragment.BrowserView target = this.target;
    // Clearing target before the fields makes a second unbind throw here rather than repeat the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusLayout = null;
    target.mDevListView = null;
    target.researchTextView = null;
    target.rescanViewGroup = null;
  }
}
