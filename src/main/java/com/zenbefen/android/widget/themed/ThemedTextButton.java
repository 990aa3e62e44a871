/*
 * Makes a plain button that takes the theme's primary typeface and records the theme name,
 * applying the current theme at construction. Unlike the other themed widgets, onThemeChanged has
 * no same-name check, so every call reloads and resets the typeface.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.ThemeListener;

public class ThemedTextButton extends AppCompatButton implements ThemeListener {

    private String themeName;

    public ThemedTextButton(Context context) {
        super(context);
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    public ThemedTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        this.themeName = theme.getName();
        Context context = getContext();
        Typeface typeface = ThemesManager.getInstance().getPrimaryTypeface(theme, context);
        // A null typeface keeps the button's existing font and leaves the paint flags untouched.
        if (typeface != null) {
            setTypeface(typeface);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public boolean performLongClick() {
        // On the manufacturer named in the check, up to O_MR1, a NullPointerException during a
        // long click is logged with the view id and the click counts as handled.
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
}
