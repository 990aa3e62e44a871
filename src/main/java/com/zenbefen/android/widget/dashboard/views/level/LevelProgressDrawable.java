/*
 * Fills a rounded rectangle over a percentage of its bounds, growing from the edge chosen by
 * gravity. LevelView stacks it over a track and feeds it a percentage. setProgressPercent clamps
 * that value, and each setter invalidates so the next draw uses the new state.
 */
package com.zenbefen.android.widget.dashboard.views.level;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

class LevelProgressDrawable extends Drawable {

    private final Paint paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private RectF rectF = new RectF();
    /**
     * Compared by equality with Gravity.LEFT, RIGHT, TOP and BOTTOM. The initial 0 matches none of
     * them, so the whole bounds are filled until setGravity is called.
     */
    private int gravity;
    private int cornersRadius;

    LevelProgressDrawable() {
        paintProgress.setColor(Color.WHITE);
        paintProgress.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        int gravity = this.gravity;
        if (gravity == Gravity.LEFT) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.bottom;

            rectF.left = bounds.left;
            // Integer arithmetic truncates: width 250 at 33% gives 8250 / 100 = 82px.
            rectF.right = bounds.left + progress * bounds.width() / 100;
        } else if (gravity == Gravity.RIGHT) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.bottom;

            // RIGHT anchors at the right edge and grows leftward; BOTTOM below grows upward the
            // same way.
            rectF.left = bounds.right - progress * bounds.width() / 100;
            rectF.right = bounds.right;
        } else if (gravity == Gravity.TOP) {
            rectF.top = bounds.top;
            rectF.bottom = bounds.top + progress * bounds.height() / 100;

            rectF.left = bounds.left;
            rectF.right = bounds.right;
        } else if (gravity == Gravity.BOTTOM) {
            rectF.top = bounds.bottom - progress * bounds.height() / 100;
            rectF.bottom = bounds.bottom;

            rectF.left = bounds.left;
            rectF.right = bounds.right;
        } else {
            // Any other value, including a combination of flags, draws the full bounds.
            rectF.set(bounds);
        }

        canvas.drawRoundRect(rectF, cornersRadius, cornersRadius, paintProgress);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paintProgress.setAlpha(alpha);
        invalidateSelf();
    }

    public void setColor(int color) {
        paintProgress.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paintProgress.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornersRadius = cornerRadius;
        invalidateSelf();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    void setProgressPercent(int progress) {

        // Clamped to 0..100 so the fill never leaves the bounds; e.g. -5 draws nothing and 130
        // fills completely.
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 100) {
            this.progress = 100;
        } else {
            this.progress = progress;
        }

        invalidateSelf();
    }
}
