// Stand-in for the tooltips library's ToolTipsManager: shows a bubble below the anchor in the root view, removes them again.
package com.tomergoldst.tooltips;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ToolTipsManager {
    private final List<View> shown = new ArrayList<>();

    /** Adds the bubble to the tip's root (to the window's content frame when the root is a LinearLayout, which would stack it). */
    public View show(ToolTip tip) {
        ViewGroup host = tip.root;
        if (host instanceof LinearLayout && host.getRootView().findViewById(android.R.id.content) != null) {
            host = (ViewGroup) host.getRootView().findViewById(android.R.id.content);
        }
        float density = tip.context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density), arrow = tip.arrow ? pad : 0;

        TextView bubble = new TextView(tip.context);
        bubble.setText(tip.message);
        bubble.setTextColor(tip.textColor);
        bubble.setGravity(Gravity.CENTER);
        bubble.setPadding(pad, pad + arrow, pad, pad);
        host.addView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bubble.measure(View.MeasureSpec.makeMeasureSpec(host.getWidth(),
                        host.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = bubble.getMeasuredWidth();

        int[] anchorInWindow = new int[2], hostInWindow = new int[2];
        tip.anchor.getLocationInWindow(anchorInWindow);
        host.getLocationInWindow(hostInWindow);
        int ax = anchorInWindow[0] - hostInWindow[0], ay = anchorInWindow[1] - hostInWindow[1], aw = tip.anchor.getWidth(), ah = tip.anchor.getHeight();
        final int y = ay + ah;
        final int left = Math.max(0, Math.min(tip.align == ToolTip.ALIGN_LEFT ? ax : tip.align == ToolTip.ALIGN_RIGHT ? ax + aw - w : ax + (aw - w) / 2, host.getWidth() - w));
        bubble.setX(left);
        bubble.setY(y);
        bubble.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            v.setX(left);
            v.setY(y);
        });
        bubble.setBackground(new Bubble(tip.backgroundColor, 4 * density, arrow, ax + aw / 2f - left));
        shown.add(bubble);
        return bubble;
    }

    /**
     * Removes bubbles at once; the library animates each tooltip out first.
     */
    public void dismissAll() {
        for (View v : shown) {
            if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        }
        shown.clear();
    }

    /** Rounded box with an optional arrow on top, towards the anchor. */
    private static class Bubble extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius, arrow, arrowX;

        Bubble(int color, float radius, float arrow, float arrowX) {
            paint.setColor(color);
            this.radius = radius;
            this.arrow = arrow;
            this.arrowX = arrowX;
        }

        @Override
        public void draw(Canvas canvas) {
            RectF box = new RectF(getBounds());
            box.top += arrow;
            canvas.drawRoundRect(box, radius, radius, paint);
            if (arrow == 0) return;
            float edge = box.top;
            float x = Math.max(box.left + radius + arrow, Math.min(arrowX, box.right - radius - arrow));
            Path path = new Path();
            path.moveTo(x - arrow, edge);
            path.lineTo(x, edge - arrow);
            path.lineTo(x + arrow, edge);
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
