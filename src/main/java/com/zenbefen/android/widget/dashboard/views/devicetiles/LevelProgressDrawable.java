/*
 * Draws one rounded rectangle in a single paint color over part of its bounds. Progress is stored
 * as a percent clamped to 0-100, and gravity anchors the filled part to the left, right, top or
 * bottom edge, with bottom as the default. Any other gravity value fills the whole bounds whatever
 * the progress is. Every setter calls invalidateSelf, so the host redraws after each change.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Simple wrapper to just draw with specified color and gravity.
 */
class LevelProgressDrawable extends Drawable {

    /**
     * The paint is anti-aliased so the rounded corners stay smooth; it starts white until setColor
     * is called.
     */
    private final Paint paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This rectangle is reused on every draw call.
     */
    private RectF rectF = new RectF();

    private int progress;
    private int gravity = Gravity.BOTTOM;

    private float cornersRadius;

    LevelProgressDrawable() {
        paintProgress.setColor(Color.WHITE);
        paintProgress.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Only the exact LEFT, RIGHT, TOP and BOTTOM constants match, so combined gravity flags
        // fall through to the full-bounds case.
        switch (gravity) {
            case Gravity.LEFT: {
                rectF.top = bounds.top;
                rectF.bottom = bounds.bottom;
                rectF.left = bounds.left;
                // Integer arithmetic truncates the result: a width of 250 at 31 percent gives 7750
                // / 100 = 77 pixels.
                rectF.right = bounds.left + bounds.width() * progress / 100;
                break;
            }
            case Gravity.RIGHT: {
                rectF.top = bounds.top;
                rectF.bottom = bounds.bottom;
                rectF.left = bounds.right - bounds.width() * progress / 100;
                rectF.right = bounds.right;
                break;
            }
            case Gravity.TOP: {
                rectF.top = bounds.top;
                rectF.bottom = bounds.top + bounds.height() * progress / 100;
                rectF.left = bounds.left;
                rectF.right = bounds.right;
                break;
            }
            case Gravity.BOTTOM: {
                // The fill grows upward from the bottom edge: a height of 200 at 50 percent puts
                // the top 100 pixels above the bottom.
                rectF.top = bounds.bottom - bounds.height() * progress / 100;
                rectF.bottom = bounds.bottom;
                rectF.left = bounds.left;
                rectF.right = bounds.right;
                break;
            }
            default: {
                rectF.set(bounds);
                break;
            }
        }
        // The same radius is used for x and y, so the corners are circular.
        canvas.drawRoundRect(rectF, cornersRadius, cornersRadius, paintProgress);
    }

    @Override
    public int getOpacity() {
        // Reports the drawable as translucent, since it may leave part of its bounds unpainted.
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
    public void setColorFilter(ColorFilter cf) {
        paintProgress.setColorFilter(cf);
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        cornersRadius = radius;
        invalidateSelf();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    /**
     * @param progress level progress in percents (0-100).
     */
    void setProgressPercent(int progress) {
        // Out-of-range input is clamped rather than rejected: 150 becomes 100 and -5 becomes 0.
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
