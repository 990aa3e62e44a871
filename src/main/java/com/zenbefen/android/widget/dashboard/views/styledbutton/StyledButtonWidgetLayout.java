/*
 * Builds the styled button widget root as a vertical column. The column holds a single-line title,
 * with the widget padding at its sides and a bottom margin, then a ButtonStateView with half that
 * padding. applyTheme styles the title with the name label style and hands the theme to the face.
 * Owners reach both children through the getters and change the title and the face size with
 * hideTitle, showTitle and setLockSize.
 */
package com.zenbefen.android.widget.dashboard.views.styledbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Root of the styled button widget: an optional title above the button face. The face fills the
 * rest of the widget, or keeps its own size, centred, while the size is locked.
 */
public class StyledButtonWidgetLayout extends WidgetLinearLayout {

    private ThemedTextView titleView;
    private ButtonStateView buttonStateView;
    private boolean lockSize;

    public StyledButtonWidgetLayout(Context context) {
        super(context);
        initViews(context);
    }

    public StyledButtonWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    protected void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        titleView = new ThemedTextView(context);
        // A fixed id lets the title be found by id as well as through getTitleView.
        titleView.setId(ViewIds.title);
        titleView.setTextIsSelectable(false);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        titleView.setTextScaleOptions(1);
        int paddingH = context.getResources().getDimensionPixelSize(DimenRes.widget_padding);
        titleView.setPaddingRelative(paddingH, 0, paddingH, 0);
        titleView.setMaxLines(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.widget_title_bottom_margin);
        addView(titleView, params);

        buttonStateView = new ButtonStateView(context);
        // Halved only after the title has used it: a widget padding of 16 px leaves the face 8 px
        // per side, and odd values round down.
        paddingH /= 2;
        buttonStateView.setPaddingRelative(paddingH, 0, paddingH, 0);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Gravity only matters once setLockSize makes the face wrap its content.
        params.gravity = Gravity.CENTER;
        addView(buttonStateView, params);
    }

    public void applyTheme(AppTheme theme) {
        titleView.applyTextStyle(theme, theme.getTextStyle(theme.widget.getNameLabelTextStyle()));
        // The face's onThemeChanged returns at once for a theme name it has already applied, so
        // repeated calls are cheap.
        buttonStateView.onThemeChanged(theme);
    }

    public ButtonStateView getButtonStateView() {
        return buttonStateView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public void hideTitle() {
        // Checking the visibility first keeps repeated calls from asking for another layout.
        if (titleView.getVisibility() != GONE) {
            titleView.setVisibility(GONE);
            // The title's space goes back to the face, so the column must be measured again.
            OsUtil.requestLayoutSafe(this);
        }
    }

    public void showTitle() {
        if (titleView.getVisibility() != VISIBLE) {
            titleView.setVisibility(VISIBLE);
            OsUtil.requestLayoutSafe(this);
        }
    }

    /**
     * A locked button wraps its content instead of filling the widget.
     */
    public void setLockSize(boolean lockSize) {
        // lockSize starts false, matching the MATCH_PARENT params from initViews, so an unchanged
        // value is skipped.
        if (this.lockSize == lockSize) {
            return;
        }
        this.lockSize = lockSize;

        // Reuses the params from initViews, keeping their centre gravity; setLayoutParams is what
        // applies the new size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonStateView.getLayoutParams();
        int size = lockSize ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = size;
        params.height = size;
        buttonStateView.setLayoutParams(params);
    }
}
