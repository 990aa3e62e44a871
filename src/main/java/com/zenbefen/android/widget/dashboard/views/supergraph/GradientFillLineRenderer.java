/*
 * Draws line-chart data sets on an Android Canvas, adding gradient shading and clamped fill values
 * for GradientLineDataSet entries on top of the chart library's line renderer. drawDataSet
 * prepares the stroke paint and a fill shader, calls drawLinear, then clears both shaders, so
 * gradientShader is only non-null while one data set is being drawn. drawLinear fixes the visible
 * index bounds, asks drawGradientFill for the area under the line, then strokes segments or draws
 * dots depending on whether the data set reports a gradient as set or enabled. The fill code
 * either builds one clipped pixel-space polygon or, via drawEnd, splits entries into runs of
 * nearby x values separated by gaps. Every colored fill goes through drawFilledPath, which applies
 * the current shader. pointBuffer and segmentBuffer are scratch arrays reused across calls rather
 * than allocated per draw.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.AppLogger;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.renderer.CombinedOrderedRenderer;
import com.github.mikephil.charting.renderer.renderer.NoCacheLineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

class GradientFillLineRenderer extends NoCacheLineChartRenderer
        implements CombinedOrderedRenderer {

    /**
     * Source of the per-field green and red limits; fill values of GradientLineDataSet entries are
     * clamped into the range between them on every fill, so limit changes show on the next draw.
     */
    private GradientValueRange valueRange;

    /**
     * Resized to 4, 6 or 8 floats depending on stepped mode, so it cannot be final.
     */
    private float[] segmentBuffer = new float[4];
    /**
     * Scratch x/y pair for single point-to-pixel conversions; each conversion overwrites it, so
     * results must be copied out before the next one.
     */
    private final float[] pointBuffer = new float[2];

    /**
     * Anti-aliased paint used by the color variant of drawFilledPath; drawDataSet may leave the
     * line shader on it, and that shader stays when gradientShader is null.
     */
    private final Paint fillPaint;
    /**
     * Fill shader for the data set currently being drawn; set in drawDataSet before drawLinear,
     * reset to null afterwards, and applied by drawFilledPath.
     */
    private LinearGradient gradientShader;

    /**
     * Keeps the limit source and switches the fill paint to FILL style so closed paths are painted
     * as areas.
     */
    GradientFillLineRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, GradientValueRange valueRange) {
        super(chart, animator, viewPortHandler);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.valueRange = valueRange;

        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Fills the area between the visible entries and the fill line given by the data set's fill
     * formatter. With isGradientSet it builds one pixel-space polygon, moving far off-screen end
     * points onto the content edges and widening it to contentRight; otherwise it draws runs built
     * by drawEnd. A single visible entry with isGradientSet becomes a flat band across the content
     * width, and nothing is drawn when the range is 0 without isGradientSet.
     */
    private void drawGradientFill(Canvas c, ILineDataSet dataSet, Transformer trans,
                                  XBounds bounds, boolean isGradientSet) {
        Path filled = mGenerateFilledPathBuffer;

        // Fill baseline in value units; the polygon path converts it to a pixel y (zeroY), while
        // drawEnd uses it directly because its paths are converted to pixels as a whole.
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        float phaseY = mAnimator.getPhaseY();

        final boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;

        final int xFrom = bounds.min;
        final int xTo = bounds.max;

        final int fillColor = dataSet.getFillColor();
        final int fillAlpha = dataSet.getFillAlpha();

        boolean isGradientEnabled = false;
        float greenLimitValue = 0;
        float redLimitValue = 0;
        // The clamp here applies to any GradientLineDataSet, whatever its own isGradientEnabled
        // flag says.
        if (dataSet instanceof GradientLineDataSet) {
            int gradientFieldIndex = ((GradientLineDataSet) dataSet).getGradientFieldIndex();
            greenLimitValue = valueRange.getGreenLimitValue(gradientFieldIndex);
            redLimitValue = valueRange.getRedLimitValue(gradientFieldIndex);
            isGradientEnabled = true;
        }
        if (bounds.range > 0) {
            if (isGradientSet) {
                Entry firstEntry = dataSet.getEntryForIndex(xFrom);
                pointBuffer[0] = firstEntry.getX();
                float value = firstEntry.getY() * phaseY;
                if (isGradientEnabled) {
                    // Clamps to the limits: with green 60 and red 180, 200 becomes 180 and 40
                    // becomes 60. If green exceeds red, the result is always red.
                    value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
                }
                pointBuffer[1] = value;
                trans.pointValuesToPixel(pointBuffer);

                float firstX = pointBuffer[0];
                float firstY = pointBuffer[1];

                // Only y is replaced, so the same conversion gives the pixel y of the fill
                // baseline; x is overwritten again below.
                pointBuffer[1] = fillMin;
                trans.pointValuesToPixel(pointBuffer);
                float zeroY = pointBuffer[1];

                Entry lastEntry = dataSet.getEntryForIndex(xTo);
                pointBuffer[0] = lastEntry.getX();
                value = lastEntry.getY() * phaseY;
                if (isGradientEnabled) {
                    value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
                }
                pointBuffer[1] = value;
                trans.pointValuesToPixel(pointBuffer);
                float lastX = pointBuffer[0];
                float lastY = pointBuffer[1];

                float contentLeft = mViewPortHandler.contentLeft();
                // A first point more than 100 px left of the content area is moved onto
                // contentLeft with y interpolated along its segment; closer points stay as they
                // are. Example: first (-300, 200), second (100, 400), contentLeft 0 gives angle
                // 400 / 200 = 2, offset 300 and firstY = 200 + 300 / 2 = 350. A flat segment gives
                // an infinite angle, so y stays unchanged.
                if (firstX < contentLeft - 100) {
                    float angle;
                    if (bounds.range > 1) {
                        Entry secondEntry = dataSet.getEntryForIndex(xFrom + 1);
                        pointBuffer[0] = secondEntry.getX();
                        value = secondEntry.getY() * phaseY;
                        if (isGradientEnabled) {
                            value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
                        }
                        pointBuffer[1] = value;
                        trans.pointValuesToPixel(pointBuffer);
                        // angle is pixel dx per dy, so dividing an x distance by it yields the
                        // matching y change.
                        angle = (pointBuffer[0] - firstX) / (pointBuffer[1] - firstY);
                    } else {
                        // With two visible entries the second one is the last, so the
                        // first-to-last slope is used.
                        angle = (lastX - firstX) / (lastY - firstY);
                    }
                    float offset = contentLeft - firstX;
                    firstY += offset / angle;
                    firstX = contentLeft;
                }

                float contentRight = mViewPortHandler.contentRight();
                // Mirrors the left-edge handling for a last point more than 100 px past
                // contentRight.
                if (lastX > contentRight + 100) {
                    if (bounds.range > 1) {
                        Entry secondLastEntry = dataSet.getEntryForIndex(xTo - 1);
                        pointBuffer[0] = secondLastEntry.getX();
                        value = secondLastEntry.getY() * phaseY;
                        if (isGradientEnabled) {
                            value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
                        }
                        pointBuffer[1] = value;
                        trans.pointValuesToPixel(pointBuffer);
                        float angle = (lastX - pointBuffer[0]) / (lastY - pointBuffer[1]);
                        float offset = contentRight - pointBuffer[0];
                        // Extends from the second-last point to the right edge. Example:
                        // second-last (700, 100), last (1100, 300), contentRight 900 gives angle
                        // 400 / 200 = 2, offset 200 and lastY = 100 + 200 / 2 = 200.
                        lastY = pointBuffer[1] + offset / angle;
                    } else {
                        // The slope runs from the first point, which may already have been moved
                        // to contentLeft, to the last point.
                        float angle = (lastX - firstX) / (lastY - firstY);
                        float offset = contentRight - firstX;
                        lastY = firstY + offset / angle;
                    }
                    lastX = contentRight;
                }

                filled.reset();
                // The polygon starts on the baseline under the first point and rises to it.
                filled.moveTo(firstX, zeroY);
                filled.lineTo(firstX, firstY);

                float preY = firstY;
                // Inner entries are used as converted, without edge handling; only the first and
                // last points may have been moved.
                for (int j = xFrom + 1; j <= xTo - 1; j++) {
                    Entry e = dataSet.getEntryForIndex(j);
                    pointBuffer[0] = e.getX();
                    value = e.getY() * phaseY;
                    if (isGradientEnabled) {
                        value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
                    }
                    pointBuffer[1] = value;
                    trans.pointValuesToPixel(pointBuffer);
                    // Stepped mode holds the previous y up to the new x before changing height,
                    // giving a staircase outline.
                    if (isDrawSteppedEnabled) {
                        filled.lineTo(pointBuffer[0], preY);
                    }
                    filled.lineTo(pointBuffer[0], pointBuffer[1]);
                    preY = pointBuffer[1];
                }

                if (isDrawSteppedEnabled) {
                    filled.lineTo(lastX, preY);
                }
                filled.lineTo(lastX, lastY);

                // A last point short of the right edge is continued flat at its height to
                // contentRight, matching the line extension drawn in drawLinear.
                if (lastX < contentRight) {
                    filled.lineTo(contentRight, lastY);
                    filled.lineTo(contentRight, zeroY);
                } else {
                    filled.lineTo(lastX, zeroY);
                }
                filled.close();
                drawFilledPath(c, filled, fillColor, fillAlpha);
            } else {
                // Runs cover oldEnd through at most oldEnd + 32. drawEnd returns an index beyond
                // oldEnd, since oldEnd < xTo here, so the loop always ends; a run that ends at max
                // shares that entry with the next run, keeping the fill continuous.
                int oldEnd = xFrom;
                do {
                    oldEnd = drawEnd(dataSet, oldEnd, Math.min(xTo, oldEnd + 32), filled, fillMin, phaseY, isDrawSteppedEnabled);

                    // drawEnd builds paths in value units, so each one is converted to pixels
                    // before it is drawn.
                    trans.pathValueToPixel(filled);

                    drawFilledPath(c, filled, fillColor, fillAlpha);
                } while (oldEnd < xTo);
            }
        } else if (isGradientSet) {
            // The band height comes from the data set's last entry, not from bounds.min.
            Entry lastEntry = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
            pointBuffer[0] = lastEntry.getX();
            float value = lastEntry.getY() * phaseY;
            if (isGradientEnabled)
                value = Math.min(Math.max(value, greenLimitValue), redLimitValue);

            pointBuffer[1] = value;
            trans.pointValuesToPixel(pointBuffer);
            float lastY = pointBuffer[1];

            pointBuffer[1] = fillMin;
            trans.pointValuesToPixel(pointBuffer);
            float zeroY = pointBuffer[1];

            // The band spans the full content width, since a single point gives no slope to
            // follow.
            float firstX = mViewPortHandler.contentLeft();
            float lastX = mViewPortHandler.contentRight();

            filled.reset();
            filled.moveTo(firstX, zeroY);
            filled.lineTo(firstX, lastY);

            filled.lineTo(lastX, lastY);
            filled.lineTo(lastX, zeroY);
            filled.close();

            drawFilledPath(c, filled, fillColor, fillAlpha);
        }
    }

    /**
     * Builds into filled one closed fill path in value units for a run starting at oldEnd, ending
     * at the first gap that follows connected entries. Returns where the next run starts: the
     * entry after the gap, or max when the range is used up. Example with x = 0, 1, 2, 5, 6 and
     * oldEnd 0: entries 0 to 2 are joined, the jump to x = 5 closes the path at x = 2 and 3 is
     * returned; the next call fills from x = 5 to 6.
     */
    private int drawEnd(ILineDataSet dataSet, int oldEnd, int max, Path filled, float fillMin, float phaseY,
                        boolean isDrawSteppedEnabled) {

        Entry e;
        Entry pe = dataSet.getEntryForIndex(oldEnd);
        // Gap of the previous step. Starting at 2 treats oldEnd as if a gap preceded it, so a gap
        // right after oldEnd discards its path instead of closing it.
        int offset = 2;

        float greenLimitValue = 0;
        float redLimitValue = 0;
        boolean isGradientEnabled = false;
        if (dataSet instanceof GradientLineDataSet) {
            int gradientFieldIndex = ((GradientLineDataSet) dataSet).getGradientFieldIndex();
            greenLimitValue = valueRange.getGreenLimitValue(gradientFieldIndex);
            redLimitValue = valueRange.getRedLimitValue(gradientFieldIndex);
            isGradientEnabled = true;
        }

        // build a new path from last to current
        filled.reset();
        filled.moveTo(pe.getX(), fillMin);
        float value = pe.getY() * phaseY;
        if (isGradientEnabled)
            value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
        filled.lineTo(pe.getX(), value);

        for (int j = oldEnd + 1; j <= max; j++) {
            e = dataSet.getEntryForIndex(j);

            // The x distance is truncated to int, so a step of 1.9 still counts as connected and
            // only a step of 2 or more is a gap.
            int curOffset = (int) (e.getX() - pe.getX());
            if (curOffset > 1) {
                // A gap after a connected step ends the run: the path drops to the baseline at the
                // previous entry and closes.
                if (offset == 1) {
                    filled.lineTo(pe.getX(), fillMin);
                    filled.close();
                    return j;
                } else {
                    // A gap after another gap means the previous entry stood alone; its path is
                    // discarded and a new one starts at e.
                    filled.reset();
                    filled.moveTo(e.getX(), fillMin);
                    value = e.getY() * phaseY;
                    if (isGradientEnabled)
                        value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
                    filled.lineTo(e.getX(), value);
                }
            } else {
                if (isDrawSteppedEnabled) {
                    value = pe.getY() * phaseY;
                    if (isGradientEnabled)
                        value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
                    filled.lineTo(e.getX(), value);
                }
                value = e.getY() * phaseY;
                if (isGradientEnabled)
                    value = Math.min(Math.max(value, greenLimitValue), redLimitValue);
                filled.lineTo(e.getX(), value);
            }

            offset = curOffset;
            pe = e;
        }

        // If the last entry was isolated, this leaves a zero-width path that covers no area.
        filled.lineTo(pe.getX(), fillMin);
        filled.close();

        return max;
    }

    /**
     * Closes the spline down to the fill line at the last and first visible x values, converts it
     * to pixels, then fills it with the data set's drawable if it has one. Otherwise it uses the
     * fill color through drawFilledPath, so the current gradient shader applies there as well.
     */
    @Override
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans, XBounds bounds) {

        float fillMin = dataSet.getFillFormatter()
                .getFillLinePosition(dataSet, mChart);

        spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();

        trans.pathValueToPixel(spline);

        final Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {

            drawFilledPath(c, spline, drawable);
        } else {

            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }


    /**
     * Looks the data set up by index and skips missing or hidden ones before passing it to the
     * overload that prepares shaders.
     */
    @Override
    public void drawDataSet(Canvas c, int dataSetIndex) {
        ILineDataSet dataSet = mChart.getLineData().getDataSetByIndex(dataSetIndex);
        if (dataSet == null || !dataSet.isVisible()) return;

        drawDataSet(c, dataSet);
    }

    /**
     * Replaces the alpha of fillColor with fillAlpha (0 to 255), so 0xFF2196F3 with alpha 64
     * becomes 0x402196F3. If drawPath throws IllegalArgumentException, the error is logged and,
     * only when a gradient shader was applied, the path is drawn again in plain color. The next
     * call reapplies the shader, so this fallback happens per path.
     */
    @Override
    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        fillPaint.setColor(ColorUtils.setAlphaComponent(fillColor, fillAlpha));

        if (gradientShader != null) {
            fillPaint.setShader(gradientShader);
        }

        try {
            c.drawPath(filledPath, fillPaint);
        } catch (IllegalArgumentException e) {
            // drawing with the shader may fail; retry without it
            AppLogger.logError("Chart", "drawFilledPath", e);
            if (gradientShader != null) {
                fillPaint.setShader(null);
                c.drawPath(filledPath, fillPaint);
            }
        }
    }

    /**
     * Draws the fill, then the visible line, choosing a mode from the GradientLineDataSet flags.
     * Gradient enabled and set strokes all visible entries as one polyline extended to the right
     * edge. Enabled but not set strokes only pairs less than 2 x units apart and marks isolated
     * entries with dots. With neither flag only isolated entries get dots, and a
     * set-but-not-enabled data set gets only its fill here.
     */
    @Override
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        boolean isGradientEnabled = false;
        boolean isGradientSet = false;
        if (dataSet instanceof GradientLineDataSet) {
            GradientLineDataSet gradientDataSet = (GradientLineDataSet) dataSet;

            isGradientSet = gradientDataSet.isGradientSet();
            isGradientEnabled = gradientDataSet.isGradientEnabled();
        }

        int entryCount = dataSet.getEntryCount();

        final boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;
        // Stepped mode emits two segments per entry pair instead of one.
        final int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseY = mAnimator.getPhaseY();

        // Updates the shared mXBounds with the visible index range that the fill and every loop
        // below rely on.
        mXBounds.set(mChart, dataSet);

        // if drawing filled is enabled
        if (dataSet.isDrawFilledEnabled() && entryCount > 1) {
            // A fill needs at least two entries; a single entry only gets a dot below.
            drawGradientFill(c, dataSet, trans, mXBounds, isGradientSet);
        }

        if (isGradientEnabled) {
            Entry e = dataSet.getEntryForIndex(mXBounds.min);

            if (e != null) {
                if (isGradientSet) {
                    // A lone entry becomes a filled dot, 1 px in stepped mode and the data set's
                    // circle radius otherwise.
                    if (entryCount == 1) {
                        mRenderPaint.setColor(dataSet.getColor());
                        mRenderPaint.setAlpha(255);
                        mRenderPaint.setStyle(Paint.Style.FILL);

                        pointBuffer[0] = e.getX();
                        // Unlike the fill, line and dot positions are not clamped to the green and
                        // red limits.
                        pointBuffer[1] = e.getY() * phaseY;

                        trans.pointValuesToPixel(pointBuffer);

                        if (isDrawSteppedEnabled) {
                            c.drawCircle(
                                    pointBuffer[0],
                                    pointBuffer[1],
                                    1.0f,
                                    mRenderPaint);
                        } else {
                            c.drawCircle(
                                    pointBuffer[0],
                                    pointBuffer[1],
                                    dataSet.getCircleRadius(),
                                    mRenderPaint);
                        }
                    } else {
                        mRenderPaint.setColor(dataSet.getColor());
                        mRenderPaint.setAlpha(255);
                        mRenderPaint.setStyle(Paint.Style.STROKE);
                        int index = 0;

                        Entry cur, prev;

                        int lineEndIndex = -1;
                        float lineEndX = 0;
                        float lineEndY = 0;

                        // Each entry pair takes 4 floats, or 8 when stepped: bounds 10 to 15 give
                        // 5 pairs and 20 floats. The buffer only grows, so it may hold more floats
                        // than this draw uses.
                        final int need = (mXBounds.max - mXBounds.min) * pointsPerEntryPair * 2;
                        if (mLineBuffer.length < need) {
                            mLineBuffer = new float[need];
                        }

                        for (int x = mXBounds.min + 1; x <= mXBounds.max; x++) {

                            prev = dataSet.getEntryForIndex(x - 1);
                            cur = dataSet.getEntryForIndex(x);

                            // A missing entry skips its pair and leaves index short of need, which
                            // is why drawLines is given index as its count.
                            if (prev == null || cur == null) continue;

                            mLineBuffer[index++] = prev.getX();
                            mLineBuffer[index++] = prev.getY() * phaseY;

                            // The corner point is written twice because drawLines reads separate
                            // start and end pairs, giving a horizontal and then a vertical
                            // segment.
                            if (isDrawSteppedEnabled) {
                                mLineBuffer[index++] = cur.getX();
                                mLineBuffer[index++] = prev.getY() * phaseY;
                                mLineBuffer[index++] = cur.getX();
                                mLineBuffer[index++] = prev.getY() * phaseY;
                            }

                            mLineBuffer[index++] = cur.getX();
                            mLineBuffer[index++] = cur.getY() * phaseY;
                            lineEndX = cur.getX();
                            lineEndY = cur.getY() * phaseY;
                            lineEndIndex = x;
                        }

                        if (index > 0) {
                            // Converts the whole buffer in place, including any unused tail; only
                            // the first index floats are drawn.
                            trans.pointValuesToPixel(mLineBuffer);

                            c.drawLines(mLineBuffer, 0, index, mRenderPaint);

                            //draw line towards the right edge of the viewport
                            pointBuffer[0] = lineEndX;
                            pointBuffer[1] = lineEndY;

                            trans.pointValuesToPixel(pointBuffer);

                            final int lineEndXPx = (int) pointBuffer[0];
                            // The last drawn point is truncated to whole pixels, and a horizontal
                            // line at its height is added up to contentRight when it ends short of
                            // it.
                            if (Float.compare(lineEndXPx, mViewPortHandler.contentRight()) < 0) {
                                final int lineEndYPx = (int) pointBuffer[1];
                                c.drawLine(lineEndXPx, lineEndYPx, mViewPortHandler.contentRight(), lineEndYPx, mRenderPaint);
                            }
                        }

                        // No pair was drawn, for example when only one index is visible; a
                        // horizontal line at the height of the data set's last entry then spans
                        // the content width.
                        if (lineEndIndex == -1) {
                            prev = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);

                            pointBuffer[0] = prev.getX();
                            pointBuffer[1] = prev.getY() * phaseY;

                            trans.pointValuesToPixel(pointBuffer);

                            final int pivotY = (int) pointBuffer[1];
                            c.drawLine(mViewPortHandler.contentLeft(), pivotY, mViewPortHandler.contentRight(), pivotY, mRenderPaint);
                        }
                    }
                } else {
                    // Floats per pair: 4 for one segment, 8 for the two stepped segments; the
                    // shared buffer is reallocated only when this size changes.
                    int pointsCount = isDrawSteppedEnabled ? 8 : 4;
                    if (segmentBuffer.length != pointsCount) {
                        segmentBuffer = new float[pointsCount];
                    }

                    // Gap before e; starting at 1 treats the first visible entry as connected on
                    // its left, so a gap on its right alone gives it no dot.
                    int offset = 1;

                    mRenderPaint.setColor(dataSet.getColor());
                    mRenderPaint.setAlpha(255);
                    mRenderPaint.setStyle(Paint.Style.STROKE);
                    for (int j = mXBounds.min + 1; j <= mXBounds.max; j++) {
                        Entry preNext = dataSet.getEntryForIndex(j);

                        if (preNext == null) continue;

                        // Truncated x distance from e to the next entry; below 2 counts as
                        // connected. Example x = 0, 1, 5, 9: 0 to 1 is stroked, 5 gets a dot when
                        // 9 is reached, and 9 gets its dot after the loop.
                        int curOffset = (int) (preNext.getX() - e.getX());

                        if (curOffset > 1) {
                            // Gaps on both sides of e mark it as isolated, so it is drawn as a
                            // dot.
                            if (offset > 1) {
                                segmentBuffer[0] = e.getX();
                                segmentBuffer[1] = e.getY() * phaseY;

                                trans.pointValuesToPixel(segmentBuffer);
                                mRenderPaint.setStyle(Paint.Style.FILL);

                                if (isDrawSteppedEnabled) {
                                    c.drawCircle(
                                            segmentBuffer[0],
                                            segmentBuffer[1],
                                            1.0f,
                                            mRenderPaint);
                                } else {
                                    c.drawCircle(
                                            segmentBuffer[0],
                                            segmentBuffer[1],
                                            dataSet.getCircleRadius(),
                                            mRenderPaint);
                                }
                            }
                        } else {
                            segmentBuffer[0] = e.getX();
                            segmentBuffer[1] = e.getY() * phaseY;

                            if (isDrawSteppedEnabled) {
                                segmentBuffer[2] = preNext.getX();
                                segmentBuffer[3] = e.getY() * phaseY;

                                segmentBuffer[4] = segmentBuffer[2];
                                segmentBuffer[5] = segmentBuffer[3];
                                segmentBuffer[6] = segmentBuffer[2];
                                segmentBuffer[7] = preNext.getY() * phaseY;
                            } else {
                                segmentBuffer[2] = preNext.getX();
                                segmentBuffer[3] = preNext.getY() * phaseY;
                            }

                            trans.pointValuesToPixel(segmentBuffer);

                            // The style is reset each time because drawing a dot switches the
                            // shared paint to FILL.
                            mRenderPaint.setStyle(Paint.Style.STROKE);
                            c.drawLines(segmentBuffer, 0, pointsCount, mRenderPaint);
                        }

                        e = preNext;
                        offset = curOffset;
                    }

                    // Handles the last visible entry, which the loop never checks against a
                    // following entry: a gap before it makes it a dot, and so does the
                    // single-entry case, where the loop does not run.
                    if (offset > 1 || (offset == 1 && entryCount == 1)) {
                        segmentBuffer[0] = e.getX();
                        segmentBuffer[1] = e.getY() * phaseY;

                        trans.pointValuesToPixel(segmentBuffer);
                        mRenderPaint.setStyle(Paint.Style.FILL);
                        if (isDrawSteppedEnabled) {
                            c.drawCircle(
                                    segmentBuffer[0],
                                    segmentBuffer[1],
                                    1.0f,
                                    mRenderPaint);
                        } else {
                            c.drawCircle(
                                    segmentBuffer[0],
                                    segmentBuffer[1],
                                    dataSet.getCircleRadius(),
                                    mRenderPaint);
                        }
                    }
                }
            }
        }
        // only isolated points are drawn here
        else if (!isGradientSet) {
            // With neither flag set, only entries separated from both neighbours by gaps of 2 or
            // more x units get dots; connected entries draw nothing here.
            Entry e = dataSet.getEntryForIndex(mXBounds.min);

            if (e != null) {
                int pointsCount = isDrawSteppedEnabled ? 6 : 4;
                if (segmentBuffer.length != pointsCount) {
                    segmentBuffer = new float[pointsCount];
                }

                int offset = 1;

                mRenderPaint.setColor(dataSet.getColor());
                mRenderPaint.setAlpha(255);
                mRenderPaint.setStyle(Paint.Style.STROKE);
                for (int j = mXBounds.min + 1; j <= mXBounds.range + mXBounds.min; j++) {
                    Entry preNext = dataSet.getEntryForIndex(j);

                    if (preNext == null) continue;

                    int curOffset = (int) (preNext.getX() - e.getX());

                    if (curOffset > 1 && offset > 1) {
                        segmentBuffer[0] = e.getX();
                        segmentBuffer[1] = e.getY() * phaseY;

                        trans.pointValuesToPixel(segmentBuffer);
                        mRenderPaint.setStyle(Paint.Style.FILL);

                        if (isDrawSteppedEnabled) {
                            c.drawCircle(
                                    segmentBuffer[0],
                                    segmentBuffer[1],
                                    1.0f,
                                    mRenderPaint);
                        } else {
                            c.drawCircle(
                                    segmentBuffer[0],
                                    segmentBuffer[1],
                                    dataSet.getCircleRadius(),
                                    mRenderPaint);
                        }
                    }

                    e = preNext;
                    offset = curOffset;
                }

                // Same end-of-range check as the gradient branch: the last visible entry is a dot
                // after a gap or when it is the only entry.
                if (offset > 1 || (offset == 1 && entryCount == 1)) {
                    segmentBuffer[0] = e.getX();
                    segmentBuffer[1] = e.getY() * phaseY;

                    trans.pointValuesToPixel(segmentBuffer);
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    if (isDrawSteppedEnabled) {
                        c.drawCircle(
                                segmentBuffer[0],
                                segmentBuffer[1],
                                1.0f,
                                mRenderPaint);
                    } else {
                        c.drawCircle(
                                segmentBuffer[0],
                                segmentBuffer[1],
                                dataSet.getCircleRadius(),
                                mRenderPaint);
                    }
                }
            }
        }

        // Clears the dash effect set in drawDataSet so it does not carry into later drawing with
        // mRenderPaint.
        mRenderPaint.setPathEffect(null);
    }

    /**
     * Prepares the paints for one data set, draws it with drawLinear, then clears the shaders and
     * path effect. For GradientLineDataSet, a non-null line shader goes on both paints and
     * gradientShader becomes a fill shader, the gradient variant when isGradientEnabled. Without a
     * line shader, only a gradient-enabled, non-stepped set gets a fill shader built from its line
     * color. Empty data sets are skipped.
     */
    @Override
    public void drawDataSet(Canvas c, ILineDataSet dataSet) {
        if (dataSet.getEntryCount() < 1)
            return;

        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

        if (dataSet instanceof GradientLineDataSet) {
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            GradientLineDataSet gradientDataSet = (GradientLineDataSet) dataSet;

            this.gradientShader = gradientDataSet.createLineShader(trans);
            if (gradientShader != null) {
                mRenderPaint.setShader(gradientShader);
                // fillPaint keeps this line shader if the fill shader created below is null, since
                // drawFilledPath only applies a non-null gradientShader.
                fillPaint.setShader(gradientShader);

                // the line keeps its shader, the fill gets its own gradient
                if (gradientDataSet.isGradientEnabled()) {
                    gradientShader = gradientDataSet.createGradientFillShader(trans);
                } else {
                    gradientShader = gradientDataSet.createFillShader(trans);
                }
            } else {
                mRenderPaint.setShader(null);
                fillPaint.setShader(null);

                boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;

                if (gradientDataSet.isGradientEnabled() && !isDrawSteppedEnabled) {
                    gradientShader = gradientDataSet.createColorFillShader(dataSet.getColor(), trans);
                }
            }
        } else {
            mRenderPaint.setShader(null);
            fillPaint.setShader(null);
        }

        drawLinear(c, dataSet);

        // Resetting here keeps one data set's shaders out of the next data set's line and fill.
        gradientShader = null;
        mRenderPaint.setShader(null);
        mRenderPaint.setPathEffect(null);
        fillPaint.setShader(null);
    }

}
