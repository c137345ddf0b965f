// Stand-in for the tooltips library's ToolTip: a message shown below an anchor inside a root view, aligned and coloured.
package com.tomergoldst.tooltips;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class ToolTip {
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    final Context context;
    final View anchor;
    final ViewGroup root;
    final String message;
    final int align;
    final int backgroundColor;
    final int textColor;
    final boolean arrow;

    private ToolTip(Builder b) {
        context = b.context;
        anchor = b.anchor;
        root = b.root;
        message = b.message;
        align = b.align;
        backgroundColor = b.backgroundColor;
        textColor = b.textColor;
        arrow = b.arrow;
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private final ViewGroup root;
        private final String message;
        /**
         * 0 centres on the anchor, as the library's ALIGN_CENTER (0), which this stub does not
         * declare.
         */
        private int align;
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private boolean arrow = true;

        /** Only position 1 (below), the one the app asks for, is drawn. */
        public Builder(Context context, View anchor, ViewGroup root, String message, int position) {
            this.context = context;
            this.anchor = anchor;
            this.root = root;
            this.message = message;
        }

        public Builder setAlign(int align) {
            this.align = align;
            return this;
        }

        /** The text is always centred, the gravity (0) the app asks for. */
        public Builder setGravity(int gravity) {
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }
}
