/*
 * Draws a round status lamp: an outlined circle, a fill in the set colour and alpha, and a white
 * quarter-arc highlight shown when alpha is positive. onMeasure derives the centre, radius and
 * highlight arc from the measured size. When a dimension is not exact, it falls back to a default
 * of two 16dp radii plus one stroke. onDraw only reads these values. setColor and setAlpha update
 * the fill and highlight paints, and setStyle takes the outline colour and stroke width from the
 * theme.
 */
package com.zenbefen.android.widget.dashboard.views.led;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.LedStyle;
import com.zenbefen.android.util.OsUtil;

public class LEDStateView extends View {
    private float centerX;
    private float centerY;
    private float radius;
    private int strokeWidth;

    private RectF arcBounds;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int color;
    /**
     * Shared by the fill and the highlight; while it is 0 the highlight arc is not drawn.
     */
    private int alpha;

    public LEDStateView(Context context) {
        super(context);
        initPaints();
    }

    public LEDStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        arcBounds = new RectF();

        strokeWidth = OsUtil.dpToPxInt(1, getContext());

        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setStyle(Paint.Style.FILL);

        highlightPaint.setColor(Color.WHITE);
        // 102 of 255 is about 40% opacity; setAlpha and setColor later replace it with the lamp
        // alpha.
        highlightPaint.setAlpha(102);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        highlightPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        if (w > 0 && h > 0) {
            // Outline and fill share one radius, so the fill covers the inner half of the stroke.
            canvas.drawCircle(centerX, centerY, radius, outlinePaint);
            canvas.drawCircle(centerX, centerY, radius, fillPaint);

            if (alpha > 0) {
                // Angles run clockwise from 3 o'clock, so a start of 180 with a 90 sweep traces
                // from 9 o'clock to 12 o'clock.
                canvas.drawArc(arcBounds, 180, 90, false, highlightPaint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        boolean wExact = wMode == MeasureSpec.EXACTLY;
        boolean hExact = hMode == MeasureSpec.EXACTLY;

        int minSize;

        // The centre is recomputed from the final measured size after these branches.
        if (wExact && hExact) {
            centerX = wSize / 2F;
            centerY = hSize / 2F;
            minSize = Math.min(wSize, hSize);
        } else {
            // If dpToPxInt(16) returns 32 and the stroke is 2, the default side is 66px.
            int defaultSize = OsUtil.dpToPxInt(16, getContext()) * 2 + strokeWidth;

            if (wExact) {
                // Width exact: the height is forced to the default, and the circle fits the
                // smaller of the given width and the default.
                minSize = Math.min(wSize, defaultSize);
                hSize = defaultSize;
            } else if (hExact) {
                // Height exact: the width becomes the smaller of the height and the default, while
                // the measured height stays as given.
                wSize = Math.min(hSize, defaultSize);
                minSize = wSize;
            } else {
                wSize = defaultSize;
                hSize = defaultSize;
                minSize = defaultSize;
            }
        }

        centerX = wSize / 2F;
        centerY = hSize / 2F;

        // The diameter is 5/6 of the side left after two strokes; e.g. minSize 66 with stroke 2
        // gives 62 * 5 / 12 ≈ 25.8.
        radius = (minSize - strokeWidth * 2) * 5 / 12F;
        // The highlight sits two strokes inside the circle edge.
        float arcRadius = radius - strokeWidth * 2;
        arcBounds.left = centerX - arcRadius;
        arcBounds.right = centerX + arcRadius;
        arcBounds.top = centerY - arcRadius;
        arcBounds.bottom = centerY + arcRadius;

        setMeasuredDimension(wSize, hSize);
    }

    public void setAlpha(int alpha) {
        // An unchanged value returns without repainting.
        if (this.alpha == alpha) {
            return;
        }
        this.alpha = alpha;

        // Paint.setColor resets alpha, so both setters reapply the colour before the alpha.
        fillPaint.setColor(color);
        fillPaint.setAlpha(alpha);

        highlightPaint.setAlpha(alpha);
        invalidate();
    }

    public void setColor(int color) {
        if (this.color == color) {
            return;
        }
        this.color = color;

        fillPaint.setColor(color);
        fillPaint.setAlpha(alpha);

        highlightPaint.setAlpha(alpha);
        invalidate();
    }

    public void setStyle(AppTheme theme) {
        LedStyle style = theme.widget.led;

        // Clamped to at least 1px. The radius and arc bounds keep the values from the last
        // onMeasure until the next measure pass.
        strokeWidth = OsUtil.dpToPxInt(1, getContext());
        if (strokeWidth < 1) {
            strokeWidth = 1;
        }
        outlinePaint.setStrokeWidth(strokeWidth);
        int strokeColor = theme.parseColor(style.getStrokeColor());
        outlinePaint.setColor(strokeColor);
        highlightPaint.setStrokeWidth(strokeWidth);

        invalidate();
    }
}
