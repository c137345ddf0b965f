package com.syvetor.mizplayer.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span whose underline is chosen by the caller; the click is the subclass's.
 */
public abstract class SpannableView extends ClickableSpan {

    private final boolean underline;

    public SpannableView(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call sets the link colour and an underline. Setting the underline afterwards
        // lets the caller's choice win.
        super.updateDrawState(ds);
        ds.setUnderlineText(underline);
    }
}
