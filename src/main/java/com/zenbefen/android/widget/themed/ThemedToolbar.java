/*
 * Themes a toolbar's background, title text, navigation icon tint and elevation from the theme
 * header settings. onThemeChanged applies all of these once per theme name. The title view is
 * found among the children by matching its text, so setTitle restyles it whenever a non-empty
 * title is set after a theme is known. The icon color is kept in a field so icons set later get
 * the same tint, and the theme name is kept so setShadowEnabled and setTitle can look the theme up
 * again.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.Header;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

public class ThemedToolbar extends Toolbar implements ThemeListener {

    private String themeName;
    /**
     * Tint for navigation icons; white until a theme is applied.
     */
    private int iconColor = Color.WHITE;
    /**
     * When false, onThemeChanged and setShadowEnabled force elevation 0 instead of the header
     * shadow.
     */
    private boolean shadowEnabled = true;

    public ThemedToolbar(Context context) {
        super(context);

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    public ThemedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    private void applyTitleStyle(TextView title, AppTheme theme) {
        TextStyle titleStyle = theme.getTextStyle(theme.header.getTextStyle());
        ThemedTextView.applyStyle(title, theme, titleStyle);

        // Sets the cap-words input type, disables selection, and turns on uniform auto-sizing so
        // long titles shrink to fit.
        title.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        title.setTextIsSelectable(false);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(title, 1);

        int size = OsUtil.dpToPxInt(12, getContext());
        // Puts 12 dp above and below the title; start and end copy the toolbar's own padding.
        title.setPaddingRelative(getPaddingStart(), size, getPaddingEnd(), size);

        // The title is stretched to fill the toolbar, and the layout request makes the new size
        // take effect.
        ViewGroup.LayoutParams lps = title.getLayoutParams();
        lps.height = LayoutParams.MATCH_PARENT;
        lps.width = LayoutParams.MATCH_PARENT;

        OsUtil.requestLayoutSafe(this);
    }

    private void applyShadow(AppTheme theme) {
        ShadowStyle shadowStyle = theme.getShadowStyle(theme.header.getShadow());
        // Without a matching shadow style the elevation is left unchanged.
        if (shadowStyle != null) {
            float elevation = shadowStyle.getElevation(getContext());
            ViewCompat.setElevation(this, elevation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // BOUNDS outlines the view's rectangle, so the elevation casts its shadow along
                // the toolbar's edges.
                setOutlineProvider(ViewOutlineProvider.BOUNDS);
            }
        }
    }

    private TextView getToolbarTitle() {
        CharSequence title = getTitle();
        // An empty title has no text view to match, so null is returned and title styling is
        // skipped.
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // Only AppCompatTextView children whose text equals the title match; the first such
            // child is returned.
            if (view instanceof AppCompatTextView) {
                AppCompatTextView textView = (AppCompatTextView) view;
                if (TextUtils.equals(title, textView.getText())) {
                    return textView;
                }
            }
        }

        return null;
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }
        themeName = theme.getName();

        Header header = theme.header;
        int backgroundColor = theme.parseColor(header.getBackgroundColor());
        setBackgroundColor(backgroundColor);

        TextView title = getToolbarTitle();
        if (title != null) {
            applyTitleStyle(title, theme);
        }

        // Stored before tinting so that later setNavigationIcon calls reuse it.
        this.iconColor = theme.parseColor(header.getIconColor());
        Drawable navIcon = getNavigationIcon();
        if (navIcon != null) {
            navIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (shadowEnabled) {
            applyShadow(theme);
        } else {
            ViewCompat.setElevation(this, 0);
        }
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void setNavigationIcon(int resId) {
        // Routed through the Drawable overload so the resource icon gets the tint.
        setNavigationIcon(AppCompatResources.getDrawable(getContext(), resId));
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        // Returns early when the value is unchanged, so repeated calls do not reapply the shadow.
        if (this.shadowEnabled == shadowEnabled) {
            return;
        }
        this.shadowEnabled = shadowEnabled;

        if (shadowEnabled) {
            ThemesManager themesManager = ThemesManager.getInstance();
            // Before any theme is applied the current theme is used; afterwards the theme is
            // looked up again by its stored name.
            AppTheme theme = themeName == null ? themesManager.getCurrentAppTheme() : themesManager.findTheme(themeName);
            applyShadow(theme);
        } else {
            ViewCompat.setElevation(this, 0);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string and goes through the CharSequence overload so the title is restyled.
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        super.setNavigationIcon(icon);
        if (icon != null) {
            icon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (!TextUtils.isEmpty(title)) {
            TextView textView = getToolbarTitle();
            // Before a theme has been applied, themeName is null and styling is left to
            // onThemeChanged, which looks for the title itself.
            if (textView != null && this.themeName != null) {
                applyTitleStyle(textView, ThemesManager.getInstance().findTheme(this.themeName));
            }
        }
    }
}
