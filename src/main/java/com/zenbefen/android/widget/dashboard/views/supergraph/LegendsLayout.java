/*
 * Builds each graph legend as one single-line themed text view with a tinted stream icon at its
 * start, and keeps that view in step with its stream. The base layout calls createView once for
 * each new stream, bindView on later updates and applyTheme when the theme changes. The text style
 * and palette read here are the ones the base layout's setTheme stored, so theming has to happen
 * before legends are created for them to take effect.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class LegendsLayout extends SuperGraphLegendsLayout {

    public LegendsLayout(Context context) {
        super(context);
    }

    public LegendsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createView(Context context, AppTheme appTheme, GraphDataStream dataStream, LegendData legendData, int index) {
        ThemedTextView legendView = new ThemedTextView(context);
        legendView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        legendView.setMaxLines(1);
        legendView.setEllipsize(TextUtils.TruncateAt.END);
        legendView.setSingleLine();
        legendView.setTextScaleOptions(1);
        legendView.applyTextStyle(appTheme, textStyle);

        int padding = OsUtil.dpToPxInt(4, context);
        legendView.setPaddingRelative(padding, 0, padding, 0);

        // The icon size starts from the theme text size, or 14 when no style was set. It is then
        // scaled and held to at least 12 before the dp conversion, so a scaled size of 10 becomes
        // 12.
        int iconTextSize = textStyle == null ? 14 : textStyle.getSize();
        iconTextSize = TextStyle.getScaledSize(context, iconTextSize);
        iconTextSize = Math.max(iconTextSize, 12);
        Drawable icon = createIcon(context, legendData.iconResId, dataStream, OsUtil.dpToPxInt(iconTextSize, context), themeColors);
        legendView.setCompoundDrawablesRelative(icon, null, null, null);
        legendView.setText(legendData.title);
        return legendView;
    }

    @Override
    protected void bindView(@NonNull View view, @NonNull GraphDataStream dataStream, @NonNull LegendData legendData) {
        TextView legendView = (TextView) view;
        int iconResId = dataStream.getGraphType().getIconResId();
        // The icon is rebuilt only when the stream's graph type or color differs from what the
        // legend recorded, so repeated binds with unchanged streams skip the drawable and bitmap
        // work.
        if (legendData.iconResId != iconResId || legendData.color != dataStream.getColor()) {
            // Here the icon size is the view's current text size in pixels.
            Drawable icon = createIcon(view.getContext(), iconResId, dataStream, (int) legendView.getTextSize(), themeColors);
            legendView.setCompoundDrawablesRelative(icon, null, null, null);
            legendData.iconResId = iconResId;
        }

        String title = dataStream.getTitle();
        // TextUtils.equals treats two nulls as equal, so a title that stays null is not set again.
        if (!TextUtils.equals(legendData.title, title)) {
            legendView.setText(title);
            legendData.title = title;
        }
    }

    @Override
    protected void applyTheme(@NonNull View view, @NonNull AppTheme appTheme) {
        // Views passed here are the ThemedTextViews made by createView, which is why this cast
        // holds.
        ThemedTextView textView = (ThemedTextView) view;
        textView.applyTextStyle(appTheme, textStyle);
    }

}
