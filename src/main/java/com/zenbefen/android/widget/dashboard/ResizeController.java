/*
 * Runs the interactive resize of a dashboard widget through a ResizeFrameView overlay. startResize
 * records the widget id in position, checks the type's ResizeSupport and sizes, places the frame
 * over the widget and shows it after its next layout. handleTouch then picks the dragged edge on
 * DOWN, turns each MOVE into new grid cells that tabState must accept before the widget changes,
 * and ends on UP or OUTSIDE with a ResizeAnimation. addFrame must run before startResize, which
 * uses the frame without a null check; hide resets position to -1 and calls
 * setDisallowIntercept(false).
 */
package com.zenbefen.android.widget.dashboard;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.ResizeSupport;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

class ResizeController {

    private DashboardLayout dashboard;

    private ResizeFrameView frame;
    /**
     * Id of the widget being resized, looked up with getWidgetById; -1 means no resize is running.
     */
    private int position = -1;

    private View.OnLayoutChangeListener layoutChangeListener;

    /**
     * Widget edges in grid cells, copied on DOWN with right and bottom exclusive, so x 2 and width
     * 3 give left 2 and right 5. The edge opposite the dragged one stays at these values during
     * the drag.
     */
    private Rect bounds = new Rect();

    private int dragMode = Gravity.LEFT;

    /**
     * Pixel position of the previous event; each MOVE works only on the difference from it.
     */
    private int lastTouchX;
    private int lastTouchY;

    private Size minSize;
    /**
     * Grid-cell limits taken from the widget type on each startResize.
     */
    private Size maxSize;

    /**
     * Minimum size in pixels, as cells times grid step; for example, 2 columns of 120 px give 240.
     */
    private int minPixelWidth;
    private int minPixelHeight;

    ResizeController(DashboardLayout dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * Created once so that hide can remove the same instance. It removes itself on the first
     * layout, so the frame appears only after startResize's sizes are applied, and the shown
     * notification fires once per start.
     */
    private View.OnLayoutChangeListener getLayoutChangeListener() {
        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    frame.removeOnLayoutChangeListener(this);
                    frame.setVisibility(View.VISIBLE);

                    if (dashboard.getDashboardListener() != null) {
                        dashboard.getDashboardListener().onResizeFrameShown();
                    }
                }
            };
        }
        return layoutChangeListener;
    }

    private void hide() {
        // The hidden notification is sent only if the frame was shown, because hide also runs when
        // it never became visible, such as on a DOWN outside every handle.
        if (frame.getVisibility() == View.VISIBLE && dashboard.getDashboardListener() != null) {
            dashboard.getDashboardListener().onResizeFrameHidden();
        }

        frame.removeOnLayoutChangeListener(getLayoutChangeListener());
        frame.setVisibility(View.INVISIBLE);
        position = -1;
        dashboard.setForegroundRows(dashboard.getBestRowsCount(), false);

        dashboard.setDisallowIntercept(false);
    }

    private void finishResize() {
        // The widget may have been removed during the gesture; then the frame is just hidden with
        // no animation.
        Widget widget = dashboard.getWidgetById(position);
        if (widget == null) {
            hide();
            return;
        }

        dashboard.startAnimation(ResizeAnimation.create(dashboard, widget));
    }

    private void copyBounds(Widget widget) {
        // Bounds are in grid cells, not pixels.
        bounds.left = widget.getX();
        bounds.top = widget.getY();
        bounds.right = (widget.getX() + widget.getWidth());
        bounds.bottom = (widget.getY() + widget.getHeight());
    }

    public void addFrame() {
        frame = new ResizeFrameView(dashboard.getContext());
        frame.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dashboard.addView(frame, params);
    }

    ResizeFrameView getFrame() {
        return frame;
    }

    public void startResize(int position) {
        this.position = position;
        Widget widget = dashboard.getWidgetById(position);
        if (widget == null) {
            this.position = -1;
            return;
        }

        WidgetType type = widget.getType();

        ResizeSupport resizeSupport = type.getResizeSupport();
        if (resizeSupport == ResizeSupport.NONE) {
            return;
        }

        minSize = type.getMinSize();
        maxSize = type.getMaxSize();

        // At minimum width and height the widget can't shrink, since moves below the minimum are
        // never applied. The resize then starts only if tabState reports a neighbor in an allowed
        // direction; a type resizable both ways needs either one.
        boolean needToCheckSize =
                widget.getWidth() == minSize.getWidth() && widget.getHeight() == minSize.getHeight();

        //disallow resizing if we cannot resize widget
        if (needToCheckSize) {
            if (resizeSupport == ResizeSupport.HORIZONTAL) {
                if (!dashboard.tabState.hasNeighborHorizontal(widget)) {
                    this.position = -1;
                    return;
                }
            } else if (resizeSupport == ResizeSupport.VERTICAL) {
                if (!dashboard.tabState.hasNeighborVertical(widget)) {
                    this.position = -1;
                    return;
                }
            } else if (!dashboard.tabState.hasNeighborHorizontal(widget) && !dashboard.tabState.hasNeighborVertical(widget)) {
                this.position = -1;
                return;
            }
        }

        // Set before the frame is shown, and cleared again in hide.
        dashboard.setDisallowIntercept(true);

        frame.updateHandles(resizeSupport);

        TextSizingGridLayout grid = dashboard.getWidgetsLayout();

        // columnX and rowY give the pixel origin of the widget's cell. Subtracting the scroll
        // position places the frame in the dashboard's visible coordinates.
        int x = grid.columnX(widget.getX());
        int y = grid.rowY(widget.getY());

        minPixelWidth = minSize.getWidth() * grid.getWidthStep();
        minPixelHeight = minSize.getHeight() * grid.getHeightStep();

        frame.setX(x);
        frame.setY(y - dashboard.getScrollView().getScrollY());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        // For example, 3 cells at a width step of 120 give 360 px. The new sizes take effect on
        // the requestLayout below, which also triggers the listener that shows the frame.
        params.width = widget.getWidth() * grid.getWidthStep();
        params.height = widget.getHeight() * grid.getHeightStep();

        //the frame is shown once it has been laid out with the new size
        frame.addOnLayoutChangeListener(getLayoutChangeListener());

        frame.requestLayout();
    }

    public void onViewDoubleTap(View v, MotionEvent event) {
        if (frame == null) {
            return;
        }

        // Maps the tapped view to its widget id; -1 means the view holds no widget.
        int id = dashboard.getWidgetIdForViewId(v.getId());
        if (id == -1) {
            return;
        }

        startResize(id);
    }

    public boolean isVisible() {
        return frame != null && frame.getVisibility() == View.VISIBLE;
    }

    public boolean handleTouch(MotionEvent event) {
        if (frame == null) {
            return false;
        }

        // A touch arriving with no resize running just hides the frame and is consumed.
        if (position == -1) {
            hide();
            return true;
        }

        Widget widget = dashboard.getWidgetById(position);
        if (widget == null) {
            hide();
            return true;
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        int action = event.getAction();

        // The listener is told about the final size first, then the frame animates; the false
        // argument is passed as given.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
            if (dashboard.getDashboardListener() != null) {
                dashboard.getDashboardListener().onWidgetResized(widget, false, widget.getId());
            }
            finishResize();
        } else if (action == MotionEvent.ACTION_MOVE) {
            int x = widget.getX();
            int y = widget.getY();
            int h = widget.getHeight();
            int w = widget.getWidth();

            TextSizingGridLayout grid = dashboard.getWidgetsLayout();

            ViewGroup.LayoutParams params = frame.getLayoutParams();
            switch (dragMode) {
                case Gravity.RIGHT: {
                    int pixelDiff = touchX - lastTouchX;
                    // Right edge: the width follows the finger. With a step of 100, a 300 px frame
                    // dragged 140 px right is 440 px wide, giving w = 4 cells if the maximum
                    // allows it.
                    params.width += pixelDiff;

                    if (params.width < minPixelWidth) {
                        params.width = minPixelWidth;
                    }

                    w = Math.min((params.width / grid.getWidthStep()), maxSize.getWidth());
                    break;
                }
                case Gravity.LEFT: {
                    // Left edge: moving left gives a positive difference, which widens the frame
                    // and shifts it left by the same amount, so its right side stays put.
                    int pixelDiff = lastTouchX - touchX;
                    params.width += pixelDiff;

                    if (params.width < minPixelWidth) {
                        params.width = minPixelWidth;
                        // When clamped to the minimum, the frame is placed so its right side stays
                        // at the fixed right column.
                        int rightBound = grid.columnX(bounds.right) - minPixelWidth;
                        frame.setX(rightBound);
                    } else {
                        frame.setX(frame.getX() - pixelDiff);
                    }
                    // Adding 0.8 before truncating rounds the left column up once the frame is 20
                    // percent into it. With a step of 100, x 330 gives 4 and x 310 gives 3.
                    int widgetLeft = (int) ((frame.getX() / grid.getWidthStep()) + 0.8f);
                    // The width is measured back from the fixed right edge and capped, and x is
                    // then derived from it, so capping moves the left edge rather than the right.
                    w = Math.min(bounds.right - widgetLeft, maxSize.getWidth());
                    x = bounds.right - w;
                    break;
                }
                case Gravity.TOP: {
                    int pixelDiff = lastTouchY - touchY;
                    params.height += pixelDiff;

                    if (params.height < minPixelHeight) {
                        params.height = minPixelHeight;
                        // Same as the left-edge case on the vertical axis, but the scroll position
                        // is subtracted because the frame's y is in visible coordinates.
                        int topBound = grid.rowY(bounds.bottom) - minPixelHeight - dashboard.getScrollView().getScrollY();
                        frame.setY(topBound);
                    } else {
                        frame.setY(frame.getY() - pixelDiff);
                    }

                    // The scroll is added back so the row is computed in content coordinates, with
                    // the same 20 percent rounding.
                    int widgetTop = (int) ((frame.getY() + dashboard.getScrollView().getScrollY()) /
                            (grid.getHeightStep()) + 0.8f);

                    h = Math.min(bounds.bottom - widgetTop, maxSize.getHeight());
                    y = bounds.bottom - h;
                    break;
                }
                case Gravity.BOTTOM: {
                    int pixelDiff = touchY - lastTouchY;
                    params.height += pixelDiff;

                    if (params.height < minPixelHeight) {
                        params.height = minPixelHeight;
                    }

                    // Bottom edge: the height is floored to whole rows and capped, as for the
                    // right edge.
                    h = Math.min((params.height / grid.getHeightStep()), maxSize.getHeight());
                    break;
                }
            }
            frame.requestLayout();

            // The model changes only when a cell value differs and the size is at least the
            // minimum. tryPlaceInCurrentTab decides whether the new rectangle fits; if it refuses,
            // the frame keeps following the finger but the widget stays as it was.
            if ((x != widget.getX()
                    || y != widget.getY()
                    || h != widget.getHeight()
                    || w != widget.getWidth())
                    && h >= minSize.getHeight() && w >= minSize.getWidth()) {
                if (dashboard.tabState.tryPlaceInCurrentTab(widget, x, y, w, h)) {
                    widget.setX(x);
                    widget.setY(y);

                    widget.setWidth(w);
                    widget.setHeight(h);

                    View view = dashboard.findViewByWidgetId(widget.getId());
                    if (view != null) {
                        dashboard.updateWidgetLayoutParams(view, widget);
                    }
                }
            }

            // Saved after every move, accepted or not, so the next difference starts from this
            // event.
            lastTouchX = touchX;
            lastTouchY = touchY;
        } else if (action == MotionEvent.ACTION_DOWN) {
            lastTouchX = touchX;
            lastTouchY = touchY;

            // The handles are tested in the order left, right, top, bottom; hidden handles have
            // empty hit areas and never match.
            if (frame.getLeftHitArea().contains(touchX, touchY)) {
                dragMode = Gravity.LEFT;
                copyBounds(widget);
            } else if (frame.getRightHitArea().contains(touchX, touchY)) {
                dragMode = Gravity.RIGHT;
                copyBounds(widget);
            } else if (frame.getTopHitArea().contains(touchX, touchY)) {
                dragMode = Gravity.TOP;
                copyBounds(widget);
            } else if (frame.getBottomHitArea().contains(touchX, touchY)) {
                dragMode = Gravity.BOTTOM;
                copyBounds(widget);
            } else {
                // A DOWN outside every handle ends the resize without calling finishResize or
                // notifying onWidgetResized.
                hide();
            }
        }

        // Every event is consumed while the frame exists, so none reach the gesture detector
        // during a resize.
        return true;
    }

    public void cancel() {
        hide();
    }

    public void applyTheme(AppTheme appTheme) {
        if (frame == null) {
            return;
        }

        frame.applyTheme(appTheme);
    }

    public void release() {

    }
}
