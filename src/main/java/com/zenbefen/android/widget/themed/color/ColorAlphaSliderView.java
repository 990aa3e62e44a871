/*
 * Shows a seek bar that edits the alpha of one stored color. The track is inverted, so progress 0
 * means fully opaque and progress 255 means fully transparent. The thumb is a ringed oval with a
 * ColorBackgroundDrawable inside it that previews the current color. User drags rebuild the color
 * from the stored RGB and the new alpha, repaint that preview and notify the optional listener.
 * Callers feed colors through setColor or setColorAndProgress, and onThemeChanged supplies the
 * ring, border and disabled colors. Gradient colors disable the slider and paint track and thumb
 * in the theme's label text color.
 */
package com.zenbefen.android.widget.themed.color;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.ThemeListener;

/**
 * The view which holds the alpha color slider.
 */
public class ColorAlphaSliderView extends AppCompatSeekBar implements ThemeListener {


    private OnColorAlphaChangedListener colorAlphaListener;

    private ColorBackgroundDrawable colorBackground;
    private GradientDrawable thumbDrawable;
    private Drawable progressDrawable;

    /**
     * Starts as -1, which as an ARGB int is opaque white, until onThemeChanged reads the label
     * text color; used for the track and thumb whenever the slider is disabled.
     */
    private int textColor = -1; // Color when enabled = false

    /**
     * Color whose RGB is combined with the slider's alpha; getColor and the user-drag path replace
     * its own alpha.
     */
    @ColorInt
    private int color = -1;
    /**
     * Name of the last applied theme; onThemeChanged skips all work while it is unchanged.
     */
    private String themeName;

    public ColorAlphaSliderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Sets up the progress and thumb drawables of the view
     *
     * @param context Context of the application package
     */
    private void init(Context context) {
        int colorButtonSize = context.getResources().getDimensionPixelSize(DimenRes.color_button_size);
        final int thumbSize = context.getResources().getDimensionPixelSize(DimenRes.color_select_button_size);
        // Vertical inset that centers the thinner track within the thumb's height, e.g. thumb 40
        // px and track 12 px give (40 - 12) / 2 = 14 px above and below.
        int offset = (thumbSize - context.getResources().getDimensionPixelSize(DimenRes.color_select_alpha_height)) / 2;

        progressDrawable = ContextCompat.getDrawable(context, DrawableIds.color_slider_progress);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {progressDrawable});
        layerDrawable.setLayerInset(0, 0, offset, 0, offset);
        setProgressDrawable(layerDrawable);

        colorBackground = new ColorBackgroundDrawable(colorButtonSize);

        thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setColor(0);
        thumbDrawable.setBounds(0, 0, thumbSize, thumbSize);

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        int colorWidth = context.getResources().getDimensionPixelSize(DimenRes.color_select_button_stroke);
        thumbDrawable.setStroke(colorWidth, appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor());

        // Intrinsic size is pinned to thumbSize so the seek bar lays out the thumb at that size,
        // whatever the layers report themselves.
        final LayerDrawable thumbLayers = new LayerDrawable(new Drawable[] {thumbDrawable, colorBackground}) {
            @Override
            public int getIntrinsicHeight() {
                return thumbSize;
            }

            @Override
            public int getIntrinsicWidth() {
                return thumbSize;
            }
        };
        thumbLayers.setLayerInset(0, 0, 0, 0, 0);
        // Inset that centers the preview circle inside the ring, e.g. thumb 40 px and button 30 px
        // give 5 px on each side.
        int colorStroke = (thumbSize - colorButtonSize) / 2;
        thumbLayers.setLayerInset(1, colorStroke, colorStroke, colorStroke, colorStroke);
        setThumb(thumbLayers);

        if (Build.VERSION.SDK_INT >= 21) {
            // Split track leaves a gap in the track around the thumb; the call needs API 21.
            setSplitTrack(true);
        }

        // One step per alpha value, 0 to 255.
        setMax(255);

        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls arrive with fromUser false, so setColor and
                // setColorAndProgress don't reach the listener.
                if (fromUser) {
                    // Inverted mapping: progress 64 gives alpha 255 - 64 = 191.
                    int color = ColorUtils.setAlphaComponent(ColorAlphaSliderView.this.color, getMax() - progress);
                    colorBackground.setColor(color);

                    if (colorAlphaListener != null) {
                        colorAlphaListener.onColorAlphaChanged(color);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(themeName, appTheme.getName())) {
            return;
        }
        themeName = appTheme.getName();

        // The preview border and the thumb ring follow the new theme; the ring takes the dark
        // color on light themes and the light color otherwise.
        colorBackground.setAppTheme(getContext(), appTheme);
        int colorWidth = getContext().getResources().getDimensionPixelSize(DimenRes.color_select_button_stroke);
        thumbDrawable.setStroke(colorWidth, appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor());

        String textStyleName = appTheme.widgetSettings.body.getLabelTextStyle();
        // Only cached here; it is painted on the next disable or gradient color, not at once.
        textColor = appTheme.parseColor(appTheme.getTextStyle(textStyleName));
    }

    @ColorInt
    public int getColor() {
        // Keeps the stored RGB and swaps in the alpha read from the slider.
        return ColorUtils.setAlphaComponent(color, getColorAlpha());
    }

    public int getColorAlpha() {
        return getMax() - getProgress();
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Keeps the current slider position, so the alpha the user chose is applied to the new color.
     */
    public void setColor(@ColorInt int color) {
        this.color = color;

        if (Color.isGradient(color)) {
            setProgress(0);
            setEnabled(false);
            colorBackground.setColor(textColor);
            progressDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        } else {
            setEnabled(true);
            colorBackground.setColor(getColor());
            // The track is tinted with the color including its own alpha, whereas
            // setColorAndProgress tints it opaque.
            progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Moves the slider to the color's own alpha, e.g. alpha 128 gives progress 255 - 128 = 127,
     * then previews the color and tints the track with its opaque version.
     */
    public void setColorAndProgress(@ColorInt int color) {
        this.color = color;

        if (Color.isGradient(color)) {
            setProgress(0);
            setEnabled(false);
            colorBackground.setColor(textColor);
            progressDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        } else {
            int alpha = android.graphics.Color.alpha(color);
            setProgress(255 - alpha);
            setEnabled(true);
            colorBackground.setColor(getColor());
            progressDrawable.setColorFilter(ColorUtils.setAlphaComponent(color, 255), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling repaints preview and track in the label text color; enabling leaves the colors
        // for the caller to set, as setColor and setColorAndProgress do.
        if (!enabled) {
            colorBackground.setColor(textColor);
            progressDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Add listener that will know when color alpha has changed
     *
     * @param listener listener
     */
    public void setOnColorAlphaChangedListener(OnColorAlphaChangedListener listener) {
        this.colorAlphaListener = listener;
    }

    /**
     * Listener to know when progress has changed in  ColorAlphaSliderView.
     */
    public interface OnColorAlphaChangedListener {

        /**
         * Called when color alpha changed
         *
         * @param color color
         */
        void onColorAlphaChanged(@ColorInt int color);

    }

}
