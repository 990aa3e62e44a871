package com.zenbefen.android.widget.dashboard.views.styledbutton;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.zenbefen.android.model.widget.controllers.StyledButton;

/**
 * Background of a styled button: a rectangle whose corners follow the edge (rounded by the corner
 * radius, sharp, or a pill) and which is filled (SOLID) or outlined (OUTLINE). It takes the on
 * colour while its view is selected or pressed, the off colour otherwise. The TEXT edge draws no
 * background at all.
 */
public class ButtonBackgroundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private StyledButton.Edge edge = StyledButton.Edge.ROUNDED;
    private StyledButton.ButtonStyle style = StyledButton.ButtonStyle.SOLID;
    private int stroke;
    private int cornersRadius;
    private int offColor = Color.TRANSPARENT;
    private int onColor = Color.TRANSPARENT;
    private boolean on;
    private int alpha = 255;

    public void setEdge(StyledButton.Edge edge) {
        this.edge = edge;
        invalidateSelf();
    }

    public void setStyle(StyledButton.ButtonStyle style) {
        this.style = style;
        invalidateSelf();
    }

    /**
     * Outline width in pixels; it also insets the shape, so an outline is not cut at the bounds.
     */
    public void setStroke(int stroke) {
        this.stroke = stroke;
        invalidateSelf();
    }

    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
        invalidateSelf();
    }

    public void setColors(int offColor, int onColor) {
        this.offColor = offColor;
        this.onColor = onColor;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (edge == StyledButton.Edge.TEXT) {
            return;
        }

        Rect bounds = getBounds();
        float inset = stroke / 2f;
        rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);

        float radius;
        if (edge == StyledButton.Edge.SHARP) {
            radius = 0;
        } else if (edge == StyledButton.Edge.PILL) {
            radius = rect.height() / 2f;
        } else {
            radius = cornersRadius;
        }

        if (style == StyledButton.ButtonStyle.OUTLINE) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        int color = on ? onColor : offColor;
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean newOn = false;
        for (int s : state) {
            if (s == android.R.attr.state_selected || s == android.R.attr.state_pressed) {
                newOn = true;
                break;
            }
        }
        if (newOn != on) {
            on = newOn;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
