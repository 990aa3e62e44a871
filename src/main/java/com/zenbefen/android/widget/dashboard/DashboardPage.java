package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One page of the dashboard: a scroller holding the 8-column widget grid, with the grid of cells
 * drawn behind the widgets. The dashboard keeps two pages, the one in front and the one it swaps
 * in when another tab is selected.
 */
final class DashboardPage extends FrameLayout {

    /**
     * Rows that fill the page's height; further rows are reached by scrolling.
     */
    private static final int VISIBLE_ROWS = 12;

    interface TabScrollChangedListener {
        void onScrollChanged(int tabIndex, int scrollY);
    }

    final ScrollContainer scrollContainer;
    final TextSizingGridLayout widgetsLayout;
    final GridDrawable gridDrawable;

    /**
     * Index of the tab loaded into this page; -1 while it holds none.
     */
    int tabPosition = -1;

    private TabScrollChangedListener tabScrollChangedListener;

    DashboardPage(Context context) {
        super(context);

        widgetsLayout = new TextSizingGridLayout(context);
        widgetsLayout.setColumns(8);
        widgetsLayout.setVisibleRowsCount(VISIBLE_ROWS);
        widgetsLayout.setRows(VISIBLE_ROWS);

        gridDrawable = new GridDrawable(context, 8, VISIBLE_ROWS);
        widgetsLayout.setBackground(gridDrawable);

        scrollContainer = new ScrollContainer(context);
        scrollContainer.setScrollListener(new ScrollContainer.ScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                // Only the visible band of cells is drawn.
                gridDrawable.setScroll(scrollY, scrollY + scrollContainer.getHeight());
                if (tabScrollChangedListener != null) {
                    tabScrollChangedListener.onScrollChanged(tabPosition, scrollY);
                }
            }
        });
        scrollContainer.addView(widgetsLayout, new ScrollContainer.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(scrollContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setOnTabScrollChangedListener(TabScrollChangedListener listener) {
        this.tabScrollChangedListener = listener;
    }

    /**
     * The padding goes to the grid inside the scroller, so the page itself stays edge to edge
     * and the cells line up with the widgets.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        widgetsLayout.setPadding(left, top, right, bottom);
        gridDrawable.setPadding(left, top);
    }
}
