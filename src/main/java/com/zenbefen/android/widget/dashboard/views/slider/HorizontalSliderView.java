/*
 * Implements a horizontal slider whose thumb is a view moved along the x axis over a track
 * drawable, with progress mapped linearly between zero and a maximum. The track layers a
 * full-width path under a progress shape clipped from the left. updateLevel sets the clip level
 * from the thumb's centre, so the fill follows the thumb on direct moves and on every animation
 * frame. Touches are intercepted from the children and fed to a gesture detector: presses that
 * start on the thumb drag it, taps jump it to the finger, and the listener hears progress changes
 * and releases. Size changes set the travel range, and each layout repositions the thumb from the
 * stored progress.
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
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.util.OsUtil;

import androidx.core.view.GestureDetectorCompat;

public class HorizontalSliderView extends AbstractSliderView {

    /**
     * Holds two layers: the path at index 0, inset vertically, and the progress shape wrapped in a
     * ClipDrawable whose level decides how much of it shows.
     */
    private LayerDrawable trackDrawable;
    private GradientDrawable pathDrawable;
    private GradientDrawable progressDrawable;
    private HandleView thumb;
    private HandleDrawable handleDrawable;

    @ColorInt
    private int handleColor;
    private float progress;
    private float max;
    /**
     * Pixel range for the thumb's x, equal to the view width minus the thumb width and set in
     * onSizeChanged.
     */
    private int traveled;
    private int sideMargin;
    /**
     * True while a gesture that began on the thumb is in progress; it is set in onDown and cleared
     * only on up or cancel.
     */
    private boolean dragging;

    private GestureDetectorCompat gestureDispatcher;

    /**
     * Stroke width in dp, converted to pixels each time the stroke is applied.
     */
    private int strokeWidth = 0;
    private int pathAlpha = 255;
    private boolean stripsStrictColor = false;
    private boolean strokeEnabled = false;

    public HorizontalSliderView(Context context) {
        super(context);
        initViews();
    }

    public HorizontalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private int progressToPosition(float progress) {
        // A progress at or above the maximum pins the thumb to the end; otherwise the mapping is
        // linear and truncated, so max 100, traveled 300 and progress 25 give 75, and a zero
        // maximum gives 0.
        if (max != 0 && Float.compare(progress, max) >= 0) {
            return traveled;
        } else {
            return (int) (max != 0 ? (progress * traveled) / max : 0f);
        }
    }

    private float positionToProgress(int position) {
        // Inverse of progressToPosition, capped at the maximum: position 75 with max 100 and
        // traveled 300 gives 25.
        return Math.min(position * max / traveled, max);
    }

    private boolean isTouchOnThumb(MotionEvent ev) {
        int[] screenLocation = new int[2];
        // Compares the raw screen x against the thumb's screen span, so the vertical position of
        // the touch is ignored and the edges themselves do not count.
        thumb.getLocationOnScreen(screenLocation);
        int thumbLeft = screenLocation[0];
        int thumbRight = screenLocation[0] + thumb.getMeasuredWidth();
        int touchX = (int) ev.getRawX();
        return touchX > thumbLeft && touchX < thumbRight;
    }

    private void applyColors(@ColorInt int color, int stripsAlpha) {
        progressDrawable.setColor(color);
        pathDrawable.setColor(color);
        pathDrawable.setAlpha(stripsAlpha);
    }

    private void applyMargins(int shadowColor, int shadowRadius) {
        // the shadow may not exceed the side margin of the track
        if (shadowRadius > sideMargin) {
            shadowRadius = sideMargin;
        }
        thumb.applyShadow(shadowColor, shadowRadius);
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lp;
            layoutParams.setMargins(0, -shadowRadius, 0, 0);
        }
    }

    @Override
    public void applyTheme(AppTheme theme) {
        SliderStyle iosSliderStyle = theme.widget.slider;
        handleColor = theme.parseColor(iosSliderStyle.getHandleFillColor());
        @ColorInt int shadowColor = theme.parseColor(iosSliderStyle.getHandleShadowColor(), iosSliderStyle.getHandleShadowAlpha());
        final Context context = getContext();
        final int shadowRadius = OsUtil.dpToPxInt(iosSliderStyle.getHandleShadowBlur(), context);
        final int handleCornersRadiusPercent = OsUtil.dpToPxInt(iosSliderStyle.getHandleCornerRadius(), context);
        final int trackCornersRadius = OsUtil.dpToPxInt(iosSliderStyle.getProgressCornerRadius(), context);
        final int horizontalLineCornersRadius = OsUtil.dpToPxInt(iosSliderStyle.getPathCornerRadius(), context);

        progressDrawable.setCornerRadius(trackCornersRadius);
        pathDrawable.setCornerRadius(horizontalLineCornersRadius);
        handleDrawable.setColor(handleColor);
        handleDrawable.setCornersRadiusPercent(handleCornersRadiusPercent);
        applyMargins(shadowColor, shadowRadius);
        strokeWidth = iosSliderStyle.getHandleStrokeWidth();
        // Integer.MIN_VALUE as the stroke colour means no stroke, and then the handle gets a
        // zero-width stroke in its fill colour.
        strokeEnabled = iosSliderStyle.getHandleStrokeColor() != Integer.MIN_VALUE;
        if (strokeEnabled) {
            final int intStrokeWidth = OsUtil.dpToPxInt(strokeWidth, context);
            handleDrawable.setStroke(intStrokeWidth, theme.parseColor(iosSliderStyle.getHandleStrokeColor()));
        } else {
            handleDrawable.setStroke(0, handleColor);
        }

        // The path opacity is a fraction scaled to 0..255 and truncated, so 0.3 gives 76; it is
        // applied to the path on every setColor.
        pathAlpha = (int) (iosSliderStyle.getPathAlpha() * 255);
        stripsStrictColor = iosSliderStyle.isStripsStrictColor();
        // With strict strip colour the theme fixes the strips once here, and setColor leaves them
        // alone.
        if (stripsStrictColor) {
            handleDrawable.setStripsColor(theme.parseColor(iosSliderStyle.getStripsColor()));
        }
    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    public int clampPosition(int intendedPosition) {
        if (intendedPosition < 0) {
            return 0;
        }
        if (intendedPosition > traveled) {
            return traveled;
        }
        return intendedPosition;
    }

    protected void initViews() {
        progressDrawable = new GradientDrawable();
        pathDrawable = new GradientDrawable();
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        trackDrawable = new LayerDrawable(new Drawable[]{
                pathDrawable,
                clipDrawable
        });
        final Context context = getContext();
        final int trackShadowPadding = OsUtil.dpToPxInt(3, context);
        // Only the path layer is inset, by 3dp at top and bottom, so within the 8dp bar the path
        // is a thin line while the progress fill keeps the full height.
        trackDrawable.setLayerInset(0, 0, trackShadowPadding, 0, trackShadowPadding);

        final ImageView background = new ImageView(context);
        background.setImageDrawable(trackDrawable);

        // HORIZONTAL LINE
        final Resources resources = getResources();
        final int sliderRootScreenPadding = resources.getDimensionPixelSize(DimenRes.widget_padding);
        background.setPaddingRelative(sliderRootScreenPadding, 0, sliderRootScreenPadding, 0);
        final int barHeight = OsUtil.dpToPxInt(8, context);
        FrameLayout.LayoutParams backgroundLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight, Gravity.CENTER_VERTICAL);
        sideMargin = OsUtil.dpToPxInt(5, context);
        backgroundLayoutParams.setMarginStart(sideMargin);
        backgroundLayoutParams.setMarginEnd(sideMargin);
        addView(background, backgroundLayoutParams);

        // HANDLE
        thumb = new HandleView(context);

        final int thumbStripWidth = resources.getDimensionPixelSize(DimenRes.slider_strip_width);
        final int thumbStripHeight = resources.getDimensionPixelSize(DimenRes.slider_strip_height);
        handleDrawable = new HandleDrawable(true, thumbStripWidth, thumbStripHeight);
        thumb.setThumbDrawable(handleDrawable);

        FrameLayout.LayoutParams thumbLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        final int handleWidth = resources.getDimensionPixelSize(DimenRes.slider_handle_width);
        final int handleHeight = resources.getDimensionPixelSize(DimenRes.slider_handle_height);
        thumb.setMinimumWidth(handleWidth);
        thumb.setMinimumHeight(handleHeight);
        addView(thumb, thumbLayoutParams);
        setFadingEdgeLength(0);

        setPaddingRelative(0, 0, 0, 0);

        // Lets children such as the thumb, with its shadow, draw beyond their own bounds and into
        // the padding area.
        setClipChildren(false);
        setClipToPadding(false);

        gestureDispatcher = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector receiving the rest of the gesture; this runs
                // before onTouchEvent handles ACTION_DOWN itself.
                dragging = isTouchOnThumb(e);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap centres the thumb under the finger, with animation, and stores the
                // progress. It is reported only when a listener is set; a tap on the thumb has its
                // release reported in onTouchEvent.
                int newPosition = clampPosition((int) e.getX() - thumb.getWidth() / 2);
                moveThumb(newPosition, true);
                progress = positionToProgress(newPosition);
                if (listener != null) {
                    listener.onProgressChanged(HorizontalSliderView.this, progress);
                    if (!dragging) {
                        listener.onProgressReleased(HorizontalSliderView.this, progress);
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (dragging) {
                    // Centres the thumb under the finger and moves it without animation, so it
                    // tracks each scroll event.
                    int newPosition = clampPosition((int) e2.getX() - thumb.getWidth() / 2);
                    moveThumb(newPosition, false);
                    progress = positionToProgress(newPosition);
                    notifyProgressChanged();
                }
                return dragging;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (dragging) {
                    int newPosition = clampPosition((int) e2.getX() - thumb.getWidth() / 2);
                    // A fling ends with an animated move to the last finger position.
                    moveThumb(newPosition, true);
                    progress = positionToProgress(newPosition);
                    notifyProgressChanged();
                }
                return dragging;
            }
        });
    }

    protected void moveThumb(int position, boolean useAnimation) {
        position = clampPosition(position);
        // Neither branch changes progress; callers store it themselves.
        if (useAnimation) {
            if (animator != null) {
                animator.removeUpdateListener(updateListener);
                animator.cancel();
            }

            float currentX = thumb.getX();
            // The duration scales the medium animation time by the share of the travel range
            // covered, so crossing half the track takes half that time.
            int duration = (int) Math.abs(getResources().
                    getInteger(android.R.integer.config_mediumAnimTime) * (currentX - position) / traveled);

            animator = ObjectAnimator.ofFloat(thumb, "x", position);
            animator.setInterpolator(new AccelerateInterpolator());
            // The update listener refreshes the track level on every frame, because the animator
            // only changes the thumb's x.
            animator.addUpdateListener(updateListener);
            animator.setDuration(duration);
            animator.start();
        } else {
            thumb.setX(position);
            updateLevel();
        }
    }

    protected void notifyProgressChanged() {
        updateLevel();
        if (listener != null) {
            listener.onProgressChanged(HorizontalSliderView.this, progress);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling and dropping the animator stops frame updates from reaching a view that is no
        // longer attached.
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }
        animator = null;
    }

    private ObjectAnimator animator = null;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the view is enabled, every touch is taken from the child views, so the thumb and
        // track never handle touches themselves and all of them go through onTouchEvent.
        return isEnabled();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-places the thumb after each layout because traveled may have changed; this is skipped
        // while a drag or an animation is under way.
        setProgress(progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the thumb's measured width, so a width of 400 with a 60-pixel thumb leaves 340
        // pixels of travel.
        traveled = w - thumb.getMeasuredWidth();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        // The detector runs first, so onDown has already set dragging by the time the switch below
        // reads it.
        boolean handled = gestureDispatcher.onTouchEvent(ev);
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                boolean onThumb = isTouchOnThumb(ev);
                if (onThumb) {
                    // Stops scrolling parents from taking over a drag that starts on the thumb;
                    // the hold is released again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release is reported here only for drags and taps on the thumb. Other taps report
                // their own release in onSingleTapUp.
                if (dragging) {
                    if (listener != null) {
                        listener.onProgressReleased(this, progress);
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                    dragging = false;
                }
                break;
        }
        return handled;
    }

    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateLevel();
        }
    };

    protected void updateLevel() {
        // Before the first layout the width is 0 and there is nothing to scale by, so the level is
        // left unchanged.
        if (getWidth() != 0) {
            // The fill reaches the thumb's centre, offset by the track's side margin: width 400,
            // thumb x 100, side margin 10 and thumb width 60 give 10000 × 140 / 400 = 3500 of the
            // 0..10000 clip range.
            final int level = (int) (10000 * (thumb.getX() + sideMargin + thumb.getWidth() / 2f) / getWidth());
            trackDrawable.setLevel(level);
        }
    }

    @Override
    public void setColor(@ColorInt int color) {
        // The strips follow the given colour unless the theme fixed them, and the stroke takes the
        // colour only when a stroke is enabled.
        if (!stripsStrictColor) {
            handleDrawable.setStripsColor(color);
        }
        if (strokeEnabled) {
            final int intStrokeWidth = OsUtil.dpToPxInt(strokeWidth, getContext());
            handleDrawable.setStroke(intStrokeWidth, color);
        } else {
            handleDrawable.setStroke(0, handleColor);
        }
        // The path and the progress share the colour, and the path then gets the theme's alpha.
        applyColors(color, pathAlpha);
    }

    @Override
    public void setMax(float maxProgress) {
        // Only the fill level is refreshed; the thumb keeps its x until the next setProgress or
        // layout.
        max = maxProgress;
        updateLevel();
    }

    @Override
    public void setProgress(float progress) {
        // External progress updates are ignored while the user drags or an animated move runs, so
        // they cannot fight the gesture, and the value is not stored either.
        if (!dragging && (animator == null || !animator.isRunning())) {
            this.progress = progress;
            int position = progressToPosition(progress);
            position = clampPosition(position);
            thumb.setX(position);
            updateLevel();
        }
    }
}
