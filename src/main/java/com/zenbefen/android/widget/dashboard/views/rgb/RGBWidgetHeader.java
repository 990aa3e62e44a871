/*
 * Lays out a horizontal row of four single-line, centred labels that share the width equally. The
 * owner sets their text through setTitle, setRed, setGreen and setBlue and shows or hides the
 * title with setShowTitle. applyTheme gives all four labels the same text style.
 */
package com.zenbefen.android.widget.dashboard.views.rgb;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Line above the colour wheel of the RGB control: an optional title (the pin of a merged
 * widget), then the red, green and blue values.
 */
public class RGBWidgetHeader extends LinearLayout {

    private ThemedTextView titleView;
    private ThemedTextView redView;
    private ThemedTextView greenView;
    private ThemedTextView blueView;

    public RGBWidgetHeader(Context context) {
        super(context);
        initViews(context);
    }

    public RGBWidgetHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding goes only at the start and end, so the row's height is set by the labels alone.
        int padding = context.getResources().getDimensionPixelSize(DimenRes.widget_padding);
        setPaddingRelative(padding, 0, padding, 0);

        titleView = createLabel(context);
        // Zero width with weight 1 gives each visible label an equal share: a quarter each with
        // the title, a third each without it.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        redView = createLabel(context);
        addView(redView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        greenView = createLabel(context);
        addView(greenView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        blueView = createLabel(context);
        addView(blueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Long values are cut with an ellipsis at the end instead of wrapping to a second line.
     */
    private ThemedTextView createLabel(Context context) {
        ThemedTextView label = new ThemedTextView(context);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /**
     * The values take the theme's pin label style.
     */
    public void applyTheme(AppTheme theme) {
        TextStyle textStyle = theme.getTextStyle(theme.widget.getPinLabelTextStyle());
        titleView.applyTextStyle(theme, textStyle);
        redView.applyTextStyle(theme, textStyle);
        greenView.applyTextStyle(theme, textStyle);
        blueView.applyTextStyle(theme, textStyle);
    }

    public void setShowTitle(boolean showTitle) {
        // GONE, not INVISIBLE, so the title's share of the width goes to the three colour values.
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The text is shown as passed in; any formatting of the number is done by the caller.
     */
    public void setRed(String red) {
        redView.setText(red);
    }

    public void setGreen(String green) {
        greenView.setText(green);
    }

    public void setBlue(String blue) {
        blueView.setText(blue);
    }
}
