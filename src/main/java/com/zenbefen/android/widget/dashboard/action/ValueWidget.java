/*
 * Value-display widget on a fixed layout whose root must be a WidgetValueLayout, which owns the
 * title and value views. Subclasses supply the value view setup and the font size. The title is
 * handled in onBind, and the theme and font size in applyWidgetStyle. Because each bind clears the
 * cached theme name, the font size is re-read on every bind as well as on theme changes.
 */
package com.zenbefen.android.widget.dashboard.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

/**
 * Base class for value widgets
 *
 */
public abstract class ValueWidget extends BaseWidget {

    public ValueWidget(WidgetType widgetType) {
        super(LayoutIds.control_default_value, widgetType.getEmptyTitleResId());
    }

    protected abstract FontSize getFontSize(Widget widget);

    protected abstract void initValueView(FontSizeDependentTextView valueView);

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        // The cast fails if the layout root is not a WidgetValueLayout.
        WidgetValueLayout layout = (WidgetValueLayout) rootView;

        // Title-optional types hide an empty title. Other types always show it, with the
        // empty-title resource as fallback via setTitleText.
        String title = widget.getLabel();
        WidgetType type = widget.getType();
        if (type.isTitleOptional()) {
            if (TextUtils.isEmpty(title)) {
                layout.hideTitle();
            } else {
                layout.showTitle();
                layout.getTitleView().setText(title);
            }
        } else {
            setTitleText(layout.getTitleView(), title);
        }
    }

    @Override
    protected void applyWidgetStyle(Context context, View rootView, ThemesManager themesManager, AppTheme theme, Widget widget) {
        WidgetValueLayout layout = (WidgetValueLayout) rootView;
        layout.applyTheme(theme);
        // The font size comes from the widget model but is written only in this style pass, after
        // the layout has applied the theme.
        layout.getValueView().setFontSize(getFontSize(widget));
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        FontSizeDependentTextView valueView = ((WidgetValueLayout) rootView).getValueView();
        // The subclass hook sees the value view before any styling or data binding.
        initValueView(valueView);
    }

    /**
     * Nothing to release: the views belong to WidgetValueLayout and no references are kept here.
     */
    @Override
    protected void releaseViews(View rootView) {
    }
}
