package com.syvetor.mizplayer.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its drawable to fill the padded area while keeping its aspect ratio,
 * pinned to the top-left corner.
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The new frame is not applied yet here, so this pass uses the old size; onLayout runs it
        // again with the final bounds.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        // The image matrix is applied only in MATRIX mode; other scale types ignore
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * This will recompute the matrix for the scale and transform. Call it whenever the bounds of
     * the view are changed for example if the layout process so we know how much padding we have.
     */
    private void recomputeImgMatrix() {
        // Get the drawable
        final Drawable d = getDrawable();
        // With no drawable there is nothing to scale, so the matrix is left as it is.
        if (d == null) {
            return;
        }

        final Matrix matrix = getImageMatrix();

        // Work out our available space
        final int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        final int availH = getHeight() - getPaddingTop() - getPaddingBottom();

        final int sourceW = d.getIntrinsicWidth();
        final int sourceH = d.getIntrinsicHeight();


        // Scale so the image fills the available space; since the matrix is anchored at the
        // top-left, any overflow is cropped from the right or the bottom.
        float scale;
        // Cross-multiplied aspect comparison that avoids division: a 200x100 source in a 100x100
        // area gives 20000 > 10000, so it is scaled to height (1.0) and the right 100px are
        // cropped.
        if (sourceW * availH > sourceH * availW) {
            scale = availH / (float) sourceH;
        } else {
            scale = availW / (float) sourceW;
        }
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
