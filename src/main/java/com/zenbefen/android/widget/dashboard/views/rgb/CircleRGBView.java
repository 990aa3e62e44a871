/*
 * Draws a hue and saturation colour wheel with a draggable ring handle, and maps touches to
 * colours. onLayout derives the centre and wheel radius, repositions the handle from the stored
 * colour, and builds a sweep gradient of hues under a radial white glow; onDraw then paints the
 * wheel and the handle rings. colorAt turns a point into a colour with value fixed at 1,
 * applyColor does the reverse, and moveHandle keeps the handle within the rim. Chosen colours go
 * to a ColorHolder, and getColor reads them from there.
 */
package com.zenbefen.android.widget.dashboard.views.rgb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.StyleableAttrs;

public class CircleRGBView extends RGBView {

    private Paint wheelPaint; //fill
    private Paint glowPaint; //fill

    private Paint handlePaint;
    private Paint handleShadowPaint;
    private Paint handleBorderPaint;

    /**
     * Half of the rgb_handle_radius dimension. onLayout subtracts it from the wheel radius to
     * leave room for the handle when it sits on the rim.
     */
    private float handleRadius;
    private float radius;
    private float centerX;
    private float centerY;

    /**
     * Starting colour, placed by onLayout if no colour is applied before the first layout.
     */
    private int color = 0xFFFF00FF;
    private ColorHolder colorHolder = new ColorHolder();
    private PointF handlePosition = new PointF();

    /**
     * When true, down and move events only move the handle, the colour is taken on ACTION_UP, and
     * applyColor stops notifying colorHolder.
     */
    private boolean onlyUpdateOnTouchEventUp;

    public CircleRGBView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        canvas.drawCircle(centerX, centerY, radius, glowPaint);

        canvas.drawCircle(handlePosition.x, handlePosition.y, handleRadius, handlePaint);
        // The shadow ring sits 2 px inside the handle ring, and the border ring sits 2 px outside
        // it.
        canvas.drawCircle(handlePosition.x, handlePosition.y, handleRadius - 2, handleShadowPaint);
        canvas.drawCircle(handlePosition.x, handlePosition.y, handleRadius + 2, handleBorderPaint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            float width = right - left;
            float height = bottom - top;

            int innerWidth = (int) (width - getPaddingLeft() - getPaddingRight());
            int innerHeight = (int) (height - getPaddingTop() - getPaddingBottom());

            // Example: a 300 by 200 view with no padding and handleRadius 12 gives min 200, half
            // 100 and radius 88, with the centre later set to (150, 100).
            this.radius = Math.min(innerWidth, innerHeight);
            this.radius *= 0.5f;
            this.radius += -handleRadius;

            // A view too small for the handle gives a negative radius, so layout stops here,
            // leaving the centre and shaders from any earlier pass.
            if (radius < 0) {
                return;
            }

            this.centerX = width * 0.5f;
            this.centerY = height * 0.5f;

            // Runs after the centre and radius are set, so the stored colour is placed within the
            // new geometry.
            applyColor(color, false);

            // The list starts and ends with red, so the sweep closes without a seam. The sweep
            // runs clockwise on screen, so the hues are listed in falling order to match colorAt,
            // where hue grows counter-clockwise.
            final SweepGradient rainbowGradient = new SweepGradient(centerX, centerY,
                    new int[]{
                            0xFFFF0000, //red
                            0xFFFF00FF, //magenta
                            0xFF0000FF, //blue
                            0xFF00FFFF, //cyan
                            0xFF00FF00, //green
                            0xFFFFFF00, //yellow
                            0xFFFF0000, //red
                    }, null);
            wheelPaint.setShader(rainbowGradient);

            // Opaque white at the centre fading to transparent at the rim washes the hues out
            // toward the middle, matching colorAt's saturation of distance over radius.
            final Shader gradient =
                    new RadialGradient(centerX, centerY,
                            radius,
                            0xFFFFFFFF,
                            0x00FFFFFF,
                            Shader.TileMode.CLAMP);
            glowPaint.setShader(gradient);
        }
    }

    private void handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        boolean isUp = event.getActionMasked() == MotionEvent.ACTION_UP;

        if (!onlyUpdateOnTouchEventUp || isUp) {
            int color = colorAt(x, y);
            this.color = color;
            colorHolder.setColor(color, true, isUp);
        }

        // The handle follows every event, even when the colour update above is skipped.
        moveHandle(x, y);
    }

    private int colorAt(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt((dx * dx) + (dy * dy));

        float[] hsv = {0, 0, 1};
        // Using atan2 with negated dx, plus 180, puts hue 360 (red) to the right of centre, 270
        // directly below and 90 directly above, so hue grows counter-clockwise on screen.
        hsv[0] = (float) (Math.atan2(dy, -dx) / Math.PI * 180f) + 180;
        // Touches beyond the rim give a ratio above 1, which is clamped so the edge stays fully
        // saturated.
        hsv[1] = Math.max(0f, Math.min(1f, (float) (distance / radius)));

        return Color.HSVToColor(hsv);
    }

    private void moveHandle(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt((dx * dx) + (dy * dy));

        // Scaling both offsets by radius / distance keeps the direction and pulls the point onto
        // the rim. With radius 88, a touch 176 px away lands halfway along its offset.
        if (distance > radius) {
            dx = (float) (dx * (radius / distance));
            dy = (float) (dy * (radius / distance));
        }

        handlePosition.x = centerX + dx;
        handlePosition.y = centerY + dy;

        invalidate();
    }

    /**
     * The inverse of colorAt. Brightness (hsv[2]) is ignored, so colours that differ only in value
     * share one handle spot. The colour field is always stored so that onLayout can apply it
     * again.
     */
    public void applyColor(int color, boolean fromUser) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Hue degrees become radians, and sin is negated because screen y grows downward,
        // mirroring colorAt. For example, hue 90 with saturation 0.5 and radius 88 places the
        // handle 44 px directly above the centre.
        float radians = hsv[0] / 180f;
        float distance = hsv[1] * radius;
        float angle = (float) (radians * Math.PI);
        float x = (float) (distance * Math.cos(angle) + centerX);
        float y = (float) (-distance * Math.sin(angle) + centerY);

        moveHandle(x, y);

        this.color = color;

        // In deferred mode, applied colours update only the field, so getColor, which reads
        // colorHolder, can differ from it until the next touch-up.
        if (!onlyUpdateOnTouchEventUp) {
            colorHolder.setColor(color, false, fromUser);
        }
    }

    public int getColor() {
        return colorHolder.getColor();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Stops a scrolling parent from taking over the gesture while dragging; the hold
                // is released on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                handleTouch(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                handleTouch(event);
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                handleTouch(event);
                break;
            }
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    public void setInitialColor(int color) {
        applyColor(color, true);
    }

    public void setOnlyUpdateOnTouchEventUp(boolean onlyUpdateOnTouchEventUp) {
        this.onlyUpdateOnTouchEventUp = onlyUpdateOnTouchEventUp;
    }

    /**
     * Only the main handle ring follows these setters, while the shadow and border rings keep
     * their fixed paints.
     */
    @Override
    public void setStrokeWidth(int strokeWidth) {
        handlePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        handlePaint.setColor(strokeColor);
        invalidate();
    }

    public CircleRGBView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRGBView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CircleRGBView);
        this.onlyUpdateOnTouchEventUp = typedArray.getBoolean(StyleableAttrs.CircleRGBView_onlyUpdateOnTouchEventUp, false);
        typedArray.recycle();

        handleRadius = getResources().getDimension(DimenRes.rgb_handle_radius) / 2;
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setDither(true);
        handlePaint.setColor(0xFFFFFFFF);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(4);

        handleShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleShadowPaint.setDither(true);
        handleShadowPaint.setColor(0xC0404040);
        handleShadowPaint.setStyle(Paint.Style.STROKE);
        handleShadowPaint.setStrokeWidth(1);

        handleBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleBorderPaint.setDither(true);
        handleBorderPaint.setColor(0x00404040);
        handleBorderPaint.setStyle(Paint.Style.STROKE);
        handleBorderPaint.setStrokeWidth(1);
    }
}
