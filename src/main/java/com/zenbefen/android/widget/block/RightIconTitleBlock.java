/*
 * Title block whose layout adds a right-hand icon. The icon view is looked up in onViewInit, and
 * each later setter tints it with its own override color when one is set, or with the block's
 * color otherwise.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;

/**
 * Block that  can show title and icon on right
 *
 */
public class RightIconTitleBlock extends TitleBlock {

    private ImageView rightIcon;
    /**
     * Zero means no override, so the icon follows getColor() or the color passed to applyColors.
     */
    private int rightIconColor = 0;

    public RightIconTitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightIconTitleBlock(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.block_title_righticon;
    }

    public void setOnRightIconClickListener(final View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    public void setRightIcon(Drawable drawable) {
        rightIcon.setImageDrawable(drawable);
        // Picks the override when it is nonzero, else the block color, so a new image matches the
        // current tint.
        rightIcon.setColorFilter(rightIconColor == 0 ? getColor() : rightIconColor);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setColorFilter(rightIconColor == 0 ? getColor() : rightIconColor);
    }

    public void setRightIconColor(int color) {
        this.rightIconColor = color;
        // Setting 0 clears the override and retints with getColor() at once.
        rightIcon.setColorFilter(color == 0 ? getColor() : color);
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();

        rightIcon = findViewById(ViewIds.right_icon);
    }

    @Override
    protected void applyColors(AppTheme appTheme, int color) {
        super.applyColors(appTheme, color);

        // A nonzero override outlasts theme changes; only when it is 0 does the theme color reach
        // the icon.
        if (rightIconColor == 0) {
            rightIcon.setColorFilter(color);
        } else {
            rightIcon.setColorFilter(rightIconColor);
        }
    }
}
