/*
 * Auto-complete text field whose text, hint, font and state-dependent rounded background are
 * styled from the current app theme's input field settings. setup builds one rectangle drawable
 * each for pressed, focused and other states and then applies the current theme; onThemeChanged
 * later restyles those same drawables in place. A corner radius given as a percentage of height is
 * recomputed in onLayout, because the measured height is still zero when the theme is first
 * applied.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;

public class AutoCompleteThemedEditText extends AppCompatAutoCompleteTextView implements ThemeListener {

    /**
     * Kept as fields so onThemeChanged and onLayout can restyle the backgrounds in place without
     * rebuilding the state drawable.
     */
    private GradientDrawable pressedBackground;
    private GradientDrawable focusedBackground;
    private GradientDrawable normalBackground;
    /**
     * Name of the last theme applied; a later call with the same name does nothing.
     */
    private String themeName;

    /**
     * -1 means the radius comes from the dp setting; any other value is a percentage of measured
     * height, re-applied in onLayout when positive.
     */
    private int cornerRadiusPercent = -1;

    public AutoCompleteThemedEditText(Context context) {
        super(context);
        setup(context, null);
    }

    public AutoCompleteThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        StateListDrawable stateDrawable = new StateListDrawable();
        pressedBackground = new GradientDrawable();
        pressedBackground.setShape(GradientDrawable.RECTANGLE);
        focusedBackground = new GradientDrawable();
        focusedBackground.setShape(GradientDrawable.RECTANGLE);
        normalBackground = new GradientDrawable();
        normalBackground.setShape(GradientDrawable.RECTANGLE);

        // A StateListDrawable uses the first matching entry, so pressed wins over focused, and the
        // wildcard must stay last or it would match every state.
        stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
        stateDrawable.addState(new int[] { android.R.attr.state_focused }, focusedBackground);
        stateDrawable.addState(StateSet.WILD_CARD, normalBackground);

        setBackground(stateDrawable);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the soft keyboard; a null InputMethodManager just skips that.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Enter is not consumed, so it still picks a suggestion or moves the focus.
                return false;
            }
        });

        // Applies the current theme at construction so the field is styled before its first
        // layout.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        // TextUtils.equals treats two nulls as equal, so a theme with a null name is not applied
        // while themeName is still null.
        if (TextUtils.equals(appTheme.getName(), this.themeName)) {
            return;
        }
        this.themeName = appTheme.getName();

        InputField input = appTheme.widgetSettings.inputField;

        TextStyle textStyle = appTheme.getTextStyle(input.getTextStyle());
        int textColor = appTheme.parseColor(textStyle);
        // The hint reuses the text style's colour with the input field's hint alpha.
        int hintTextColor = appTheme.parseColor(textStyle.getColor(), input.getHintAlpha());
        int textSize = textStyle.getSize();

        float cornerRadius;
        cornerRadiusPercent = input.getCornerRadiusInPercent();
        if (cornerRadiusPercent != -1) {
            // Integer arithmetic truncates: a height of 45 at 33 percent gives 1485 / 100 = 14,
            // not 14.85. At construction the measured height is 0, so the radius is 0 until
            // onLayout.
            cornerRadius = getMeasuredHeight()*cornerRadiusPercent/100;
        } else {
            cornerRadius = OsUtil.dpToPx(input.getCornerRadius(), getContext());
        }

        // Stroke width is converted from dp to whole pixels, corner radius to fractional pixels.
        int strokeWidth = OsUtil.dpToPxInt(input.getStrokeWidth(), getContext());
        int strokeColor = appTheme.parseColor(input.getStrokeColor(), input.getStrokeAlpha());
        int strokeUnselectedColor = appTheme.parseColor(input.getStrokeColor(),
                input.getStrokeUnselectedAlpha());
        // A stored colour of -1 means no fill, giving a transparent background behind the stroke.
        int backgroundColor = (input.getBackgroundColor() == -1) ? Color.TRANSPARENT
                : appTheme.parseColor(input.getBackgroundColor(), input.getBackgroundAlpha());

        // Pressed and focused share the stroke colour; the normal state uses the same colour with
        // the unselected alpha.
        pressedBackground.setStroke(strokeWidth, strokeColor);
        pressedBackground.setColor(backgroundColor);
        pressedBackground.setCornerRadius(cornerRadius);
        focusedBackground.setStroke(strokeWidth, strokeColor);
        focusedBackground.setColor(backgroundColor);
        focusedBackground.setCornerRadius(cornerRadius);
        normalBackground.setStroke(strokeWidth, strokeUnselectedColor);
        normalBackground.setColor(backgroundColor);
        normalBackground.setCornerRadius(cornerRadius);

        Typeface typeface = ThemesManager.getInstance().loadTypeface(getContext(), textStyle.getFont(appTheme));
        // When no typeface loads the current one is kept; the subpixel flag is only added with a
        // loaded typeface.
        if (typeface != null) {
            setTypeface(typeface);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        setTextColor(textColor);
        setHintTextColor(hintTextColor);
        // Size is taken in sp, so it follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when bounds changed and the percent is positive; with 0 percent the radius
        // stays 0 from onThemeChanged.
        if (changed && cornerRadiusPercent > 0) {
            float cornerRadius = getMeasuredHeight()*cornerRadiusPercent/100;
            pressedBackground.setCornerRadius(cornerRadius);
            focusedBackground.setCornerRadius(cornerRadius);
            normalBackground.setCornerRadius(cornerRadius);
        }
    }
}
