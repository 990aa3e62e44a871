/*
 * Shows a row of graph period tabs with a thin colored strip under the selected one. setPeriods
 * rebuilds the tabs only when the period list changes, and otherwise only moves the selection;
 * each tab carries its period as its tag. Selection goes through updateSelection, which marks the
 * matching tab selected and moves the strip to its position and width, with animation when a tab
 * is tapped. A newly built tab has no size until it is laid out, so onLayout posts an
 * IndicatorUpdater to place the strip afterwards. setTheme supplies the colors and text style that
 * the tabs and the strip use.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.AnimatorUtils;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.Arrays;

public class SuperGraphPeriodPickerView extends LinearLayout {

    private FlexboxLayout tabsLayout;
    private View indicator;

    private GraphPeriod selectedPeriod;
    /**
     * Kept so that a new move can cancel a strip animation that is still running.
     */
    private AnimatorSet indicatorAnimator;

    private int selectedColor, normalColor;
    private TextStyle periodTextStyle;
    private String themeName;

    private OnGraphPeriodSelectedListener onGraphPeriodSelectedListener;

    private IndicatorUpdater indicatorUpdater;
    private Handler handler;

    /**
     * This is the tab the strip belongs under; onLayout reads it to place the strip while the
     * strip still has no width.
     */
    private TextView selectedView;

    public SuperGraphPeriodPickerView(Context context) {
        super(context);
        init();
    }

    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The picker is a vertical stack with the tab row on top, then a 1 dp strip whose x and width
     * track the selected tab.
     */
    private void init() {
        indicatorUpdater = new IndicatorUpdater();
        handler = new Handler();

        setOrientation(VERTICAL);

        Context context = getContext();

        tabsLayout = new FlexboxLayout(context);
        tabsLayout.setAlignItems(AlignItems.BASELINE);
        tabsLayout.setFlexWrap(FlexWrap.NOWRAP);
        tabsLayout.setFlexDirection(FlexDirection.ROW);
        tabsLayout.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        addView(tabsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        indicator = new View(context);
        int stripHeight = OsUtil.dpToPxInt(1, context);
        addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, stripHeight));
    }

    /**
     * Any running animation is cancelled first so that two animations never drive the strip at
     * once. Animated moves slide x and resize the width together over the platform's short
     * animation time. Otherwise x and width are set at once.
     */
    private void moveIndicator(GraphPeriod period, View view, boolean animated) {
        selectedPeriod = period;
        selectedView = (TextView) view;

        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
            indicatorAnimator = null;
        }

        float targetX = view.getX();
        if (animated) {
            indicatorAnimator = new AnimatorSet();
            indicatorAnimator.playTogether(
                    ObjectAnimator.ofFloat(indicator, "x", targetX),
                    AnimatorUtils.createWidthAnimator(indicator, indicator.getMeasuredWidth(), view.getMeasuredWidth())
            );
            indicatorAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            indicatorAnimator.start();
        } else {
            indicator.setX(targetX);
            ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
            layoutParams.width = view.getMeasuredWidth();
            indicator.requestLayout();
        }
    }

    /**
     * Matches tabs by their period tag. It passes the selectedPeriod field on to moveIndicator, so
     * callers set that field before calling.
     */
    private void updateSelection(GraphPeriod selected, boolean animated) {
        int tabsCount = tabsLayout.getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            View view = tabsLayout.getChildAt(i);
            if (view.getTag() == selected) {
                view.setSelected(true);
                moveIndicator(selectedPeriod, view, animated);
            } else {
                view.setSelected(false);
            }
        }
    }

    public OnGraphPeriodSelectedListener getOnGraphPeriodSelectedListener() {
        return onGraphPeriodSelectedListener;
    }

    /**
     * Taps on the period that is already selected do nothing. A new period is selected with an
     * animated strip move and then reported to the listener.
     */
    private final View.OnClickListener periodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof GraphPeriod) {
                GraphPeriod period = (GraphPeriod) tag;
                if (selectedPeriod == period) {
                    return;
                }

                selectedPeriod = period;
                updateSelection(period, true);

                if (onGraphPeriodSelectedListener != null) {
                    onGraphPeriodSelectedListener.onGraphPeriodSelected(SuperGraphPeriodPickerView.this, period);
                }
            }
        }
    };

    public GraphPeriod getSelected() {
        return selectedPeriod;
    }

    /**
     * Holds the last period list shown. setPeriods stores a copy, so later changes to the caller's
     * array do not alter it.
     */
    private GraphPeriod[] periods = new GraphPeriod[0];

    /**
     * When the new list has the same periods in the same order, only the selection is updated,
     * without animation. Any other difference rebuilds every tab, so going from A, B to B, A
     * rebuilds both tabs.
     */
    public void setPeriods(GraphPeriod selected, GraphPeriod... periods) {
        int newLength = periods.length;
        int oldLength = this.periods.length;
        if (oldLength == newLength) {
            boolean newPeriods = false;
            for (int i = 0; i < oldLength; i++) {
                if (this.periods[i] != periods[i]) {
                    newPeriods = true;
                    break;
                }
            }
            if (!newPeriods) {
                this.selectedPeriod = selected;
                updateSelection(selected, false);
                return;
            }
        }

        Context context = getContext();

        AppTheme appTheme = ThemesManager.getInstance().findTheme(themeName);

        tabsLayout.removeAllViews();

        float density = getResources().getDisplayMetrics().density;

        // Screens with a density below 2.0 use tighter padding: 2 dp on every side, instead of 4
        // dp at top and bottom and 6 dp at the sides.
        boolean compactMode = Float.compare(density, 2.0f) < 0;

        int verticalPadding = OsUtil.dpToPxInt(compactMode ? 2 : 4, context);
        int sidePadding = OsUtil.dpToPxInt(compactMode ? 2 : 6, context);

        for (GraphPeriod period : periods) {
            ThemedTextView tab = new ThemedTextView(context);
            tab.setTag(period);
            tab.setOnClickListener(periodClickListener);
            tab.applyTextStyle(appTheme, this.periodTextStyle);

            // Selected and pressed tabs use selectedColor and all others use normalColor. The
            // empty state set must stay last, because a ColorStateList takes the first entry that
            // matches.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            };

            int[] colors = new int[]{
                    selectedColor,
                    selectedColor,
                    normalColor
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            tab.setTextColor(colorStateList);

            tab.setText(period.label);
            tab.setGravity(Gravity.CENTER);
            tab.setPaddingRelative(sidePadding, verticalPadding, sidePadding, verticalPadding);
            tab.setMaxLines(1);

            boolean isSelected = period == selected;

            tab.setSelected(isSelected);
            if (isSelected) {
                // Recorded so that onLayout can place the strip once this tab has been measured.
                selectedView = tab;
            }

            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFlexGrow(1.0f);
            tabsLayout.addView(tab, layoutParams);
        }

        this.periods = Arrays.copyOf(periods, periods.length);

        // Fewer than four tabs are packed at the start of the row; four or more are spread across
        // it.
        if (periods.length < 4) {
            tabsLayout.setJustifyContent(JustifyContent.FLEX_START);
        } else {
            tabsLayout.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        }

        this.selectedPeriod = selected;
        // A tab built just above has not been measured yet, so the strip gets a zero width here,
        // and onLayout then places it after layout.
        updateSelection(selected, false);
        invalidate();

        OsUtil.requestLayoutSafe(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending strip placement so that it does not run after the view has left the
        // window.
        handler.removeCallbacks(indicatorUpdater);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only while the strip has no width. The selected tab's position and size are known
        // after this layout pass, and the update is posted so it runs after the pass, where a
        // change of layout params can cause a new layout.
        if (selectedView != null && indicator.getMeasuredWidth() == 0) {
            indicatorUpdater.update(selectedView.getX(), selectedView.getMeasuredWidth());
            handler.post(indicatorUpdater);
        }
    }

    public void setOnGraphPeriodSelectedListener(OnGraphPeriodSelectedListener onGraphPeriodSelectedListener) {
        this.onGraphPeriodSelectedListener = onGraphPeriodSelectedListener;
    }

    /**
     * Sets the selection from code, with no animation and no listener call; passing the period
     * that is already selected does nothing.
     */
    public void setSelected(GraphPeriod selectedPeriod) {
        if (this.selectedPeriod == selectedPeriod) {
            return;
        }

        this.selectedPeriod = selectedPeriod;
        updateSelection(selectedPeriod, false);
    }

    /**
     * Existing tabs are restyled and recolored in place, and tabs built later read these fields in
     * setPeriods. The normal color comes from the period text style. The selected color comes from
     * the theme's selection color, which also paints the strip.
     */
    public void setTheme(AppTheme appTheme) {
        themeName = appTheme.getName();
        SuperGraphStyle superGraphStyle = appTheme.widget.superGraph;
        this.periodTextStyle = new TextStyle(appTheme.getTextStyle(superGraphStyle.getPeriodTextStyle()));

        selectedColor = appTheme.parseColor(superGraphStyle.getPeriodSelectionColor());
        normalColor = appTheme.parseColor(periodTextStyle);

        int tabsCount = tabsLayout.getChildCount();
        ThemesManager.getInstance();

        for (int i = 0; i < tabsCount; i++) {
            TextView view = (TextView) tabsLayout.getChildAt(i);
            ThemedTextView.applyStyle(view, appTheme, periodTextStyle);

            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            };

            int[] colors = new int[]{
                    selectedColor,
                    selectedColor,
                    normalColor
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            view.setTextColor(colorStateList);
        }

        indicator.setBackgroundColor(selectedColor);
    }

    public interface OnGraphPeriodSelectedListener {
        void onGraphPeriodSelected(SuperGraphPeriodPickerView view, GraphPeriod period);
    }

    /**
     * Holds the latest target for the strip. update may be called several times before the posted
     * run, and run applies whichever values were set last.
     */
    private final class IndicatorUpdater implements Runnable {
        private int targetWidth;
        private float targetX;

        public void update(float x, int measuredWidth) {
            this.targetX = x;
            this.targetWidth = measuredWidth;
        }

        @Override
        public void run() {
            indicator.setX(targetX);

            ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
            layoutParams.width = targetWidth;
            indicator.setLayoutParams(layoutParams);
        }
    }

}
