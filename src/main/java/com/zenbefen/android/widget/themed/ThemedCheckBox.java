/*
 * Gives a check box a two-state checkmark drawable (checked and everything else) tinted with the
 * theme's check-box color, plus a text style from the theme's provisioning section. Construction
 * builds the drawable, widens the start padding by 8 dp and applies the current theme.
 * onThemeChanged re-tints both marks and restyles the text only when the theme name differs from
 * the one last applied.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;

public final class ThemedCheckBox extends AppCompatCheckBox implements ThemeListener {

    private String themeName;
    private Drawable checkmarkSelected;
    private Drawable checkmarkIdle;

    public ThemedCheckBox(Context context) {
        super(context);
        setupCheckmark(context);
    }

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCheckmark(context);
    }

    private void setupCheckmark(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // mutate() gives this view its own drawable state, so the color filter set in
        // onThemeChanged does not tint the same resource drawable used elsewhere.
        checkmarkSelected = ContextCompat.getDrawable(context, DrawableIds.icn_checkmark_selected).mutate();
        drawable.addState(new int[]{android.R.attr.state_checked}, checkmarkSelected);
        checkmarkIdle = ContextCompat.getDrawable(context, DrawableIds.icn_checkmark_idle).mutate();
        // The wildcard entry is added after the checked one because the state list uses the first
        // match.
        drawable.addState(StateSet.WILD_CARD, checkmarkIdle);
        setButtonDrawable(drawable);

        // Adds 8 dp to the existing start padding rather than replacing it.
        setPaddingRelative(
                this.getPaddingStart() + OsUtil.dpToPxInt(8, context),
                this.getPaddingTop(),
                this.getPaddingEnd(),
                this.getPaddingBottom()
                );

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(theme.getName(), this.themeName)) {
            return;
        }
        themeName = theme.getName();

        ProvisioningStyle style = theme.provisioning;
        int color = theme.parseColor(style.getCheckBoxColor());
        // Both marks get the same color, so checked and unchecked differ only by the drawables
        // themselves.
        checkmarkSelected.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        checkmarkIdle.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        TextStyle textStyle = theme.getTextStyle(style.getCheckBoxTextStyle());
        ThemedTextView.applyStyle(this, theme, textStyle);
    }

    public String getThemeName() {
        return themeName;
    }
}
