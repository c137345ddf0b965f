/*
 * Extends TabLayout so that, after each measure pass, the private TabLayout field mTabMinWidth is
 * set by reflection to the measured width divided by the tab count.
 */
package com.syvetor.mizplayer.browse.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Field field;
        try {
            // With no tabs there is nothing to size, and dividing by zero would give no usable
            // width.
            if (getTabCount() == 0)
                return;

            // Make every tab at least an equal share of the measured width
            field = TabLayout.class.getDeclaredField("mTabMinWidth");
            field.setAccessible(true);
            // For example, 1080 pixels and 4 tabs give 270; 1000 pixels and 3 tabs give 333 after
            // truncation.
            final int tabMinWidth = (int) (getMeasuredWidth() / (float) getTabCount());
            // The value is written after super.onMeasure, so the measure that just ran did not use
            // it.
            field.set(this, tabMinWidth);
        } catch (Exception e) {
            // If the field cannot be found or set, the stack trace is printed and TabLayout keeps
            // its own minimum width.
            e.printStackTrace();
        }
    }
}
