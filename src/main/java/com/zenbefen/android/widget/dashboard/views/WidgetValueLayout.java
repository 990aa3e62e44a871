/*
 * Builds a vertical widget body with a one-line title above a value text view, both created in
 * code by initViews from either constructor. Because of that, titleView and valueView exist before
 * any other method touches them. applyTheme takes the value style from the theme's value display
 * settings and passes it to applyTextStyles. applyTextStyles always styles the title with the
 * theme's widget name label style. showTitle and hideTitle change the title's visibility and
 * request a new layout only when the visibility really changes.
 */
package com.zenbefen.android.widget.dashboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class WidgetValueLayout extends WidgetLinearLayout {

    /**
     * Set once in initViews and not replaced afterwards. getTitleView exposes it through its
     * AppCompatTextView type.
     */
    @NonNull
    private ThemedTextView titleView;
    @NonNull
    private FontSizeDependentTextView valueView;

    public WidgetValueLayout(Context context) {
        super(context);
        initViews(context);
    }

    public WidgetValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void applyTheme(AppTheme appTheme) {
        TextStyle valueTextStyle = appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle());
        applyTextStyles(appTheme, valueTextStyle);
    }

    /**
     * Lets a caller give the value a style other than the theme's default one, while the title
     * keeps the theme's name label style.
     */
    public void applyTextStyles(AppTheme appTheme, TextStyle valueTextStyle) {
        titleView.applyTextStyle(appTheme, appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle()));
        valueView.applyTextStyle(appTheme, valueTextStyle);
    }

    public void hideTitle() {
        // Checking first skips a layout request when the title is already GONE.
        if (titleView.getVisibility() != GONE) {
            titleView.setVisibility(GONE);
            OsUtil.requestLayoutSafe(this);
        }
    }

    /**
     * The title is added before the value, so in the vertical orientation set here it sits on top.
     */
    protected void initViews(@NonNull Context context) {
        setOrientation(VERTICAL);

        //title textview
        titleView = new ThemedTextView(context);
        titleView.setId(ViewIds.title);
        titleView.setTextIsSelectable(false);
        titleView.setTextScaleOptions(1);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setPaddingRelative(0, 0, 0, 0);

        // Together with setSingleLine, this keeps a long title on one line instead of letting it
        // grow taller and push the value down.
        titleView.setMaxLines(1);
        titleView.setSingleLine();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is read as whole pixels from a dimension resource and separates the title
        // from the value below it.
        layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.widget_title_bottom_margin);

        //noinspection ConstantConditions
        addView(titleView, layoutParams);

        //value textview
        valueView = new FontSizeDependentTextView(context);
        valueView.setId(ViewIds.value);
        valueView.setTextScaleOptions(1);

        // The value fills the width and, with MATCH_PARENT height, takes the room left under the
        // title in this vertical layout.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //noinspection ConstantConditions
        addView(valueView, layoutParams);
    }

    public void showTitle() {
        // Mirrors hideTitle: a new layout is requested only if the title was hidden.
        if (titleView.getVisibility() != VISIBLE) {
            titleView.setVisibility(VISIBLE);
            OsUtil.requestLayoutSafe(this);
        }
    }

    @NonNull
    public AppCompatTextView getTitleView() {
        return titleView;
    }

    @NonNull
    public FontSizeDependentTextView getValueView() {
        return valueView;
    }
}
