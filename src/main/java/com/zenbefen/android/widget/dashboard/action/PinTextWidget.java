/*
 * Holds a pin text view and offers helpers that subclasses call to set its text and show or hide
 * it. Pin text is shown raw while the project is active and is formatted through PinFormatter
 * otherwise. Each helper does nothing before initViews or after releaseViews, when the reference
 * is null. The visibility helpers request a layout only when visibility really changes.
 */
package com.zenbefen.android.widget.dashboard.action;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Base class for a widget with pin (text only).
 *
 */
public abstract class PinTextWidget extends BaseWidget {

    private TextView pinView;

    public PinTextWidget(int layoutResId, int labelResId) {
        super(layoutResId, labelResId);
    }

    protected TextView getPinView() {
        return pinView;
    }

    /**
     * For an active project pinLabel is shown as is; for an inactive one the text is
     * PinFormatter.formatPinString(pin, pinLabel, true).
     */
    protected void setPinText(Project project, Pin pin, String pinLabel) {
        if (pinView == null) {
            return;
        }

        if (project.isActive()) {
            pinView.setText(pinLabel);
        } else {
            String newPinText = PinFormatter.formatPinString(pin, pinLabel, true);
            pinView.setText(newPinText);
        }
    }

    /**
     * Sets the text directly, without the active-project check that setPinText makes.
     */
    protected void setPinLabel(CharSequence pinLabel) {
        if (pinView == null) {
            return;
        }

        pinView.setText(pinLabel);
    }

    protected void showPin() {
        if (pinView == null) {
            return;
        }

        if (pinView.getVisibility() != View.VISIBLE) {
            pinView.setVisibility(View.VISIBLE);
            OsUtil.requestLayoutSafe(pinView);
        }
    }

    protected void hidePin() {
        if (pinView == null) {
            return;
        }

        // Only a VISIBLE view is hidden; an INVISIBLE one is left as it is.
        if (pinView.getVisibility() == View.VISIBLE) {
            pinView.setVisibility(View.GONE);
            OsUtil.requestLayoutSafe(pinView);
        }
    }

    @Override
    protected void applyWidgetStyle(Context context, View rootView, ThemesManager themesManager, AppTheme theme, Widget widget) {
        if (pinView != null) {
            ThemedTextView.applyStyle(pinView, theme, theme.getTextStyle(theme.widget.getPinLabelTextStyle()));
        }
    }

    @Override
    protected void initViews(Context context, View rootView, Project project, Widget widget) {
        // May be null when the layout has no ViewIds.pin view.
        pinView = rootView.findViewById(ViewIds.pin);
    }

    @Override
    protected void releaseViews(View rootView) {
        pinView = null;
    }
}
