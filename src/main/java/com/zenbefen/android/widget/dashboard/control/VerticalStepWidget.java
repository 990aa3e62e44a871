/*
 * Step widget of the vertical step type whose only change is the arrow artwork: down for the
 * left/bottom button, up for the other.
 */
package com.zenbefen.android.widget.dashboard.control;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.model.enums.WidgetType;

public class VerticalStepWidget extends StepWidget {

    public VerticalStepWidget() {
        super(WidgetType.VERTICAL_STEP);
    }

    @Override
    protected int getArrowResId(boolean leftBottom) {
        return leftBottom ? DrawableIds.ic_arrow_bottom : DrawableIds.ic_arrow_top;
    }
}
