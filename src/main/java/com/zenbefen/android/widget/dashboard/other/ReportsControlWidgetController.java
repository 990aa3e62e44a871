/*
 * Binds a reporting widget to its item view, which must be a ReportingWidgetValueLayout. onBind
 * passes the widget model to the layout's value view. applyWidgetStyle first applies the theme to
 * the layout and then the widget's own font size to the value text. No child views are cached, so
 * initViews and releaseViews are empty.
 */
package com.zenbefen.android.widget.dashboard.other;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.reporting.ReportingWidgetValueLayout;

/**
 * Controller for reports control widget.
 *
 */

public class ReportsControlWidgetController extends BaseWidget {

    public ReportsControlWidgetController() {
        super(LayoutIds.control_reports);
    }

    @Override
    public void onBind(View itemView, Project project, Widget widget) {
        ReportingWidgetValueLayout layout = (ReportingWidgetValueLayout) itemView;
        layout.getValueView().bindWidget((ReportingWidget) widget);
    }

    @Override
    protected void releaseViews(View itemView) {

    }

    @Override
    protected void initViews(Context context, View itemView, Project project, Widget widget) {
    }

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        ReportingWidgetValueLayout layout = (ReportingWidgetValueLayout) itemView;
        layout.applyTheme(appTheme);

        ReportingWidget reportingWidget = (ReportingWidget) widget;
        // This is set after applyTheme, so the widget-specific size is the last size written to
        // the value text.
        layout.getValueView().getValueTextView().setFontSize(reportingWidget.getFontSize());
    }

}
