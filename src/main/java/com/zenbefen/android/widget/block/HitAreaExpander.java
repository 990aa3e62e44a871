package com.zenbefen.android.widget.block;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * This class takes a child view and start away to expand its hit area.
 * Use it as a runnable
 * TouchDelegates should be done on the UI Thread, we use a Runnable object here to ensure that.
 */
public final class HitAreaExpander implements Runnable {
    private View hitView;
    private View touchView;

    public HitAreaExpander(View hitView, View touchView) {
        this.hitView = hitView;
        this.touchView = touchView;
    }

    @Override
    public void run() {
        // The hit rect grows by its own height and width on each side, giving three times each
        // size, e.g. a 24x24 icon gets a 72x72 touch area.
        Rect rect = new Rect();
        hitView.getHitRect(rect);
        final int height = rect.height();
        final int width = rect.width();
        rect.top    -= height;
        rect.bottom += height;
        rect.left   -= width;
        rect.right  += width;
        TouchDelegate touchDelegate = new TouchDelegate(rect, hitView);
        // sets the delegate on the parent view, such that touches
        // within the touch delegate bounds are routed to the child.
        touchView.setTouchDelegate(touchDelegate);

        // Drops the view references so this runnable holds no views once it has run.
        hitView = null;
        touchView = null;
    }
}
