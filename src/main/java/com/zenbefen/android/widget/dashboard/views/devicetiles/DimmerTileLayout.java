/*
 * A dimmer tile whose background is a rounded fill with a LevelProgressDrawable on top, filled to
 * a 0-100 percent derived from the pin value within its min-max range. updateTile formats the pin
 * value, appends an optional smaller superscript suffix, picks the fill color from the palette
 * according to where the value lies in the range, and animates the level to the new percent.
 * applyTemplate renders the same layout from a fixed sample value with no animation. Touch-up on
 * an enabled tile sends the listener true and then false 50 ms later. applyThemeStyle provides the
 * palette, the corner radius and the suffix typeface that the update methods rely on.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DimmerTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.PinFormatter;
import com.zenbefen.android.util.PinRangeMapper;
import com.zenbefen.android.widget.span.SuperscriptShiftSpan;
import com.zenbefen.android.widget.span.TypefaceSpan;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.flexbox.FlexboxLayout;

import java.text.DecimalFormat;

@SuppressWarnings("WeakerAccess")
public class DimmerTileLayout extends TileLayout {

    /**
     * This format is shared by formatValue and applyTemplate, and each of them resets its fraction
     * digits before use.
     */
    private final DecimalFormat numberFormat = PinFormatter.createDecimalFormat();

    private FlexboxLayout contentLayout;
    private LevelProgressDrawable levelDrawable;
    private GradientDrawable levelFill;
    private BodyPalette palette;
    private TextView titleTextView;
    private TextView valueTextView;
    private ImageView iconView;
    private Typeface suffixTypeface;

    private DimmerSelectionListener selectionListener;
    /**
     * Holds the last percent written through this class and is the start point of the next
     * animation; the animator listener keeps it in sync frame by frame.
     */
    private int progress = 0;
    /**
     * The upper bound in milliseconds for a level animation, however far the level moves.
     */
    private int maxAnimationDuration = 400;

    private ValueAnimator valueAnimator;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame updates both the stored progress and the drawable, so a cancel mid-way
            // leaves them matching.
            progress = (int) animation.getAnimatedValue();
            levelDrawable.setProgressPercent(progress);
        }
    };

    /**
     * Remembers the last value passed to setShowTitleLabel, so a repeated request to show the
     * title can be skipped.
     */
    private boolean titleLabelVisible = true;

    public DimmerTileLayout(Context context) {
        super(context);
    }

    public DimmerTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A zero-width range maps straight to 0 percent, which avoids dividing by zero.
     */
    private void setProgressFromValue(float value, float maxValue, boolean animate) {
        if (Float.compare(maxValue, 0) == 0) {
            levelDrawable.setProgressPercent(0);
            if (animate) {
                animateToProgress(0);
            } else {
                this.progress = 0;
            }
            return;
        }

        // The division truncates toward zero: value 25 with max 50 gives 50, and value 1 with max
        // 3 gives 33. Values outside the range are clamped to 0-100 only inside the drawable.
        int progress = (int) (value * 100 / maxValue);
        // The target is written to the drawable at once; when animating, the animator then
        // rewrites it frame by frame, starting from the previous progress.
        levelDrawable.setProgressPercent(progress);
        if (animate) {
            animateToProgress(progress);
        } else {
            this.progress = progress;
        }
    }

    /**
     * A value that is empty or cannot be parsed falls back to min, which gives 0 percent. For
     * example, with min 10, max 30 and value "20", the call is setProgressFromValue(10, 20), which
     * gives 50 percent.
     */
    private void setProgressFromTile(Tile tile, boolean animate) {
        SplitPin splitPin = tile.getSplitPin();
        String value = splitPin.getValue();
        float pin = NumberParser.parseFloatOrDefault(value, splitPin.getMin());
        float min = splitPin.getMin();
        float max = splitPin.getMax();
        // shift the range so that it starts at zero
        setProgressFromValue(pin - min, max - min, animate);
    }

    private void notifySelectionChanged(boolean selected) {
        if (selectionListener != null) {
            selectionListener.onSelectedChanged(this, selected);
        }
    }

    /**
     * Gives the listener a momentary press: true now and false 50 ms later, on the view's handler.
     */
    private void flashSelection() {
        notifySelectionChanged(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                notifySelectionChanged(false);
            }
        }, 50);
    }

    /**
     * Formats the value.
     *
     * @param boardType  the board type.
     * @param dimmerItem the dimmer item.
     * @param value      the value object.
     * @return formatted value.
     */
    private String formatValue(HardwareModel boardType, DimmerTileTemplate dimmerItem, Value value) {
        // The fraction digits are reset each time because the same DecimalFormat is also
        // configured by applyTemplate.
        PinFormatter.setFractionDigits(numberFormat, dimmerItem.getMaximumFractionDigits());
        return PinRangeMapper.formatValue(boardType, dimmerItem.getSplitPin(), value, numberFormat);
    }

    private void animateToProgress(int toProgress) {
        // The running animator is stopped first, so it cannot overwrite the progress field after
        // the new target is chosen.
        cancelAnimation();

        // Each percent of change costs 40 ms, capped at maxAnimationDuration: going from 0 to 5
        // takes 200 ms, and going from 0 to 30 would take 1200 ms but is capped at 400.
        int duration = Math.abs(toProgress - progress) * 40;
        duration = Math.min(maxAnimationDuration, duration);
        if (duration > 0) {
            valueAnimator = ValueAnimator.ofInt(progress, toProgress);
            valueAnimator.addUpdateListener(animatorUpdateListener);
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        } else {
            // A duration of 0, from an unchanged level or a maximum duration of 0, sets the level
            // directly without an animator.
            progress = toProgress;
            levelDrawable.setProgressPercent(toProgress);
        }
    }

    private void cancelAnimation() {
        if (valueAnimator != null) {
            // The listener is detached before cancel, so the cancelled animator no longer writes
            // to progress or the drawable.
            valueAnimator.removeUpdateListener(animatorUpdateListener);
            valueAnimator.cancel();
        }
    }

    public void applyTemplate(DimmerTileTemplate template) {
        // Offline tiles keep the colors and empty text set by applyOfflineColors.
        if (isStateOffline()) {
            return;
        }

        int tileColor = template.getTileColor();
        int textColor = template.getTextColor();
        int levelColor = template.getLevelColor();

        PinFormatter.setFractionDigits(numberFormat, template.getMaximumFractionDigits());
        // The fixed sample 3.1415927 is formatted with the template's fraction digits, and the
        // same number sets the level further down.
        String value = numberFormat.format(3.1415927f);
        String valueSuffix = template.getValueSuffix();
        if (!TextUtils.isEmpty(valueSuffix)) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(value);

            spannable.append(valueSuffix);
            int suffixStart = value.length();
            int suffixEnd = spannable.length();
            // The suffix spans run from the end of the number to the end of the text: a different
            // typeface, half the size, and a superscript shift of 0.75.
            spannable.setSpan(new TypefaceSpan(suffixTypeface), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(0.5f), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new SuperscriptShiftSpan(0.75f), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            valueTextView.setText(spannable);
        } else {
            valueTextView.setText(value);
        }

        // With no live value, the fill color comes from the palette for the tile color, as in the
        // empty branches of updateTile.
        int levelTileColor = BitmapUtils.getPaletteColor(palette, tileColor, true);

        titleTextView.setTextColor(textColor);
        getDeviceNameTextView().setTextColor(textColor);
        valueTextView.setTextColor(textColor);
        levelFill.setColor(levelTileColor);
        levelDrawable.setColor(levelColor);
        // The sample gives (int)(3.1415927 * 100 / 10) = 31 percent, which is applied without
        // animation.
        setProgressFromValue(3.1415927f, 10, false);
    }

    public void updateTile(Tile dimmer, DimmerTileTemplate template) {
        if (isStateOffline()) {
            return;
        }

        String value = null;
        boolean numberValue = false;
        int levelTileColor;

        int tileColor = template.getTileColor();
        int textColor = template.getTextColor();
        int levelColor = template.getLevelColor();

        SplitPin splitPin = dimmer.getSplitPin();
        // Without a pin, the level is cleared and the plain tile color is used. The method returns
        // before the text colors or the progress field are changed.
        if (splitPin == null) {
            levelDrawable.setProgressPercent(0);
            levelFill.setColor(tileColor);
            valueTextView.setText(StringIds.empty);
            return;
        }

        String valueRaw = splitPin.getValue();
        // Chooses the board model for the template's board type, which is then used to map and
        // format the pin value.
        HardwareModel boardType = HardwareModelsManager.getInstance()
                .pickFirst(template.getBoardType());

        // An empty value or an empty pin skips parsing; the value text then stays empty and the
        // fill uses the palette color.
        if (TextUtils.isEmpty(valueRaw) || SplitPin.isEmpty(splitPin)) {
            levelTileColor = BitmapUtils.getPaletteColor(palette, tileColor, true);
        } else {
            Value pinValue = Value.obtain(valueRaw, splitPin.getPinType());
            if (pinValue.isNull()) {
                levelTileColor = BitmapUtils.getPaletteColor(palette, tileColor, true);
            } else {
                long longPinValue;
                float floatPinValue;
                if (pinValue.isLong()) {
                    // The raw value is mapped to the pin range for the board before getRangeColor
                    // places it between the pin's min and max.
                    longPinValue = PinRangeMapper.mapLongPin(boardType, splitPin, pinValue.getLong());

                    levelTileColor = BitmapUtils.getRangeColor(splitPin.getMin(), splitPin.getMax(), longPinValue, tileColor, palette);
                } else if (pinValue.isFloat()) {
                    floatPinValue = PinRangeMapper.mapFloatPin(boardType, splitPin, pinValue.getFloat());
                    levelTileColor = BitmapUtils.getRangeColor(splitPin.getMin(), splitPin.getMax(), floatPinValue, tileColor, palette);
                } else {
                    levelTileColor = BitmapUtils.getPaletteColor(palette, tileColor, true);
                }

                // formatValue receives the unmapped pinValue together with the board and the pin,
                // and numberValue allows the suffix to be appended.
                value = formatValue(boardType, template, pinValue);
                numberValue = true;
            }
            // pinValue is released only after its last use in formatValue, and only on the branch
            // where it was obtained.
            pinValue.release();
        }

        titleTextView.setTextColor(textColor);
        getDeviceNameTextView().setTextColor(textColor);
        valueTextView.setTextColor(textColor);

        if (TextUtils.isEmpty(value)) {
            valueTextView.setText(StringIds.empty);
        } else {
            String valueSuffix = template.getValueSuffix();
            // The suffix is added only to a formatted numeric value, never to the empty
            // placeholder.
            if (!TextUtils.isEmpty(valueSuffix) && numberValue) {
                SpannableStringBuilder spannable = new SpannableStringBuilder(value);

                spannable.append(valueSuffix);
                int suffixStart = value.length();
                int suffixEnd = spannable.length();
                spannable.setSpan(new TypefaceSpan(suffixTypeface), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.setSpan(new RelativeSizeSpan(0.5f), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.setSpan(new SuperscriptShiftSpan(0.75f), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                valueTextView.setText(spannable);
            } else {
                valueTextView.setText(value);
            }
        }
        // The fill color is set on every non-null path, including the empty-value path where the
        // text is cleared.
        levelFill.setColor(levelTileColor);
        levelDrawable.setColor(levelColor);

        // The level comes from the raw string parsed against min and max, not from the
        // board-mapped value used for the color.
        setProgressFromTile(dimmer, true);
    }

    @Override
    protected Drawable createBackground() {
        // The fill is the bottom layer and the level is drawn over it; both fields must point at
        // the layers actually in use, because later color and radius calls go through them.
        levelDrawable = new LevelProgressDrawable();
        levelFill = new GradientDrawable();
        return new LayerDrawable(new Drawable[]{levelFill, levelDrawable});
    }

    @Override
    protected void initBackground() {
        super.initBackground();
        // New layers are created and installed as the background, so levelDrawable and levelFill
        // refer to this LayerDrawable from here on.
        levelDrawable = new LevelProgressDrawable();
        levelFill = new GradientDrawable();
        setBackground(new LayerDrawable(new Drawable[]{
                        levelFill,
                        levelDrawable})
        );
    }

    public ImageView getIconView() {
        return iconView;
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    protected void applyAlignment(com.zenbefen.android.model.enums.TextAlignment textAlignment) {
        super.applyAlignment(textAlignment);
        int justifyContent = textAlignment.getFlexJustifyContent();
        // The content is justified again, and a layout requested, only when the value actually
        // changes.
        if (contentLayout.getJustifyContent() != justifyContent) {
            contentLayout.setJustifyContent(justifyContent);
            OsUtil.requestLayoutSafe(contentLayout);
        }
    }

    @Override
    protected void applyTextSize(int textSize) {
        super.applyTextSize(textSize);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void handleOpenOnDown(MotionEvent event) {
        super.handleOpenOnDown(event);
        isEnabled();
    }

    @Override
    public void handleOpenOnUp(MotionEvent event) {
        super.handleOpenOnUp(event);
        if (isEnabled()) {
            flashSelection();
        }
    }

    @Override
    protected void applyOfflineColors(boolean resetAllColors) {
        super.applyOfflineColors(resetAllColors);

        if (resetAllColors) {
            // A full offline reset stops any animation, empties the level and value, and applies
            // the offline tile and text colors; progress is also zeroed so the next animation
            // starts from 0.
            int textColor = getOfflineTextColor();
            cancelAnimation();
            progress = 0;
            levelDrawable.setProgressPercent(0);
            levelFill.setColor(getOfflineTileColor());
            titleTextView.setTextColor(textColor);
            valueTextView.setText(StringIds.empty);
            valueTextView.setTextColor(textColor);
            iconView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void applyThemeStyle(AppTheme appTheme, DeviceTilesStyle style) {
        super.applyThemeStyle(appTheme, style);
        // The palette is stored for the color choices in applyTemplate and updateTile.
        palette = style.getPalette(appTheme);
        // The corner radius is converted from dp to pixels once and applied to both layers, so the
        // level's corners match the fill's corners.
        float radius = OsUtil.dpToPx(appTheme.widget.deviceTiles.getTileCornersRadius(), getContext());
        levelFill.setCornerRadius(radius);
        levelDrawable.setCornerRadius(radius);

        TextStyle statusTextStyle = appTheme.getTextStyle(style.getTileTitleTextStyle());
        ThemedTextView.applyStyle(titleTextView, appTheme, statusTextStyle);

        TextStyle contentTextStyle = appTheme.getTextStyle(style.getTileValueTextStyle());
        ThemedTextView.applyStyle(valueTextView, appTheme, contentTextStyle);
        // The tile's pixel text size is re-applied after the theme style, so the value view
        // matches getTextSize().
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

        TextStyle suffixStyle = appTheme.getTextStyle(style.getTileSuffixTextStyle());
        // The suffix typeface is used by the TypefaceSpan built in applyTemplate and updateTile.
        suffixTypeface = ThemesManager.getInstance().loadTypeface(getContext(), suffixStyle.getFont(appTheme));
    }

    @Override
    protected void applyTileMode(int mode) {
        super.applyTileMode(mode);
        // Mode 0 hides both labels, mode 1 shows only the value, and any other mode shows both.
        switch (mode) {
            case 0: {
                titleTextView.setVisibility(GONE);
                valueTextView.setVisibility(GONE);
                break;
            }
            case 1: {
                titleTextView.setVisibility(GONE);
                valueTextView.setVisibility(VISIBLE);
                break;
            }
            default: {
                titleTextView.setVisibility(VISIBLE);
                valueTextView.setVisibility(VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the level animation when the view leaves the window.
        cancelAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(ViewIds.layout_content);
        iconView = findViewById(ViewIds.icon);
        valueTextView = findViewById(ViewIds.value);
        titleTextView = findViewById(ViewIds.title);
    }

    public void setMaxAnimationDuration(int maxAnimationDuration) {
        // A negative value resets the cap to the default 400 ms; 0 is accepted and makes every
        // level change immediate.
        if (maxAnimationDuration < 0) {
            this.maxAnimationDuration = 400;
        } else {
            this.maxAnimationDuration = maxAnimationDuration;
        }
    }

    public void setOnSelectedChangedListener(DimmerSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Levels support only 0-100 [%] range (!).
     */
    public void setProgress(int progress) {
        // This writes only to the drawable; the progress field that serves as the next animation
        // start is left unchanged.
        levelDrawable.setProgressPercent(progress);
    }

    public void setShowTitleLabel(boolean isVisible) {
        // setTileMode may have shown the title since, so hiding always applies.
        if (titleLabelVisible == isVisible && isVisible) return;

        titleLabelVisible = isVisible;
        // The visibility checks avoid redundant setVisibility calls when the view is already in
        // the requested state.
        if (isVisible) {
            if (titleTextView.getVisibility() != VISIBLE) {
                titleTextView.setVisibility(VISIBLE);
            }
        } else {
            if (titleTextView.getVisibility() == VISIBLE) {
                titleTextView.setVisibility(GONE);
            }
        }
    }

    public void setTitleLabel(String title) {
        titleTextView.setText(title);
    }

    public void setIcon(DimmerTileTemplate dimmer, String deviceIconName) {
        // A device icon name overrides the template's icon name, and the icon is tinted with the
        // template's text color.
        int iconId = DeviceIcons.getIconId(deviceIconName == null ? dimmer.getIconName() : deviceIconName,
                iconView.getContext());
        iconView.setImageResource(iconId);
        iconView.setColorFilter(dimmer.getTextColor(), PorterDuff.Mode.SRC_IN);
    }

    public interface DimmerSelectionListener {

        void onSelectedChanged(DimmerTileLayout view, boolean selected);

    }

}
