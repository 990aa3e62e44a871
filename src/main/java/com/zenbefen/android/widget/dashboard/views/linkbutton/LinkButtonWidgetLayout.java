/*
 * Builds the link button widget root, adding one LinkButtonStateView that fills the widget and has
 * half the widget padding at its start and end. applyTheme only passes the theme to the face. The
 * owner binds the face through getButtonStateView and switches its layout size with setLockSize.
 */
package com.zenbefen.android.widget.dashboard.views.linkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;

/**
 * Root of the link button widget, holding only the button face. The face fills the widget, or
 * keeps its own size, centred, while the size is locked.
 */
public class LinkButtonWidgetLayout extends WidgetLinearLayout {

    private LinkButtonStateView buttonStateView;
    private boolean lockSize;

    public LinkButtonWidgetLayout(Context context) {
        super(context);
        initViews(context);
    }

    public LinkButtonWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    protected void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Centre gravity places the face in the middle once it wraps its content.
        setGravity(Gravity.CENTER);

        buttonStateView = new LinkButtonStateView(context);
        // Integer division: a widget padding of 9 px gives the face 4 px at each side.
        int padding = context.getResources().getDimensionPixelSize(DimenRes.widget_padding) / 2;
        buttonStateView.setPaddingRelative(padding, 0, padding, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(buttonStateView, params);
    }

    public void applyTheme(AppTheme theme) {
        buttonStateView.applyTheme(theme);
    }

    public LinkButtonStateView getButtonStateView() {
        return buttonStateView;
    }

    /**
     * A locked button wraps its content instead of filling the widget.
     */
    public void setLockSize(boolean lockSize) {
        // lockSize starts false, matching the MATCH_PARENT params from initViews, so an unchanged
        // value needs no new layout.
        if (this.lockSize == lockSize) {
            return;
        }
        this.lockSize = lockSize;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonStateView.getLayoutParams();
        // Width and height change together; a locked face wraps its content both ways.
        int size = lockSize ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = size;
        params.height = size;
        buttonStateView.setLayoutParams(params);
    }
}
