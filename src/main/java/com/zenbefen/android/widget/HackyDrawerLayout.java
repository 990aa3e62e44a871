/*
 * DrawerLayout that honours a child's request to stop interception for the rest of a gesture
 * without asking the drawer at all. It also turns any exception from the drawer's own interception
 * into a logged "not intercepted" answer.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenbefen.android.AppLogger;

/**
 * Catches and logs exceptions thrown while intercepting touch events
 */
public class HackyDrawerLayout extends DrawerLayout {

    private boolean disallowIntercept = false;

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyDrawerLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture starts with interception allowed again.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            disallowIntercept = false;
        }
        // While a child has disallowed interception, the drawer's logic is skipped and the touch
        // goes on to the child.
        if (disallowIntercept) {
            return false;
        }
        try {
            // After an exception the event is treated as not intercepted, so the children still
            // receive it.
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            AppLogger.logError("HackyDrawerLayout", "onInterceptTouchEvent", e);
        }
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The flag is stored here as well as passed up, because it is what onInterceptTouchEvent
        // checks.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
