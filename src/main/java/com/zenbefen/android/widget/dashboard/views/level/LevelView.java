/*
 * Shows a level bar as a LayerDrawable, with a GradientDrawable track underneath and a
 * LevelProgressDrawable fill on top. Progress and max are floats that computePercent turns into a
 * whole percentage. setProgress animates the fill from the last shown percentage, while
 * updateProgress without animation and onLayout set it directly. Orientation and the flipped flag
 * choose the edge the fill grows from. applyTheme sets the corner radii and the track alpha, which
 * setColor then applies together with the colour.
 */
package com.zenbefen.android.widget.dashboard.views.level;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.LevelStyle;
import com.zenbefen.android.util.OsUtil;

public class LevelView extends AppCompatImageView {

    private int orientation = LinearLayout.VERTICAL;
    private boolean flipped = false;

    private float max;
    private float progress;
    /**
     * Percentage currently shown. The animator updates it on every frame, so a new animation
     * starts from wherever the previous one stopped.
     */
    private int animatedProgress = 0;

    private int pathAlpha;

    private LevelProgressDrawable progressDrawable;
    private GradientDrawable gradientDrawable;

    private ValueAnimator animator;

    private LayerDrawable layerDrawable;

    private int maxAnimationDuration = 400; //ms

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator
            .AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            animatedProgress = (int) animation.getAnimatedValue();
            progressDrawable.setProgressPercent(animatedProgress);
        }
    };

    public LevelView(Context context) {
        super(context);
        createDrawables();
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createDrawables();
    }

    /**
     * Overshooting past max in max's own direction returns 100; e.g. 50 of 200 gives 25, and -50
     * of -200 also gives 25. With max 0, any positive progress gives 100. Results below 0 are
     * clamped by the drawable.
     */
    private static int computePercent(float progress, float max) {
        if (max < 0) {
            if (progress < max) {
                return 100;
            }
        } else {
            if (progress > max) {
                return 100;
            }
        }
        return (int) (progress * 100 / max);
    }

    private void applyColor(int color, int pathAlpha) {
        progressDrawable.setColor(color);

        gradientDrawable.setColor(color);
        // The track uses the fill colour at pathAlpha.
        gradientDrawable.setAlpha(pathAlpha);
    }

    private void animateTo(int progress) {
        cancelAnimation();

        // Takes 40ms per percentage point, capped at maxAnimationDuration: 0 to 5 takes 200ms, and
        // 0 to 50 takes 400ms with the default cap.
        int delta = Math.abs(progress - animatedProgress);
        int time = delta * 40;
        time = Math.min(maxAnimationDuration, time);

        if (time > 0) {
            animator = ValueAnimator.ofInt(animatedProgress, progress);
            animator.addUpdateListener(updateListener);

            animator.setDuration(time);

            animator.start();
        } else {
            progressDrawable.setProgressPercent(progress);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Removing the listener first stops the old animator from writing animatedProgress
            // again.
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }
    }

    protected void createDrawables() {
        progressDrawable = new LevelProgressDrawable();
        gradientDrawable = new GradientDrawable();

        // Array order is drawing order, so the track is drawn first and the fill over it.
        layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable, progressDrawable});
        setImageDrawable(layerDrawable);
    }

    public void updateProgress(float progress, boolean animation) {
        this.progress = progress;

        if (animation) {
            refreshProgress();
        } else {
            animatedProgress = computePercent(this.progress, this.max);
            progressDrawable.setProgressPercent(animatedProgress);
        }
    }

    public void applyTheme(AppTheme appTheme) {
        LevelStyle style = appTheme.widget.level;

        int cornerRadius = OsUtil.dpToPxInt(style.getCornerRadius(), getContext());
        progressDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setCornerRadius(cornerRadius);

        // Converts a fraction to a 0..255 alpha with truncation, so 0.3 gives 76. It is used only
        // on the next setColor, so applyTheme must come before setColor.
        pathAlpha = (int) (style.getPathAlpha() * 255);
    }

    public float getMax() {
        return max;
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    public float getProgress() {
        return progress;
    }

    protected void refreshProgress() {
        int w = getWidth();
        // Before layout the width is 0 and nothing happens; onLayout later sets the percentage
        // directly, without animation.
        if (w != 0) {
            animateTo(computePercent(this.progress, this.max));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A changed layout sets the current percentage directly.
        if (changed) {
            animatedProgress = computePercent(this.progress, this.max);
            progressDrawable.setProgressPercent(animatedProgress);
        }
    }

    public void setColor(int color) {
        applyColor(color, pathAlpha);
    }

    public void setFlipped(boolean flipped) {
        // Only a repeated true returns early. setFlipped(false) always reapplies gravity, and that
        // call is one way the drawable first gets an edge.
        if (this.flipped && flipped) {
            return;
        }

        this.flipped = flipped;

        int gravity;

        // VERTICAL fills from the left (right when flipped); any other orientation fills from the
        // bottom (top when flipped).
        if (orientation == LinearLayout.VERTICAL) {
            gravity = flipped ? Gravity.RIGHT : Gravity.LEFT;
        } else {
            gravity = flipped ? Gravity.TOP : Gravity.BOTTOM;
        }
        progressDrawable.setGravity(gravity);

        refreshProgress();

        setImageDrawable(layerDrawable);
    }

    public void setMax(float max) {
        this.max = max;
        refreshProgress();
    }

    public void setMaxAnimationDuration(int maxAnimationDuration) {
        if (maxAnimationDuration < 0) {
            // Negative values restore the 400ms default, and 0 turns animation off.
            this.maxAnimationDuration = 400;
        } else {
            this.maxAnimationDuration = maxAnimationDuration;
        }
    }

    public void setOrientation(int orientation) {
        // Setting the current orientation returns early, so setOrientation(VERTICAL) on a new view
        // leaves the drawable's gravity unset.
        if (this.orientation == orientation) {
            return;
        }

        this.orientation = orientation;

        int gravity;

        if (orientation == LinearLayout.VERTICAL) {
            gravity = flipped ? Gravity.RIGHT : Gravity.LEFT;
        } else {
            gravity = flipped ? Gravity.TOP : Gravity.BOTTOM;
        }

        progressDrawable.setGravity(gravity);

        refreshProgress();
    }

    public void setProgress(float progress) {
        updateProgress(progress, true);
    }
}
