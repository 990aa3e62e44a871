package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

/**
 * The entries of one super graph stream. Its values are drawn within the value range of its field
 * in GradientValueRange; a stream coloured with a gradient gets vertical shaders that run from the
 * gradient's first colour at the range's low end to its last colour at the high end.
 */
class GradientLineDataSet extends LineDataSet {

    private final GradientValueRange valueRange;
    private final int gradientFieldIndex;
    /**
     * The colours of the stream's gradient, or null for a solid colour.
     */
    private final int[] gradientColors;
    private final boolean gradientEnabled;
    private final boolean gradientSet;

    /**
     * gradientEnabled: values are clamped to the field's range and drawn as lines;
     * gradientSet: the line runs on through missing points as one set, else gaps break it.
     */
    GradientLineDataSet(List<Entry> entries, GradientValueRange valueRange, int gradientFieldIndex,
                        int[] gradientColors, boolean gradientEnabled, boolean gradientSet) {
        super(entries);
        this.valueRange = valueRange;
        this.gradientFieldIndex = gradientFieldIndex;
        this.gradientColors = gradientColors;
        this.gradientEnabled = gradientEnabled;
        this.gradientSet = gradientSet;
    }

    int getGradientFieldIndex() {
        return gradientFieldIndex;
    }

    boolean isGradientEnabled() {
        return gradientEnabled;
    }

    boolean isGradientSet() {
        return gradientSet;
    }

    /**
     * The line's shader for a gradient-coloured stream, or null for a solid colour.
     */
    LinearGradient createLineShader(Transformer trans) {
        if (gradientColors == null) {
            return null;
        }
        return createVerticalShader(trans, gradientColors);
    }

    /**
     * The fill below a gradient-coloured line: the same gradient at the fill's alpha.
     */
    LinearGradient createGradientFillShader(Transformer trans) {
        int[] colors = new int[gradientColors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ColorUtils.setAlphaComponent(gradientColors[i], getFillAlpha());
        }
        return createVerticalShader(trans, colors);
    }

    /**
     * The fill below a gradient-coloured line whose values are not clamped: its colours fading out
     * towards the range's low end.
     */
    LinearGradient createFillShader(Transformer trans) {
        int top = ColorUtils.setAlphaComponent(gradientColors[gradientColors.length - 1], getFillAlpha());
        return createVerticalShader(trans, new int[]{Color.TRANSPARENT, top});
    }

    /**
     * The fill below a solid line: its colour at the range's high end fading out at the low end.
     */
    LinearGradient createColorFillShader(int color, Transformer trans) {
        return createVerticalShader(trans, new int[]{Color.TRANSPARENT, ColorUtils.setAlphaComponent(color, getFillAlpha())});
    }

    /**
     * colors[0] sits at the field's low (green) limit, the last colour at its high (red) limit.
     */
    private LinearGradient createVerticalShader(Transformer trans, int[] colors) {
        float[] points = {0, valueRange.getGreenLimitValue(gradientFieldIndex), 0, valueRange.getRedLimitValue(gradientFieldIndex)};
        trans.pointValuesToPixel(points);
        int[] shaderColors = colors.length > 1 ? colors : new int[]{colors[0], colors[0]};
        return new LinearGradient(0, points[1], 0, points[3], shaderColors, null, Shader.TileMode.CLAMP);
    }
}
