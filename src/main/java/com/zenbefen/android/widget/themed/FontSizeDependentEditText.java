/*
 * Single-line themed edit text whose pixel text size is the product of a maximum size and the
 * factor of the chosen FontSize. applyInputField records the font name of the theme's input text
 * style, and getThemeFont reports it. setFontSize and setTextSizeMax both lead to updateTextSize.
 * On newer API levels, a resize that arrives during a layout pass is posted to a Handler through
 * one reused TextSizeUpdater, and detaching from the window removes any pending post.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.dashboard.TextSizingGridLayout;

public class FontSizeDependentEditText extends ThemedEditText implements TextSizingGridLayout.TextSizeMaxAware {

    private String fontName;
    private Handler handler;
    private TextSizeUpdater sizeUpdater = new TextSizeUpdater();
    private FontSize fontSize = FontSize.MEDIUM;
    /**
     * Stays 0 until setTextSizeMax supplies a value, so any size computed before then is 0 px.
     */
    private float textSizeMax = 0.f;

    public FontSizeDependentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontSizeDependentEditText(Context context) {
        super(context);
    }

    @Override
    public void applyInputField(AppTheme theme, InputField inputField) {
        super.applyInputField(theme, inputField);

        TextStyle textStyle = theme.getTextStyle(inputField.getTextStyle());
        fontName = textStyle.getFontName();
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        setMaxLines(1);

        handler = new Handler();

        super.initView(context, attrs);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    protected float getTextSizeMax() {
        return textSizeMax;
    }

    @Override
    public String getThemeFont() {
        return fontName;
    }

    /**
     * A null fontSize is replaced by MEDIUM and kept. Example: with textSizeMax 40 and a factor of
     * 0.5, the result is 20 px.
     */
    protected float computeTextSize() {
        if (fontSize == null) {
            fontSize = FontSize.MEDIUM;
        }

        return textSizeMax * fontSize.getFactor();
    }

    void updateTextSize() {
        final float textSize = computeTextSize();

        // isInLayout is only consulted above JELLY_BEAN_MR2; older versions always apply the size
        // at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // changing the size during a layout pass is deferred to the next loop
            if (isInLayout()) {
                sizeUpdater.setSize(textSize);
                // The single updater holds only the latest size, so several posts made before it
                // runs all apply that last value.
                handler.post(sizeUpdater);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes a queued resize so it does not run after the view has left the window.
        handler.removeCallbacks(sizeUpdater);
    }

    /**
     * Unlike setTextSizeMax there is no equality check, so every call recomputes and reapplies the
     * size; null falls back to MEDIUM in computeTextSize.
     */
    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;

        updateTextSize();
    }

    @Override
    public void setTextSizeMax(float textSizeMax) {
        // Float.compare equality makes a repeated identical maximum a no-op, so no resize is done
        // or posted.
        if (Float.compare(this.textSizeMax, textSizeMax) == 0) {
            return;
        }

        this.textSizeMax = textSizeMax;

        updateTextSize();
    }

    protected void setThemeFont(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Reads size when it runs, not when it is posted, so the value set last before the post
     * executes is applied.
     */
    private final class TextSizeUpdater implements Runnable {

        private float size;

        public void setSize(float size) {
            this.size = size;
        }

        @Override
        public void run() {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

}
