/*
 * Carries the history graph's styling: range-selector colours and alphas for pressed and idle
 * states, grid-line and grid-background colours with alphas, four graph-line colours, and
 * text-style names for legends, timestamps, messages and the selector. Values are exposed as
 * stored through getters. The copy constructor rebuilds a style from another one with a single
 * colour value remapped, and toString renders most fields as text.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class HistoryGraphStyle extends WidgetStyle {

    /**
     * Colour values here are compared against colour indexes in the copy constructor, so they are
     * kept as plain ints rather than parsed colours.
     */
    private int rangeSelectorPressedColor;
    /**
     * No alpha in this class has an initializer, so each unset alpha reads 0, fully transparent,
     * unlike the 1 defaults used in other style classes.
     */
    private float rangeSelectorPressedAlpha;

    private int rangeSelectorIdleColor;
    private float rangeSelectorIdleAlpha;

    private String rangeSelectorTextStyle;

    private int gridLinesColor;
    private float gridLinesAlpha;

    /**
     * These four, together with the pressed range-selector colour, are the only fields the copy
     * constructor remaps.
     */
    private int graphLine1Color;
    private int graphLine2Color;
    private int graphLine3Color;
    private int graphLine4Color;

    private int gridBackgroundColor;
    private float gridBackgroundAlpha;

    private String legend1LabelTextStyle;
    private String legend2LabelTextStyle;
    private String legend3LabelTextStyle;
    private String legend4LabelTextStyle;

    private String timestampLabelTextStyle;
    private String messageTextStyle;

    public HistoryGraphStyle() {
    }

    public int getGraphLine1Color() {
        return graphLine1Color;
    }

    public int getGraphLine2Color() {
        return graphLine2Color;
    }

    public int getGraphLine3Color() {
        return graphLine3Color;
    }

    public int getGraphLine4Color() {
        return graphLine4Color;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    /**
     * Returns gridBackgroundAlpha despite the longer name; no alpha-specific logic is applied.
     */
    public float getGridBackgroundColorAlpha() {
        return gridBackgroundAlpha;
    }

    public float getGridLinesAlpha() {
        return gridLinesAlpha;
    }

    public int getGridLinesColor() {
        return gridLinesColor;
    }

    public String getLegend1LabelTextStyle() {
        return legend1LabelTextStyle;
    }

    public String getLegend2LabelTextStyle() {
        return legend2LabelTextStyle;
    }

    public String getLegend3LabelTextStyle() {
        return legend3LabelTextStyle;
    }

    public String getLegend4LabelTextStyle() {
        return legend4LabelTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public float getRangeSelectorIdleAlpha() {
        return rangeSelectorIdleAlpha;
    }

    public int getRangeSelectorIdleColor() {
        return rangeSelectorIdleColor;
    }

    public float getRangeSelectorPressedAlpha() {
        return rangeSelectorPressedAlpha;
    }

    public int getRangeSelectorPressedColor() {
        return rangeSelectorPressedColor;
    }

    public String getRangeSelectorTextStyle() {
        return rangeSelectorTextStyle;
    }

    public String getTimestampLabelTextStyle() {
        return timestampLabelTextStyle;
    }

    /**
     * Lists every field except rangeSelectorTextStyle and messageTextStyle, with string values in
     * single quotes.
     */
    @Override
    public String toString() {
        return "HistoryGraphStyle{" +
                "rangeSelectorPressedColor=" + rangeSelectorPressedColor +
                ", rangeSelectorPressedAlpha=" + rangeSelectorPressedAlpha +
                ", rangeSelectorIdleColor=" + rangeSelectorIdleColor +
                ", rangeSelectorIdleAlpha=" + rangeSelectorIdleAlpha +
                ", gridLinesColor=" + gridLinesColor +
                ", gridLinesAlpha=" + gridLinesAlpha +
                ", graphLine1Color=" + graphLine1Color +
                ", graphLine2Color=" + graphLine2Color +
                ", graphLine3Color=" + graphLine3Color +
                ", graphLine4Color=" + graphLine4Color +
                ", gridBackgroundColor=" + gridBackgroundColor +
                ", gridBackgroundAlpha=" + gridBackgroundAlpha +
                ", legend1LabelTextStyle='" + legend1LabelTextStyle + '\'' +
                ", legend2LabelTextStyle='" + legend2LabelTextStyle + '\'' +
                ", legend3LabelTextStyle='" + legend3LabelTextStyle + '\'' +
                ", legend4LabelTextStyle='" + legend4LabelTextStyle + '\'' +
                ", timestampLabelTextStyle='" + timestampLabelTextStyle + '\'' +
                '}';
    }

    /**
     * Copies from, replacing oldColorIndex with newColorIndex in the pressed range-selector colour
     * and the four graph-line colours only. For example, with oldColorIndex=3 and newColorIndex=7,
     * a graphLine2Color of 3 becomes 7, while a gridLinesColor of 3 stays 3.
     */
    public HistoryGraphStyle(HistoryGraphStyle from, int oldColorIndex, int newColorIndex) {
        // Each remap is an exact equality test, so with oldColorIndex equal to newColorIndex every
        // field comes out unchanged; from must not be null.
        this.rangeSelectorPressedColor = from.rangeSelectorPressedColor == oldColorIndex ? newColorIndex : from.rangeSelectorPressedColor;
        this.rangeSelectorPressedAlpha = from.rangeSelectorPressedAlpha;
        // Copied as is, so an idle colour equal to oldColorIndex keeps the old index in the copy.
        this.rangeSelectorIdleColor = from.rangeSelectorIdleColor;
        this.rangeSelectorIdleAlpha = from.rangeSelectorIdleAlpha;
        this.rangeSelectorTextStyle = from.rangeSelectorTextStyle;
        this.gridLinesColor = from.gridLinesColor;
        this.gridLinesAlpha = from.gridLinesAlpha;
        this.graphLine1Color = from.graphLine1Color == oldColorIndex ? newColorIndex : from.graphLine1Color;
        this.graphLine2Color = from.graphLine2Color == oldColorIndex ? newColorIndex : from.graphLine2Color;
        this.graphLine3Color = from.graphLine3Color == oldColorIndex ? newColorIndex : from.graphLine3Color;
        this.graphLine4Color = from.graphLine4Color == oldColorIndex ? newColorIndex : from.graphLine4Color;
        this.gridBackgroundColor = from.gridBackgroundColor;
        this.gridBackgroundAlpha = from.gridBackgroundAlpha;
        this.legend1LabelTextStyle = from.legend1LabelTextStyle;
        this.legend2LabelTextStyle = from.legend2LabelTextStyle;
        this.legend3LabelTextStyle = from.legend3LabelTextStyle;
        this.legend4LabelTextStyle = from.legend4LabelTextStyle;
        this.timestampLabelTextStyle = from.timestampLabelTextStyle;
        // Text styles are copied by reference; strings are immutable, so the copy and the source
        // can't affect each other through them.
        this.messageTextStyle = from.messageTextStyle;
    }

}
