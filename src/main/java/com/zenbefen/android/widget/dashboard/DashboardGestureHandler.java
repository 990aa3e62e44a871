/*
 * Turns raw dashboard touches into gestures. onTouch sends events to the grid controller while it
 * is visible, or to the drag controller while a drag runs, but only when dragging is enabled.
 * Everything else goes to a GestureDetectorCompat whose listener acts on the dashboard. Taps and
 * context clicks that land on a tile of the device-tiles widget click that tile, and other taps go
 * to handleTouchTap. Vertical scrolls move the tile list while it can still move and the dashboard
 * otherwise; double taps go to the grid controller and long presses start a drag.
 */
package com.zenbefen.android.widget.dashboard;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.WidgetUtil;

import androidx.core.view.GestureDetectorCompat;

class DashboardGestureHandler {

    /**
     * One listener instance serves both the gesture and the double-tap callbacks, so scrollOffset
     * and doubleTapped are shared by every callback of a gesture.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Horizontal scroll distance summed since the last DOWN or the last mostly vertical scroll
        // step; once its magnitude passes 20 px, every further horizontal step cancels a pending
        // drag.
        private int scrollOffset = 0;
        // Set when a double tap hits a view. It makes the rest of that double-tap sequence
        // consumed, and a long press within that sequence is dropped.
        private boolean doubleTapped;

        @Override
        public boolean onContextClick(MotionEvent e) {
            Widget deviceTilesWidget = WidgetUtil.findWidgetByType(dashboard.getWidgets(), WidgetType.DEVICE_TILES);
            if (deviceTilesWidget != null) {
                View tileTemplateContainer = dashboard.findViewByWidgetId(deviceTilesWidget.getId());
                if (tileTemplateContainer != null) {
                    int scrollY = dashboard.getScrollView().getScrollY();
                    // The touch y is in the dashboard's visible coordinates, and adding the scroll
                    // position puts it in the space of the container's top and bottom. For
                    // example, a touch at 150 with scrollY 400 gives 550, which is inside a
                    // container spanning 500 to 900.
                    float offsetY = e.getY() + scrollY;
                    if (offsetY >= tileTemplateContainer.getTop() && offsetY < tileTemplateContainer.getBottom()) {
                        RecyclerView tiles = tileTemplateContainer.findViewById(ViewIds.tiles);
                        // The y is made relative to the container's top, 50 in the example above;
                        // when no tile is under it, the tap falls through to handleTouchTap.
                        View view = tiles.findChildViewUnder(e.getX(), offsetY - tileTemplateContainer.getTop());
                        if (view != null) {
                            view.performClick();
                            return true;
                        }
                    }
                }
            }

            dashboard.handleTouchTap(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only a double tap on a view is claimed; otherwise it returns false, doubleTapped
            // stays unset and the rest of the sequence is not consumed.
            View view = dashboard.findViewAtTouch(e);
            if (view != null) {
                doubleTapped = true;
                dashboard.gridController.onViewDoubleTap(view, e);
                return true;
            }

            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Events of the double-tap sequence are consumed while the flag is set. The UP that
            // ends the sequence clears the flag but still reports the value read before clearing,
            // so that UP counts as consumed too.
            boolean consumed = doubleTapped;
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                doubleTapped = false;
            }
            return consumed;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new gesture restarts the horizontal accumulation; returning true reports the
            // DOWN as handled, so onTouch returns true for it.
            scrollOffset = 0;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float absY = Math.abs(velocityY);
            // Vertical speed is checked first, so a diagonal fling faster than 200 px/s vertically
            // always scrolls and never cancels a drag.
            if (absY > 200) {
                // The velocity is negated so the content moves with the finger, opposite to the
                // scroll direction.
                dashboard.flingScroll((int) -velocityY);
                return true;
            } else {
                float absX = Math.abs(velocityX);
                if (absX > 100) {
                    // velocityX < 0 means the finger moved left; onScroll passes the same
                    // direction through distanceX > 0.
                    dashboard.cancelPendingDrag(velocityX < 0);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // a long press that follows a double tap is ignored
            if (doubleTapped) {
                doubleTapped = false;
                return;
            }

            View v = dashboard.findViewAtTouch(e);
            if (v != null) {
                dashboard.dragController.startDrag(v, e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The larger axis of this step decides, so a step of dx 5 and dy 12 scrolls and a step
            // of dx 12 and dy 5 counts toward cancelling a drag.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                scrollOffset = 0;

                Widget deviceTilesWidget = WidgetUtil.findWidgetByType(dashboard.getWidgets(), WidgetType.DEVICE_TILES);
                if (deviceTilesWidget != null) {
                    View tileTemplateContainer = dashboard.findViewByWidgetId(deviceTilesWidget.getId());
                    if (tileTemplateContainer != null) {
                        int scrollY = dashboard.getScrollView().getScrollY();
                        float offsetY = e2.getY() + scrollY;
                        if (offsetY >= tileTemplateContainer.getTop() && offsetY < tileTemplateContainer.getBottom()) {
                            RecyclerView tiles = tileTemplateContainer.findViewById(ViewIds.tiles);

                            GridLayoutManager gridLayoutManager = (GridLayoutManager) tiles.getLayoutManager();

                            int dx = 0;
                            // distanceY is the previous y minus the current y, so it is positive
                            // when the finger moves up, toward later tiles.
                            int dy = (int) distanceY;

                            // the tiles list takes the scroll while it can still move in that direction
                            if (gridLayoutManager.findFirstVisibleItemPosition() > 0 && dy < 0
                                    || gridLayoutManager.findLastVisibleItemPosition() < tiles.getAdapter().getItemCount() - 1 && dy > 0) {
                                // With 12 tiles and item 8 last visible, an upward move with dy 15
                                // scrolls the tiles; once item 11 is visible the same move falls
                                // through to the dashboard.
                                tiles.scrollBy(dx, dy);
                                return true;
                            }
                        }
                    }
                }

                dashboard.scrollBy(0, (int) distanceY);
            } else {
                // The compound assignment truncates the float sum to int. Three steps of 8 px
                // reach 24, which passes the 20 px limit on the third step.
                scrollOffset += distanceX;
                if (Math.abs(scrollOffset) > 20) {
                    dashboard.cancelPendingDrag(distanceX > 0);
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Same tile hit test as onContextClick, but this callback only fires once the detector
            // has ruled out a second tap.
            Widget deviceTilesWidget = WidgetUtil.findWidgetByType(dashboard.getWidgets(), WidgetType.DEVICE_TILES);
            if (deviceTilesWidget != null) {
                View tileTemplateContainer = dashboard.findViewByWidgetId(deviceTilesWidget.getId());
                if (tileTemplateContainer != null) {
                    int scrollY = dashboard.getScrollView().getScrollY();
                    float offsetY = event.getY() + scrollY;
                    if (offsetY >= tileTemplateContainer.getTop() && offsetY < tileTemplateContainer.getBottom()) {
                        RecyclerView tiles = tileTemplateContainer.findViewById(ViewIds.tiles);
                        View view = tiles.findChildViewUnder(event.getX(), offsetY - tileTemplateContainer.getTop());
                        if (view != null) {
                            view.performClick();
                            return true;
                        }
                    }
                }
            }

            dashboard.handleTouchTap(event);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    };
    private DashboardLayout dashboard;
    private GestureDetectorCompat detector;

    DashboardGestureHandler(DashboardLayout dashboard) {
        AppLogger.getFactory().getLogger("Dashboard");

        this.dashboard = dashboard;

        this.detector = new GestureDetectorCompat(dashboard.getContext(), gestureListener);
        // Double-tap callbacks go to the same listener, which lets onLongPress see the
        // doubleTapped flag.
        detector.setOnDoubleTapListener(gestureListener);

        // Long presses must stay enabled because onLongPress is where a widget drag starts.
        detector.setIsLongpressEnabled(true);
    }

    public boolean onTouch(MotionEvent event) {
        // The grid controller is checked before the drag controller, so while it is visible a
        // running drag receives no events here.
        if (dashboard.isDragEnabled()) {
            if (dashboard.gridController.isVisible()) {
                return dashboard.gridController.handleTouch(event);
            }

            if (dashboard.dragController.isDragging()) {
                return dashboard.dragController.handleTouch(event);
            }
        }

        // Only when neither controller takes the event does it reach the gesture detector, whose
        // result is returned.
        return detector.onTouchEvent(event);
    }
}
