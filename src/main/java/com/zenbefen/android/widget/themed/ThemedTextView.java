/*
 * Supplies the static routine that applies a theme TextStyle to any TextView (font, size, caps,
 * colors, line spacing), and a text view that opts into scaled sizes through an XML attribute. The
 * themed button, check box and toolbar call applyStyle, while applyTextStyle on an instance passes
 * the view's own textScale setting to applyStyleScaled. This view takes the current typeface at
 * construction but does not listen for theme changes, so it is restyled only when a caller applies
 * a style.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.StyleableAttrs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;

public class ThemedTextView extends AppCompatTextView {

    /**
     * Read from the textScale XML attribute; any nonzero value makes applyTextStyle scale text
     * size and line height.
     */
    private int textScaleOptions = 0;

    public ThemedTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public ThemedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public static void applyStyle(TextView textView, AppTheme appTheme, TextStyle textStyle) {
        applyStyleScaled(textView, appTheme, textStyle, false);
    }

    /**
     * A null style or view returns without changes. The size is in sp and, when scaleTexts is set,
     * both size and line height go through TextStyle.getScaledSize before use.
     */
    public static void applyStyleScaled(TextView textView, AppTheme appTheme, TextStyle textStyle, boolean scaleTexts) {
        if (textStyle == null || textView == null) {
            return;
        }

        Context context = textView.getContext();
        String fontName = textStyle.getFont(appTheme);

        Typeface typeface = ThemesManager.getInstance().loadTypeface(context, fontName);
        if (typeface != null) {
            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        int textSize = textStyle.getSize();
        if (scaleTexts) {
            textSize = TextStyle.getScaledSize(context, textSize);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setAllCaps(textStyle.isUppercase());

        // setAllCaps only changes how text is drawn, so the current text is also converted; this
        // uses the default locale and affects only text present now, not text set later.
        if (textStyle.isUppercase()) {
            textView.setText(textView.getText().toString().toUpperCase());
        }

        int textColor = appTheme.parseColor(textStyle.getColor(), textStyle.getAlpha());
        textView.setTextColor(textColor);

        //link theme
        textView.setLinkTextColor(appTheme.parseColor(appTheme.projectStyle.getLinkColor()));

        int lineHeight = textStyle.getLineHeight();
        if (scaleTexts) {
            lineHeight = TextStyle.getScaledSize(context, lineHeight);
        }

        // The line height becomes a spacing multiplier relative to the size, e.g. 24 over 16 gives
        // 1.5; when the line height is not larger, the spacing is left as it was.
        if (lineHeight > textSize) {
            textView.setLineSpacing(0, (float) lineHeight * 1.0f / textSize);
        }

        // These two view types also receive the style's font name, and updateTextSize is called on
        // them after the generic size above has been set.
        if (textView instanceof FontSizeDependentTextView) {
            FontSizeDependentTextView fontSizeview = (FontSizeDependentTextView) textView;

            fontSizeview.setThemeFont(textStyle.getFontName());

            fontSizeview.updateTextSize();
        } else if (textView instanceof FontSizeDependentEditText) {
            FontSizeDependentEditText fontSizeview = (FontSizeDependentEditText) textView;

            fontSizeview.setThemeFont(textStyle.getFontName());

            fontSizeview.updateTextSize();
        }
    }

    public static void applyStyleCurrentTheme(TextView textView, TextStyle textStyle) {
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        applyStyle(textView, appTheme, textStyle);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Uses the current theme's typeface directly; no TextStyle is applied until a caller does
        // so.
        Typeface typeface = ThemesManager.getInstance().getCurrentTypeface(context);
        setTypeface(typeface);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // With a null attribute set the default of 0 applies, meaning no scaling; the TypedArray
        // is recycled even if reading throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.ThemedTextView, 0, 0);
        try {
            textScaleOptions = ta.getInteger(StyleableAttrs.ThemedTextView_textScale, 0);
        } finally {
            ta.recycle();
        }
    }

    public int getTextScaleOptions() {
        return textScaleOptions;
    }

    public void applyTextStyle(AppTheme appTheme, TextStyle textStyle) {
        applyStyleScaled(this, appTheme, textStyle, textScaleOptions != 0);
    }

    public void applyTextStyleByName(AppTheme appTheme, String textStyleName) {
        applyTextStyle(appTheme, appTheme.getTextStyle(textStyleName));
    }

    @Override
    public boolean performLongClick() {
        // On the manufacturer named in the check, up to O_MR1, a NullPointerException during a
        // long click is logged and the click counts as handled.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            try {
                return super.performLongClick();
            } catch (NullPointerException e) {
                AppLogger.logError("ThemedEditText", "id=" + getId(), e);
                return true;
            }
        } else {
            return super.performLongClick();
        }
    }

    public void setTextScaleOptions(int textScaleOptions) {
        this.textScaleOptions = textScaleOptions;
    }

}
