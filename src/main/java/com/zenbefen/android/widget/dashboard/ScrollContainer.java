package com.zenbefen.android.widget.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The vertical scroller of one dashboard page. It holds the page's widget grid, can be switched
 * off (in edit mode and for the hidden page) and reports its scroll to the page.
 */
class ScrollContainer extends ScrollView {

    interface ScrollListener {
        void onScrolled(int scrollY);
    }

    private boolean scrollEnabled = true;
    private boolean inMultiWindow;
    private ScrollListener scrollListener;

    ScrollContainer(Context context) {
        super(context);
        // The grid draws its own background; the scroller adds no edge glow over it.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * While disabled, touches pass through to the widgets and the dashboard, and no drag of the
     * finger scrolls. Scrolling by code (scrollTo, scrollBy, fling) still works.
     */
    void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * In multi-window or landscape the grid sizes its rows from the width, so the content is
     * measured again.
     */
    void setInMultiWindowOrLandscape(boolean inMultiWindow) {
        if (this.inMultiWindow == inMultiWindow) {
            return;
        }
        this.inMultiWindow = inMultiWindow;
        requestLayout();
    }

    /**
     * A forced size stretches the grid to the height of the container, so all its rows share the
     * visible height.
     */
    void setForcedSize(boolean forcedSize) {
        setFillViewport(forcedSize);
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
        }
    }
}
