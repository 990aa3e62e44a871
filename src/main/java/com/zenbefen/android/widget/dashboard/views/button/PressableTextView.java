/*
 * Turns touches on a text view into selection changes, toggling per tap or, in push mode, holding
 * the selection only while pressed. onTouchEvent feeds a gesture detector whose onDown accepts a
 * gesture only where the subclass's hitTest finds the point on its shape. Every change goes
 * through setSelectedAndNotify, which updates the view and calls the listener. The constructor
 * calls initView, so an override must call super.initView to get touch handling.
 */
package com.zenbefen.android.widget.dashboard.views.button;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

import androidx.core.view.GestureDetectorCompat;

public abstract class PressableTextView extends FontSizeDependentTextView implements ThemeListener {

    private GestureDetectorCompat gestureDetector;

    private boolean pushMode;
    private OnSelectedChangedListener onSelectedChangedListener;
    /**
     * Ends the short flash a quick tap shows in push mode.
     */
    private Runnable unpressRunnable = new Runnable() {
        @Override
        public void run() {
            setSelectedAndNotify(false);
        }
    };

    public PressableTextView(Context context) {
        super(context);
        initView(context);
    }

    public OnSelectedChangedListener getOnSelectedChangedListener() {
        return onSelectedChangedListener;
    }

    /**
     * The listener is called on every call, even when the selection did not change.
     */
    protected void setSelectedAndNotify(boolean enabled) {
        setSelected(enabled);
        invalidate();

        if (onSelectedChangedListener != null) {
            onSelectedChangedListener.onSelectedChanged(enabled);
        }
    }

    /**
     * Sets up touch handling through a gesture detector.
     */
    protected void initView(Context context) {
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {
            // pressShown marks that onShowPress already acted in this gesture so onSingleTapUp
            // does not act again; pressHit records whether the gesture began on the shape.
            private boolean pressShown;
            private boolean pressHit;

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (!pressHit) {
                    return;
                }
                pressShown = true;
                if (pushMode) {
                    // Keeps a scrolling parent from taking the gesture while held; onTouchEvent
                    // releases this on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setSelectedAndNotify(true);
                } else {
                    setSelectedAndNotify(!isSelected());
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (pushMode) {
                    if (!pressShown) {
                        setSelectedAndNotify(true);
                        // A quick tap never reaches onShowPress, so the push shows for 50 ms and
                        // unpressRunnable then undoes it.
                        postDelayed(unpressRunnable, 50);
                    }
                } else if (!pressShown) {
                    setSelectedAndNotify(!isSelected());
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                pressShown = false;
                // Returning false makes the detector report the down as unhandled, so the view
                // gets no more events of this gesture.
                return pressHit = hitTest(e.getX(), e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // Holding the button never turns into a long press.
        gestureDetector.setIsLongpressEnabled(false);
    }

    protected abstract boolean hitTest(float x, float y);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending unpress so it does not run after detach.
        removeCallbacks(unpressRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        // This runs before the detector, so on a quick tap the selection set by onSingleTapUp is
        // cleared later by the delayed unpress, not here.
        if ((ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_OUTSIDE) && pushMode) {
            if (isSelected()) {
                setSelectedAndNotify(false);
            }
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return gestureDetector.onTouchEvent(ev);
    }

    public abstract String getThemeName();

    public boolean isPushMode() {
        return pushMode;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

}
