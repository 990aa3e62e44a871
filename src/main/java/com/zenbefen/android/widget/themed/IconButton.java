/*
 * Transparent-background button whose compound drawables are tinted with the label color of a
 * themed button style. The style variant comes from the details attribute read in init. init then
 * wraps the four relative compound drawables so they can be tinted, and applies the current app
 * theme. onThemeChanged skips a theme whose name matches the last one seen. Otherwise it styles
 * the label from the variant's text style and tints each drawable with that text color. The click
 * listener is kept so getOnClickListener can return it.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.StyleableAttrs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.widget.OffsetButton;
import com.zenbefen.android.widget.ThemeListener;

public class IconButton extends OffsetButton implements ThemeListener {

    private OnClickListener clickListener;
    private String themeName;
    private String detailsName;

    public IconButton(Context context) {
        super(context);
        init(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * attrs is null for the one-argument constructor, which leaves detailsName null and selects
     * the primary button style.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ThemedButton);
            detailsName = typedArray.getString(StyleableAttrs.ThemedButton_details);
            typedArray.recycle();
        }

        setBackgroundColor(Color.TRANSPARENT);

        // The array holds start, top, end and bottom. index keeps each wrapped drawable in its
        // original slot, and empty slots stay null.
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable[] tintedDrawables = new Drawable[4];
        int index = 0;
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                tintedDrawables[index] = DrawableCompat.wrap(drawable);

                tintedDrawables[index].setBounds(0, 0,
                        tintedDrawables[index].getIntrinsicHeight() / 2,
                        tintedDrawables[index].getIntrinsicWidth() / 2);
            }

            index++;
        }

        // The wrapped drawables are installed, so the later tinting in onThemeChanged acts on
        // them.
        setCompoundDrawablesRelativeWithIntrinsicBounds(tintedDrawables[0], tintedDrawables[1],
                tintedDrawables[2], tintedDrawables[3]);

        // themeName is still null here, so the theme is applied at construction unless the theme's
        // name is null as well.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    /**
     * A null name, "PrimaryButton" and any unknown name all yield primaryButton. The result can be
     * null, and onThemeChanged then applies nothing.
     */
    protected ButtonStyle.ButtonStyleDetails getButtonStyleDetails(AppTheme appTheme) {
        if (detailsName == null) {
            return appTheme.widgetSettings.button.primaryButton;
        }

        switch (detailsName) {
            case "SecondaryButton1": {
                return appTheme.widgetSettings.button.secondaryButton1;
            }
            case "SecondaryButton2": {
                return appTheme.widgetSettings.button.secondaryButton2;
            }
            case "SecondaryButton3": {
                return appTheme.widgetSettings.button.secondaryButton3;
            }
            case "CriticalButton": {
                return appTheme.widgetSettings.button.criticalButton;
            }
            case "NormalButton": {
                return appTheme.widgetSettings.button.normalButton;
            }
            case "NormalButton2": {
                return appTheme.widgetSettings.button.normalButton2;
            }
            case "PrimaryButton":
            default: {
                return appTheme.widgetSettings.button.primaryButton;
            }
        }
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }

        // The name is stored before the null-style check, so a theme without matching details is
        // not retried until a theme with another name arrives.
        themeName = appTheme.getName();

        ButtonStyle.ButtonStyleDetails buttonStyleDetails = getButtonStyleDetails(appTheme);
        if (buttonStyleDetails == null) {
            return;
        }

        TextStyle textStyle = appTheme.getTextStyle(buttonStyleDetails.getLabelTextStyle());

        ThemedTextView.applyStyle(this, appTheme, textStyle);

        // The label's own color is reused, so icons and text match. It is applied to every
        // non-null compound drawable.
        int color = appTheme.parseColor(textStyle.getColor());

        Drawable[] drawables = getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                DrawableCompat.setTint(drawable, color);
            }
        }
    }

    public OnClickListener getOnClickListener() {
        return clickListener;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Stored as well as passed to the base class, because getOnClickListener returns this copy.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        this.clickListener = l;
    }

}
