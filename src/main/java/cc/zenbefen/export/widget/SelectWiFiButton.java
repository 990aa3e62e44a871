/*
 * Shows a Wi-Fi selection field as a themed button whose text is either a hint or a chosen network
 * name, with one trailing compound drawable that marks the state: a tinted arrow while no name is
 * set, a drawn "change" label once a name is set, and an alert icon after showWarning.
 * onThemeChanged styles the three background drawables and stores the colors, label text and label
 * size that the setters read later. Until a theme has been applied, those colors are 0 (fully
 * transparent) and changeText is null.
 */
package cc.zenbefen.export.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

import app.ui.ids.DrawableRes;
import app.ui.ids.StringRes;

public class SelectWiFiButton extends ThemedButton {

    /**
     * setHint and setSsid each keep the other's value, so whichever is called last decides what is
     * shown, with a non-empty ssid always winning over the hint.
     */
    private String hint;
    private String ssid;
    private String changeText;

    /**
     * Filled only by onThemeChanged; a theme change does not repaint the current text or drawable,
     * so new values show only on the next setHint, setSsid or showWarning call.
     */
    private int hintColor;
    private int warningColor;
    private int ssidColor;
    private int changeTextSize;
    private int changeTextColor;

    public SelectWiFiButton(Context context) {
        super(context);
    }

    public SelectWiFiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new TextDrawable is built on each call, using the button's current typeface so the label
     * matches the button font; it needs onThemeChanged to have run first, because the drawable
     * measures changeText's length.
     */
    private void applyTextDrawable() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                new TextDrawable(changeText, getTypeface(), changeTextSize, changeTextColor), null);
    }

    private void applyArrowIcon() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableRes.ic_arrow_bottom);
        if (drawable == null) {
            return;
        }

        // Wrapping and mutating gives this drawable its own state, so the tint does not leak to
        // other drawables loaded from the same resource; SRC_ATOP recolors the icon's opaque
        // pixels and keeps its transparency.
        drawable = DrawableCompat.wrap(drawable).mutate();
        drawable.setColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private void applyAlertIcon() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableRes.icn_alert);
        if (drawable == null) {
            return;
        }

        // Same wrap-and-mutate step as the arrow icon, so the warning tint stays on this copy
        // only.
        drawable = DrawableCompat.wrap(drawable).mutate();
        drawable.setColorFilter(warningColor, PorterDuff.Mode.SRC_ATOP);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        // LEFT rather than START keeps the text on the left even in right-to-left layouts.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        super.initAttributes(context, attrs);
    }

    @Override
    public void onThemeChanged(@NonNull AppTheme theme) {
        //do nothing if its the same theme
        if (!TextUtils.equals(themeName, theme.getName())) {
            // Only the name is compared, so a theme with the same name but different values is
            // ignored.
            themeName = theme.getName();
        } else {
            return;
        }

        InputField inputField = theme.widgetSettings.inputField;

        int strokeColor = theme.parseColor(inputField.getStrokeColor(), inputField.getStrokeUnselectedAlpha());
        TextStyle textStyle = theme.getTextStyle(inputField.getTextStyle());

        // Text color and hint color come from the same text style; the hint variant only swaps in
        // the input field's hint alpha.
        ThemedTextView.applyStyle(this, theme, textStyle);

        this.ssidColor = theme.parseColor(textStyle);
        this.hintColor = theme.parseColor(textStyle, inputField.getHintAlpha());

        int strokeWidth = inputField.getStrokeWidth();
        int cornerRadius = inputField.getCornerRadius();

        int strokePx = OsUtil.dpToPxInt(strokeWidth, getContext());
        float cornerPx = OsUtil.dpToPx(cornerRadius, getContext());

        // Colors are compared as raw ints, so only an exact opaque white (0xFFFFFFFF) becomes
        // transparent; any other value is combined with the background alpha.
        int backgroundColor = inputField.getBackgroundColor() == Color.WHITE ? Color.TRANSPARENT
                : theme.parseColor(inputField.getBackgroundColor(), inputField.getBackgroundAlpha());

        // All three state drawables get the same stroke, fill and radius, and the stroke always
        // uses the unselected alpha, so pressed and focused look the same as normal.
        GradientDrawable normalBackground = getNormalDrawable();
        GradientDrawable pressedBackground = getPressedDrawable();
        GradientDrawable focusedBackground = getFocusedDrawable();

        normalBackground.setStroke(strokePx, strokeColor);
        normalBackground.setColor(backgroundColor);
        normalBackground.setCornerRadius(cornerPx);

        pressedBackground.setStroke(strokePx, strokeColor);
        pressedBackground.setColor(backgroundColor);
        pressedBackground.setCornerRadius(cornerPx);

        focusedBackground.setStroke(strokePx, strokeColor);
        focusedBackground.setColor(backgroundColor);
        focusedBackground.setCornerRadius(cornerPx);

        TextStyle changeTextStyle = theme.getTextStyle(theme.provisioning.getChangeButtonTextStyle());

        // The style size is converted as dp, not sp, so it does not follow the user's font scale.
        this.changeTextSize = OsUtil.dpToPxInt(changeTextStyle.getSize(), getContext());
        this.changeTextColor = theme.parseColor(changeTextStyle.getColor(), changeTextStyle.getAlpha());
        this.warningColor = theme.getWarningColor();
        this.changeText = getContext().getString(StringRes.action_change);
    }

    /**
     * The text is kept and only its color and icon change; the next setSsid, or a setHint while no
     * ssid is set, replaces both.
     */
    public void showWarning() {
        setTextColor(warningColor);
        applyAlertIcon();
    }

    /**
     * When an ssid is showing, the hint is only stored and appears once setSsid is called with a
     * null or empty name.
     */
    public void setHint(String hint) {
        this.hint = hint;
        if (TextUtils.isEmpty(ssid)) {
            setText(hint);
            setTextColor(hintColor);
            applyArrowIcon();
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both fall back to the hint and arrow.
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
        if (TextUtils.isEmpty(ssid)) {
            setText(hint);
            setTextColor(hintColor);
            applyArrowIcon();
        } else {
            setText(ssid);
            setTextColor(ssidColor);
            applyTextDrawable();
        }
    }

    /**
     * Draws one line of text centered in its bounds; its intrinsic size is the measured glyph box,
     * so the compound-drawable call sizes it tightly around the label.
     */
    private static final class TextDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final Rect textBounds = new Rect();
        private final String text;

        TextDrawable(String text, Typeface typeface, int textSizePx, int color) {
            paint.setTypeface(typeface);
            paint.setTextSize(textSizePx);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.CENTER);

            this.text = text;
            // Measured once here; the typeface, size and text cannot change afterward, so any
            // change needs a new instance.
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect r = getBounds();
            // textBounds is relative to the baseline, so subtracting its center puts the glyphs
            // mid-bounds: with top -20 and bottom 4, exactCenterY is -8, and with bounds height 24
            // the baseline is 12 + 8 = 20, so the glyphs span 0 to 24.
            canvas.drawText(text, r.centerX(), r.centerY() - textBounds.exactCenterY(), paint);
        }

        @Override
        public int getIntrinsicHeight() {
            // This is the tight glyph height without font ascent or descent padding, so the label
            // can be shorter than the button's line height.
            return textBounds.height();
        }

        @Override
        public int getIntrinsicWidth() {
            return textBounds.width();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Only the text pixels are painted, so the rest of the bounds stays see-through.
            return PixelFormat.TRANSLUCENT;
        }
    }

}
