/*
 * Binds ContentItemView's mImageView and mTVName fields to the views with ids imageView and
 * tv_content under a source view, and nulls them again in unbind. The one-argument constructor
 * uses the item view itself as the source.
 */
package com.syvetor.mizplayer.browse.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvetor.mizplayer.R;

public class ContentItemView_ViewBinding implements Unbinder {
  private ContentItemView target;

  @UiThread
  public ContentItemView_ViewBinding(ContentItemView target) {
    this(target, target);
  }

  @UiThread
  public ContentItemView_ViewBinding(ContentItemView target, View source) {
    this.target = target;

    // Throws if the id is absent or has the wrong type; the quoted text names the field in that
    // error.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
    target.mTVName = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTVName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentItemView target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTVName = null;
  }
}
