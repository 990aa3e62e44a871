/*
 * Shows a reporting widget's label as one centred, ellipsized line with a leading icon, inside a
 * flex row painted with a button-style background drawable. The constructor builds the text view,
 * icon and background once. bindWidget then copies edge, button style, font size, text and icon
 * colour, label and fill colour from a ReportingWidget, and applyTheme sets stroke, corner radius
 * and typeface from the theme's reporting style. Both change the same owned objects in place
 * rather than replacing them, so either can be called repeatedly. The addView overrides keep the
 * text view as the layout's only child.
 */
package com.zenbefen.android.widget.dashboard.views.reporting;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.ReportingWidgetStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonBackgroundDrawable;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.google.android.flexbox.FlexboxLayout;

public class ReportingValueView extends FlexboxLayout {

    private ButtonBackgroundDrawable background;

    private FontSizeDependentTextView valueText;
    /**
     * Kept as a field so bindWidget can tint the icon to the text colour.
     */
    private Drawable icon;

    public ReportingValueView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setFlexDirection(0); // row
        setFlexWrap(0); // no wrap
        setJustifyContent(2); // center

        // The 2 dp padding also serves as the initial stroke and corner radius, until applyTheme
        // replaces them with the theme's values.
        int padding = OsUtil.dpToPxInt(2.0F, context);
        setPaddingRelative(padding, padding, padding, padding);

        valueText = new FontSizeDependentTextView(context);
        valueText.setMaxLines(1);
        valueText.setGravity(Gravity.CENTER);
        valueText.setEllipsize(TextUtils.TruncateAt.END);
        valueText.setTextScaleOptions(1);
        valueText.setPaddingRelative(0, 0, 0, 0);

        valueText.setCompoundDrawablePadding(OsUtil.dpToPxInt(8.0F, context));

        // Mutating gives this view its own drawable state, so the tint set in bindWidget does not
        // change other drawables loaded from the same resource. Wrapping lets DrawableCompat
        // tinting work on older platform versions.
        icon = ContextCompat.getDrawable(context, DrawableIds.icn_scheduled_report_button).mutate();
        icon = androidx.core.graphics.drawable.DrawableCompat.wrap(icon);
        valueText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);

        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Flex grow 1 lets the text take all spare width in the row.
        lp.setFlexGrow(1F);
        lp.setAlignSelf(2);
        // valueText must already be assigned here, because the addView overrides drop any child
        // that is not valueText.
        addView(valueText, lp);

        background = new ButtonBackgroundDrawable();
        background.setStroke(padding);
        background.setCornersRadius(padding);
        super.setBackground(background);
    }

    public void bindWidget(ReportingWidget widget) {
        background.setEdge(widget.getEdge());
        background.setStyle(widget.getButtonStyle());

        FontSize fontSize = widget.getFontSize();
        if (fontSize != valueText.getFontSize()) {
            valueText.setFontSize(fontSize);
        }

        int textColor = widget.getTextColor();
        androidx.core.graphics.drawable.DrawableCompat.setTint(icon, textColor);
        valueText.setTextColor(textColor);
        // TextUtils.isEmpty covers both null and empty labels, so either falls back to the
        // localized title_reports string.
        valueText.setText(TextUtils.isEmpty(widget.getLabel()) ? getResources().getString(StringIds.title_reports) : widget.getLabel());

        int color = widget.getColor();
        background.setColors(color, color);

        // invalidate redraws colour and tint changes, and the layout request follows because a new
        // label or font size can change the measured size.
        invalidate();
        OsUtil.requestLayoutSafe(this);
    }

    /**
     * All five addView overloads pass only valueText through to the superclass, and any other
     * child is silently discarded.
     */
    @Override
    public void addView(View child) {
        if (child == valueText) {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (child == valueText) {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int index, int width) {
        if (child == valueText) {
            super.addView(child, index, width);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child == valueText) {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == valueText) {
            super.addView(child, index, params);
        }
    }

    public void applyTheme(AppTheme theme) {
        Context context = getContext();
        ReportingWidgetStyle style = theme.widget.reportingWidget;

        // The theme's stroke and corner radius are in dp and are converted to pixels here,
        // replacing the 2 dp defaults from init.
        int stroke = OsUtil.dpToPxInt(style.getStroke(), context);
        int cornerRadius = OsUtil.dpToPxInt(style.getCornersRadius(), context);

        background.setStroke(stroke);
        background.setCornersRadius(cornerRadius);

        TextStyle textStyle = theme.getTextStyle(style.getValueTextStyle());
        valueText.setTypeface(ThemesManager.getInstance().loadTypeface(context, textStyle.getFont(theme)));
        // OR-ing keeps the existing paint flags while adding subpixel text positioning.
        valueText.setPaintFlags(valueText.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        invalidate();
    }

    public FontSizeDependentTextView getValueTextView() {
        return valueText;
    }
}
