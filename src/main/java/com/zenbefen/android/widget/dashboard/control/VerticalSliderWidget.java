/*
 * Slider widget inflated from the vertical slider layout; it keeps all SliderWidget behaviour and
 * only centres its title and pin value text once the base views are set up.
 */
package com.zenbefen.android.widget.dashboard.control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;

public class VerticalSliderWidget extends SliderWidget {

    public VerticalSliderWidget() {
        super(LayoutIds.control_vertical_slider);
    }

    @Override
    protected void initViews(Context context, View widgetView, Project project, Widget widget) {
        super.initViews(context, widgetView, project, widget);

        // Both views are fetched after the superclass setup and centred one by one; a null view is
        // skipped rather than failing.
        TextView title = getTitleView();
        if (title != null) {
            title.setGravity(Gravity.CENTER);
        }
        TextView pinView = getPinView();
        if (pinView != null) {
            pinView.setGravity(Gravity.CENTER);
        }
    }
}
