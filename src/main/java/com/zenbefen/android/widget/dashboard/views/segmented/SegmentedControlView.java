/*
 * Lays out a segmented text switch's buttons as equal-width, full-height, single-line segments and
 * ties their text size to a maximum supplied by the surrounding grid layout. The maximum arrives
 * through setTextSizeMax, is scaled by the small font factor and is pushed to every existing
 * button, while configureButton applies it to each button as it is set up. A theme change records
 * the selectable-button font and reapplies the size.
 */
package com.zenbefen.android.widget.dashboard.views.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.TextSizingGridLayout;
import com.zenbefen.android.widget.themed.SegmentedTextSwitch;

public class SegmentedControlView extends SegmentedTextSwitch implements TextSizingGridLayout.TextSizeMaxAware {

    private String themeFont;
    /**
     * Zero or less means no maximum has been given yet, so the buttons keep their own text size.
     */
    private float textSizeMax = 0;

    public SegmentedControlView(Context context) {
        super(context);
    }

    private void updateTextSize() {
        if (Float.compare(textSizeMax, 0F) <= 0) {
            return;
        }

        float textSize = textSizeMax * FontSize.SMALL.getFactor();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is assumed to be an AppCompatButton, and the size is set in sp; for
            // example, a 20sp maximum gives 20 times the small factor.
            AppCompatButton button = (AppCompatButton) getChildAt(i);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        super.onThemeChanged(theme);
        themeFont = theme.getTextStyle(theme.widgetSettings.button.selectableButton.getNormalTextStyle()).getFont(theme);
        updateTextSize();
    }

    @Override
    public String getThemeFont() {
        return themeFont;
    }

    @Override
    protected void configureButton(AppCompatButton button, int i, LinearLayout.LayoutParams mlp) {
        mlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mlp.weight = 1.0F;
        button.setSingleLine();

        if (Float.compare(textSizeMax, 0F) <= 0) {
            return;
        }

        float textSize = textSizeMax * FontSize.SMALL.getFactor();
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    public void setTextSizeMax(float sp) {
        if (Float.compare(sp, this.textSizeMax) == 0) {
            return;
        }

        this.textSizeMax = sp;
        updateTextSize();
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
