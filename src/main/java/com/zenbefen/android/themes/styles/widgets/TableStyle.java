package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Style of the table widget, read through its public fields. Sizes are in dp.
 */
public class TableStyle extends WidgetStyle {

    public int backgroundColor;
    public float backgroundAlpha = 1f;
    public int cornersSize;

    /**
     * Color of the current row's indicator.
     */
    public int currentRowColor;
    /**
     * Alpha of the rows that are not selected.
     */
    public float unselectedAlpha = 1f;

    public int dividerHeight;

    public String nameTextStyle;
    public String valueTextStyle;
    public String messageTextStyle;

    public TableStyle() {
    }

    /**
     * Copies from, replacing oldColorIndex with newColorIndex in the background and current row
     * colors.
     */
    public TableStyle(TableStyle from, int oldColorIndex, int newColorIndex) {
        this.backgroundColor = from.backgroundColor == oldColorIndex ? newColorIndex : from.backgroundColor;
        this.backgroundAlpha = from.backgroundAlpha;
        this.cornersSize = from.cornersSize;
        this.currentRowColor = from.currentRowColor == oldColorIndex ? newColorIndex : from.currentRowColor;
        this.unselectedAlpha = from.unselectedAlpha;
        this.dividerHeight = from.dividerHeight;
        this.nameTextStyle = from.nameTextStyle;
        this.valueTextStyle = from.valueTextStyle;
        this.messageTextStyle = from.messageTextStyle;
    }
}
