/*
 * Builds a vertical widget with a single-line title above a ButtonStateView that fills the space
 * left. Both constructors create the children through initViews. applyTheme restyles the title
 * with the widget's name label style and forwards the theme to the button, which ignores a theme
 * whose name it has already applied.
 */
package com.zenbefen.android.widget.dashboard.views.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ButtonWidgetLayout extends WidgetLinearLayout {

    private ThemedTextView titleView;
    private ButtonStateView buttonStateView;

    public ButtonWidgetLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ButtonWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void applyTheme(AppTheme theme) {
        titleView.applyTextStyle(theme, theme.getTextStyle(theme.widget.getNameLabelTextStyle()));
        buttonStateView.onThemeChanged(theme);
    }

    protected void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        titleView = new ThemedTextView(context);
        titleView.setId(ViewIds.title);
        titleView.setTextIsSelectable(false);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        titleView.setTextScaleOptions(1);
        // Applied as relative start and end padding, so it mirrors in right-to-left layouts.
        int paddingH = context.getResources().getDimensionPixelSize(DimenRes.widget_padding);
        titleView.setPaddingRelative(paddingH, 0, paddingH, 0);
        titleView.setMaxLines(1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.widget_title_bottom_margin);
        addView(titleView, params);

        buttonStateView = new ButtonStateView(context);
        // Needed because ButtonStateView sets centre gravity only in onFinishInflate, which does
        // not run for views created in code.
        buttonStateView.setGravity(Gravity.CENTER);
        // The button gets half the title's horizontal padding, e.g. 16 px becomes 8 px.
        paddingH /= 2;
        buttonStateView.setPaddingRelative(paddingH, 0, paddingH, 0);
        // Full width and, in this vertical layout, the height left below the title.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(buttonStateView, params);
    }

    public ButtonStateView getButtonStateView() {
        return buttonStateView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }
}
