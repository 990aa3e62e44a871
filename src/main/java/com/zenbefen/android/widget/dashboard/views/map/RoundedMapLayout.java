package com.zenbefen.android.widget.dashboard.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.zenbefen.android.widget.RoundedFrameLayout;

/**
 * Rounded frame around the map widget's MapView. While enabled (project running) the map takes
 * the touches and keeps the dashboard from scrolling under a pan; while disabled the touches skip
 * the map and go to the dashboard, so the widget can be moved and opened in edit mode.
 */
public class RoundedMapLayout extends RoundedFrameLayout {

    public RoundedMapLayout(Context context) {
        super(context);
    }

    public RoundedMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepted events reach this layout's onTouchEvent, which does not consume them.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
