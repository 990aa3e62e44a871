/*
 * Lays children out on a fixed grid of equal cells and fits one maximum text size per theme font
 * to the height of a row. applyTheme creates one Paint per theme font key. onMeasure works out a
 * row height, either from the available height divided by rows or visible rows, or as 1.35 times
 * the column width. When the measured size changes it refits every font so that its font spacing
 * fills that row height, after the label line, paddings and title margin are taken off. Changed
 * sizes and the content height are pushed into children through applyTextSizeMax. onLayout and
 * updateViewLayout then place each child from its GridLayoutParams row, column and spans, with row
 * 0 pinned to the top edge in single-row mode.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.OsUtil;

public final class TextSizingGridLayout extends ViewGroup {

    /**
     * The position of each key is its font index, matching themeFontIndex: primary 0, regular 1,
     * phenomena 2, medium 3, gauge 4; the five-slot arrays below are indexed the same way.
     */
    private static final String[] themeFontKeys = new String[]{
            "primary",
            "regular",
            "phenomena",
            "medium",
            "gauge"
    };

    /**
     * Gets the row height used for text fitting, on addView once it is known and whenever sizes
     * are pushed to its group.
     */
    public interface ContentHeightAware {
        void setContentHeight(int contentHeight);
    }

    /**
     * The font name it returns picks which fitted size it receives; an unknown or null name gets
     * the primary font's size.
     */
    public interface TextSizeMaxAware {
        String getThemeFont();

        void setTextSizeMax(float textSizeMax);
    }

    /**
     * A child whose isColumnAligned returns false is given the full layout width starting at x 0,
     * and its column is ignored; setContentPaddings gets the grid's paddings once, in addView.
     */
    public interface GridChild {
        boolean isColumnAligned();

        void setContentPaddings(int left, int top, int right, int bottom);
    }

    public static class GridLayoutParams extends MarginLayoutParams {
        /**
         * Row of this view.
         */
        private int row;
        /**
         * Column of this view.
         */
        private int column;

        /**
         * Row span of this view.
         */
        private int rowSpan;
        /**
         * Column span of this view.
         */
        private int columnSpan;

        /**
         * These hide the inherited width and height; code here that goes through a
         * GridLayoutParams reference reads and writes these fields, and they hold the sizes
         * onMeasure computes.
         */
        private int width;
        private int height;

        /**
         * Constructs a new LayoutParams for Grid Layout
         */
        public GridLayoutParams(Context context, AttributeSet attrs) {
            // Only the inherited fields come from the attributes; row, column and spans stay 0
            // until their setters run.
            super(context, attrs);
        }

        public void setColumn(int column) {
            this.column = column;
        }

        void setColumnSpan(int columnSpan) {
            this.columnSpan = columnSpan;
        }

        public void setRow(int row) {
            this.row = row;
        }

        void setRowSpan(int rowSpan) {
            this.rowSpan = rowSpan;
        }

        /**
         * Spans start at 0, so a child whose spans are never set is measured with zero width and
         * height unless it is a GridChild that is not column aligned, which takes the full width.
         */
        public GridLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Used by generateLayoutParams to convert params that checkLayoutParams rejects.
         */
        public GridLayoutParams(LayoutParams params) {
            super(params);
        }
    }

    /**
     * Parallel arrays by font index; a textSizes entry stays 0 until a fit succeeds for that font.
     */
    private final String[] fontNames = new String[5];
    private final float[] textSizes = new float[5];
    private final Paint[] paints = new Paint[5];

    private int titleBottomMargin;

    /**
     * Spec sizes at the last text fit; fonts are refitted only when either one changes.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    private int columns = 1;
    private int rows = 1;
    /**
     * Number of rows that share the available height when the height spec isn't EXACTLY.
     */
    private int visibleRowsCount = 1;

    //fixed height of the row
    private int heightStep = 0;
    //width step of the columns
    private int widthStep;

    /**
     * Set only by updateViewLayout: half of the vertical space left after whole rows.
     */
    private int extraPaddingVertical = 0;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Holds twice the widget_padding dimension, one for each side.
     */
    private int widgetPadding;

    private int horizontalPadding;
    private int verticalPadding;
    /**
     * Row height passed to the last updateTextSizes; addView forwards it only once it is positive.
     */
    private int contentHeight = 0;

    /**
     * When set, children in row 0 start at y 0 instead of below the top padding.
     */
    private boolean singleRow = false;
    private boolean inMultiWindow;
    private int minTextSize;

    private int fontSpacing; //label font spacing

    /**
     * Null and unrecognised names fall back to index 0.
     */
    private static int themeFontIndex(String themeFont) {
        if (themeFont == null) {
            return 0;
        }

        switch (themeFont) {
            case "gauge":
                return 4;
            case "regular":
                return 1;
            case "phenomena":
                return 2;
            case "medium":
                return 3;
            case "primary":
                return 0;
        }

        return 0;
    }

    public TextSizingGridLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns whether the stored size for this font changed. A cached positive value is taken
     * without measuring; otherwise the size starts at the row height, shrinks by 1 until the font
     * spacing fits, and then grows by 0.1 until it no longer fits. Example, row height 40:
     * shrinking stops at 34 (spacing 39.6), and 34.1 gives 40.02, so the loop ends there and 0.1
     * is stepped back, giving 34.0. A row height at or below minTextSize leaves the old size in
     * place.
     */
    private boolean fitTextSize(Paint textPaint, int index, int heightStep, int width) {
        if (heightStep <= minTextSize) {
            return false;
        }

        float textSize = ValueCache.INSTANCE.getValue(fontNames[index], heightStep, width);
        if (Float.compare(textSize, 0) > 0) {
            if (Float.compare(textSize, textSizes[index]) != 0) {
                textSizes[index] = textSize;
                return true;
            }
            return false;
        }

        textSize = heightStep;
        textPaint.setTextSize(textSize);
        float spacing = heightStep;

        // Reduce text size
        while (textPaint.getFontSpacing() > spacing) {
            --textSize;
            textPaint.setTextSize(textSize);
            // The floor at 10 stops shrinking even if the spacing is still too tall; the growing
            // loop then doesn't run and the result becomes max(9.9, minTextSize).
            if (textSize <= 10f) {
                break;
            }
        }

        // Trying 0.1 grain to make it more precise
        while (textPaint.getFontSpacing() < spacing) {
            textSize = (float) (textSize + 0.1);
            textPaint.setTextSize(textSize);
        }

        // Stepping back 0.1 returns to the last size whose spacing was below the row height;
        // minTextSize sets the lowest result.
        textSize = Math.max(textSize - 0.1f, minTextSize);
        if (Float.compare(textSize, textSizes[index]) != 0) {
            textSizes[index] = textSize;
            // Only measured sizes are stored; sizes taken from the cache are not stored again.
            ValueCache.INSTANCE.putValue(fontNames[index], heightStep, width, textSize);
            return true;
        }

        return false;
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        this.titleBottomMargin = resources.getDimensionPixelSize(DimenRes.widget_title_bottom_margin);
        this.widgetPadding = resources.getDimensionPixelOffset(DimenRes.widget_padding) * 2;
        // Set before applyTheme, since fitTextSize uses it as its lower bound.
        this.minTextSize = OsUtil.dpToPxInt(12f, getContext());

        // heightStep is still 0 here, so this call only sets up paints, font names and the label
        // spacing, and fits nothing.
        applyTheme(ThemesManager.getInstance().getCurrentAppTheme());
    }

    private boolean updateTextSizes(int rowHeight, int width) {
        // Stored before fitting, so children that are pushed values afterwards get this height
        // even when no size changed.
        this.contentHeight = rowHeight;

        boolean sizeUpdated = false;
        int i = 0;
        Paint[] paints = this.paints;
        for (Paint textPaint : paints) {
            if (textPaint != null) {
                // Using |= runs the fit for every paint instead of stopping at the first change; i
                // still advances past null slots to keep the indices aligned.
                sizeUpdated |= fitTextSize(textPaint, i, rowHeight, width);
            }
            i++;
        }
        return sizeUpdated;
    }

    /**
     * Only direct ViewGroup children are visited; the deeper scan happens inside applyTextSizeMax.
     */
    private void updateChildTextSizes() {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                setTextSizeMaxChanged(group);
            }
        }
    }

    /**
     * At each level only the first TextSizeMaxAware gets a size, then the scan stops. drillDown
     * reaches only one nested level, because the recursive call passes false.
     */
    private void applyTextSizeMax(ViewGroup group, boolean drillDown) {
        int childCount = group.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextSizeMaxAware) {
                TextSizeMaxAware themedTextView = (TextSizeMaxAware) child;
                String themeFont = themedTextView.getThemeFont();
                int fontIndex = themeFontIndex(themeFont);
                // Before any fit this passes 0.
                themedTextView.setTextSizeMax(textSizes[fontIndex]);
                break;
            } else if (drillDown && child instanceof ViewGroup) {
                applyTextSizeMax((ViewGroup) child, false);
            }
        }

        // The group itself gets the content height whether or not a sized child was found,
        // including a nested group reached during drill-down.
        if (group instanceof ContentHeightAware) {
            ContentHeightAware av = (ContentHeightAware) group;
            av.setContentHeight(contentHeight);
        }
    }

    private void setTextSizeMaxChanged(ViewGroup group) {
        applyTextSizeMax(group, true);
    }

    public void applyTheme(AppTheme appTheme) {
        final Context context = getContext();
        ThemesManager themesManager = ThemesManager.getInstance();

        // The spacing of the name-label style is the label line that availableRowHeight subtracts
        // from each row.
        Paint paint = appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle())
                .createPaint(context, themesManager, appTheme);
        fontSpacing = (int) paint.getFontSpacing();

        int i = 0;
        for (String key : themeFontKeys) {
            String fontName = appTheme.getFont(key);
            Typeface typeface = themesManager.loadTypeface(context, fontName);
            // Existing Paint objects are reused and only their typeface changes, so text sizes
            // already set on them carry over.
            if (paints[i] == null) {
                paints[i] = new Paint();
            }
            Paint p = paints[i];
            p.setTypeface(typeface);

            // The font name is part of the cache key in fitTextSize, so each font keeps its own
            // cached sizes.
            fontNames[i] = fontName;

            i++;
        }

        //check if the grid has already been laid out
        if (heightStep > 0) {
            int rowHeight = availableRowHeight(heightStep);
            //update textSizes
            boolean notify = updateTextSizes(rowHeight, getMeasuredWidth());
            if (notify) {
                updateChildTextSizes();
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // With saving disabled, the child's own state is not saved or restored by the framework.
        child.setSaveEnabled(false);

        // Current sizes, content height and paddings are handed over before super.addView, so a
        // child added after measurement starts with the same values as the others; setPadding
        // calls made later are not sent to it.
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            setTextSizeMaxChanged(group);
        }

        if (child instanceof ContentHeightAware) {
            if (contentHeight > 0) {
                ContentHeightAware av = (ContentHeightAware) child;
                av.setContentHeight(contentHeight);
            }
        }

        if (child instanceof GridChild) {
            GridChild gridChild = (GridChild) child;
            gridChild.setContentPaddings(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        super.addView(child, index, params);
    }

    /**
     * Calculates a row height, by subtracting widget's paddings, text label height and title bottom margin
     * from passed height.
     */
    protected int availableRowHeight(int heightStep) {
        return heightStep - widgetPadding - fontSpacing - titleBottomMargin;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type return false, so the framework converts them through
        // generateLayoutParams.
        return p instanceof GridLayoutParams;
    }

    /**
     * There is no way to turn this off, and it does not request a layout.
     */
    public void enableSingleRow() {
        this.singleRow = true;
    }

    public float getTextSize(String themeFont) {
        int fontIndex = themeFontIndex(themeFont);
        return textSizes[fontIndex];
    }

    /**
     * Uses the same formula as onLayout, but with the current width. Pixels left over from the
     * integer division are split between both sides: width 1005, horizontal padding 40 and 3
     * columns give a step of 321, with 2 spare pixels and an offset of 1, so column 2 starts at
     * paddingLeft + 1 + 642.
     */
    public int columnX(int column) {
        int width = getWidth() - horizontalPadding;
        int widthStep = width / columns;
        int leftOffset = (width - (widthStep * columns)) / 2;

        return paddingLeft + leftOffset + (widthStep * column);
    }

    public int rowY(int row) {
        // Matches onLayout, which moves row 0 to the top edge in single-row mode.
        if (singleRow && row == 0) {
            return 0;
        }

        // Divides by rows rather than visibleRowsCount, as onLayout does.
        int height = getHeight() - verticalPadding;
        int heightStep = height / rows;
        int topOffset = (height - (heightStep * rows)) / 2;

        return paddingTop + topOffset + (heightStep * row);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Sets only the inherited MATCH_PARENT sizes; the grid position is row 0, column 0, with
        // zero spans.
        return new GridLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new GridLayoutParams(p);
    }

    public int getColumns() {
        return columns;
    }

    public int getExtraPaddingVertical() {
        return extraPaddingVertical;
    }

    /**
     * extraPaddingVertical is 0 until updateViewLayout has run.
     */
    public int getFullPaddingTop() {
        return paddingTop + extraPaddingVertical;
    }


    /**
     * 0 until the first onLayout; applyTheme uses a positive value to tell that the grid has been
     * laid out.
     */
    public int getHeightStep() {
        return heightStep;
    }

    public int getLayoutPaddingBottom() {
        return paddingBottom;
    }


    public int getLayoutPaddingTop() {
        return paddingTop;
    }

    public int getRows() {
        return rows;
    }

    public int getVisibleRowsCount() {
        return this.visibleRowsCount;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }


    public int getWidthStep() {
        return widthStep;
    }

    public boolean isSingleRow() {
        return singleRow;
    }

    /**
     * Margins are not applied: a non-negative width or height computed in onMeasure makes
     * getChildMeasureSpec return EXACTLY that size, for example EXACTLY 320 for a width of 320.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();

        child.measure(getChildMeasureSpec(parentWidthMeasureSpec, widthUsed, lp.width),
                getChildMeasureSpec(parentHeightMeasureSpec, heightUsed, lp.height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int fullWidth = width - horizontalPadding;
        final int height = b - t;
        final int fullHeight = height - verticalPadding;

        // The steps come from the final bounds and are kept for updateViewLayout, columnX-style
        // callers and the getters; leftover pixels centre the grid.
        int widthStep = fullWidth / columns;
        this.widthStep = widthStep;

        int heightStep = fullHeight / rows;
        this.heightStep = heightStep;

        final int leftOffset = (fullWidth - (widthStep * columns)) / 2 + paddingLeft;
        final int topOffset = (fullHeight - (heightStep * rows)) / 2 + paddingTop;
        int childTopOffset;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child == null) {
                continue;
            }
            if (!(child.getLayoutParams() instanceof GridLayoutParams)) {
                continue;
            }

            GridLayoutParams layoutParams = (GridLayoutParams) child.getLayoutParams();

            // The height is recomputed from the step here, but the width keeps the value onMeasure
            // set.
            layoutParams.height = heightStep * layoutParams.rowSpan;
            childTopOffset = topOffset + (heightStep * layoutParams.row);

            int childBottom = childTopOffset + layoutParams.height;
            int childLeftOffset = leftOffset + (widthStep * layoutParams.column);

            if (child instanceof GridChild) {
                GridChild gridChild = (GridChild) child;
                // In single-row mode a row-0 child starts at the top edge. If it covers every
                // visible row and every row is visible, it also reaches the bottom edge, so it
                // spans the padding on both sides.
                if (singleRow) {
                    if (layoutParams.row == 0) {
                        childTopOffset = 0;
                        if (layoutParams.row + layoutParams.rowSpan == getVisibleRowsCount()
                                && getRows() == getVisibleRowsCount()) {
                            childBottom = height;
                        }
                    }
                }
                // A child that is not column aligned is placed from x 0 at the full layout width,
                // whatever its column.
                if (!gridChild.isColumnAligned()) {
                    layoutParams.width = width;
                    child.layout(0, childTopOffset, layoutParams.width, childBottom);
                    continue;
                }

                child.layout(childLeftOffset, childTopOffset, childLeftOffset + layoutParams.width, childBottom);
            } else {
                child.layout(childLeftOffset, childTopOffset, childLeftOffset + layoutParams.width, childBottom);
            }
        }
    }

    /**
     * Example: width 1080, horizontal padding 40 and 2 columns give a step of 520. In multi-window
     * mode, or when the height is 0, the row height is 702. Otherwise, with a height of 1600,
     * vertical padding 40 and 4 rows it is 390 if the spec is EXACTLY, and with 3 visible rows it
     * is 520 if it is not.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec); //available width remained till right side of screen

        int availableHeightMode = MeasureSpec.getMode(heightMeasureSpec); //this could be UNSPECIFIED, this means Wrap content
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec); //available height till the bottom of screen

        int heightStep;
        int widthStep = (width - horizontalPadding) / columns;

        if (inMultiWindow || availableHeight == 0) {
            //apply 1.35 aspect ratio of height to width, in multi-window mode or when height has no value
            heightStep = (int) (widthStep * 1.35f);
        } else {
            heightStep = availableHeight - verticalPadding;
            if (availableHeightMode == MeasureSpec.EXACTLY) {
                heightStep = heightStep / rows;
            } else {
                heightStep = heightStep / visibleRowsCount;
            }
        }

        boolean heightUpdated = widthStep > 0 && heightStep > 0 && (lastWidth != width || lastHeight != availableHeight);

        // Fonts are refitted only when a spec size changes; their result decides whether children
        // are pushed new sizes in the loop below.
        if (lastWidth != width || lastHeight != availableHeight) {
            lastWidth = width;
            lastHeight = availableHeight;
            //pass calculated height of single row to measure text sizes
            heightUpdated = updateTextSizes(availableRowHeight(heightStep), width);
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child == null) {
                continue;
            }
            if (!(child.getLayoutParams() instanceof GridLayoutParams)) {
                continue;
            }

            GridLayoutParams layoutParams = (GridLayoutParams) child.getLayoutParams();

            if (heightUpdated && child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                setTextSizeMaxChanged(group);
            }

            if (child instanceof GridChild) {
                GridChild gridChild = (GridChild) child;
                if (!gridChild.isColumnAligned()) {
                    layoutParams.width = width;
                } else {
                    layoutParams.width = widthStep * layoutParams.columnSpan;
                }
            } else {
                layoutParams.width = widthStep * layoutParams.columnSpan;
            }

            layoutParams.height = heightStep * layoutParams.rowSpan;

            // In single-row mode a row-0 child that covers all rows takes the whole available
            // height. Otherwise it is made taller by paddingTop, matching onLayout, which moves
            // its top to 0 but keeps its bottom.
            if (singleRow) {
                if (layoutParams.row == 0) {
                    if (layoutParams.row + layoutParams.rowSpan == getVisibleRowsCount()
                            && getRows() == getVisibleRowsCount()) {
                        layoutParams.height = availableHeight;
                    } else {
                        layoutParams.height = layoutParams.height + paddingTop;
                    }
                }
            }


            // Since every size is exact, passing the paddings as used space doesn't change the
            // child specs.
            measureChildWithMargins(child, widthMeasureSpec, horizontalPadding, heightMeasureSpec, verticalPadding);
        }


        // Here the measured height is all rows stacked plus the paddings, for example 5 rows of
        // 520 with 20 + 20 padding give 2640; otherwise the spec size is used as is.
        if (inMultiWindow) {
            availableHeight = heightStep * rows + paddingTop + paddingBottom;
        } else if (rows > visibleRowsCount) {
            availableHeight = heightStep * rows + paddingTop + paddingBottom;
        }


        setMeasuredDimension(width, availableHeight);
    }

    /**
     * Doesn't request a layout; the new count applies from the next measure pass.
     */
    public void setColumns(int columns) {
        if (columns <= 0) {
            throw new IllegalArgumentException("columns should be >= 0");
        }
        this.columns = columns;
    }

    public void setInMultiWindowOrLandscape(boolean inMultiWindow) {
        // A layout is requested only when the mode actually changes.
        if (this.inMultiWindow == inMultiWindow) {
            return;
        }
        this.inMultiWindow = inMultiWindow;
        requestLayout();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        horizontalPadding = left + right;
        verticalPadding = top + bottom;
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        this.paddingLeft = start;
        this.paddingRight = end;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        horizontalPadding = start + end;
        verticalPadding = top + bottom;
    }

    public void setRows(int rows) {
        if (rows <= 0) {
            throw new IllegalArgumentException("rows should be >= 0");
        }
        this.rows = rows;
    }

    public void setVisibleRowsCount(int visibleRowsCount) {
        if (visibleRowsCount <= 0) {
            throw new IllegalArgumentException("visibleRowsCount should be >= 0");
        }
        this.visibleRowsCount = visibleRowsCount;
    }

    /**
     * Positions the updated view at once, using the steps from the last onLayout instead of
     * waiting for a layout pass. Example: height 1643, vertical padding 40, 4 rows of 400 give an
     * extra padding of 1. Unlike onLayout, a non-GridChild's width comes from its column span
     * here, and a GridChild that is not column aligned gets the measured width.
     */
    @Override
    public void updateViewLayout(View view, LayoutParams params) {
        super.updateViewLayout(view, params);

        extraPaddingVertical = (getHeight() - verticalPadding - heightStep * rows) / 2;

        int paddingLeft = (getWidth() - horizontalPadding - (widthStep * columns)) / 2 + this.paddingLeft;
        int paddingTop = extraPaddingVertical + this.paddingTop;

        int width;
        int childTopOffset;
        if (params instanceof GridLayoutParams) {
            GridLayoutParams layoutParams = (GridLayoutParams) params;

            childTopOffset = paddingTop + (this.heightStep * layoutParams.row);
            int childBottom = childTopOffset + layoutParams.rowSpan * this.heightStep;

            if (view instanceof GridChild) {
                GridChild gridChild = (GridChild) view;
                if (singleRow) {
                    if (layoutParams.row == 0) {
                        childTopOffset = 0;
                        if (layoutParams.row + layoutParams.rowSpan == getVisibleRowsCount()
                                && getRows() == getVisibleRowsCount()) {
                            childBottom = getHeight();
                        }
                    }
                }
                if (!gridChild.isColumnAligned()) {
                    layoutParams.width = getMeasuredWidth();
                    view.layout(0, childTopOffset, layoutParams.width, childBottom);
                } else {
                    paddingLeft = paddingLeft + (this.widthStep * layoutParams.column);
                    view.layout(paddingLeft, childTopOffset, paddingLeft + layoutParams.width, childBottom);
                }
            } else {
                paddingLeft = paddingLeft + (this.widthStep * layoutParams.column);
                width = paddingLeft + layoutParams.columnSpan * this.widthStep;
                view.layout(paddingLeft, childTopOffset, width, childBottom);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        // Used when inflating from XML; only the inherited attributes are read, so the grid
        // position still has to be set through the setters.
        return new GridLayoutParams(getContext(), attributeSet);
    }
}
