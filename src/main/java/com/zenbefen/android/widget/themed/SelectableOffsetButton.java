/*
 * A selectable variant of OffsetButton whose background swaps between a filled and a stroked
 * rounded rectangle through the view's selected state, with the text colour following the same
 * state. init builds the StateListDrawable and then applies the current app theme. Later
 * onThemeChanged calls rebuild colours, stroke and radius from the theme's selectable-button
 * style, and they return early when the theme name is the same. The click listener is also kept in
 * a field so it can be read back.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.OffsetButton;
import com.zenbefen.android.widget.ThemeListener;

public class SelectableOffsetButton extends OffsetButton implements ThemeListener {

    /**
     * Name of the last applied theme; subclasses can read it because it is protected.
     */
    protected String themeName;

    private View.OnClickListener onClickListener;
    private GradientDrawable selectedDrawable;
    private GradientDrawable unselectedDrawable;

    public SelectableOffsetButton(Context context) {
        super(context);
        init(context, null);
    }

    public SelectableOffsetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Called from both constructors; the drawables must exist before onThemeChanged, which writes
     * into them.
     */
    protected void init(Context context, AttributeSet attrs) {
        StateListDrawable bg = new StateListDrawable();

        selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);

        unselectedDrawable = new GradientDrawable();
        unselectedDrawable.setShape(GradientDrawable.RECTANGLE);

        // The selected entry comes before the wildcard because the first matching state is used.
        bg.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        bg.addState(StateSet.WILD_CARD, unselectedDrawable);

        setBackground(bg);

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(final AppTheme appTheme) {
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        this.themeName = appTheme.getName();

        ButtonStyle.SelectableButtonStyleDetails btnStyle = appTheme.widgetSettings.button.selectableButton;

        TextStyle normalTitleStyle = appTheme.getTextStyle(btnStyle.getNormalTextStyle());
        TextStyle selectedTitleStyle = appTheme.getTextStyle(btnStyle.getSelectedTextStyle());

        int color = appTheme.parseColor(btnStyle.getBackgroundColor());

        // An unselected background of -1 means no fill, and colour 0 is transparent.
        int background = btnStyle.getUnselectedBackgroundColor() == -1 ? 0
                : appTheme.parseColor(btnStyle.getUnselectedBackgroundColor(),
                btnStyle.getUnselectedBackgroundAlpha());

        int stroke = appTheme.parseColor(btnStyle.getStrokeColor(), btnStyle.getStrokeAlpha());

        int strokeSize = OsUtil.dpToPxInt(btnStyle.getStrokeWidth(), getContext());

        float cornerRadius = OsUtil.dpToPx(btnStyle.getCornerRadius(), getContext());

        selectedDrawable.setColor(color);
        // All four corners share one radius on this button.
        selectedDrawable.setCornerRadius(cornerRadius);

        unselectedDrawable.setStroke(strokeSize, stroke);
        unselectedDrawable.setColor(background);
        unselectedDrawable.setCornerRadius(cornerRadius);

        // The normal text style is applied to the button, and the ColorStateList below then sets
        // the text colour per selection.
        ThemedTextView.applyStyle(this, appTheme, normalTitleStyle);

        int selectedTextColor = appTheme.parseColor(selectedTitleStyle);
        int normalTextColor = appTheme.parseColor(normalTitleStyle);

        ColorStateList textColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        StateSet.WILD_CARD
                },
                new int[]{
                        selectedTextColor,
                        normalTextColor,
                }
        );
        setTextColor(textColor);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Stored because View has no public getter for its click listener; getOnClickListener
        // returns this field.
        this.onClickListener = l;
    }
}
