/*
 * Themed button styled like an input field, with a down-arrow drawable at its end. initAttributes
 * makes the text single-line and ellipsized, applies 12 dp horizontal padding and installs the
 * arrow before handing off to the base class. onThemeChanged skips a theme whose name matches the
 * last one seen. Otherwise it applies the input-field text style, tints the arrow with the text
 * color, and gives the normal, pressed and focused background drawables the input-field stroke,
 * fill and corner radius.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.OsUtil;

public class PickerButton extends ThemedButton {

    private Drawable arrowDrawable;

    public PickerButton(Context context) {
        super(context);
    }

    public PickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        // Caps the height at the standard button height.
        setMaxHeight(getResources().getDimensionPixelSize(DimenRes.button_height));
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);

        int padding = OsUtil.dpToPxInt(12.0F, context);
        setPaddingRelative(padding, getPaddingTop(), padding, getPaddingBottom());

        // Without the drawable, the base class is still initialized and arrowDrawable stays null,
        // so onThemeChanged skips the tint.
        Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableIds.ic_arrow_bottom);
        if (drawable == null) {
            super.initAttributes(context, attrs);
            return;
        }

        // mutate keeps the color filter applied later confined to this button's copy.
        drawable = DrawableCompat.wrap(drawable.mutate());
        this.arrowDrawable = drawable;

        // Square edge that fits between the vertical paddings. Example: a height of 48 px with 8
        // px top and bottom padding gives 32 px.
        int size = getResources().getDimensionPixelSize(DimenRes.button_height) - getPaddingTop() - getPaddingBottom();
        drawable.setBounds(0, 0, size, size);

        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        super.initAttributes(context, attrs);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // themeName is the inherited field, so a repeated theme name returns without restyling.
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }

        themeName = appTheme.getName();

        InputField inputField = appTheme.widgetSettings.inputField;
        TextStyle textStyle = appTheme.getTextStyle(inputField.getTextStyle());
        ThemedTextView.applyStyle(this, appTheme, textStyle);

        if (arrowDrawable != null) {
            // SRC_ATOP paints the arrow's opaque pixels in the text color.
            arrowDrawable.setColorFilter(appTheme.parseColor(textStyle), PorterDuff.Mode.SRC_ATOP);
        }

        // The stroke uses the unselected alpha of the input-field stroke color.
        int strokeColor = appTheme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());
        int strokeWidth = inputField.getStrokeWidth();
        int cornerRadius = inputField.getCornerRadius();

        strokeWidth = OsUtil.dpToPxInt(strokeWidth, getContext());
        float dpCornerRadius = OsUtil.dpToPx(cornerRadius, getContext());

        // -1 means no background color, which leaves the fill transparent.
        int bgColor = Color.TRANSPARENT;
        if (inputField.getBackgroundColor() != -1) {
            bgColor = appTheme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());
        }

        // All three state drawables receive the same stroke, fill and radius, so the outline is
        // identical whether the button is normal, pressed or focused.
        GradientDrawable normalDrawable = getNormalDrawable();
        GradientDrawable pressedDrawable = getPressedDrawable();
        GradientDrawable focusedDrawable = getFocusedDrawable();

        normalDrawable.setStroke(strokeWidth, strokeColor);
        normalDrawable.setColor(bgColor);
        normalDrawable.setCornerRadius(dpCornerRadius);

        pressedDrawable.setStroke(strokeWidth, strokeColor);
        pressedDrawable.setColor(bgColor);
        pressedDrawable.setCornerRadius(dpCornerRadius);

        focusedDrawable.setStroke(strokeWidth, strokeColor);
        focusedDrawable.setColor(bgColor);
        focusedDrawable.setCornerRadius(dpCornerRadius);
    }

}
