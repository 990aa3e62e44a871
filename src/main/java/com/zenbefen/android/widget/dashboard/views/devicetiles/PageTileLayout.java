/*
 * Shows a pin's value as large text, with a title label and an optional styled suffix, and colors
 * the tile background by where the value falls in the pin's range. It extends TileLayout and
 * overrides its hooks for alignment, text size, offline colors, theme style and tile mode to style
 * the two text views found in onFinishInflate. applyPreview and applyTile read suffixFont and
 * palette, which only applyThemeStyle sets. applyTile turns the pin's string into a Value, maps it
 * through PinRangeMapper for the background color, and formats it with the shared DecimalFormat.
 * Both render methods return at once while the tile is offline, so the colors from
 * applyOfflineColors stay.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.PageTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.span.CustomTypefaceSpan;
import com.zenbefen.android.widget.span.SuperscriptShiftSpan;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.text.DecimalFormat;

public class PageTileLayout extends TileLayout {

    /**
     * Read only by setShowTitleLabel, where it lets repeated show calls return early.
     */
    private boolean showTitleLabel = true;

    /**
     * Both are null until onFinishInflate runs, and every hook and render method here dereferences
     * them.
     */
    private TextView titleTextView;
    private TextView valueTextView;

    /**
     * Set only in applyThemeStyle and stay null until the first theme reaches this view.
     */
    private Typeface suffixFont;
    private BodyPalette palette;
    /**
     * One format is shared by preview and tile rendering, so fraction digits are set from the
     * template before each use and one template's setting does not carry over to the next.
     */
    private DecimalFormat decimalFormat = PinFormatter.createDecimalFormat();

    public PageTileLayout(Context context) {
        super(context);
    }

    public PageTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the template's fraction digits on the shared format, then lets PinRangeMapper produce
     * the text for this model and pin.
     */
    private String formatValue(HardwareModel model, PageTileTemplate template, com.zenbefen.android.model.Value value) {
        PinFormatter.setFractionDigits(decimalFormat, template.getMaximumFractionDigits());
        return PinRangeMapper.formatValue(model, template.getSplitPin(), value, decimalFormat);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    protected void applyAlignment(com.zenbefen.android.model.enums.TextAlignment alignment) {
        super.applyAlignment(alignment);
        // The same gravity goes to the device name (in super), the title and the value.
        int gravity = alignment.getGravity();
        titleTextView.setGravity(gravity);
        valueTextView.setGravity(gravity);
    }

    @Override
    protected void applyTextSize(int textSize) {
        // Only the value text is resized, and in raw pixels: a size of 20 from getTextSize means
        // 20px, not 20sp.
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void applyOfflineColors(boolean offline) {
        super.applyOfflineColors(offline);
        // Going back online restores nothing here; text colors return on the next applyTile or
        // applyPreview call.
        if (offline) {
            titleTextView.setTextColor(getOfflineTextColor());
            valueTextView.setTextColor(getOfflineTextColor());
        }
    }

    @Override
    protected void applyThemeStyle(AppTheme appTheme, DeviceTilesStyle widgetStyle) {
        super.applyThemeStyle(appTheme, widgetStyle);
        ThemedTextView.applyStyle(titleTextView, appTheme, appTheme.getTextStyle(widgetStyle.getTileTitleTextStyle()));
        ThemedTextView.applyStyle(valueTextView, appTheme, appTheme.getTextStyle(widgetStyle.getTileValueTextStyle()));
        // Set after the themed style so that the tile's computed size wins over any size the style
        // applies.
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

        // The suffix font is loaded once per theme change and reused by every suffix span.
        TextStyle suffixStyle = appTheme.getTextStyle(widgetStyle.getTileSuffixTextStyle());
        suffixFont = ThemesManager.getInstance()
                .loadTypeface(getContext(), suffixStyle.getFont(appTheme));

        palette = widgetStyle.getPalette(appTheme);
    }

    @Override
    protected void applyTileMode(int tileMode) {
        // Mode 0 hides both text views, mode 1 shows only the value, and any other value shows
        // both.
        switch (tileMode) {
            case 0:
                titleTextView.setVisibility(GONE);
                valueTextView.setVisibility(GONE);
                break;
            case 1:
                titleTextView.setVisibility(GONE);
                valueTextView.setVisibility(VISIBLE);
                break;
            default: {
                titleTextView.setVisibility(VISIBLE);
                valueTextView.setVisibility(VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleTextView = findViewById(ViewIds.title);
        this.valueTextView = findViewById(ViewIds.value);
    }

    /**
     * Renders a fixed sample number with the template's digits, suffix and colors so the template
     * can be judged without live data.
     */
    protected void applyPreview(PageTileTemplate template) {
        if (isStateOffline()) {
            return;
        }

        int backgroundColor = template.getTileColor();
        int textColor = template.getTextColor();

        PinFormatter.setFractionDigits(decimalFormat, template.getMaximumFractionDigits());
        String value = decimalFormat.format(3.1415927410125732);
        String suffix = template.getValueSuffix();

        if (!TextUtils.isEmpty(suffix)) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(value);
            spannable.append(suffix);

            // This is the start offset of the suffix: for value "3.14" and suffix "°C" the spans
            // cover offsets 4 to 6. EXCLUSIVE_INCLUSIVE lets text appended later at the end take
            // the same style.
            int suffixLength = value.length();
            int length = spannable.length();
            spannable.setSpan(new CustomTypefaceSpan(suffixFont), suffixLength, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Suffix text is drawn at half the value's size.
            spannable.setSpan(new RelativeSizeSpan(0.5f), suffixLength, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new SuperscriptShiftSpan(0.75f), suffixLength, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            valueTextView.setText(spannable);
        } else {
            valueTextView.setText(value);
        }

        // The template color is passed through the theme palette before being used as background.
        int colorBody = BitmapUtils.getPaletteColor(palette, backgroundColor, true);
        setBackgroundColor(colorBody);

        titleTextView.setTextColor(textColor);
        getDeviceNameTextView().setTextColor(textColor);
        valueTextView.setTextColor(textColor);
    }

    /**
     * Renders live pin data; returns early while offline, and also when the tile has no split pin.
     */
    protected void applyTile(Tile tile, PageTileTemplate template) {
        if (isStateOffline()) {
            return;
        }

        int tileColor = template.getTileColor();
        int textColor = template.getTextColor();

        SplitPin splitPin = tile.getSplitPin();
        // With no pin only the text is cleared; background and text colors keep whatever they held
        // before.
        if (splitPin == null) {
            valueTextView.setText(StringIds.empty);
            return;
        }

        String valueStr = splitPin.getValue();
        int mappedBackgroundColor;
        String value = "";

        boolean formatted = false;

        // The first hardware model for the template's board type feeds both range mapping and
        // formatting.
        HardwareModel model = HardwareModelsManager.getInstance()
                .pickFirst(template.getBoardType());

        // An empty value string or an empty pin leaves value as "" and shows the empty string
        // resource on the palette color.
        if (!TextUtils.isEmpty(valueStr) && !SplitPin.isEmpty(splitPin)) {
            Value val = Value.obtain(valueStr, splitPin.getPinType());
            // A null value also gets the plain palette color and no text.
            if (val.isNull()) {
                mappedBackgroundColor = BitmapUtils.getPaletteColor(palette, tileColor, true);
            } else {
                // The mapped number is placed between the pin's min and max to pick a range color;
                // long and float values take separate mapping calls.
                if (val.isLong()) {
                    long longValue = val.getLong();
                    longValue = PinRangeMapper.mapLongPin(model, splitPin, longValue);
                    mappedBackgroundColor = BitmapUtils.getRangeColor(splitPin.getMin(), splitPin.getMax(), longValue, tileColor, palette);
                } else if (val.isFloat()) {
                    float floatValue = val.getFloat();
                    floatValue = PinRangeMapper.mapFloatPin(model, splitPin, floatValue);
                    mappedBackgroundColor = BitmapUtils.getRangeColor(splitPin.getMin(), splitPin.getMax(), floatValue, tileColor, palette);
                } else {
                    mappedBackgroundColor = BitmapUtils.getPaletteColor(palette, tileColor, true);
                }
                // Set for every non-null value, even one that is neither long nor float and so
                // gets the plain palette color.
                formatted = true;
                value = formatValue(model, template, val);
            }
            // Released after its last use, on both the null and non-null paths.
            val.release();
        } else {
            mappedBackgroundColor = BitmapUtils.getPaletteColor(palette, tileColor, true);
        }

        setBackgroundColor(mappedBackgroundColor);

        titleTextView.setTextColor(textColor);
        getDeviceNameTextView().setTextColor(textColor);
        valueTextView.setTextColor(textColor);

        // A formatter that returns "" also falls back to the empty string resource.
        if (TextUtils.isEmpty(value)) {
            valueTextView.setText(StringIds.empty);
        } else {
            String suffix = template.getValueSuffix();
            // The suffix is added only to a value that went through formatValue.
            if (!TextUtils.isEmpty(suffix) && formatted) {
                SpannableStringBuilder spannable = new SpannableStringBuilder(value);
                spannable.append(suffix);

                int suffixLength = value.length();
                int length = spannable.length();
                spannable.setSpan(new CustomTypefaceSpan(suffixFont), suffixLength, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.setSpan(new RelativeSizeSpan(0.5f), suffixLength, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.setSpan(new SuperscriptShiftSpan(0.75f), suffixLength, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                valueTextView.setText(spannable);
            } else {
                valueTextView.setText(value);
            }
        }
    }

    /**
     * Tile mode also sets title visibility, so whichever of setTileMode and this method runs last
     * decides it.
     */
    public void setShowTitleLabel(boolean showTitleLabel) {
        // Repeated calls that show the title do nothing.
        if (this.showTitleLabel == showTitleLabel && showTitleLabel) {
            return;
        }
        this.showTitleLabel = showTitleLabel;
        if (showTitleLabel) {
            if (titleTextView.getVisibility() != View.VISIBLE) {
                titleTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (titleTextView.getVisibility() == View.VISIBLE) {
                titleTextView.setVisibility(View.GONE);
            }
        }
    }

    public void setTitleLabel(String text) {
        titleTextView.setText(text);
    }
}
