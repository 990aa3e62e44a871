package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.themed.switcher.SmallSwitchButton;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Block that shows an icon, a title with a subtitle and a small switch on the right. The switch is
 * a direct child of the block, so its listener can reach the row through the block.
 */
public class SwitchTitleSubtitleBlock extends TitleSubtitleBlock {

    /**
     * Assigned in onViewInit, which runs inside the super constructor.
     */
    private SmallSwitchButton switchButton;

    public SwitchTitleSubtitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchTitleSubtitleBlock(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.block_switch_title_subtitle;
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();

        switchButton = findViewById(ViewIds.switch_button);
    }

    @Override
    protected void applyColors(AppTheme appTheme, int color) {
        super.applyColors(appTheme, color);

        switchButton.onThemeChanged(appTheme);
    }

    /**
     * Like SmallSwitchButton.setChecked, this notifies the listener set at the time.
     */
    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    public void setOnCheckedChangeListener(SmallSwitchButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    public void hideSwitch() {
        switchButton.setVisibility(View.GONE);
    }

    public void showSwitch() {
        switchButton.setVisibility(View.VISIBLE);
    }
}
