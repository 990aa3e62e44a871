package com.zenbefen.android.themes.styles;

/**
 * Base of the per-widget styles that Gson reads from the WidgetBaseStyle section of a theme. Each
 * subclass holds the fields of one widget's JSON block.
 */
public abstract class WidgetStyle {
}
