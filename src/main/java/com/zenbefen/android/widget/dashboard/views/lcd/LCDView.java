/*
 * Renders a two-row, sixteen-column character display: a rounded background in one colour and 32
 * character cells drawn with an LED-style typeface. writeText and clear edit the chars buffer,
 * rebuild one String per cell and invalidate. onSizeChanged splits the padded area into cells,
 * picks a text size with fitTextSize and precomputes each cell's centre x and baseline y. onDraw
 * then only reads these arrays. Text sizes are cached in a static ValueCache shared by every
 * instance and keyed by cell height and view width.
 */
package com.zenbefen.android.widget.dashboard.views.lcd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.FontManager;
import com.zenbefen.android.widget.dashboard.ValueCache;

/**
 * LCD board view
 *
 */
public class LCDView extends View {

    /**
     * Static, so a size measured for one view is reused by any other view with the same cell
     * height and width.
     */
    private static final ValueCache valueCache = new ValueCache();
    /**
     * Allowed text sizes in ascending order. fitTextSize relies on this order when it snaps
     * upward, and the first entry is the floor for small cells.
     */
    private static final int[] presetTextSizes = new int[]{17, 25, 33, 42, 50, 58, 67, 75, 93, 116};

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    /**
     * Cells are stored row-major as index = row * 16 + column, so 0..15 is the top row and 16..31
     * the bottom row. The four arrays share this index.
     */
    private final char[] chars = new char[32];
    private final String[] cellTexts = new String[32];
    private final float[] charX = new float[32];
    private final float[] charY = new float[32];

    private RectF boundsF = new RectF();

    /**
     * Last background colour passed to setColor; it is 0 until then, while the paint itself starts
     * white.
     */
    private int color;
    private int cornerRadius;
    private int paddingHorizontal;
    private int paddingVertical;

    public LCDView(Context context) {
        super(context);
        init();
    }

    public LCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Method to compute the text size so that a single char fits within
     * the specified cell bounds. The result is snapped to one of the preset
     * sizes and cached.
     *
     * @param itemHeight    desired text height
     * @param itemWidth     desired text width
     * @param cachedWidth   cache key, the view width
     * @return text size
     */
    private float fitTextSize(int itemHeight, int itemWidth, int cachedWidth) {
        final int[] presetSizes = presetTextSizes;

        // Cells no taller than the smallest preset skip both measuring and the cache.
        if (itemHeight <= presetSizes[0]) {
            return presetSizes[0];
        }

        // A positive cached value counts as a hit; anything else is measured again.
        float textSize = valueCache.getValue("LCD", itemHeight, cachedWidth);
        if (Float.compare(textSize, 0) > 0) {
            return textSize;
        }

        // Measurement starts at the cell height and uses the bounds of a single "W" as the sample
        // glyph.
        textSize = itemHeight;

        measurePaint.setTextSize(textSize);
        measurePaint.getTextBounds("W", 0, 1, textBounds);

        // Coarse pass: shrinks by 1 until W fits both limits, stopping at the smallest preset.
        while (true) {
            if (textBounds.height() <= itemHeight && textBounds.width() <= itemWidth) {
                break;
            }
            textSize -= 1;
            measurePaint.setTextSize(textSize);
            measurePaint.getTextBounds("W", 0, 1, textBounds);
            if (textSize <= presetSizes[0]) {
                textSize = presetSizes[0];
                break;
            }
        }

        // Fine pass: grows by 0.1 while W is strictly inside both limits, then steps back 0.1 from
        // the first size that touches or exceeds one of them.
        while (true) {
            if (textBounds.height() < itemHeight && textBounds.width() < itemWidth) {
                textSize += 0.1;
                measurePaint.setTextSize(textSize);
                measurePaint.getTextBounds("W", 0, 1, textBounds);
            } else {
                textSize -= 0.1F;
                break;
            }
        }

        // Rounds up to the first preset strictly greater than the measured size, e.g. 30.4 becomes
        // 33 and exactly 33 becomes 42. A size of 116 or more falls through and is capped at 116.
        boolean backAdjust = false;
        for (int size : presetSizes) {
            if (Float.compare(textSize, size) < 0) {
                textSize = size;
                backAdjust = true;
                break;
            }
        }

        if (!backAdjust) {
            textSize = presetSizes[presetSizes.length - 1];
        }

        // Stored under the same key the lookup uses, so the next view with this cell size and
        // width returns early.
        valueCache.putValue("LCD", itemHeight, cachedWidth, textSize);

        return textSize;
    }

    private void init() {
        final Resources resources = getResources();

        cornerRadius = resources.getDimensionPixelOffset(DimenRes.lcd_background_corner_radius);
        paddingHorizontal = resources.getDimensionPixelSize(DimenRes.lcd_padding_hor);
        paddingVertical = resources.getDimensionPixelSize(DimenRes.lcd_padding_vert);
        // The padding fields are also read directly in onSizeChanged, which subtracts each of them
        // twice.
        setPaddingRelative(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTypeface(FontManager.getInstance().getLedBoardTypeface(getContext()));

        // Copies typeface and centre alignment so measurements match what onDraw renders.
        measurePaint.set(textPaint);

        // Fills the buffer with spaces so every cell has a non-null String before the first draw.
        clear();
    }

    /**
     * Rebuilds all 32 cell Strings here, so onDraw creates no Strings.
     */
    private void updateStrings() {
        for (int i = 0; i < chars.length; i++) {
            cellTexts[i] = String.valueOf(chars[i]);
        }
    }

    public void clear() {
        char[] chars = this.chars;
        for (int i = 0; i < chars.length; i++) {
            // 32 is the space character code.
            chars[i] = 32;
        }
        updateStrings();
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background covers the whole view including padding; boundsF is set in onSizeChanged.
        canvas.drawRoundRect(boundsF, cornerRadius, cornerRadius, backgroundPaint);

        String[] cellTexts = this.cellTexts;
        float[] charX = this.charX;
        float[] charY = this.charY;

        Paint textPaint = this.textPaint;

        for (int i = 0; i < cellTexts.length; i++) {
            // Each glyph is centred on charX because textPaint uses centre alignment.
            canvas.drawText(cellTexts[i], charX[i], charY[i], textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float displayWidth = w - 2 * paddingHorizontal;
        float displayHeight = h - 2 * paddingVertical;

        // Example: w=340 with 10px horizontal padding gives a 320px display and 20px cells.
        final float cellWidth = 1F * displayWidth / 16;
        final float cellHeight = 1F * displayHeight / 2;

        boundsF.left = 0;
        boundsF.top = 0;
        boundsF.right = w;
        boundsF.bottom = h;

        // The glyph may use two thirds of a cell in each direction, and the view width serves as
        // the cache key.
        float textSize = fitTextSize((int) (cellHeight * 2 / 3), (int) (cellWidth * 2 / 3), w);
        textPaint.setTextSize(textSize);

        float startX = (cellWidth / 2) + paddingHorizontal;
        // The baseline sits half the text size below the row's vertical centre.
        float startY = (cellHeight / 2) + paddingVertical + textPaint.getTextSize() / 2;

        float[] charX = this.charX;
        float[] charY = this.charY;

        for (int i = 0; i < charX.length; i++) {
            // Column is i % 16 and row is i / 16; e.g. i=17 is column 1 of row 1.
            charX[i] = startX + (i % 16) * cellWidth;
            charY[i] = startY + (i / 16) * cellHeight;
        }
    }

    public void setColor(int color) {
        this.color = color;

        backgroundPaint.setColor(color);
        // Paint.setColor also replaces alpha, so the enabled or disabled alpha (255 or 150) must
        // be reapplied after it.
        backgroundPaint.setAlpha(isEnabled() ? 255 : 150);

        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the disabled dimming in step with setColor, which applies the same rule.
        backgroundPaint.setAlpha(enabled ? 255 : 150);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        // The text size is not refit here; it changes only in onSizeChanged.
        measurePaint.setTypeface(typeface);
        invalidate();
    }

    public void writeText(int x, int y, String text) {
        // Linear index, so an x beyond 15 continues on the next row.
        int index = y * 16 + x;

        // Returns when the text lies wholly before cell 0 or starts past cell 32. The boundary
        // cases index == -length and index == 32 pass but copy nothing.
        if (index < -text.length() || index > chars.length) {
            return;
        }

        if (index < 0) {
            // Drops the characters that fall before cell 0, e.g. index -2 with "ABCD" writes "CD"
            // into cells 0 and 1.
            int toIndex = -index;
            text = text.substring(toIndex);
            index = 0;
        }

        // Clips at the buffer end: index 30 with "ABCD" copies only "AB" into cells 30 and 31.
        int toIndex = Math.min(text.length(), chars.length - index);
        text.getChars(0, toIndex, chars, index);

        updateStrings();
        invalidate();
    }
}
