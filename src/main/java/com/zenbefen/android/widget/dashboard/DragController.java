package com.zenbefen.android.widget.dashboard;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

/**
 * Moves one widget at a time across the grid of an inactive project. A long press lifts the
 * widget: its view is hidden and a captured image of it follows the finger, while the cells where
 * it would land are highlighted. On release the widget takes those cells if they are free, and
 * stays where it was if not. In duplicate mode the widget stays and a copy is placed instead.
 */
class DragController {

    /**
     * Distance from the top or bottom edge within which a dragged widget scrolls the page.
     */
    private static final float SCROLL_EDGE_RATIO = 0.1f;

    private final DashboardLayout dashboard;
    private RoundedWidgetLayout shadowView;

    private boolean dragging;
    private int draggedWidgetId = -1;
    private boolean duplicateMode;

    /**
     * Finger position relative to the dragged image's top-left corner.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    DragController(DashboardLayout dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * Adds the dragged image to the dashboard, hidden until a drag starts.
     */
    void init() {
        shadowView = new RoundedWidgetLayout(dashboard.getContext());
        shadowView.setVisibility(View.INVISIBLE);
        dashboard.addView(shadowView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void applyTheme(AppTheme theme) {
        shadowView.applyTheme(theme);
    }

    void setDuplicateMode(boolean duplicateMode) {
        this.duplicateMode = duplicateMode;
    }

    boolean isDragging() {
        return dragging;
    }

    /**
     * Id of the dragged widget, or -1 when no drag runs.
     */
    int getDraggedWidgetId() {
        return draggedWidgetId;
    }

    /**
     * Only widgets of a project in edit mode (inactive) are dragged.
     */
    void startDrag(View widgetView, MotionEvent event) {
        Project project = dashboard.getProject();
        if (dragging || !dashboard.isDragEnabled() || project == null || project.isActive()) {
            return;
        }

        Widget widget = dashboard.getWidgetForViewId(widgetView.getId());
        if (widget == null) {
            return;
        }

        dragging = true;
        draggedWidgetId = widget.getId();

        shadowView.bindWidget(dashboard, widgetView, widget);
        shadowView.setState(duplicateMode ? 2 : 0);

        // The widget view sits in the scrolled grid; the image is placed in dashboard coordinates.
        int padding = shadowView.getShadowPadding();
        float left = widgetView.getX();
        float top = widgetView.getY() - dashboard.getScrollView().getScrollY();
        shadowView.setX(left - padding);
        shadowView.setY(top - padding);
        touchOffsetX = event.getX() - left;
        touchOffsetY = event.getY() - top;
        shadowView.setVisibility(View.VISIBLE);
        shadowView.bringToFront();

        widgetView.setVisibility(View.INVISIBLE);

        // The grid grows to its full height so the widget can be dropped below the last row.
        dashboard.setForegroundRows(90, false);
        dashboard.setDisallowIntercept(true);

        highlight(widget, widget.getX(), widget.getY());
        dashboard.onWidgetDragStart(widget);
    }

    /**
     * Takes every event while a drag runs.
     */
    boolean handleTouch(MotionEvent event) {
        if (!dragging) {
            return false;
        }

        Widget widget = dashboard.getWidgetById(draggedWidgetId);
        if (widget == null) {
            endDrag();
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int padding = shadowView.getShadowPadding();
                shadowView.setX(event.getX() - touchOffsetX - padding);
                shadowView.setY(event.getY() - touchOffsetY - padding);

                float edge = dashboard.getHeight() * SCROLL_EDGE_RATIO;
                int step = dashboard.getWidgetsLayout().getHeightStep() / 4;
                if (event.getY() < edge) {
                    dashboard.scrollBy(0, -step);
                } else if (event.getY() > dashboard.getHeight() - edge) {
                    dashboard.scrollBy(0, step);
                }

                highlight(widget, targetColumn(widget), targetRow(widget));
                break;
            }
            case MotionEvent.ACTION_UP:
                drop(widget, targetColumn(widget), targetRow(widget));
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                DashboardLayout.DashboardListener listener = dashboard.getDashboardListener();
                if (listener != null) {
                    listener.onDragCancelled();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Drops the drag without moving the widget.
     */
    void clearSelection() {
        if (dragging) {
            endDrag();
        }
    }

    void reset() {
        clearSelection();
        shadowView.clearBitmaps();
    }

    /**
     * Column under the image's left edge, rounded to the nearest cell and kept inside the grid.
     */
    private int targetColumn(Widget widget) {
        TextSizingGridLayout grid = dashboard.getWidgetsLayout();
        int widthStep = grid.getWidthStep();
        if (widthStep <= 0) {
            return widget.getX();
        }
        float left = shadowView.getX() + shadowView.getShadowPadding();
        int column = Math.round((left - grid.columnX(0)) / widthStep);
        return Math.max(0, Math.min(column, 8 - widget.getWidth()));
    }

    /**
     * Row under the image's top edge, in the scrolled grid, kept inside its 90 rows.
     */
    private int targetRow(Widget widget) {
        TextSizingGridLayout grid = dashboard.getWidgetsLayout();
        int heightStep = grid.getHeightStep();
        if (heightStep <= 0) {
            return widget.getY();
        }
        float top = shadowView.getY() + shadowView.getShadowPadding() + dashboard.getScrollView().getScrollY();
        int row = Math.round((top - grid.rowY(0)) / heightStep);
        return Math.max(0, Math.min(row, 90 - widget.getHeight()));
    }

    /**
     * Highlights the cells the widget would take at the column and row, if they are free.
     */
    private void highlight(Widget widget, int column, int row) {
        GridDrawable gridDrawable = dashboard.getGridBackground();
        // Without clearing, relocateWidget only looks for the place.
        int index = dashboard.tabState.relocateWidget(widget, column, row, false);
        if (index < 0) {
            gridDrawable.disableActive();
        } else {
            // The cell index of the top-left corner serves as the first column of row 0.
            gridDrawable.enableActive(index, widget.getWidth(), widget.getHeight());
            gridDrawable.invalidateSelf();
        }
    }

    private void drop(Widget widget, int column, int row) {
        DashboardLayout.DashboardListener listener = dashboard.getDashboardListener();

        if (duplicateMode) {
            if (listener == null) {
                return;
            }
            Widget copy = listener.createWidget(widget);
            if (copy == null) {
                return;
            }
            copy.setTabId(widget.getTabId());
            int index = dashboard.tabState.relocateWidget(copy, column, row, true);
            if (index < 0) {
                return;
            }
            copy.setX(index % 8);
            copy.setY(index / 8);
            listener.onWidgetPlaced(copy);
            dashboard.getWidgets().add(copy);
            dashboard.createWidgetViewForTab(copy, index);
            listener.onLayoutChanged();
            return;
        }

        if (column == widget.getX() && row == widget.getY()) {
            return;
        }

        // With clearing, the grid takes the widget at its new cells when they are free.
        int index = dashboard.tabState.relocateWidget(widget, column, row, true);
        if (index < 0) {
            return;
        }
        widget.setX(index % 8);
        widget.setY(index / 8);

        View widgetView = dashboard.findViewByWidgetId(widget.getId());
        if (widgetView != null) {
            dashboard.updateWidgetLayoutParams(widgetView, widget);
        }
        if (listener != null) {
            listener.onWidgetUpdated(widget);
            listener.onLayoutChanged();
        }
    }

    private void endDrag() {
        int widgetId = draggedWidgetId;
        dragging = false;
        draggedWidgetId = -1;

        View widgetView = dashboard.findViewByWidgetId(widgetId);
        if (widgetView != null) {
            widgetView.setVisibility(View.VISIBLE);
        }
        // Hiding the image also frees its bitmaps.
        shadowView.setVisibility(View.INVISIBLE);
        dashboard.getGridBackground().disableActive();

        dashboard.setForegroundRows(dashboard.getBestRowsCount(), false);
        dashboard.setDisallowIntercept(false);

        Widget widget = dashboard.getWidgetById(widgetId);
        if (widget != null) {
            dashboard.onWidgetDragEnd(widget);
        }
    }
}
