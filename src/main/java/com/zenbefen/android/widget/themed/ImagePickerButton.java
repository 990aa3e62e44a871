/*
 * Square image view drawn like an input field, whose image is always recolored to the theme's text
 * color. A theme change builds a rounded-rectangle background from the input-field stroke, fill
 * and corner settings, and takes a color filter from the input text style. Every image setter
 * reapplies that filter with SRC_IN, so any icon takes the single themed color.
 * setImageZenbefenUri turns an icon name into a resource through DeviceIcons. For pair icons it
 * picks the off or on variant according to pairOff.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.SquareImageView;
import com.zenbefen.android.widget.ThemeListener;

public class ImagePickerButton extends SquareImageView implements ThemeListener {

    /**
     * White until a theme or setImageColorFilter replaces it; reapplied after each image change.
     */
    private int colorFilter = Color.WHITE;
    private GradientDrawable backgroundDrawable;

    private String themeName = null;

    /**
     * True selects the off variant of a pair icon in setImageZenbefenUri.
     */
    private boolean pairOff = true;

    public ImagePickerButton(Context context) {
        super(context);
        init();
    }

    public ImagePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Gives the image an equal 6 dp inset on all four sides.
        int padding = OsUtil.dpToPxInt(6.0F, getContext());
        setPaddingRelative(padding, padding, padding, padding);

        // When the theme's name is non-null, this runs at construction and gives
        // backgroundDrawable the value that setBackgroundColor dereferences.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(appTheme.getName(), themeName)) {
            return;
        }
        themeName = appTheme.getName();

        InputField inputField = appTheme.widgetSettings.inputField;
        int strokeWidth = OsUtil.dpToPxInt(inputField.getStrokeWidth(), getContext());
        int strokeColor = appTheme.parseColor(inputField.getStrokeColor(), inputField.getStrokeAlpha());

        int bgColor = Color.TRANSPARENT;
        // -1 means no background color is configured, which leaves the fill transparent.
        if (inputField.getBackgroundColor() != -1) {
            bgColor = appTheme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());
        }

        float cornerRadius;
        // -1 means no percentage is set, so the fixed dp radius is used instead. Otherwise the
        // radius is a percentage of the edit text height: 48 px at 50 gives 48 * 50 / 100 = 24 px.
        if (inputField.getCornerRadiusInPercent() != -1) {
            cornerRadius = getContext().getResources()
                    .getDimensionPixelSize(DimenRes.edittext_height)
                    * inputField.getCornerRadiusInPercent() / 100;
        } else {
            cornerRadius = OsUtil.dpToPx(inputField.getCornerRadius(), getContext());
        }

        // A new drawable is made on each theme change, and setBackgroundColor later edits
        // whichever one is current.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setStroke(strokeWidth, strokeColor);
        backgroundDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setColor(bgColor);

        setBackground(backgroundDrawable);

        TextStyle textStyle = appTheme.getTextStyle(inputField.getTextStyle());
        colorFilter = appTheme.parseColor(textStyle);
        setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Changes only the fill of the themed background, keeping its stroke and corners.
     * invalidateSelf triggers the redraw.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundDrawable.setColor(color);
        backgroundDrawable.invalidateSelf();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Non-pair names, including null, go straight to getIconId. Pair names use pairOff to choose
     * the variant.
     */
    public void setImageZenbefenUri(String uri) {
        if (uri != null && DeviceIcons.isPairIconName(uri)) {
            if (pairOff) {
                setImageResource(DeviceIcons.getOffIconId(uri, getContext()));
            } else {
                setImageResource(DeviceIcons.getOnIconId(uri, getContext()));
            }
        } else {
            setImageResource(DeviceIcons.getIconId(uri, getContext()));
        }

        setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The value is stored so that later image setters keep this color instead of the theme color.
     */
    public void setImageColorFilter(int colorFilter) {
        this.colorFilter = colorFilter;
        setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The image is not reloaded here. The flag takes effect on the next setImageZenbefenUri.
     */
    public void setPairOff(boolean pairOff) {
        this.pairOff = pairOff;
    }

}
