/*
 * Frame around the tiles grid that stores the dashboard's content paddings. For each theme it
 * either applies those paddings or replaces them with the uniform widget padding, depending on the
 * theme's dashboard padding flag. The stored values feed TilesRecyclerView's tile width
 * calculation through getDashboardHorizontalPaddingTotal, and isColumnAligned reports the same
 * flag to the surrounding grid.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.dashboard.TextSizingGridLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetFrameLayout;

public class TilesWidgetLayout extends WidgetFrameLayout implements ThemeListener, TextSizingGridLayout.GridChild {

    private String themeName;

    private boolean dashboardPadding;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public TilesWidgetLayout(Context context) {
        super(context);
    }

    public TilesWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isColumnAligned() {
        return dashboardPadding;
    }

    @Override
    public void setContentPaddings(int left, int top, int right, int bottom) {
        // The paddings are always stored even when not applied, so a later theme with dashboard
        // padding turned off can restore them.
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        if (!dashboardPadding) {
            setPaddingRelative(left, top, right, bottom);
        }
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // Reapplying the same theme leaves the padding unchanged.
        if (themeName != null && TextUtils.equals(theme.getName(), themeName)) {
            return;
        }

        themeName = theme.getName();

        DeviceTilesStyle settings = theme.widget.deviceTiles;

        dashboardPadding = settings.isDashboardPadding();
        if (!dashboardPadding) {
            setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            // Back to the base padding that WidgetFrameLayout gives every widget.
            int padding = getResources().getDimensionPixelSize(DimenRes.widget_padding);
            setPaddingRelative(padding, padding, padding, padding);
        }
    }

    /**
     * Returns the stored left and right paddings even while the widget padding is in effect
     * instead.
     */
    public int getDashboardHorizontalPaddingTotal() {
        return paddingRight + paddingLeft;
    }

    public int getDashboardVerticalPaddingTotal() {
        return paddingTop + paddingBottom;
    }

    public String getThemeName() {
        return themeName;
    }
}
