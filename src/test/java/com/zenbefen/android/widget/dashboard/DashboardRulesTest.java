/*
 * Builds projects from JSON with Gson and checks the placement rules of WidgetGrid directly, then
 * checks the same rules through a DashboardLayout shown in a Robolectric activity. A cell position
 * comes back as one index, y * 8 + x, and -1 means the move was refused. Drags are driven by
 * passing motion events straight to the layout's drag controller, and the main looper is idled
 * afterwards so posted layout work finishes before views are read. The last test checks that
 * WidgetFactory asks the providers added to it before it builds widgets of its own.
 */
package com.zenbefen.android.widget.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.util.GsonFactory;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetFactory;
import com.zenbefen.android.widget.dashboard.action.widgets.UnsupportedWidget;
import com.zenbefen.android.widget.dashboard.control.ButtonWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the dashboard places, moves and builds widgets by: free cells on the 8 x 90 grid of
 * each tab, widgets past the last row, dragging in edit mode, and the widget factory's providers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardRulesTest {

    /** A 2 x 2 button at (0, 0) and a 2 x 1 display at (2, 0). */
    private static final String TWO_WIDGETS = "{\"id\": 1, \"name\": \"P\", \"isActive\": %s, \"widgets\": ["
            + "{\"type\": \"BUTTON\", \"id\": 1, \"x\": 0, \"y\": 0, \"width\": 2, \"height\": 2, \"deviceId\": 0, \"pin\": 1, \"pinType\": \"VIRTUAL\"},"
            + "{\"type\": \"DIGIT4_DISPLAY\", \"id\": 2, \"x\": 2, \"y\": 0, \"width\": 2, \"height\": 1, \"deviceId\": 0, \"pin\": 2, \"pinType\": \"VIRTUAL\"}"
            + "%s]}";

    /**
     * The first %s fills isActive and the second appends further widgets; each extra string starts
     * with a comma to continue the JSON array.
     */
    private static Project project(boolean active, String moreWidgets) {
        return GsonFactory.getGson().fromJson(String.format(TWO_WIDGETS, active, moreWidgets), Project.class);
    }

    /**
     * The grid gets its own copy of the project's widget list.
     */
    private static WidgetGrid gridOf(Project project) {
        WidgetGrid grid = new WidgetGrid();
        grid.setProject(project, new ArrayList<>(project.getWidgets().toList()));
        return grid;
    }

    @Test
    public void gridPlacesInTheFirstFreeCellsAndRefusesCellsOfOtherWidgets() {
        Project project = project(false, "");
        WidgetGrid grid = gridOf(project);
        Widget button = project.getWidget(1);

        // Row 0 is taken up to column 3, so a new 2 x 2 widget goes to column 4.
        Button added = new Button();
        // The index is y * 8 + x, so 4 means row 0, column 4.
        assertEquals(4, grid.placeWidget(added));

        // The display's cell is refused, even when the button overlaps its own cells.
        assertEquals(-1, grid.relocateWidget(button, 2, 0, false));
        // With false the cells are only checked, not written; at column 1 the 2-wide button would
        // cover columns 1 and 2, and column 2 belongs to the display.
        assertEquals(-1, grid.relocateWidget(button, 1, 0, false));
        // A widget never runs past the right edge.
        assertEquals(-1, grid.relocateWidget(button, 7, 3, false));
        // Moving onto free cells writes the widget there and frees its old cells.
        assertEquals(3 * 8, grid.relocateWidget(button, 0, 3, true));
        // The button has moved to row 3, so columns 0 and 1 of row 0 are free again and a new 2 x
        // 2 button fits at index 0.
        assertEquals(0, grid.placeWidget(new Button()));
    }

    @Test
    public void widgetOnEveryTabMovesOnlyWhereEveryTabIsFree() {
        // The TABS widget has two labels, which give the grid two tabs; display 4 has tabId 1,
        // while display 5 has tabId -1 and is the widget this test treats as being on every tab.
        Project project = project(false, ","
                + "{\"type\": \"TABS\", \"id\": 3, \"x\": 0, \"y\": 6, \"width\": 8, \"height\": 1, \"tabId\": -1,"
                + " \"tabs\": [{\"label\": \"A\"}, {\"label\": \"B\"}]},"
                + "{\"type\": \"DIGIT4_DISPLAY\", \"id\": 4, \"x\": 0, \"y\": 3, \"width\": 2, \"height\": 1, \"tabId\": 1,"
                + " \"deviceId\": 0, \"pin\": 4, \"pinType\": \"VIRTUAL\"},"
                + "{\"type\": \"DIGIT4_DISPLAY\", \"id\": 5, \"x\": 4, \"y\": 3, \"width\": 2, \"height\": 1, \"tabId\": -1,"
                + " \"deviceId\": 0, \"pin\": 5, \"pinType\": \"VIRTUAL\"}");
        WidgetGrid grid = gridOf(project);
        assertEquals(2, grid.getTabCount());
        Widget everyTab = project.getWidget(5);

        // (0, 3) is free on tab 0 but taken on tab 1.
        assertEquals(-1, grid.relocateWidget(everyTab, 0, 3, false));
        // Row 4 is free on both tabs, so the move is accepted at index 4 * 8 = 32.
        assertEquals(4 * 8, grid.relocateWidget(everyTab, 0, 4, false));
    }

    @Test
    public void widgetPastTheLastRowIsDroppedFromTheProject() {
        // The grid has 90 rows, numbered 0 to 89: widget 6 at y 89 fits in the last row, and
        // widget 7 at y 90 lies past it.
        Project project = project(true, ","
                + "{\"type\": \"DIGIT4_DISPLAY\", \"id\": 6, \"x\": 0, \"y\": 89, \"width\": 2, \"height\": 1, \"deviceId\": 0, \"pin\": 6, \"pinType\": \"VIRTUAL\"},"
                + "{\"type\": \"DIGIT4_DISPLAY\", \"id\": 7, \"x\": 0, \"y\": 90, \"width\": 2, \"height\": 1, \"deviceId\": 0, \"pin\": 7, \"pinType\": \"VIRTUAL\"}");
        DashboardLayout dashboard = showDashboard(project);

        assertNotNull(dashboard.findViewForWidget(project.getWidget(6)));
        assertNull(project.getWidget(7));
        assertNull(dashboard.getWidgetById(7));
        // Three views remain: the button, the first display and widget 6.
        assertEquals(3, dashboard.getWidgetsLayout().getChildCount());
    }

    @Test
    public void draggedWidgetTakesFreeCellsAndStaysWhenDroppedOnAnother() {
        Project project = project(false, "");
        DashboardLayout dashboard = showDashboard(project);
        final List<Widget> updated = new ArrayList<>();
        // The adapter lets the test override only the callbacks it needs.
        dashboard.setDashboardListener(new DashboardLayout.DashboardListenerAdapter() {
            @Override
            public void onWidgetUpdated(Widget widget) {
                updated.add(widget);
            }

            @Override
            public void onTabSelected(int tabIndex) {
            }
        });
        Widget button = project.getWidget(1);
        // The width step is the pixel width of one grid column, so the moves below are given in
        // whole columns.
        int step = dashboard.getWidgetsLayout().getWidthStep();
        assertTrue(step > 0);

        // Four columns to the right is free.
        drag(dashboard, button, 4 * step, 0);
        assertEquals(4, button.getX());
        assertEquals(0, button.getY());
        // One drop onto free cells reports exactly one update, carrying the moved widget.
        assertEquals(1, updated.size());
        assertSame(button, updated.get(0));
        View view = dashboard.findViewForWidget(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        // columnX gives a column's left edge in pixels, and the view has been laid out at column
        // 4.
        assertEquals(dashboard.getWidgetsLayout().columnX(4), view.getLeft());

        // Two columns to the left is the display's cell: the button stays.
        drag(dashboard, button, -2 * step, 0);
        assertEquals(4, button.getX());
        assertEquals(1, updated.size());
        // The refused drop still ends the drag.
        assertFalse(dashboard.dragController.isDragging());
    }

    @Test
    public void activeProjectIsNotDragged() {
        // The project is active, so the drag below must leave the widget where it is.
        Project project = project(true, "");
        DashboardLayout dashboard = showDashboard(project);
        Widget button = project.getWidget(1);

        drag(dashboard, button, 4 * dashboard.getWidgetsLayout().getWidthStep(), 0);

        assertEquals(0, button.getX());
    }

    @Test
    public void factoryAsksProvidersFirstAndFallsBackToItsOwnWidgets() {
        // A set-up AppCompatActivity is the context the widgets are built with.
        Context context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WidgetFactory factory = new WidgetFactory();
        final BaseWidget placeholder = new UnsupportedWidget();
        // A provider that claims buttons but builds none, and one for unsupported types.
        factory.addProvider(new WidgetFactory.WidgetProvider() {
            @Override
            public boolean handles(WidgetType widgetType) {
                return widgetType == WidgetType.BUTTON;
            }

            @Override
            public BaseWidget create(Context context, WidgetType widgetType) {
                // Returning null here makes the factory build its own widget for BUTTON instead.
                return null;
            }
        });
        factory.addProvider(new WidgetFactory.WidgetProvider() {
            @Override
            public boolean handles(WidgetType widgetType) {
                return widgetType == WidgetType.NOT_SUPPORTED;
            }

            @Override
            public BaseWidget create(Context context, WidgetType widgetType) {
                return placeholder;
            }
        });

        // The first provider claims BUTTON but returns null, and the factory still returns its own
        // ButtonWidget.
        assertTrue(factory.obtainWidget(context, WidgetType.BUTTON) instanceof ButtonWidget);
        // assertSame shows the provider's own instance is handed out as it is.
        assertSame(placeholder, factory.obtainWidget(context, WidgetType.NOT_SUPPORTED));
    }

    //---------------------------------------------------------------------------------------------

    private static DashboardLayout showDashboard(Project project) {
        // setup() takes the activity through create, start and resume, so the dashboard is
        // attached to a running window.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DashboardLayout dashboard = new DashboardLayout(activity);
        activity.setContentView(dashboard);
        // The project is set only after the layout has been attached as the content view.
        dashboard.setProject(project);
        // Idling the main looper runs the layout passes and posted work, so views have their size
        // and position before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /**
     * A long press on the widget's view, a move by (dx, dy) pixels and the release, as the
     * gesture handler passes them on.
     */
    private static void drag(DashboardLayout dashboard, Widget widget, int dx, int dy) {
        View view = dashboard.findViewForWidget(widget);
        // The gesture starts at the centre of the widget's view, in the layout's coordinates.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // startDrag receives the down event directly, in place of the long press that begins a
        // drag.
        dashboard.dragController.startDrag(view, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move and the release follow 10 and 20 ms later at the same offset, so the drop point
        // is the start point moved by (dx, dy).
        dashboard.dragController.handleTouch(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        dashboard.dragController.handleTouch(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idling lets the drop's posted layout finish before the caller checks the view.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
