package com.zenbefen.android.widget.dashboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.themes.AppTheme;

/**
 * A FrameLayout for the root of a dashboard widget. It carries the layered widget background, which
 * BaseWidget recolours from the theme and animates between edit and active mode, and the widget
 * padding inside it.
 */
public class WidgetFrameLayout extends FrameLayout {

    public WidgetFrameLayout(Context context) {
        super(context);
        initBackground(context);
    }

    public WidgetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground(context);
    }

    private void initBackground(Context context) {
        setBackgroundResource(DrawableIds.vector_widget_bg);
        int padding = context.getResources().getDimensionPixelSize(DimenRes.widget_padding);
        setPaddingRelative(padding, padding, padding, padding);
    }

    /**
     * Styles the content of the widget. The background is left to BaseWidget, which also knows
     * whether the project is active.
     */
    public void applyTheme(AppTheme appTheme) {
    }
}
