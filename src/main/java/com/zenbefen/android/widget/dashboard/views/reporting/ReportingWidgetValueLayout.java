/*
 * Hosts one ReportingValueView that fills this linear layout under the value id, and forwards
 * theme changes to it.
 */
package com.zenbefen.android.widget.dashboard.views.reporting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;

public class ReportingWidgetValueLayout extends WidgetLinearLayout {

    private ReportingValueView valueView;

    public ReportingWidgetValueLayout(Context context) {
        super(context);
        initValueView(context);
    }

    @Override
    public void applyTheme(AppTheme appTheme) {
        valueView.applyTheme(appTheme);
    }

    /**
     * Both constructors call this after super. A subclass that overrides it must still set
     * valueView, because applyTheme calls straight through it.
     */
    protected void initValueView(Context context) {
        valueView = new ReportingValueView(context);
        valueView.setId(ViewIds.value);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(valueView, lp);
    }

    public ReportingValueView getValueView() {
        return valueView;
    }

    public ReportingWidgetValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValueView(context);
    }
}
