/*
 * A vertical slider whose value grows toward the top, made of a narrow track drawable and a
 * HandleView child moved along the y axis. The handle's y, from 0 to trackLength, maps linearly
 * and inversely to progress from max to 0, and the track fill is always taken from the handle's
 * current y, so it also follows animations. Touches go through a GestureDetector: a press near the
 * handle starts a drag, scrolls move the handle at once, and taps and flings animate it, each
 * reporting changes and a release to the listener. applyTheme stores the stroke, alpha and strip
 * settings that setColor reads, so setColor reflects the theme only when called after it.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.util.OsUtil;

public class VerticalSliderView extends AbstractSliderView {

    /**
     * Two layers: pathDrawable as the full-height background and progressDrawable inside a
     * ClipDrawable that shows only the bottom part set by the level.
     */
    private LayerDrawable trackDrawable;
    private GradientDrawable progressDrawable;
    private GradientDrawable pathDrawable;
    private HandleView handle;
    private HandleDrawable handleDrawable;

    private GestureDetectorCompat gestureDetector;

    /**
     * Last value set by a gesture or setProgress; it is reapplied on each layout pass.
     */
    private float progress;

    private float max;
    private int trackLength; // view height minus handle height

    private int handleColor;
    /**
     * Kept in dp and converted to pixels each time a stroke is set.
     */
    private int handleStrokeWidth = 0;
    /**
     * Path opacity from 0 to 255.
     */
    private int pathAlpha = 255;
    /**
     * When true the strip color comes from the theme and setColor leaves it alone.
     */
    private boolean stripsStrictColor = false;
    private boolean handleStroked = false;
    /**
     * 5 dp in pixels: the track's side margins, the cap on the handle's shadow blur and the
     * negative top margin.
     */
    private int handleInset;

    /**
     * Set on each down by whether the touch is near the handle and cleared on up or cancel; while
     * true, setProgress is ignored.
     */
    private boolean isDragging;

    /**
     * Only one position animation runs at a time; cleared on detach.
     */
    private ObjectAnimator positionAnimator = null;
    /**
     * Refreshes the track fill on every frame so it follows the handle while it moves.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateTrackLevel();
        }
    };

    public VerticalSliderView(Context context) {
        super(context);
        initViews();
    }

    public VerticalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private float positionToValue(int position) {
        // Top is max and bottom is 0, e.g. max 100, trackLength 200 and position 50 give 100 * 150
        // / 200 = 75; the min caps values from positions above the top.
        return Math.min(max * (trackLength - position) / trackLength, max);
    }

    private int valueToPosition(float v) {
        // Values at or above max put the handle at the top, and a max of 0 also maps to the top.
        if (Float.compare(v, max) >= 0) {
            return 0;
        }
        // E.g. v 25, max 100 and trackLength 200 give 200 * 75 / 100 = 150.
        return max != 0 ? (int) (trackLength * (max - v) / max) : 0;
    }

    private boolean isTouchOnHandle(MotionEvent event) {
        int handleHeight = handle.getHeight();
        // The accepted band reaches half a handle beyond each edge: handle y 100 and height 40
        // give top 80, so touches with y from 81 to 159 count, around a handle spanning 100 to
        // 140.
        int top = (int) handle.getY() - handleHeight / 2;
        int y = (int) event.getY();
        return (y > top && y < top + handleHeight * 2);
    }

    private void applyPathColor(int color, int alpha) {
        // The fill gets the color at full strength while the background path gets the same color
        // at pathAlpha.
        progressDrawable.setColor(color);
        pathDrawable.setColor(color);
        pathDrawable.setAlpha(alpha);
    }

    private void applyHandleShadow(int color, int radius) {
        // Caps the blur at handleInset, so the padding HandleView adds on older platforms never
        // exceeds that inset.
        radius = radius > handleInset ? handleInset : radius;
        handle.applyShadow(color, radius);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Inside a LinearLayout the slider is pulled up by handleInset.
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).setMargins(0, -handleInset, 0, 0);
        }
    }

    @Override
    public void applyTheme(AppTheme theme) {
        SliderStyle style = theme.widget.slider;

        handleColor = theme.parseColor(style.getHandleFillColor());
        int handleShadowColor = theme.parseColor(style.getHandleShadowColor(), style.getHandleShadowAlpha());

        Context context = getContext();
        int handleCornerRadius = OsUtil.dpToPxInt(style.getHandleCornerRadius(), context);
        int progressCornerRadius = OsUtil.dpToPxInt(style.getProgressCornerRadius(), context);
        int pathCornerRadius = OsUtil.dpToPxInt(style.getPathCornerRadius(), context);
        int handleShadowBlur = OsUtil.dpToPxInt(style.getHandleShadowBlur(), context);

        progressDrawable.setCornerRadius(progressCornerRadius);
        pathDrawable.setCornerRadius(pathCornerRadius);
        handleDrawable.setColor(handleColor);
        handleDrawable.setCornersRadiusPercent(handleCornerRadius);
        applyHandleShadow(handleShadowColor, handleShadowBlur);

        handleStrokeWidth = style.getHandleStrokeWidth();
        // Integer.MIN_VALUE from the style means no stroke color, and the stroke width is then set
        // to 0.
        handleStroked = style.getHandleStrokeColor() != Integer.MIN_VALUE;
        if (handleStroked) {
            int strokeWidth = (int) OsUtil.dpToPx(handleStrokeWidth, context);
            handleDrawable.setStroke(strokeWidth, theme.parseColor(style.getHandleStrokeColor()));
        } else {
            handleDrawable.setStroke(0, handleColor);
        }

        // The style gives a fraction, e.g. 0.3 becomes 76.
        pathAlpha = (int) (style.getPathAlpha() * 255);

        stripsStrictColor = style.isStripsStrictColor();
        // Otherwise the strips take the color passed to setColor.
        if (stripsStrictColor) {
            handleDrawable.setStripsColor(theme.parseColor(style.getStripsColor()));
        }
    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Keeps handle positions within [0, trackLength], the range the mappings expect.
     */
    public int clampPosition(int position) {
        if (position < 0) {
            return 0;
        }
        if (position > trackLength) {
            return trackLength;
        }
        return position;
    }

    protected void initViews() {
        progressDrawable = new GradientDrawable();
        pathDrawable = new GradientDrawable();

        // Level 10000 shows the whole fill, 0 none, and values between reveal it upward from the
        // bottom.
        final ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        trackDrawable = new LayerDrawable(new Drawable[]{pathDrawable, clipDrawable});
        Context context = getContext();
        int trackLayerInset = OsUtil.dpToPxInt(3, context);
        // The path layer is inset 3 dp on each side, so it is narrower than the progress fill
        // above it.
        trackDrawable.setLayerInset(0, trackLayerInset, 0, trackLayerInset, 0);

        final ImageView trackView = new ImageView(context);
        trackView.setImageDrawable(trackDrawable);

        int handleVMargin = OsUtil.dpToPxInt(10, context);
        int trackWidth = OsUtil.dpToPxInt(8, context);
        // The track is 8 dp wide, spans the height minus 10 dp at top and bottom, and has
        // handleInset on both sides.
        FrameLayout.LayoutParams trackLayoutParams = new LayoutParams(trackWidth, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        handleInset = OsUtil.dpToPxInt(5, context);
        trackLayoutParams.topMargin = handleVMargin;
        trackLayoutParams.bottomMargin = handleVMargin;
        trackLayoutParams.setMarginStart(handleInset);
        trackLayoutParams.setMarginEnd(handleInset);
        addView(trackView, trackLayoutParams);

        handle = new HandleView(getContext());

        Resources res = context.getResources();
        int strHeight = res.getDimensionPixelSize(DimenRes.slider_strip_height);
        int strWidth = res.getDimensionPixelSize(DimenRes.slider_strip_width);
        handleDrawable = new HandleDrawable(false, strHeight, strWidth);
        handle.setThumbDrawable(handleDrawable);
        FrameLayout.LayoutParams handleLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        handle.setMinimumWidth(res.getDimensionPixelSize(DimenRes.slider_handle_height));
        handle.setMinimumHeight(res.getDimensionPixelSize(DimenRes.slider_handle_width));
        addView(handle, handleLp);

        setFadingEdgeLength(0);
        setPaddingRelative(0, 0, 0, 0);
        // Lets the handle and its shadow draw outside this view's bounds.
        setClipChildren(false);
        setClipToPadding(false);

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector fed with the rest of the gesture; whether it
                // is a drag is decided only here.
                isDragging = isTouchOnHandle(e);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = clampPosition((int) e.getY());
                // A tap is a whole gesture, so both change and release are reported at once, except
                // that a tap on the handle has its release reported on ACTION_UP.
                setHandlePosition(position, true);
                // Progress takes the target value at once, while the handle is still animating
                // there.
                progress = positionToValue(position);
                if (listener != null) {
                    listener.onProgressChanged(VerticalSliderView.this, progress);
                    if (!isDragging) {
                        listener.onProgressReleased(VerticalSliderView.this, progress);
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
                if (isDragging) {
                    int position = clampPosition((int) currentEvent.getY());
                    // Moves without animation so the handle stays under the finger.
                    setHandlePosition(position, false);
                    progress = positionToValue(position);
                    notifyListener();
                }
                return isDragging;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (isDragging) {
                    int position = clampPosition((int) e2.getY());
                    // Animates to where the fling's last event was.
                    setHandlePosition(position, true);
                    progress = positionToValue(position);
                    notifyListener();
                }
                return isDragging;
            }
        });
    }

    protected void setHandlePosition(int y, boolean withAnimation) {
        y = clampPosition(y);

        if (withAnimation) {
            // The listener is removed before cancel so the old animator stops updating the track
            // level.
            if (positionAnimator != null) {
                positionAnimator.removeUpdateListener(animatorUpdateListener);
                positionAnimator.cancel();
            }

            float startY = handle.getY();
            // Duration scales with distance: travelling the whole trackLength takes the platform's
            // medium animation time, half of it takes half.
            int duration = (int) Math.abs(getResources()
                    .getInteger(android.R.integer.config_mediumAnimTime) * (startY - (float) y) / trackLength);
            // Animates the handle's y property, so each frame calls setY.
            positionAnimator = ObjectAnimator.ofFloat(handle, "y", y);
            positionAnimator.addUpdateListener(animatorUpdateListener);
            positionAnimator.setDuration(duration);
            positionAnimator.start();
        } else {
            handle.setY(y);
            updateTrackLevel();
        }
    }

    protected void notifyListener() {
        // Updates the fill before telling the listener, so both match the handle's new position.
        updateTrackLevel();
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling it lets setProgress work again after a reattach.
        if (positionAnimator != null) {
            positionAnimator.removeUpdateListener(animatorUpdateListener);
            positionAnimator.cancel();
        }
        positionAnimator = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While enabled every touch is taken from the child views, so all input reaches
        // onTouchEvent.
        return isEnabled();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplies the stored progress after layout, since trackLength may have changed; skipped
        // while dragging or animating.
        setProgress(progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The handle's top can travel until its bottom meets the view's bottom, e.g. height 300
        // and a 40 px handle give 260.
        trackLength = h - handle.getMeasuredHeight();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        final boolean handled = gestureDetector.onTouchEvent(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnHandle(event)) {
                    // Stops parents such as scroll containers from taking over a drag that starts
                    // on the handle.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This runs after the gesture detector has seen the same UP or CANCEL, so the
                // release carries the progress set by a final tap or fling.
                if (isDragging) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    isDragging = false;
                    if (listener != null) {
                        listener.onProgressReleased(this, progress);
                    }
                }
                break;
        }

        // onDown always returns true, so a down is always consumed and later events keep arriving.
        return handled;
    }

    protected void updateTrackLevel() {
        // Skipped before the first size is known, which also avoids dividing by a zero
        // trackLength.
        if (getHeight() == 0 || trackLength == 0) {
            return;
        }
        // E.g. trackLength 200 and handle y 50 give 10000 * 150 / 200 = 7500, showing the bottom
        // 75% of the fill.
        int level = (int) (10000 * (trackLength - handle.getY()) / trackLength);
        trackDrawable.setLevel(level);
    }

    @Override
    public void setColor(int color) {
        // A stroked handle takes the given color for its stroke; otherwise the stroke stays at
        // width 0 in the handle's own color.
        if (handleStroked) {
            int strokeWidth = (int) OsUtil.dpToPx(handleStrokeWidth, getContext());
            handleDrawable.setStroke(strokeWidth, color);
        } else {
            handleDrawable.setStroke(0, handleColor);
        }
        if (!stripsStrictColor) {
            handleDrawable.setStripsColor(color);
        }
        applyPathColor(color, pathAlpha);
    }

    @Override
    public void setMax(float max) {
        // Only the fill is refreshed; the handle moves to match the new max on the next
        // setProgress or layout pass.
        this.max = max;
        updateTrackLevel();
    }

    @Override
    public void setProgress(float progress) {
        // Ignored while the user drags or an animation runs, so outside updates are dropped rather
        // than fighting the finger; the handle is placed directly, without animation.
        if (!isDragging && (positionAnimator == null || !positionAnimator.isRunning())) {
            this.progress = progress;
            int pos = valueToPosition(progress);
            handle.setY(pos);
            updateTrackLevel();
        }
    }

}
