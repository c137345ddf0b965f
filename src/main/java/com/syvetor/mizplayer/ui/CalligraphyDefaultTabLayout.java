/*
 * After each tab is added, finds that tab's view and applies Calligraphy's configured default font
 * to each TextView directly inside it. The tab view is looked up in the layout's first child,
 * which holds the tab views, at the tab's position. Nothing is applied when no default font path
 * is configured.
 */
package com.syvetor.mizplayer.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * A TabLayout whose tab texts use Calligraphy's default font, which the layout inflater does not
 * reach since the tab views are built in code.
 */
public class CalligraphyDefaultTabLayout extends TabLayout {

    public CalligraphyDefaultTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        String fontPath = CalligraphyConfig.get().getFontPath();
        // Uses the tab's position after super.addTab has placed it, so the index also matches when
        // a tab is inserted in the middle.
        View tabView = ((ViewGroup) getChildAt(0)).getChildAt(tab.getPosition());
        if (fontPath != null && tabView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tabView;
            // Only direct children are checked, so a TextView nested deeper in a custom tab view
            // keeps its font.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    CalligraphyUtils.applyFontToTextView(getContext(), (TextView) group.getChildAt(i), fontPath);
                }
            }
        }
    }
}
