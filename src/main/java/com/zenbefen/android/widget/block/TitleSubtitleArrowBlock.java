package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Block that shows an icon, a title with a subtitle and an arrow on the right.
 */
public class TitleSubtitleArrowBlock extends TitleSubtitleBlock {

    /**
     * Assigned in onViewInit, which runs inside the super constructor.
     */
    private ImageView arrow;

    public TitleSubtitleArrowBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSubtitleArrowBlock(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.block_title_subtitle_arrow;
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();

        arrow = findViewById(ViewIds.arrow);
    }

    @Override
    protected void applyColors(AppTheme appTheme, int color) {
        super.applyColors(appTheme, color);

        arrow.setColorFilter(color);
    }
}
