/*
 * Level display that keeps all LevelDisplay settings but registers under the vertical level widget
 * type.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.enums.WidgetType;

public class VerticalLevelDisplay extends LevelDisplay {

    public VerticalLevelDisplay() {
        super(WidgetType.VERTICAL_LEVEL_DISPLAY);
    }
}
