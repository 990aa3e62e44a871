/*
 * Builds each legend as a vertical pair of rows: a title with its stream icon, and below it the
 * stream's current value. ValueLegendData adds the value text and color to the base legend state,
 * so bindView can restore them on a rebind. The value row is left empty while a stream is hidden
 * or not live. setValue feeds in live values by index, showValue overrides both rows for a while,
 * and setTheme adds a value text style and a background color to the base theming.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ValuesLayout extends SuperGraphLegendsLayout {

    /**
     * Set in setTheme before the parent re-themes the children, so applyTheme and createValueView
     * both read the new style.
     */
    private TextStyle valueTextStyle;

    public ValuesLayout(Context context) {
        super(context);
    }

    public ValuesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon size follows the scaled title text size with no lower limit, unlike the minimum of
     * 12 in the plain legend layout.
     */
    private TextView createTitleView(Context context, AppTheme appTheme, GraphDataStream dataStream, LegendData legendData) {
        ThemedTextView legendView = new ThemedTextView(context);
        legendView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        legendView.setMaxLines(1);
        legendView.setEllipsize(TextUtils.TruncateAt.END);
        legendView.setSingleLine();
        legendView.setTextScaleOptions(1);
        legendView.applyTextStyle(appTheme, textStyle);
        legendView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int iconTextSize = textStyle == null ? 14 : textStyle.getSize();
        iconTextSize = TextStyle.getScaledSize(context, iconTextSize);
        Drawable icon = createIcon(context, legendData.iconResId, dataStream, OsUtil.dpToPxInt(iconTextSize, context), themeColors);
        legendView.setCompoundDrawablesRelative(icon, null, null, null);
        legendView.setText(legendData.title);
        return legendView;
    }

    private TextView createValueView(Context context, AppTheme appTheme, LegendData legendData) {
        ThemedTextView valueView = new ThemedTextView(context);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        valueView.setMaxLines(1);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setSingleLine();
        valueView.setTextScaleOptions(1);
        valueView.applyTextStyle(appTheme, valueTextStyle);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return valueView;
    }

    @Override
    protected View createView(Context context, AppTheme appTheme, GraphDataStream dataStream, LegendData legendData, int index) {
        LinearLayout legendView = new LinearLayout(context);
        legendView.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = createTitleView(context, appTheme, dataStream, legendData);
        // These fixed ids let bindView, applyTheme, setValue and showValue find the two rows
        // inside the container.
        titleView.setId(ViewIds.title);
        legendView.addView(titleView);

        TextView valueView = createValueView(context, appTheme, legendData);
        valueView.setId(ViewIds.value);
        legendView.addView(valueView);

        int padding = OsUtil.dpToPxInt(4, context);
        legendView.setPaddingRelative(padding, 0, padding, 0);
        return legendView;
    }

    @Override
    protected LegendData createData(GraphDataStream dataStream) {
        // Returning the subtype is what lets setValue and bindView store and restore the values
        // for each legend.
        return new ValueLegendData(dataStream.getTitle(), dataStream.getGraphType().getIconResId(), dataStream.getColor());
    }

    @Override
    protected void bindView(@NonNull View view, @NonNull GraphDataStream dataStream, @NonNull LegendData legendData) {
        TextView titleView = view.findViewById(ViewIds.title);
        int iconResId = dataStream.getGraphType().getIconResId();
        if (legendData.iconResId != iconResId || legendData.color != dataStream.getColor()) {
            Drawable icon = createIcon(view.getContext(), iconResId, dataStream, (int) titleView.getTextSize(), themeColors);
            titleView.setCompoundDrawablesRelative(icon, null, null, null);
            legendData.iconResId = iconResId;
        }

        String title = dataStream.getTitle();
        if (!TextUtils.equals(legendData.title, title)) {
            titleView.setText(title);
            legendData.title = title;
        }

        TextView valueView = view.findViewById(ViewIds.value);
        // Hidden or non-live streams show an empty value row. The stored value is kept and appears
        // again on the next bind once both flags are set.
        if (legendData.visible && legendData.liveSupported) {
            if (legendData instanceof ValueLegendData) {
                ValueLegendData valueLegendData = (ValueLegendData) legendData;
                valueView.setText(valueLegendData.valueText);
                valueView.setTextColor(valueLegendData.valueColor);
            }
        } else {
            valueView.setText(null);
        }
    }

    @Override
    protected void applyTheme(@NonNull View view, @NonNull AppTheme appTheme) {
        ThemedTextView titleView = view.findViewById(ViewIds.title);
        titleView.applyTextStyle(appTheme, textStyle);

        ThemedTextView valueView = view.findViewById(ViewIds.value);
        valueView.applyTextStyle(appTheme, valueTextStyle);
    }

    /**
     * Stores the value even while the legend is dimmed, so it shows once the stream is visible and
     * live again. Indexes whose data is not ValueLegendData are ignored.
     */
    public void setValue(int index, String valueText, int valueColor) {
        LegendData legendData = getData(index);
        if (!(legendData instanceof ValueLegendData)) {
            return;
        }

        ValueLegendData valueLegendData = (ValueLegendData) legendData;
        valueLegendData.valueText = valueText;
        valueLegendData.valueColor = valueColor;

        View view = getLegendView(index);
        TextView valueView = view.findViewById(ViewIds.value);
        if (legendData.visible && legendData.liveSupported) {
            valueView.setText(valueText);
            valueView.setTextColor(valueColor);
        } else {
            valueView.setText(null);
        }
        valueView.postInvalidate();
    }

    /**
     * Shows a value picked on the chart: label in the legend's title row, valueText in its value
     * row. The stored live value is kept, so the next bind shows it again. An index with no legend
     * is ignored.
     */
    public void showValue(int index, String valueText, String label) {
        View view = getLegendView(index);
        if (view == null) {
            return;
        }
        TextView titleView = view.findViewById(ViewIds.title);
        titleView.setText(label);
        TextView valueView = view.findViewById(ViewIds.value);
        valueView.setText(valueText);
    }

    @Override
    public void setTheme(AppTheme appTheme) {
        SuperGraphStyle superGraphStyle = appTheme.widget.superGraph;
        valueTextStyle = new TextStyle(appTheme.getTextStyle(superGraphStyle.getValueTextStyle()));
        // The parent sets themeName, textStyle and themeColors and re-themes existing children,
        // whose value rows take the valueTextStyle set above.
        super.setTheme(appTheme);

        // The background combines the value bar color with its alpha, both taken from the graph
        // style.
        int background = appTheme.parseColor(superGraphStyle.getValueBarBackgroundColor(), superGraphStyle.getValueBarBackgroundAlpha());
        setBackgroundColor(background);
    }

    /**
     * Holds the latest live value and its color for each legend, as last passed to setValue.
     */
    private static final class ValueLegendData extends LegendData {
        String valueText;
        int valueColor;

        ValueLegendData(String title, int iconResId, int color) {
            super(title, iconResId, color);
        }
    }

}
