/*
 * Builds the animation that ends a resize. The frame's current position and size are captured, and
 * the target is computed from the widget's cell position and span through the grid's steps. A 0 to
 * 1 animator moves linearly between the two, and ending or cancelling calls the grid controller's
 * cancel.
 */
package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.zenbefen.android.model.widget.Widget;

/**
 * Ends a resize: the frame, which followed the finger in pixels, settles on the cells the widget
 * now takes, and is then hidden.
 */
final class ResizeAnimation extends DashboardAnimator {

    private ResizeAnimation(Animator animator, Animator.AnimatorListener listener) {
        super(animator, listener);
    }

    static ResizeAnimation create(final DashboardLayout dashboard, Widget widget) {
        final ResizeFrameView frame = dashboard.gridController.getFrame();
        TextSizingGridLayout grid = dashboard.getWidgetsLayout();

        final float fromX = frame.getX();
        final float fromY = frame.getY();
        // The same params object is changed on every frame, and requestLayout applies it.
        final ViewGroup.LayoutParams params = frame.getLayoutParams();
        final int fromWidth = params.width;
        final int fromHeight = params.height;

        // The frame is in view coordinates, so the scroll is taken off the row's content Y.
        final float toX = grid.columnX(widget.getX());
        final float toY = grid.rowY(widget.getY()) - dashboard.getScrollView().getScrollY();
        // The size is the span times the step: 2 columns with a 100 px step give 200 px.
        final int toWidth = widget.getWidth() * grid.getWidthStep();
        final int toHeight = widget.getHeight() * grid.getHeightStep();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(getDuration(dashboard.getContext()));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame interpolates from the start value: fromX 40, toX 100 and fraction 0.5
                // give 70.
                float fraction = animation.getAnimatedFraction();
                frame.setX(fromX + (toX - fromX) * fraction);
                frame.setY(fromY + (toY - fromY) * fraction);
                // The cast cuts off the fraction of a pixel, and at fraction 1 the result is
                // exactly toWidth.
                params.width = (int) (fromWidth + (toWidth - fromWidth) * fraction);
                params.height = (int) (fromHeight + (toHeight - fromHeight) * fraction);
                frame.requestLayout();
            }
        });

        return new ResizeAnimation(animator, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation takes the same cleanup as one that ran to its end.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dashboard.gridController.cancel();
            }
        });
    }
}
