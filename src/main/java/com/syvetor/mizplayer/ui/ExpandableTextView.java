/*
 * Truncates a TextView to a set number of lines and appends a clickable label that toggles between
 * the truncated and the full text. makeTextViewResizable saves the full text in the view's tag and
 * waits for the next layout pass, when line positions are known, before cutting.
 * addClickablePartTextViewResizable then turns the label into a span whose click restores the tag
 * text and calls makeTextViewResizable again with the opposite label. A click that collapses uses
 * 4 lines with text_view_more, and a click that expands uses -1 with text_view_less.
 */
package com.syvetor.mizplayer.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.syvetor.mizplayer.R;

public class ExpandableTextView {

    public static void makeTextViewResizable(Context context, TextView tv, int maxLine,
                                             String expandText, final boolean viewMore) {

        // Each call overwrites the tag with the current text, which the click handler has just
        // restored to the full text.
        tv.setTag(tv.getText());
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removed at once so the cut happens on one layout pass only, since the setText
                // calls below trigger more passes.
                obs.removeGlobalOnLayoutListener(this);
                // maxLine 0 cuts after the first line, a positive maxLine cuts after that line
                // when the text reaches it, and otherwise the full text is kept with the label
                // appended.
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) +
                            " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(new SpannableString(tv.getText()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine-1);
                    String text = tv.getText().subSequence(0, lineEndIndex
                            - expandText.length() + 1)
                            + " "
                            + expandText;
                    tv.setText(text);
                    // LinkMovementMethod lets the clickable span receive taps.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(new SpannableString(tv.getText()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0,
                            lineEndIndex)
                            + " "
                            + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(new SpannableString(tv.getText()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    private static SpannableStringBuilder addClickablePartTextViewResizable(
            final Spanned spanTxt, final TextView tv,
            final int maxLine, String spanableText, final boolean viewMore) {

        String str = spanTxt.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanTxt);

        // The span covers the first match of the label text; without a match the text comes back
        // with no clickable part.
        if (str.contains(spanableText)) {

            ssb.setSpan(new SpannableView(false) {
                            @Override
                            public void onClick(View widget) {
                                if (viewMore) {
                                    // Setting the same layout params requests a new layout, which
                                    // fires the listener that the following call registers.
                                    tv.setLayoutParams(tv.getLayoutParams());
                                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                                    tv.invalidate();
                                    String expandText = tv.getContext().getString(R.string.text_view_less);
                                    makeTextViewResizable(tv.getContext(), tv, -1, expandText, false);
                                } else {
                                    tv.setLayoutParams(tv.getLayoutParams());
                                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                                    tv.invalidate();
                                    String expandText = tv.getContext().getString(R.string.text_view_more);
                                    makeTextViewResizable(tv.getContext(), tv, 4, expandText, true);

                                }

                            }
                        }, str.indexOf(spanableText),
                    str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

}
