/*
 * Provides an edit text whose background, font, text color, hint color and size come from the
 * theme's input field settings, and that hides the soft keyboard on Enter. initView installs the
 * background drawable and key listener, makes a one-line field single-line, then applies the
 * current theme. onThemeChanged forwards the theme's default input field to applyInputField, which
 * callers can also call with another InputField. setText moves the cursor after replacing the
 * text, and long clicks are wrapped so a NullPointerException on one manufacturer's devices up to
 * O_MR1 is logged instead of thrown.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.KeyboardAwareEditText;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

public class ThemedEditText extends KeyboardAwareEditText implements ThemeListener {

    private EditTextBackgroundDrawable backgroundDrawable;
    private String themeName;

    public ThemedEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public ThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Returns early when the theme name equals the last applied one, even if a different
     * InputField is passed, so switching input fields within the same theme has no effect until
     * the theme name changes.
     */
    public void applyInputField(AppTheme theme, InputField inputField) {
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }
        themeName = theme.getName();

        TextStyle textStyle = theme.getTextStyle(inputField.getTextStyle());
        int textColor = theme.parseColor(textStyle);
        // The hint reuses the text color with the input field's hint alpha.
        int textHintColor = theme.parseColor(textStyle.getColor(), inputField.getHintAlpha());
        int textSize = textStyle.getSize();

        backgroundDrawable.applyTheme(getContext(), theme, inputField);

        Typeface typeface = ThemesManager.getInstance().loadTypeface(getContext(), textStyle.getFont(theme));
        // A null typeface leaves the current one in place; subpixel positioning is added only when
        // a font was loaded.
        if (typeface != null) {
            setTypeface(typeface);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        setTextColor(textColor);
        setHintTextColor(textHintColor);
        // The size is in sp, so it follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    protected void initView(Context context, AttributeSet attrs) {
        backgroundDrawable = new EditTextBackgroundDrawable();
        setBackground(backgroundDrawable);

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The enter key hides the soft keyboard. No key is consumed, so Enter still reaches
                // the editor action listener as IME_NULL, or moves the focus.
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // Fields declared with a single line are put in single-line mode.
        if (getMaxLines() == 1) {
            setSingleLine();
        }

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        applyInputField(theme, theme.widgetSettings.inputField);
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public boolean performLongClick() {
        // On the manufacturer named in the check, up to O_MR1, a NullPointerException from the
        // long-click path is logged with the view id and the click is reported as handled (true).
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

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // A null text skips the cursor move; otherwise the cursor goes to the end in the else
        // branch, e.g. after setText("abc") it sits at 3.
        if (text != null) {
            // input types with no bits outside 0x30 keep the cursor at the start
            if ((getInputType() | 0x30) == 48) {
                setSelection(0);
            } else {
                setSelection(getText().length());
            }
        }
    }
}
