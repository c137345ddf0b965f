/*
 * Looks up the poll screen's submit button and twelve checkboxes in a view hierarchy and stores
 * them in the target activity's fields, then sets those fields back to null on unbind. The
 * one-argument constructor searches the activity window's decor view. Unbind can run only once,
 * because a second call finds the stored target already null and throws.
 */
package com.syvetor.mizplayer.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvetor.mizplayer.R;

public class PollActivity_ViewBinding implements Unbinder {
  private PollActivity target;

  @UiThread
  public PollActivity_ViewBinding(PollActivity target) {
    // Searches the whole window, so the activity's layout must already be in place when this runs,
    // or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PollActivity_ViewBinding(PollActivity target, View source) {
    this.target = target;

    // Each lookup is required. The quoted field name labels the error raised when the id is absent
    // or the view is not of the given class.
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit_poll, "field 'submit'", Button.class);
    target.moviesOption = Utils.findRequiredViewAsType(source, R.id.category_checkbox, "field 'moviesOption'", CheckBox.class);
    target.tvOption = Utils.findRequiredViewAsType(source, R.id.category_checkbox1, "field 'tvOption'", CheckBox.class);
    target.musicOption = Utils.findRequiredViewAsType(source, R.id.category_checkbox2, "field 'musicOption'", CheckBox.class);
    target.sportOption = Utils.findRequiredViewAsType(source, R.id.category_checkbox3, "field 'sportOption'", CheckBox.class);
    target.cartoonOption = Utils.findRequiredViewAsType(source, R.id.category_checkbox4, "field 'cartoonOption'", CheckBox.class);
    target.docOption = Utils.findRequiredViewAsType(source, R.id.category_checkbox5, "field 'docOption'", CheckBox.class);
    // The country_checkbox ids feed the language fields, using the same numeric suffix order as
    // the category boxes above.
    target.langEnglish = Utils.findRequiredViewAsType(source, R.id.country_checkbox, "field 'langEnglish'", CheckBox.class);
    target.langArabic = Utils.findRequiredViewAsType(source, R.id.country_checkbox1, "field 'langArabic'", CheckBox.class);
    target.langTurkish = Utils.findRequiredViewAsType(source, R.id.country_checkbox2, "field 'langTurkish'", CheckBox.class);
    target.langIndian = Utils.findRequiredViewAsType(source, R.id.country_checkbox3, "field 'langIndian'", CheckBox.class);
    target.langKorean = Utils.findRequiredViewAsType(source, R.id.country_checkbox4, "field 'langKorean'", CheckBox.class);
    target.langOther = Utils.findRequiredViewAsType(source, R.id.country_checkbox5, "field 'langOther'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollActivity target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind fails loudly
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is dropped before the view fields are nulled, so this binding no
    // longer holds the activity.
    this.target = null;

    target.submit = null;
    target.moviesOption = null;
    target.tvOption = null;
    target.musicOption = null;
    target.sportOption = null;
    target.cartoonOption = null;
    target.docOption = null;
    target.langEnglish = null;
    target.langArabic = null;
    target.langTurkish = null;
    target.langIndian = null;
    target.langKorean = null;
    target.langOther = null;
  }
}
