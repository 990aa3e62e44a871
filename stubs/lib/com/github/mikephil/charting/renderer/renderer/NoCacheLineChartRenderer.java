/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), for this build: the real
 * library is not served. Holds only what the app's graph code uses.
 */
package com.github.mikephil.charting.renderer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws line data sets straight onto the canvas it is given, with no bitmap kept between frames:
 * plain lines between the entries in view, and the area below them when filling is on.
 */
public class NoCacheLineChartRenderer {

    /**
     * The entries of a data set that are in view: indices min to max, one entry past each edge of
     * the visible X range where there is one, so lines run on to the edges. range is max - min.
     */
    protected static class XBounds {

        public int min;
        public int max;
        public int range;

        public void set(LineDataProvider chart, ILineDataSet dataSet) {
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            int count = dataSet.getEntryCount();

            int lastBelow = lastIndexAtOrBelow(dataSet, low);
            min = lastBelow < 0 ? 0 : lastBelow;

            int firstAbove = lastIndexAtOrBelow(dataSet, high);
            if (firstAbove < 0) {
                firstAbove = 0;
            } else if (dataSet.getEntryForIndex(firstAbove).getX() < high) {
                firstAbove = Math.min(firstAbove + 1, count - 1);
            }
            max = count == 0 ? -1 : Math.max(firstAbove, min);
            range = max - min;
        }

        /**
         * Index of the last entry whose X is at most x, or -1 if there is none.
         */
        private static int lastIndexAtOrBelow(ILineDataSet dataSet, float x) {
            int lo = 0;
            int hi = dataSet.getEntryCount() - 1;
            int found = -1;
            while (lo <= hi) {
                int mid = (lo + hi) >>> 1;
                if (dataSet.getEntryForIndex(mid).getX() <= x) {
                    found = mid;
                    lo = mid + 1;
                } else {
                    hi = mid - 1;
                }
            }
            return found;
        }
    }

    protected final LineDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;

    /** Paint of the lines and dots. */
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Scratch path for fills, reused between data sets. */
    protected final Path mGenerateFilledPathBuffer = new Path();

    /** Scratch buffer of line end points (x, y pairs); grown by whoever needs more. */
    protected float[] mLineBuffer = new float[4];

    protected final XBounds mXBounds = new XBounds();

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NoCacheLineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                                    ViewPortHandler viewPortHandler) {
        this.mChart = chart;
        this.mAnimator = animator;
        this.mViewPortHandler = viewPortHandler;

        mRenderPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        if (dataSet.getEntryCount() < 1) {
            return;
        }

        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

        drawLinear(c, dataSet);

        mRenderPaint.setPathEffect(null);
    }

    /**
     * Joins the entries in view with straight lines (or steps), after filling the area below them
     * when the data set asks for it.
     */
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        boolean stepped = dataSet.getMode() == LineDataSet.Mode.STEPPED;

        mXBounds.set(mChart, dataSet);
        if (mXBounds.range < 0) {
            return;
        }

        if (dataSet.isDrawFilledEnabled() && dataSet.getEntryCount() > 1) {
            Path fill = mGenerateFilledPathBuffer;
            fill.reset();
            Entry first = dataSet.getEntryForIndex(mXBounds.min);
            fill.moveTo(first.getX(), first.getY() * phaseY);
            float previousY = first.getY() * phaseY;
            for (int j = mXBounds.min + 1; j <= mXBounds.max; j++) {
                Entry e = dataSet.getEntryForIndex(j);
                if (stepped) {
                    fill.lineTo(e.getX(), previousY);
                }
                fill.lineTo(e.getX(), e.getY() * phaseY);
                previousY = e.getY() * phaseY;
            }
            drawCubicFill(c, dataSet, fill, trans, mXBounds);
        }

        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setStyle(Paint.Style.STROKE);

        int pointsPerPair = stepped ? 8 : 4;
        int need = mXBounds.range * pointsPerPair;
        if (mLineBuffer.length < need) {
            mLineBuffer = new float[need];
        }
        int index = 0;
        for (int j = mXBounds.min + 1; j <= mXBounds.max; j++) {
            Entry prev = dataSet.getEntryForIndex(j - 1);
            Entry cur = dataSet.getEntryForIndex(j);
            mLineBuffer[index++] = prev.getX();
            mLineBuffer[index++] = prev.getY() * phaseY;
            if (stepped) {
                mLineBuffer[index++] = cur.getX();
                mLineBuffer[index++] = prev.getY() * phaseY;
                mLineBuffer[index++] = cur.getX();
                mLineBuffer[index++] = prev.getY() * phaseY;
            }
            mLineBuffer[index++] = cur.getX();
            mLineBuffer[index++] = cur.getY() * phaseY;
        }

        if (index > 0) {
            trans.pointValuesToPixel(mLineBuffer);
            c.drawLines(mLineBuffer, 0, index, mRenderPaint);
        } else {
            // A lone entry in view is drawn as a dot.
            Entry e = dataSet.getEntryForIndex(mXBounds.min);
            float[] point = {e.getX(), e.getY() * phaseY};
            trans.pointValuesToPixel(point);
            mRenderPaint.setStyle(Paint.Style.FILL);
            c.drawCircle(point[0], point[1], dataSet.getCircleRadius(), mRenderPaint);
        }
    }

    /**
     * Closes a line path given in value space down to the fill line, from its last visible entry
     * back to its first, converts it to pixels and fills it.
     */
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans,
                                 XBounds bounds) {
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);

        spline.lineTo(dataSet.getEntryForIndex(bounds.max).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();

        trans.pathValueToPixel(spline);

        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, spline, drawable);
        } else {
            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    /**
     * Fills a pixel path with the color at the given alpha (0 to 255).
     */
    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        fillPaint.setColor((fillAlpha << 24) | (fillColor & 0xffffff));
        c.drawPath(filledPath, fillPaint);
    }

    /**
     * Fills a pixel path with a drawable stretched over the content area.
     */
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        int save = c.save();
        c.clipPath(filledPath);
        drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
        drawable.draw(c);
        c.restoreToCount(save);
    }
}
