/*
 * setUp starts AppHost with the user data read from dashboard-user.json, logs in, opens
 * ProjectActivity with the app's main intent, and waits until both the app's project and the
 * server's stored profile show the project as active. The tests then compare the dashboard's views
 * with that project's Widget records, push values and start or stop changes through host.server,
 * and switch tabs. The helpers find a widget's view through DashboardLayout.findViewForWidget and
 * walk view trees to collect texts and to find the tab strip.
 */
package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.google.android.material.tabs.TabLayout;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.TextSizingGridLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The project screen as the app opens it after log-in, against the stand-in of the app's server
 * holding the project of dashboard-user.json: two tabs, a button and value displays of an online
 * board, and a display of an offline pump on the second tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProjectDashboardTest {

    /**
     * These ids must match those in dashboard-user.json, or project() and the widget lookups
     * return nothing.
     */
    private static final int PROJECT_ID = 5;
    private static final int BOARD_ID = 0;
    private static final int BUTTON_ID = 21;
    /**
     * SOIL_ID and SOIL_TOO_ID are the two displays that the relay test expects on one pin, and
     * OTHER_PIN_ID is a display on another pin; WATER_ID is the widget of the second tab.
     */
    private static final int SOIL_ID = 22;
    private static final int SOIL_TOO_ID = 23;
    private static final int OTHER_PIN_ID = 24;
    private static final int WATER_ID = 25;

    private AppHost host;
    /**
     * Both are set in setUp and shared by every test and helper.
     */
    private ProjectActivity screen;
    private DashboardLayout dashboard;

    @Before
    public void setUp() throws Exception {
        // The resource is looked up relative to this class, so the json must sit in the same
        // package path.
        host = AppHost.start(new InputStreamReader(
                getClass().getResourceAsStream("dashboard-user.json"), StandardCharsets.UTF_8));
        // Logging in first lets the main intent open the project screen directly.
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);

        screen = host.launch(ProjectActivity.class, host.app.createMainIntent());
        dashboard = screen.findViewById(R.id.layout_dashboard);
        // The app starts the project once its profile is loaded.
        host.waitFor("the started project", () -> project() != null && project().isActive()
                && host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"isActive\":true"));
        // Once the project is active, idle runs the layout and view updates that were posted.
        host.idle();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void dashboardShowsEachWidgetAtItsCellsAndTheDevicesOnlineState() {
        // The screen title is the project's name.
        assertEquals("Garden", screen.getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_coordinator).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_no_device).getVisibility());

        TextSizingGridLayout grid = dashboard.getWidgetsLayout();
        // A widget spans one step per cell, so a widget 2 cells wide with a width step of 100 is
        // expected to be 200 pixels wide.
        assertTrue(grid.getWidthStep() > 0 && grid.getHeightStep() > 0);
        for (int widgetId : new int[]{BUTTON_ID, SOIL_ID, SOIL_TOO_ID, OTHER_PIN_ID}) {
            Widget widget = project().getWidget(widgetId);
            View view = dashboard.findViewForWidget(widget);
            assertNotNull("no view for widget " + widgetId, view);
            // columnX and rowY turn a cell coordinate into a pixel offset in the grid, and the
            // view must start exactly there.
            assertEquals("left of " + widgetId, grid.columnX(widget.getX()), view.getLeft());
            assertEquals("top of " + widgetId, grid.rowY(widget.getY()), view.getTop());
            assertEquals("width of " + widgetId, widget.getWidth() * grid.getWidthStep(), view.getWidth());
            assertEquals("height of " + widgetId, widget.getHeight() * grid.getHeightStep(), view.getHeight());
        }
        // The widget of the second tab waits for its tab.
        assertNull(dashboard.findViewForWidget(project().getWidget(WATER_ID)));
        // The title view of a value display shows the widget's label.
        assertEquals("Soil", valueLayout(SOIL_ID).getTitleView().getText().toString());

        // The devices drawer lists the board as online and the pump as offline.
        List<String> rows = deviceRows();
        // The row list is the message, so a failure shows every row that was found.
        assertEquals(rows.toString(), 2, rows.size());
        // Rows are joined as title|subtitle, so the online board reads as Board|Online.
        assertTrue(rows.toString(), rows.get(0).startsWith("Board|Online"));
        // Only the prefix is checked, because the subtitle goes on after "Offline since".
        assertTrue(rows.toString(), rows.get(1).startsWith("Pump|Offline since"));
    }

    @Test
    public void relayedPinValueUpdatesTheWidgetsOnThatPin() throws Exception {
        // The server relays pin type 'v', number 2 with value 47 for the board of project 5; the
        // two soil displays are expected to show it.
        host.server.sendValue(AppHost.DEMO_EMAIL, PROJECT_ID, BOARD_ID, 'v', 2, "47");

        // The value arrives over the connection after this call, so the test waits for the display
        // to change.
        host.waitFor("the relayed value", () -> "47".equals(valueText(SOIL_ID)));
        assertEquals("47", valueText(SOIL_TOO_ID));
        // A display on another pin keeps its value.
        assertFalse("47".equals(valueText(OTHER_PIN_ID)));
    }

    @Test
    public void startAndStopReachTheServerAndTheScreenFollows() throws Exception {
        // The app started the project on opening it (setUp): the server holds it active and the
        // widgets take input.
        assertTrue(buttonView().isEnabled());

        // Another app of the user stops the project through the server.
        host.server.setProjectActive(AppHost.DEMO_EMAIL, PROJECT_ID, false);
        // The button's enabled state follows the project's active flag, so it is what the test
        // waits on.
        host.waitFor("the stopped project", () -> !buttonView().isEnabled());
        assertFalse(project().isActive());

        // ... and starts it again.
        host.server.setProjectActive(AppHost.DEMO_EMAIL, PROJECT_ID, true);
        host.waitFor("the started project", () -> project().isActive() && buttonView().isEnabled());
        // The server's stored profile records the project as active again.
        assertTrue(host.server.getProfileJson(AppHost.DEMO_EMAIL).contains("\"isActive\":true"));
    }

    @Test
    public void selectingATabSwitchesThePage() {
        // The tab strip is found by walking the tree from the dashboard rather than by an id.
        TabLayout tabs = findTabs(dashboard);
        assertNotNull("no tabs strip", tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, dashboard.getTabId());

        tabs.getTabAt(1).select();
        // Advances the main looper by one second so that delayed tasks posted by the tab switch
        // run; idle then runs whatever they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.idle();

        assertEquals(1, dashboard.getTabId());
        // Only the widgets of the selected tab have views, so switching adds the water widget and
        // removes the soil one.
        assertNotNull(dashboard.findViewForWidget(project().getWidget(WATER_ID)));
        assertNull(dashboard.findViewForWidget(project().getWidget(SOIL_ID)));

        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.idle();

        assertEquals(0, dashboard.getTabId());
        assertNotNull(dashboard.findViewForWidget(project().getWidget(SOIL_ID)));
        assertNull(dashboard.findViewForWidget(project().getWidget(WATER_ID)));
    }

    //---------------------------------------------------------------------------------------------

    private static Project project() {
        // Read from the shared UserProfile.INSTANCE; it is null until the profile holds project 5,
        // which is why setUp's wait checks for null first.
        return UserProfile.INSTANCE.getProjectById(PROJECT_ID);
    }

    private View buttonView() {
        return dashboard.findViewForWidget(project().getWidget(BUTTON_ID));
    }

    private WidgetValueLayout valueLayout(int widgetId) {
        // The cast throws ClassCastException if the widget's view is not a value display.
        return (WidgetValueLayout) dashboard.findViewForWidget(project().getWidget(widgetId));
    }

    private String valueText(int widgetId) {
        return valueLayout(widgetId).getValueView().getText().toString();
    }

    /**
     * Each row of the devices drawer as "title|subtitle".
     */
    private List<String> deviceRows() {
        RecyclerView devices = screen.findViewById(R.id.devices);
        // Measuring and laying the list out at a fixed 1000 by 2000 pixels makes it bind its rows
        // here, whatever size the drawer has.
        devices.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < devices.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(devices.getChildAt(i), texts);
            // A row with no visible text adds nothing, so the row count holds only device rows
            // that show text.
            if (!texts.isEmpty()) {
                rows.add(String.join("|", texts));
            }
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are dropped, so the joined row has no empty fields.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Children are visited in order, so the texts keep their order in the tree, with the title
        // before the subtitle.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static TabLayout findTabs(View view) {
        // Depth-first search that returns the first TabLayout found.
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabLayout tabs = findTabs(group.getChildAt(i));
                if (tabs != null) {
                    return tabs;
                }
            }
        }
        // Null when the tree holds no tab strip; the caller asserts against that.
        return null;
    }
}
