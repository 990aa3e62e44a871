/*
 * Drives a tabs widget through a real log-in: setUp opens the dashboard with ControlsDashboard,
 * the test reads the tab strip, clicks tabs and polls the main looper until the dashboard's tab id
 * and shown widgets change, and tearDown closes the host that setUp started.
 */
package com.zenbefen.android.widget.dashboard.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import com.zenbefen.android.widget.dashboard.views.button.ButtonStateView;
import com.zenbefen.android.widget.dashboard.controls.DisplaysDashboard;
import com.zenbefen.android.widget.dashboard.views.tabs.AutoSizeTextTabsLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * A tabs widget on a dashboard reached from the app's start (see ControlsDashboard): choosing a
 * tab switches the dashboard to the widgets of that tab (tabs-profile.json: a kitchen and a garage
 * tab, each with a button).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h900dp")
public class TabsWidgetTest {

    private ControlsDashboard run;

    @Before
    public void setUp() throws Exception {
        // Returns only once the first tab's widgets are laid out, so the test can read the tabs at
        // once.
        run = ControlsDashboard.open("tabs-profile.json");
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void choosingATabSwitchesTheDashboardToItsWidgets() throws Exception {
        AutoSizeTextTabsLayout tabs = DisplaysDashboard.find(run.dashboard, AutoSizeTextTabsLayout.class);
        assertNotNull("the tabs are on the dashboard", tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Kitchen", tabs.getTabAt(0).getText().toString());
        assertEquals("Garage", tabs.getTabAt(1).getText().toString());
        assertNotNull(run.dashboard.findViewForWidget(run.widget(21)));
        // Widget 22 exists in the project model but has no view while its tab is not chosen.
        assertNull(run.dashboard.findViewForWidget(run.widget(22)));

        tabs.getTabAt(1).view.performClick();
        // The switch is polled rather than asserted, since it finishes only after queued looper
        // work runs.
        run.waitFor("the garage tab", () -> run.dashboard.getTabId() == 1
                && run.dashboard.findViewForWidget(run.widget(22)) != null);
        assertEquals(1, tabs.getSelectedTabPosition());

        // The garage button works on its tab.
        ButtonStateView garageDoor = DisplaysDashboard.find(run.view(22), ButtonStateView.class);
        // Tapping the centre holds the finger down for 10 ms before lifting.
        run.tap(garageDoor, garageDoor.getWidth() / 2f, garageDoor.getHeight() / 2f);
        // Passes once the server stores "1" for virtual pin 2 of device 0.
        run.waitForPinValue(2, "1");

        tabs.getTabAt(0).view.performClick();
        run.waitFor("the kitchen tab again", () -> run.dashboard.getTabId() == 0
                && run.dashboard.findViewForWidget(run.widget(21)) != null);
    }
}
