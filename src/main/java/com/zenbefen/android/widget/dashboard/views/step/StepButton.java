package com.zenbefen.android.widget.dashboard.views.step;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Minus or plus button of the step and number input controls. It keeps the click listener it was
 * given, so a widget can reach the listener it installed through getOnClickListener().
 */
public class StepButton extends AppCompatImageButton {

    private OnClickListener onClickListener;

    public StepButton(Context context) {
        super(context);
    }

    public StepButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        this.onClickListener = listener;
    }
}
