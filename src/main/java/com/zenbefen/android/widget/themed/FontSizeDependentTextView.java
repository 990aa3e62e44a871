/*
 * Single-line themed text view that sizes its text from a maximum pixel size times the factor of
 * the chosen FontSize, or hands sizing to uniform autosizing when the size is AUTO. applyTextStyle
 * records the style's font name for getThemeFont and then recomputes the size. setFontSize and
 * setTextSizeMax also recompute it, both skipping unchanged values. A resize that arrives during a
 * layout pass is posted to a Handler through a lazily created TextSizeUpdater, which is cancelled
 * on detach.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.widget.TextViewCompat;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.dashboard.TextSizingGridLayout;

public class FontSizeDependentTextView extends ThemedTextView implements TextSizingGridLayout.TextSizeMaxAware {

    private String fontName;
    private Handler handler;
    private TextSizeUpdater sizeUpdater;
    private FontSize fontSize = FontSize.MEDIUM;
    private float textSizeMax = 0.f;

    public FontSizeDependentTextView(Context context) {
        super(context);
        init();
    }

    public FontSizeDependentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this after the base constructor returns, so the handler exists before
     * any later resize can be deferred.
     */
    private void init() {
        setMaxLines(1);

        handler = new Handler();
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    @Override
    public String getThemeFont() {
        return fontName;
    }

    @Override
    public void applyTextStyle(AppTheme theme, TextStyle textStyle) {
        super.applyTextStyle(theme, textStyle);

        fontName = textStyle.getFontName();

        // The size is recomputed after the base style is applied, so the computed pixel size is
        // the one set last.
        updateTextSize();
    }

    protected void updateTextSize() {
        // AUTO enables uniform autosizing with default bounds and ignores textSizeMax. Any other
        // value turns autosizing off first, so the explicit size set below takes effect.
        if (fontSize == FontSize.AUTO) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        } else {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);

            if (fontSize == null) {
                fontSize = FontSize.MEDIUM;
            }

            // Example: a maximum of 30 px and a factor of 0.8 give 24 px.
            final float textSize = textSizeMax * fontSize.getFactor();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // changing the size during a layout pass is deferred to the next loop
                if (isInLayout()) {
                    // Created on the first deferred update only, which is why onDetachedFromWindow
                    // checks it for null.
                    if (sizeUpdater == null) {
                        sizeUpdater = new TextSizeUpdater();
                    }

                    sizeUpdater.setSize(textSize);
                    handler.post(sizeUpdater);
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (sizeUpdater != null) {
            handler.removeCallbacks(sizeUpdater);
        }
    }

    public void setFontSize(FontSize fontSize) {
        // An identity check: passing the current value, including null a second time, does
        // nothing. A stored null is replaced by MEDIUM once updateTextSize runs.
        if (this.fontSize == fontSize) {
            return;
        }

        this.fontSize = fontSize;

        updateTextSize();
    }

    @Override
    public void setTextSizeMax(float textSizeMax) {
        // Float.compare equality skips work when the same maximum arrives again.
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
     * Applies whatever size was set last when the handler runs it.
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
