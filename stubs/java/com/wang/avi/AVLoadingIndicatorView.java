// Stand-in for AVLoadingIndicatorView: an indeterminate ProgressBar tinted with indicatorColor.
package com.wang.avi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import com.syvetor.mizplayer.R;

public class AVLoadingIndicatorView extends android.widget.ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);
        if (a.hasValue(R.styleable.AVLoadingIndicatorView_indicatorColor)) {
            setIndeterminateTintList(ColorStateList.valueOf(a.getColor(R.styleable.AVLoadingIndicatorView_indicatorColor, 0)));
        }
        a.recycle();
    }

    /**
     * Hides at once; the library delays hiding until the indicator has been shown a minimum time.
     */
    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    public void smoothToShow() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        startAnimation(fadeIn);
        setVisibility(VISIBLE);
    }
}
