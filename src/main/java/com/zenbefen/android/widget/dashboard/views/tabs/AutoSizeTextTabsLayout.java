package com.zenbefen.android.widget.dashboard.views.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;

/**
 * Tab strip of the tabs widget. The tabs share its width, and the text of each tab view shrinks
 * to fit its tab, from the theme's tab text size down to 8 sp.
 */
public class AutoSizeTextTabsLayout extends TabLayout {

    private static final int MIN_TEXT_SIZE = 8;

    private int maxTextSize = 14;

    public AutoSizeTextTabsLayout(Context context) {
        super(context);
        init();
    }

    public AutoSizeTextTabsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTabMode(MODE_FIXED);
        setTabGravity(GRAVITY_FILL);
    }

    /**
     * Takes the largest text size from the theme's tab text style.
     */
    public void applyTheme(AppTheme theme) {
        TextStyle textStyle = theme.getTextStyle(theme.widget.tabs.tabItemTextStyle);
        maxTextSize = Math.max(MIN_TEXT_SIZE, textStyle.getSize());

        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                applyAutoSize(tab);
            }
        }
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        applyAutoSize(tab);
        super.addTab(tab, position, setSelected);
    }

    private void applyAutoSize(Tab tab) {
        View customView = tab.getCustomView();
        if (customView instanceof TextView) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration((TextView) customView,
                    MIN_TEXT_SIZE, maxTextSize, 1, TypedValue.COMPLEX_UNIT_SP);
        }
    }
}
