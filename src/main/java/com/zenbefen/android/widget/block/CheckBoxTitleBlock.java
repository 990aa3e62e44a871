package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.DrawableIds;

/**
 * Block whose icon is a checkmark that shows the checked state. The checkmark follows the block
 * color unless setIconColor gives it one.
 */
public class CheckBoxTitleBlock extends TitleBlock {

    public CheckBoxTitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxTitleBlock(Context context) {
        super(context);
    }

    public void setChecked(boolean checked) {
        setIcon(checked ? DrawableIds.icn_checkmark_selected : DrawableIds.icn_checkmark_idle);
    }
}
