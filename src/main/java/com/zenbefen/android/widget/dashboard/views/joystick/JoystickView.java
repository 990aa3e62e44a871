/*
 * Draws an on-screen joystick: a round base and a handle dragged by one tracked pointer within a
 * circle around the view center. Touch events set the handle offset, and notifyMove clamps it to
 * movementRadius, converts it to integer values within plus or minus the movement range and
 * reports them to the JoystickMoveListener, throttled by the move resolution. On release the
 * handle animates back to center. updateDimensions runs on each layout and sizes the base, handle
 * and movement circle, which touch and drawing rely on. onThemeChanged sets paint colors and
 * widths, and setValue positions the handle without notifying the listener.
 */
package com.zenbefen.android.widget.dashboard.views.joystick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.JoystickStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.Orientations.ScreenOrientation;
import com.zenbefen.android.widget.ThemeListener;

/**
 * Custom View for reading gestures from touch screen.
 */
public class JoystickView extends View implements ThemeListener {

    /**
     * Light and dark endpoints of the radial gradient painted over the handle by getInnerGradient.
     */
    private static final int GRADIENT_LIGHT_COLOR = Color.parseColor("#4dffffff");

    private static final int GRADIENT_DARK_COLOR = Color.parseColor("#4d818181");

    private Paint backgroundPaint;
    private Paint backgroundStrokePaint;
    private Paint handlePaint;
    private Paint handleStrokePaint;
    private Paint glowPaint;
    private Paint highlightPaint;

    /**
     * Cached handle-sized gradient images, built lazily in onDraw and dropped in updateDimensions
     * when the handle radius changes.
     */
    private Bitmap innerGradientBitmap;
    private Bitmap shadowGradientBitmap;

    /**
     * Id of the pointer dragging the handle, or -1 when none is tracked. New touch-down events are
     * ignored while it is set.
     */
    private int pointerId = -1;

    private int strokeSizeLevel;
    private int padding;

    private int viewSize;
    private int innerRadius;
    private int outerRadius;
    private int handleRadius;
    private int movementRadius;

    private float movementRangeX;
    private float movementRangeY;
    /**
     * Handle offset from the view center in pixels, in screen axes. Drawing, hit testing and value
     * conversion all read it.
     */
    private float positionX;
    private float positionY;
    /**
     * Where the finger grabbed the handle relative to its center. It is subtracted from each move
     * so the handle does not jump under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Position at the last listener report, compared against the move resolution to skip tiny
     * movements.
     */
    private float lastSentX;
    private float lastSentY;

    private int valueX;
    private int valueY;

    /**
     * Scales the offset by movementRadius into the range, so positionX 50 with movementRadius 100
     * and range 10 gives 5. Screen Y grows downward, so Y is negated unless yAxisInverted is set.
     */
    private void updateValues() {
        int rangeVX = Math.round((positionX / movementRadius) * movementRangeX);
        int rangeVY = Math.round((positionY / movementRadius) * movementRangeY);

        if (!yAxisInverted) {
            rangeVY *= -1;
        }
        if (xAxisInverted) {
            rangeVX *= -1;
        }

        this.valueX = rangeVX;
        this.valueY = rangeVY;

        // Clamps each value to plus or minus the absolute range, so a negative range such as -10
        // still yields -10..10.
        if (this.movementRangeX >= 0) {
            if (this.valueX < -this.movementRangeX) {
                this.valueX = (int) -movementRangeX;
            }
            if (this.valueX > this.movementRangeX) {
                this.valueX = (int) movementRangeX;
            }
        } else {
            if (this.valueX > -this.movementRangeX) {
                this.valueX = (int) -movementRangeX;
            }
            if (this.valueX < this.movementRangeX) {
                this.valueX = (int) movementRangeX;
            }
        }

        if (this.movementRangeY >= 0) {
            if (this.valueY < -movementRangeY) {
                this.valueY = (int) -movementRangeY;
            }
            if (this.valueY > this.movementRangeY) {
                this.valueY = (int) movementRangeY;
            }
        } else {
            if (this.valueY > -this.movementRangeY) {
                this.valueY = (int) -movementRangeY;
            }
            if (this.valueY < this.movementRangeY) {
                this.valueY = (int) movementRangeY;
            }
        }
    }

    /**
     * Applies the grab offset and, when the point lies beyond movementRadius, pulls it onto the
     * circle along the same direction, so (150,0) with radius 100 becomes (100,0). Because the
     * offset is subtracted on every call, callers must either set a fresh position first, as
     * handleMove does, or zero the offset, as animateToCenter does.
     */
    private void clampToCircle() {
        positionX -= touchOffsetX;
        positionY -= touchOffsetY;

        double dist = Math.sqrt(positionX * positionX + positionY * positionY);
        if (dist > movementRadius) {
            this.positionX = (int) ((positionX / dist) * movementRadius);
            this.positionY = (int) ((positionY / dist) * movementRadius);
        }
    }

    private Bitmap getInnerGradient() {
        int size = handleRadius * 2;

        Paint paint = new Paint();
        // RadialGradient needs a positive radius. onDraw never builds these bitmaps while
        // handleRadius is 0.
        if (handleRadius > 0) {
            RadialGradient gradient = new RadialGradient(handleRadius, handleRadius, handleRadius,
                                                         GRADIENT_LIGHT_COLOR, GRADIENT_DARK_COLOR,
                                                         Shader.TileMode.CLAMP);
            paint.setDither(true);
            paint.setShader(gradient);
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(handleRadius, handleRadius, handleRadius, paint);

        return bitmap;
    }

    /**
     * Black fading to transparent. onDraw draws it a quarter radius below the handle so it reads
     * as a drop shadow.
     */
    private Bitmap getShadowGradient() {
        int size = handleRadius * 2;

        Paint paint = new Paint();
        if (handleRadius > 0) {
            RadialGradient gradient = new RadialGradient(handleRadius, handleRadius, handleRadius,
                                                         Color.BLACK, Color.TRANSPARENT,
                                                         Shader.TileMode.CLAMP);
            paint.setDither(true);
            paint.setShader(gradient);
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(handleRadius, handleRadius, handleRadius, paint);

        return bitmap;
    }

    public JoystickView(Context context) {
        super(context);
        init();
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Paints are created before onThemeChanged, which fills in their colors and widths. The
     * defaults are 12 dp padding, values within plus or minus 10, reports after 0.5 px of
     * movement, and auto return to center.
     */
    private void init() {
        setFocusable(true);

        padding = OsUtil.dpToPxInt(12, getContext());
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        backgroundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundStrokePaint.setStyle(Paint.Style.STROKE);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);

        handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleStrokePaint.setStyle(Paint.Style.STROKE);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.FILL);

        setMovementRangeX(10);
        setMovementRangeY(10);
        setMoveResolution(0.5f);
        setYAxisInverted(true);
        setXAxisInverted(false);
        setAutoReturnToCenter(true);

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    /**
     * UNSPECIFIED gets 200 pixels. EXACTLY and AT_MOST both take the offered size, so the view
     * fills what its parent allows.
     */
    private int measureSize(int spec) {
        int result;
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            result = 200;
        } else {
            result = size;
        }
        return result;
    }

    /**
     * Sets the raw offset from the tracked pointer. notifyMove then subtracts the grab offset and
     * clamps it.
     */
    private boolean handleMove(MotionEvent e) {
        if (pointerId == -1) {
            return false;
        }

        int pointerIdx = e.findPointerIndex(pointerId);
        positionX = e.getX(pointerIdx) - centerX;
        positionY = e.getY(pointerIdx) - centerY;

        notifyMove(false);
        invalidate();
        return true;
    }

    private int centerX;
    private int centerY;

    /**
     * Recomputes geometry from the measured size. The ring is drawn at innerRadius, half a stroke
     * inside outerRadius, so the stroke stays within the base.
     */
    private void updateDimensions() {
        viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;

        this.outerRadius = viewSize / 2 - padding;
        this.innerRadius = (int) (this.outerRadius - backgroundStrokePaint.getStrokeWidth() / 2);

        // The handle radius is 30% of the shorter side. When it changes, the cached gradients no
        // longer fit and are recycled so onDraw rebuilds them.
        int handleRadius = Math.round(viewSize * 0.3f);
        if (handleRadius != this.handleRadius) {
            if (this.innerGradientBitmap != null) {
                this.innerGradientBitmap.recycle();
            }
            this.innerGradientBitmap = null;

            if (this.shadowGradientBitmap != null) {
                this.shadowGradientBitmap.recycle();
            }
            this.shadowGradientBitmap = null;
        }

        this.handleRadius = handleRadius;
        // The handle travels within half the size minus 7/6 of its radius, so a 300x300 view gives
        // handleRadius 90 and movementRadius 150 - 105 = 45.
        int radius7_6 = handleRadius * 7 / 6;
        this.movementRadius = Math.min(centerX, centerY) - radius7_6;
    }

    /**
     * Forced sends, used during the return animation, always report. Otherwise a report needs at
     * least moveResolution pixels of change on either axis, so a move from 10 to 10.3 is skipped
     * at resolution 0.5.
     */
    private void notifyMove(boolean forceSend) {
        clampToCircle();
        updateValues();

        if (moveListener != null) {
            if (forceSend) {
                lastSentX = positionX;
                lastSentY = positionY;

                moveListener.onJoystickMoved(this, valueX, valueY);
            } else {
                // Only report when the handle moved at least by the move resolution
                boolean movedX = Math.abs(positionX - lastSentX) >= moveResolution;
                boolean movedY = Math.abs(positionY - lastSentY) >= moveResolution;

                if (movedX || movedY) {
                    lastSentX = positionX;
                    lastSentY = positionY;

                    moveListener.onJoystickMoved(this, valueX, valueY);
                }
            }
        }
    }

    /**
     * Zeroes the grab offset first because notifyMove runs clampToCircle on each animation update,
     * which would otherwise subtract it again and again. X and Y animate together over 200 ms,
     * each update forcing a report, and onCenterReached follows when the set ends.
     */
    private void animateToCenter() {
        if (autoReturnToCenter) {
            touchOffsetY = 0.0f;
            touchOffsetX = 0.0f;

            ValueAnimator animateX = ValueAnimator.ofFloat(positionX, 0);
            animateX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    positionX = (Float) animation.getAnimatedValue();
                    notifyMove(true);
                    invalidate();
                }
            });

            ValueAnimator animateY = ValueAnimator.ofFloat(positionY, 0);
            animateY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    positionY = (Float) animation.getAnimatedValue();
                    notifyMove(true);
                    invalidate();
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animateX, animateY);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (moveListener != null) {
                        moveListener.onCenterReached(JoystickView.this);
                    }
                }
            });
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();

            if (moveListener != null) {
                moveListener.onJoystickReleased(this);
            }
        }
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // Skips the work when a theme with the same name is applied again.
        if (themeName != null ? TextUtils.equals(themeName, appTheme.getName()) : false) {
            return;
        }
        this.themeName = appTheme.getName();

        JoystickStyle joystickStyle = appTheme.widget.joystick;
        Context context = getContext();

        backgroundPaint.setColor(appTheme.parseColor(joystickStyle.getBackgroundColor()));
        // Style alphas are fractions scaled to 0..255, so 0.5 gives 127.
        backgroundPaint.setAlpha((int) (joystickStyle.getBackgroundAlpha() * 255));

        backgroundStrokePaint.setColor(
                appTheme.parseColor(joystickStyle.getBackgroundStrokeColor()));
        // A new width changes innerRadius only on the next updateDimensions call.
        backgroundStrokePaint.setStrokeWidth(
                OsUtil.dpToPxInt(joystickStyle.getBackgroundStrokeWidth(), context));
        backgroundStrokePaint.setAlpha((int) (joystickStyle.getBackgroundStrokeAlpha() * 255));

        handleStrokePaint.setColor(appTheme.parseColor(joystickStyle.getHandleStrokeColor()));
        handleStrokePaint.setStrokeWidth(
                OsUtil.dpToPxInt(joystickStyle.getHandleStrokeWidth(), context));

        invalidate();
    }

    // -------------------
    // Getters
    // -------------------

    public int getHandleColor() {
        return handleColor;
    }

    public float getMovementRangeX() {
        return movementRangeX;
    }

    public float getMovementRangeY() {
        return movementRangeY;
    }

    public JoystickMoveListener getOnJoystickMoveListener() {
        return moveListener;
    }

    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Moves the handle to center without animating or notifying the listener.
     */
    public void reset() {
        positionX = positionY = 0;
        touchOffsetY = touchOffsetX = 0;

        invalidate();
    }

    /**
     * Picks 4 dp padding below level 4 and 12 dp from 4 up, then resizes. It runs only when the
     * level changes, and the level starts at 0, so a first call with level 0 keeps the 12 dp set
     * in init.
     */
    public void setStrokeSize(final int width, final int level) {
        if (this.strokeSizeLevel != level) {
            if (level < 4) {
                padding = OsUtil.dpToPxInt(4, getContext());
            } else {
                padding = OsUtil.dpToPxInt(12, getContext());
            }

            this.strokeSizeLevel = level;

            updateDimensions();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (handleRadius == 0) {
            return;
        }

        canvas.save();

        int rotation = 0;
        final float drawX;
        final float drawY;

        // The canvas is rotated for the orientation and the handle coordinates are
        // counter-rotated. In LANDSCAPE the handle is drawn at offset (positionY, -positionX),
        // which the 90 degree turn brings back to (positionX, positionY). The handle therefore
        // stays under the finger while the shadow offset follows the rotated frame.
        switch (screenOrientation) {
            case LANDSCAPE: {
                drawX = positionY + centerX;
                drawY = -positionX + centerY;
                rotation = 90;
                break;
            }
            case REVERSED_PORTRAIT: {
                drawX = -positionX + centerX;
                drawY = -positionY + centerY;
                rotation = 180;
                break;
            }
            case REVERSED_LANDSCAPE: {
                drawX = -positionY + centerX;
                drawY = positionX + centerY;
                rotation = 270;
                break;
            }
            default: {
                drawX = positionX + centerX;
                drawY = positionY + centerY;
                break;
            }
        }

        if (rotation > 0) {
            canvas.rotate(rotation, centerX, centerY);
        }

        // Layers are drawn in this order: base fill, ring, shadow, handle fill, gradient
        // highlight, handle outline.
        canvas.drawCircle(centerX, centerY, outerRadius, backgroundPaint);
        canvas.drawCircle(centerX, centerY, innerRadius, backgroundStrokePaint);

        if (shadowGradientBitmap == null) {
            shadowGradientBitmap = getShadowGradient();
        }
        canvas.drawBitmap(shadowGradientBitmap, drawX - handleRadius,
                          drawY - handleRadius * 3 / 4.f, handlePaint);

        canvas.drawCircle(drawX, drawY, handleRadius, handlePaint);

        if (innerGradientBitmap == null) {
            innerGradientBitmap = getInnerGradient();
        }
        canvas.drawBitmap(innerGradientBitmap, drawX - handleRadius,
                          drawY - handleRadius, handlePaint);

        canvas.drawCircle(drawX, drawY, handleRadius, handleStrokePaint);

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Dimensions are refreshed on every layout, not only on changes, so measurement changes
        // always reach the geometry.
        updateDimensions();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Width
        int measuredWidth = measureSize(widthMeasureSpec);
        //Height
        int measuredHeight = measureSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        int pointerCount = ev.getPointerCount();
        int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            // A touch starts a drag only when no pointer is tracked and it lands within
            // handleRadius of the handle's current center on both axes. Its offset from that
            // center becomes the grab offset.
            case MotionEvent.ACTION_DOWN: {
                //If joystick not move
                if (pointerId != -1) {
                    break;
                }

                int x = (int) ev.getX();
                int y = (int) ev.getY();

                float tX = x - centerX - positionX;
                float tY = y - centerY - positionY;
                if (Math.abs(tX) > handleRadius || Math.abs(tY) > handleRadius) {
                    setPointerId(-1);
                    break;
                }
                // Only the horizontal coordinate is checked against the base size.
                if (x < 0 || x >= viewSize) {
                    break;
                }

                touchOffsetX = tX;
                touchOffsetY = tY;
                setPointerId(ev.getPointerId(0));

                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                //if joystick not move
                if (pointerId != -1) {
                    break;
                }

                // The index of the pointer that went down is packed into the action bits.
                int pointerIdx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                         MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (pointerIdx >= pointerCount) {
                    break;
                }

                int ptrId = ev.getPointerId(pointerIdx);
                int x = (int) ev.getX(pointerIdx);
                int y = (int) ev.getY(pointerIdx);

                float tX = x - centerX - positionX;
                float tY = y - centerY - positionY;
                if (Math.abs(tX) > handleRadius || Math.abs(tY) > handleRadius) {
                    setPointerId(-1);
                    return false;
                }

                if (x < 0 || x >= viewSize) {
                    break;
                }

                touchOffsetX = tX;
                touchOffsetY = tY;
                setPointerId(ptrId);

                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                // A full release or cancel ends the drag and returns the handle if a pointer was
                // tracked.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (pointerId != -1) {
                    animateToCenter();
                    setPointerId(-1);
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);
                if (pointerId != -1) {
                    int pointerIdx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                             MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (pointerIdx >= pointerCount) {
                        break;
                    }

                    // Lifting a finger other than the tracked one leaves the drag running.
                    if (ev.getPointerId(pointerIdx) != pointerId) {
                        break;
                    }

                    animateToCenter();
                    setPointerId(-1);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                return handleMove(ev);
            }
        }

        return false;
    }

    /**
     * Reverses updateValues for each orientation. In the default orientation, vx 5 with range 10
     * and movementRadius 100 gives positionX 50, and vy 5 gives positionY -50. The position is not
     * clamped and no listener is notified.
     */
    public void setValue(int vx, int vy) {
        switch (screenOrientation) {
            case LANDSCAPE:
                positionX = Math.round((vy * movementRadius) / (float) movementRangeX);
                positionY = Math.round((vx * movementRadius) / (float) movementRangeY);
                break;
            case REVERSED_PORTRAIT:
                positionX = Math.round((-vx * movementRadius) / (float) movementRangeX);
                positionY = Math.round((vy * movementRadius) / (float) movementRangeY);
                break;
            case REVERSED_LANDSCAPE:
                positionX = Math.round((-vy * movementRadius) / (float) movementRangeX);
                positionY = Math.round((-vx * movementRadius) / (float) movementRangeY);
                break;
            case UNKNOWN:
            default:
                positionX = Math.round((vx * movementRadius) / (float) movementRangeX);
                positionY = Math.round((-vy * movementRadius) / (float) movementRangeY);
        }

        invalidate();
    }

    public void setAutoReturnToCenter(boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    private int handleColor = Color.WHITE;

    /**
     * The handle fill color comes only from here. The theme sets the handle outline but not its
     * fill.
     */
    public void setHandleColor(int color) {
        this.handleColor = color;
        this.handlePaint.setColor(color);
        this.highlightPaint.setColor(color);
        invalidate();
    }

    public void setMoveResolution(float moveResolution) {
        this.moveResolution = moveResolution;
    }

    public void setMovementRangeX(float movementRangeX) {
        this.movementRangeX = movementRangeX;
    }

    public void setMovementRangeY(float movementRangeY) {
        this.movementRangeY = movementRangeY;
    }

    private JoystickMoveListener moveListener;

    public void setOnJoystickMoveListener(JoystickMoveListener listener) {
        this.moveListener = listener;
    }

    public void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    private ScreenOrientation screenOrientation = ScreenOrientation.UNKNOWN;

    /**
     * Orientation affects only onDraw and setValue. Touch handling and updateValues stay in screen
     * axes.
     */
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;

        invalidate();
    }

    private boolean xAxisInverted;

    public void setXAxisInverted(boolean inverted) {
        this.xAxisInverted = inverted;
    }

    private boolean yAxisInverted;

    public void setYAxisInverted(boolean inverted) {
        this.yAxisInverted = inverted;
    }

    private float moveResolution;

    private boolean autoReturnToCenter;

    private String themeName;
}
