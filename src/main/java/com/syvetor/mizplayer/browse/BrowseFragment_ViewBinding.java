/*
 * Butter Knife view binding for BrowseFragment. The constructor finds seven required views in the
 * source view by id and assigns each to a fragment field. Utils.findRequiredViewAsType fails when
 * a view is absent or of another type, so a successful constructor leaves every field set. unbind
 * later clears the same seven fields and can succeed only once per binding.
 */
package com.syvetor.mizplayer.browse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.ui.TopCropImageView;

import info.hoang8f.widget.FButton;

public class BrowseFragment_ViewBinding implements Unbinder {
  private BrowseFragment target;

  @UiThread
  public BrowseFragment_ViewBinding(BrowseFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the failure message for a missing or mistyped view.
    target.verticalListView = Utils.findRequiredViewAsType(source, R.id.vertical_list, "field 'verticalListView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.vertical_list_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.mediaPosterImageView = Utils.findRequiredViewAsType(source, R.id.media_poster, "field 'mediaPosterImageView'", TopCropImageView.class);
    target.trendTitleTextView = Utils.findRequiredViewAsType(source, R.id.trend_title, "field 'trendTitleTextView'", TextView.class);
    target.trendInfoTextView = Utils.findRequiredViewAsType(source, R.id.trend_info, "field 'trendInfoTextView'", TextView.class);
    target.mediaActionButton = Utils.findRequiredViewAsType(source, R.id.media_action_button, "field 'mediaActionButton'", FButton.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.media_list_nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
  }

  /**
   * Subclasses that override this must call it so the fragment's fields still get cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    BrowseFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field leaves the fragment holding no references to these views.
    target.verticalListView = null;
    target.progressBar = null;
    target.mediaPosterImageView = null;
    target.trendTitleTextView = null;
    target.trendInfoTextView = null;
    target.mediaActionButton = null;
    target.nestedScrollView = null;
  }
}
