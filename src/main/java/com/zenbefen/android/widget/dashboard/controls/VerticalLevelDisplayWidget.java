/*
 * Lays out a vertical level display whose title and pin value labels are rearranged with
 * ConstraintLayout based on the widget width and title visibility. relayout runs in initViews, in
 * onBind when the width changed, and in updateTitle when the title is shown or hidden. lastWidth
 * holds the width last laid out, so onBind skips relayout while it is unchanged.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

public class VerticalLevelDisplayWidget extends LevelWidget {

    /**
     * Width the labels were last laid out for; 0 until initViews sets it.
     */
    private int lastWidth = 0;

    public VerticalLevelDisplayWidget() {
        super(LayoutIds.control_vertical_level, WidgetType.VERTICAL_LEVEL_DISPLAY.getEmptyTitleResId());
    }

    /**
     * At width 1 or with a hidden title, the labels are stacked: the value sits below the title
     * across the parent and both are centred. Otherwise they sit side by side, the value to the
     * end of the title and top- and bottom-aligned with it, with start and vertically centred
     * gravity. Each branch resets the constraints the other sets, so switching in either direction
     * leaves no stale links.
     */
    private void relayout(int width) {
        TextView titleView = getTitleView();
        TextView valueView = getPinView();
        int titleViewId = titleView.getId();
        boolean isTitleVisible = titleView.getVisibility() == View.VISIBLE;

        int gravity;
        if (width == 1 || !isTitleVisible) {
            gravity = Gravity.CENTER;

            ConstraintLayout.LayoutParams titleLP = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            // In ConstraintLayout.LayoutParams, 0 is the parent id and -1 means unset.
            titleLP.endToEnd = 0;
            titleLP.endToStart = -1;
            titleView.setLayoutParams(titleLP);

            ConstraintLayout.LayoutParams valueLP = (ConstraintLayout.LayoutParams) valueView.getLayoutParams();
            valueLP.startToStart = 0;
            valueLP.startToEnd = -1;
            valueLP.topToBottom = titleViewId;
            valueLP.topToTop = -1;
            valueLP.bottomToBottom = -1;
            // A width of 0 means match constraints, so the value spans from parent start to its
            // end constraint.
            valueLP.width = 0;
            valueLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The gap under the title applies only when the title is visible; otherwise the value
            // starts at the top.
            valueLP.topMargin = isTitleVisible ? valueView.getResources().getDimensionPixelSize(DimenRes.widget_title_bottom_margin) : 0;
            valueView.setLayoutParams(valueLP);
        } else {
            gravity = Gravity.START | Gravity.CENTER_VERTICAL;

            ConstraintLayout.LayoutParams titleLP = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            titleLP.endToEnd = -1;
            titleLP.endToStart = valueView.getId();
            titleView.setLayoutParams(titleLP);

            ConstraintLayout.LayoutParams valueLP = (ConstraintLayout.LayoutParams) valueView.getLayoutParams();
            valueLP.startToStart = -1;
            valueLP.startToEnd = titleViewId;
            valueLP.topToBottom = -1;
            valueLP.topToTop = titleViewId;
            valueLP.bottomToBottom = titleViewId;
            // Wrap width with 0 height lets the value take the title's vertical span beside it.
            valueLP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            valueLP.height = 0;
            valueLP.topMargin = 0;
            valueView.setLayoutParams(valueLP);
        }

        titleView.setGravity(gravity);
        valueView.setGravity(gravity);
    }

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        super.onBind(rootView, project, widget);

        int currentWidth = widget.getWidth();
        // Relayout only on a width change, since title visibility changes are handled in
        // updateTitle.
        if (lastWidth != currentWidth) {
            lastWidth = currentWidth;
            relayout(currentWidth);
        }
    }

    @Override
    protected void configureLevelView(LevelView levelView) {
        // vertical orientation
        levelView.setOrientation(2);
    }

    @Override
    public void initViews(Context context, View rootView, Project project, Widget widget) {
        super.initViews(context, rootView, project, widget);
        lastWidth = widget.getWidth();
        relayout(lastWidth);
    }

    @Override
    public void updateTitle(View rootView, Widget widget) {
        // An empty label hides the title only for types with an optional title; other types keep
        // their current title text. A non-empty label sets the text and shows it again. Each
        // visibility change refreshes lastWidth and relays out, because the stacked or
        // side-by-side choice depends on whether the title is visible.
        TextView titleView = getTitleView();
        if (titleView != null) {
            String title = widget.getLabel();
            if (TextUtils.isEmpty(title)) {
                WidgetType type = widget.getType();
                if (type.isTitleOptional()) {
                    if (titleView.getVisibility() != View.GONE) {
                        titleView.setVisibility(View.GONE);
                        lastWidth = widget.getWidth();
                        relayout(lastWidth);
                    }
                }
            } else {
                WidgetType type = widget.getType();
                titleView.setText(title);
                if (type.isTitleOptional()) {
                    if (titleView.getVisibility() != View.VISIBLE) {
                        titleView.setVisibility(View.VISIBLE);
                        lastWidth = widget.getWidth();
                        relayout(lastWidth);
                    }
                }
            }
        }
    }

}
