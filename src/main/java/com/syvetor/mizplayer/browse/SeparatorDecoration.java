/*
 * Draws a horizontal line of the given color and dp thickness under RecyclerView items and
 * reserves matching space below each of them. The thickness is converted to pixels once and kept
 * as the paint's stroke width, which both the offset and the drawing read.
 */
package com.syvetor.mizplayer.browse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    public SeparatorDecoration(@NonNull Context context, @ColorInt int color, @FloatRange(from = 0, fromInclusive = false) float heightDp) {
        mPaint.setColor(color);
        // For example, 1 dp on a screen of density 2 gives a 2 px stroke.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items whose adapter position is below the state's item count get a bottom gap equal to
        // the stroke width, and the rest get none.
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
            // set the height to the item for the decoration
            outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // paint the separator
        int offset = (int) (mPaint.getStrokeWidth() / 2);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
                // The line is drawn at the bottom plus half the stroke so its center sits in the
                // reserved gap. A 2 px stroke drawn at bottom + 1 covers exactly the 2 px below
                // the item.
                c.drawLine(view.getLeft(), view.getBottom() + offset, view.getRight(), view.getBottom() + offset, mPaint);
            }
        }
    }

}
