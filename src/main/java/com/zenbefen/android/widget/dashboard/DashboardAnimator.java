package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.IntegerIds;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * One animation of the dashboard: the swap of the two pages when a tab is selected, or the change
 * between edit and active mode. The dashboard runs one at a time. The listener given at creation
 * hears either the end or the cancel of the animation, once.
 */
class DashboardAnimator {

    private final Animator animator;

    DashboardAnimator(Animator animator, final Animator.AnimatorListener listener) {
        this.animator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            // A cancelled animator also reports its end; the listener hears only the first.
            private boolean finished;

            @Override
            public void onAnimationCancel(Animator animation) {
                if (!finished) {
                    finished = true;
                    if (listener != null) {
                        listener.onAnimationCancel(animation);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!finished) {
                    finished = true;
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            }
        });
    }

    void start() {
        animator.start();
    }

    void cancel() {
        animator.cancel();
    }

    static long getDuration(Context context) {
        return context.getResources().getInteger(IntegerIds.dashboard_animation_delay);
    }

    /**
     * Slides the background page, which holds the newly selected tab, in over the page in front:
     * from the right for a later tab, from the left for an earlier one. Both pages are back in
     * place when the listener hears the end.
     */
    static DashboardAnimator createSwap(DashboardLayout dashboard, Animator.AnimatorListener listener) {
        final DashboardPage incoming = dashboard.backgroundTab;
        final DashboardPage outgoing = dashboard.foregroundTab;

        int width = dashboard.getWidth();
        int direction = incoming.tabPosition >= outgoing.tabPosition ? 1 : -1;

        incoming.setTranslationX(direction * width);
        incoming.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(incoming, View.TRANSLATION_X, direction * width, 0),
                ObjectAnimator.ofFloat(outgoing, View.TRANSLATION_X, 0, -direction * width));
        set.setDuration(getDuration(dashboard.getContext()));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                incoming.setTranslationX(0);
                outgoing.setTranslationX(0);
            }
        });
        return new DashboardAnimator(set, listener);
    }

    /**
     * Fades the grid of cells in (edit mode) or out (active mode) while the background turns to
     * the edit colour or to the active one, and restyles the widgets of the page in front from
     * their edit look to their active look or back.
     *
     * @param widgetBackgroundOn whether the project paints the active background behind widgets
     */
    static DashboardAnimator createEditMode(DashboardLayout dashboard, boolean editMode, boolean widgetBackgroundOn) {
        final DashboardLayout layout = dashboard;
        final GridDrawable grid = dashboard.foregroundTab.gridDrawable;
        Context context = dashboard.getContext();

        int activeColor = widgetBackgroundOn ? dashboard.getActiveBackgroundColor() : dashboard.getWidgetBackground();
        int editColor = dashboard.getEditBackgroundColor();

        List<Animator> animators = new ArrayList<>();

        ValueAnimator colorAnimator = ValueAnimator.ofInt(editMode ? activeColor : editColor,
                editMode ? editColor : activeColor);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                grid.setColor(color);
                layout.setBackgroundColor(color);
            }
        });
        animators.add(colorAnimator);

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(editMode ? 0 : 0xFF, editMode ? 0xFF : 0);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                grid.setAlpha((int) animation.getAnimatedValue());
            }
        });
        animators.add(alphaAnimator);

        AppTheme theme = ThemesManager.getInstance().getProjectTheme(dashboard.getProject());
        long controlsDelay = context.getResources().getInteger(IntegerIds.dashboard_controls_animation_delay);
        ViewGroup widgetsLayout = dashboard.foregroundTab.widgetsLayout;
        for (int i = 0, n = widgetsLayout.getChildCount(); i < n; i++) {
            View child = widgetsLayout.getChildAt(i);
            Widget widget = dashboard.getWidgetForViewId(child.getId());
            if (widget == null) {
                continue;
            }

            BaseWidget viewHolder = dashboard.getOrCreateViewHolder(child, widget);
            // The active animator leads to the edit look and the inactive one to the active look.
            Animator widgetAnimator = editMode
                    ? viewHolder.getActiveAnimator(context, child, theme, widgetBackgroundOn)
                    : viewHolder.getInactiveAnimator(context, child, theme, widgetBackgroundOn);
            widgetAnimator.setStartDelay(controlsDelay);
            animators.add(widgetAnimator);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(getDuration(context));
        return new DashboardAnimator(set, null);
    }
}
