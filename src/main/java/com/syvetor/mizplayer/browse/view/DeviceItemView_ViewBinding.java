/*
 * Binds DeviceItemView's name, IP and detail fields to the views with ids ctrl_list_item_name,
 * ctrl_list_item_ip and fl_detail under a source view, and nulls them in unbind. The one-argument
 * constructor uses the item view itself as the source.
 */
package com.syvetor.mizplayer.browse.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvetor.mizplayer.R;

public class DeviceItemView_ViewBinding implements Unbinder {
  private DeviceItemView target;

  @UiThread
  public DeviceItemView_ViewBinding(DeviceItemView target) {
    this(target, target);
  }

  @UiThread
  public DeviceItemView_ViewBinding(DeviceItemView target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if its id is absent.
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.ctrl_list_item_name, "field 'mNameView'", TextView.class);
    target.mIPView = Utils.findRequiredViewAsType(source, R.id.ctrl_list_item_ip, "field 'mIPView'", TextView.class);
    // The detail view is bound as a plain View, so no type is checked.
    target.mDetailView = Utils.findRequiredView(source, R.id.fl_detail, "field 'mDetailView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceItemView target = this.target;
    // Bindings can be cleared only once; target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameView = null;
    target.mIPView = null;
    target.mDetailView = null;
  }
}
