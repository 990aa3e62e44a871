/*
 * Placeholder controller shown in place of a widget the app cannot display. It writes the widget
 * type's title and a fixed not-supported prompt, tints the prompt from the theme, and fades itself
 * according to project state.
 */
package com.zenbefen.android.widget.dashboard.action.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;

public class UnsupportedWidget extends BaseWidget {

    /**
     * Set in initViews, so initViews must run before onBind, applyWidgetStyle or setEnabledState,
     * which all use it.
     */
    private TextView valueView;

    public UnsupportedWidget() {
        super(LayoutIds.control_not_supported);
    }

    @Override
    public void onBind(View view, final Project project, Widget widget) {
        WidgetType widgetType = widget.getType();

        Resources resources = view.getResources();
        String title = resources.getString(widgetType.getTitleResId());
        setTitle(title);

        valueView.setText(StringIds.prompt_not_supported);
    }

    @Override
    protected void applyWidgetStyle(Context context, View view, ThemesManager themesManager, AppTheme widgetTheme, Widget widget) {
        // The prompt takes the colour of the theme's name-label text style, not a value style.
        valueView.setTextColor(widgetTheme.parseColor(widgetTheme.getTextStyle(widgetTheme.widget.getNameLabelTextStyle())));
    }

    @Override
    protected void initViews(Context context, View view, Project project, Widget widget) {
        valueView = view.findViewById(ViewIds.value);
    }

    @Override
    protected void releaseViews(View view) {

    }

    @Override
    public void setEnabledState(View view, Project project, Widget widget, boolean active) {
        super.setEnabledState(view, project, widget, active);

        // The placeholder is hidden while the project is active
        view.setAlpha(active ? 0f : 0.5f);
        getTitleView().setAlpha(active ? 0f : 1f);
        valueView.setAlpha(active ? 0f : 1f);
    }

}
