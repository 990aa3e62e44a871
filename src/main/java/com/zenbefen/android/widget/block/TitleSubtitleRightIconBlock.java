/*
 * Title-and-subtitle block with a right-hand icon that can be tinted, dimmed while disabled and
 * given a wider touch area. The icon is found in onViewInit, so the methods that touch it need
 * that to have run first. Its tint follows a stored override or, when that is zero, the block
 * color.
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
 * Block that  can show title, subtitle and icon on right
 *
 */
public class TitleSubtitleRightIconBlock extends TitleSubtitleBlock {

    protected ImageView rightIcon;
    private int rightIconColor = 0;

    public TitleSubtitleRightIconBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSubtitleRightIconBlock(Context context) {
        super(context);
    }

    /**
     * The isEnabled check makes repeated calls no-ops, so alpha only moves between 0.5 and 1 on a
     * real state change.
     */
    public void disableRightIcon() {
        if (rightIcon.isEnabled()) {
            rightIcon.setEnabled(false);
            rightIcon.setAlpha(0.5F);
        }
    }

    public void enableRightIcon() {
        if (!rightIcon.isEnabled()) {
            rightIcon.setEnabled(true);
            rightIcon.setAlpha(1F);
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.block_title_subtitle_righticon;
    }

    /**
     * Leaves the right icon's alpha alone, so a disabled icon stays at 0.5.
     */
    public void setAlphaExceptRightIcon(float alpha) {
        setIconAlpha(alpha);
        setTitleAlpha(alpha);
        setSubtitleAlpha(alpha);
    }

    public void setOnRightIconClickListener(final View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
        // Posting runs the expander later on the UI thread through the icon's queue. It grows the
        // icon's hit rect by its own width and height on each side, so a 24x24 icon answers
        // touches over 72x72 through this block.
        rightIcon.post(new HitAreaExpander(rightIcon, this));
    }

    public void setRightIcon(Drawable drawable) {
        rightIcon.setImageDrawable(drawable);
        rightIcon.setColorFilter(rightIconColor == 0 ? getColor() : rightIconColor);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setColorFilter(rightIconColor == 0 ? getColor() : rightIconColor);
    }

    public void setRightIconColor(int color) {
        this.rightIconColor = color;
        rightIcon.setColorFilter(color == 0 ? getColor() : color);
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();

        lockTitleColor();

        rightIcon = findViewById(ViewIds.right_icon);
    }

    @Override
    protected void applyColors(AppTheme appTheme, int color) {
        super.applyColors(appTheme, color);

        if (rightIconColor == 0) {
            rightIcon.setColorFilter(color);
        } else {
            rightIcon.setColorFilter(rightIconColor);
        }
    }
}
