/*
 * Button showing a Pin's name, or a default string when the pin is empty, styled from the theme's
 * PIN-field settings. init builds a StateListDrawable background with one GradientDrawable for the
 * pressed state and one for every other state, then applies the current theme. onThemeChanged
 * skips a theme whose name matches the last one seen. Otherwise it sets the stroke colors, with a
 * separate pressed alpha, a transparent fill, the corner radius, the text size in sp and the
 * typeface. The text color is a selected/normal color state list, and setPin chooses between its
 * two entries by toggling the selected state.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputPinField;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.OffsetButton;
import com.zenbefen.android.widget.ThemeListener;

public class PinButton extends OffsetButton implements ThemeListener {

    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;

    private OnClickListener clickListener;
    /**
     * Name of the last applied theme. It is protected, so subclasses see the same value the skip
     * check uses.
     */
    protected String themeName;

    public PinButton(Context context) {
        super(context);
        init(context, null);
    }

    public PinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        StateListDrawable drawable = new StateListDrawable();

        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        // StateListDrawable uses the first matching entry, so the pressed entry must come before
        // the wildcard, which matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(StateSet.WILD_CARD, normalDrawable);

        setBackground(drawable);

        // Styles the button during construction; themeName is still null, so this proceeds unless
        // the theme's name is null too.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }

        themeName = appTheme.getName();

        InputPinField inputPinField = appTheme.widgetSettings.inputPinField;

        int strokeColor = appTheme.parseColor(inputPinField.getStrokeColor(), inputPinField.getStrokeAlpha());
        // Same stroke color as normal but with the pressed alpha, so only the outline's opacity
        // changes when pressed.
        int strokeColorPressed = appTheme.parseColor(inputPinField.getStrokeColor(), inputPinField.getStrokePressedAlpha());

        TextStyle textStyle = appTheme.getTextStyle(inputPinField.getTextStyle());
        TextStyle textStyleSelected = appTheme.getTextStyle(inputPinField.getSelectedTextStyle());

        int sizeInSp = textStyle.getSize();
        String font = textStyle.getFont(appTheme);

        int textColor = appTheme.parseColor(textStyle);
        int selectedTextColor = appTheme.parseColor(textStyleSelected);

        // The first matching entry wins: selected views get selectedTextColor, and the empty set
        // matches every other state.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{
                                android.R.attr.state_selected
                        },
                        new int[]{}
                },
                new int[] {
                        selectedTextColor,
                        textColor
                }
        );

        int strokeWidth = inputPinField.getStrokeWidth();
        strokeWidth = OsUtil.dpToPxInt(strokeWidth, getContext());

        float cornerRadius = OsUtil.dpToPx(inputPinField.getCornerRadius(), getContext());

        normalDrawable.setStroke(strokeWidth, strokeColor);
        normalDrawable.setColor(Color.TRANSPARENT);
        normalDrawable.setCornerRadius(cornerRadius);

        pressedDrawable.setStroke(strokeWidth, strokeColorPressed);
        pressedDrawable.setColor(Color.TRANSPARENT);
        pressedDrawable.setCornerRadius(cornerRadius);

        // Sized in sp, so the user's font scale still applies.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);

        setTextColor(colorStateList);

        // When no typeface loads, the current one is kept, and subpixel text is only enabled
        // alongside a loaded typeface.
        Typeface typeface = ThemesManager.getInstance().loadTypeface(getContext(), font);
        if (typeface != null) {
            setTypeface(typeface);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        setAllCaps(textStyle.isUppercase());

        // Besides the caps transformation, the stored text itself is replaced by its upper-case
        // form.
        if (textStyle.isUppercase()) {
            setText(getText().toString().toUpperCase());
        }
    }

    public OnClickListener getOnClickListener() {
        return clickListener;
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        this.clickListener = l;
    }

    /**
     * A non-empty pin shows its name and turns selected, which picks the selected text color.
     * Otherwise the default string resource is shown with the normal color.
     */
    public void setPin(Pin pin) {
        if (Pin.isNotEmptyPin(pin)) {
            setText(pin.getName());
            setSelected(true);
        } else {
            setText(StringIds.pin_default);
            setSelected(false);
        }
    }

}
