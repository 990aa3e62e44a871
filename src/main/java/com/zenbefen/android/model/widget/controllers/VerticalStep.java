/*
 * A Step that differs only by its VERTICAL_STEP widget type.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.WidgetType;

public class VerticalStep extends Step {

    public VerticalStep() {
        super(WidgetType.VERTICAL_STEP);
    }

}
