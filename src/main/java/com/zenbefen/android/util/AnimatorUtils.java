package com.zenbefen.android.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animators for view properties that have no property of their own to animate.
 */
public final class AnimatorUtils {

    private AnimatorUtils() {
    }

    /**
     * Animates the view's layout width from one pixel size to another, laying it out again on
     * every frame.
     */
    public static ValueAnimator createWidthAnimator(final View view, int fromWidth, int toWidth) {
        ValueAnimator animator = ValueAnimator.ofInt(fromWidth, toWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
