package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.themed.ThemedTextView;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Block that shows an icon and a title with a subtitle under it. The subtitle takes the devices
 * description style and keeps its color.
 */
public class TitleSubtitleBlock extends TitleBlock {

    /**
     * Assigned in onViewInit, which runs inside the super constructor.
     */
    private TextView subtitleView;

    public TitleSubtitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSubtitleBlock(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.block_title_subtitle;
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();

        subtitleView = findViewById(ViewIds.subtitle);
    }

    @Override
    protected void applyTextStyles(AppTheme appTheme) {
        super.applyTextStyles(appTheme);

        ThemedTextView.applyStyle(subtitleView, appTheme, appTheme.getTextStyle(appTheme.devices.getDescriptionTextStyle()));
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setSubtitle(int resId) {
        subtitleView.setText(resId);
    }

    public void setSubtitleAlpha(float alpha) {
        subtitleView.setAlpha(alpha);
    }
}
