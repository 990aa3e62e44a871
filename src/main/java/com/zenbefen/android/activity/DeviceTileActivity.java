/*
 * Shows the dashboard of one tile of a device-tiles widget, keeps a server sync of that tile
 * selection, and reports the widget and tile ids back to its caller. onCreate reads the project,
 * widget, tile and tab ids from saved state or launch extras, sets a default OK result and calls
 * loadProject. bindProject resolves the widget and tile, finishing when either is missing, then
 * titles the screen, presets the tab and hands the project to the base class. The dirty and
 * syncReady flags, the handler and enableSyncTask decide when sendPendingSync may send again.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenbefen.android.AnimRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.MenuIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.util.LinkedList;
import java.util.List;

public class DeviceTileActivity extends BaseDashboardActivity {

    /**
     * Read in onCreate from saved state or launch extras; tabId also follows the dashboard
     * listener and is saved in onSaveInstanceState.
     */
    private int widgetId;
    private int tileId;
    private int tabId = 0;

    private DeviceTiles deviceTiles;
    private View contentFrame;
    private Tile tile;
    protected TileTemplate tileTemplate;

    private boolean supportDelete;

    /**
     * Set on a fresh launch, when the project loads and on pause; a set flag means the next
     * sendPendingSync sends.
     */
    private boolean dirty = false;
    /**
     * Set by enableSyncTask three seconds after a send, or at once when a SYNC response reports
     * failure, so a lost or failed sync can be retried.
     */
    private boolean syncReady = false;
    private Handler handler;

    /**
     * Posted only by sendPendingSync, and removed on pause or when a SYNC response arrives.
     */
    private final Runnable enableSyncTask = new Runnable() {
        @Override
        public void run() {
            syncReady = true;
        }
    };

    /**
     * Both flags are cleared after sending, so the calls from bind, activate and deactivate send
     * once. Example: on a fresh launch dirty is true, bindProject sends, and a following
     * onProjectActivated sends nothing unless a flag was set again.
     */
    private void sendPendingSync() {
        if (dirty || syncReady) {
            getZenbefenApp().connector.putTileSelection(projectId, tileId);

            sendAction(new SyncAction(projectId, tileId));
            dirty = false;
            syncReady = false;

            //allow another sync if no response arrives in time
            handler.postDelayed(enableSyncTask, 3000);
        }
    }

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
        super.onServerResponse(serverResponse);
        if (serverResponse.getActionId() == Action.SYNC) {
            // A failed sync leaves syncReady true so the next sendPendingSync retries at once;
            // removing the timer stops a success from re-enabling sending.
            syncReady = !serverResponse.isSuccess();
            handler.removeCallbacks(enableSyncTask);
        }
    }

    @Override
    protected boolean isTabLayoutEnabled() {
        // The tab strip is off; the tab is chosen through selectTabIndex with tabId instead.
        return false;
    }

    @Override
    protected List<WidgetType> getExtraWidgetTypes() {
        return new LinkedList<>();
    }

    @Override
    protected void onWidgetClicked(Widget widget) {
    }

    @Override
    protected void onProjectDeactivated(Project project) {
        sendPendingSync();
    }

    @Override
    protected void onProjectLoaded(Project project) {
        dirty = true;
    }

    @Override
    protected void onProjectActivated(Project project) {
        sendPendingSync();
    }

    @Override
    public void bindProject(Project project) {
        // A missing widget or one of another type fails the instanceof check, and the activity
        // closes.
        Widget widget = project.getWidget(widgetId);
        if (!(widget instanceof DeviceTiles)) {
            finish();
            return;
        }
        this.deviceTiles = (DeviceTiles) widget;
        // The tile is looked up by the device id held in tileId.
        this.tile = this.deviceTiles.getTileByDeviceId(tileId);
        if (this.tile == null) {
            finish();
            return;
        }
        this.tileTemplate = deviceTiles.getTemplateById(tile.getTemplateId());

        // An active project titles by device name, falling back to the default name; an inactive
        // one titles by template name or the hint. The title is left unchanged when the device or
        // template is absent.
        if (project.isActive()) {
            if (project.containsDevice(tileId)) {
                String deviceName = project.getDevice(tileId).getName();
                setTitle(TextUtils.isEmpty(deviceName) ? getString(StringIds.default_device_name) : deviceName);
            }
        } else {
            if (tileTemplate != null) {
                String templateName = tileTemplate.getName();
                setTitle(TextUtils.isEmpty(templateName) ? getString(StringIds.hint_template) : templateName);
            }
        }

        // deviceTiles and tile must be assigned before super.bindProject, because
        // applyProjectToLayout returns early while either is null.
        deviceTiles.setActiveTile(tile);
        // With no template, the pin refresh and the tab preset are skipped.
        if (tileTemplate != null) {
            WidgetList widgetList = tileTemplate.getWidgets();
            UserProfile.INSTANCE.updateWidgetsFromPinsStorage(projectId, widgetList);

            // Writing tabId into the template's Tabs widget before binding makes the restored tab
            // the one that is shown.
            Widget tabWidget = widgetList.getWidgetByType(WidgetType.TABS);
            if (tabWidget instanceof Tabs) {
                ((Tabs) tabWidget).setValue(String.valueOf(tabId));
            }
        }

        super.bindProject(project);
        // Selects the same tab on the layout after the base bind has built it.
        getDashboardLayout().selectTabIndex(tabId, true);

        getDashboardLayout().setDragEnabled(false);

        // Sends a sync only if a flag is set; see sendPendingSync.
        sendPendingSync();
    }

    @Override
    protected void applyProjectToLayout(Project project) {
        // Skips setup until bindProject has resolved the widget and tile.
        if (deviceTiles == null || tile == null) {
            return;
        }

        // The layout is built from the tile's template id, not from tileTemplate, which may be
        // null.
        getDashboardLayout().setDeviceTilesProject(project, deviceTiles, tile.getTemplateId());
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme theme = getAppTheme();
        ProjectStyle projectStyle = theme.projectStyle;
        contentFrame.setBackgroundColor(theme.parseColor(projectStyle.getBackgroundColor()));
        getCoordinatorLayout().setBackgroundColor(theme.parseColor(projectStyle.getBackgroundColor()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 200 comes from the info menu item. Result 2 is passed on to the caller with the
        // same ids and this screen closes; any other result re-reads the device name for the
        // title.
        if (requestCode == 200) {
            if (resultCode == 2) {
                intent = new Intent();
                intent.putExtra("widget_id", widgetId);
                intent.putExtra("tile_id", tileId);
                setResult(2, intent);
                finish();
            } else {
                if (project != null && project.isActive() && project.containsDevice(tileId)) {
                    String deviceName = project.getDevice(tileId).getName();
                    setTitle(TextUtils.isEmpty(deviceName) ? getString(StringIds.default_device_name) : deviceName);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears this project's tile selection on the connector after leaving.
        getZenbefenApp().connector.removeTileSelection(projectId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_devicetiles_tile);
        enableBackNavigation();

        this.handler = new Handler();
        // Only a fresh launch marks the tile dirty, so a recreated instance does not sync on its
        // first bind.
        this.dirty = (savedInstanceState == null);

        contentFrame = findViewById(ViewIds.content_frame);
        DashboardLayout dashboardLayout = findViewById(ViewIds.layout_dashboard);
        // Scroll sync and tab persistence are off; the tab is tracked here through the listener
        // and saved with the instance state.
        dashboardLayout.disableScrollSync();
        dashboardLayout.disableTabPersistence();
        dashboardLayout.setDashboardListener(new DashboardLayout.DashboardListenerAdapter() {
            @Override
            public void onTabSelected(int index) {
                DeviceTileActivity.this.tabId = index;
            }
        });
        setDashboardLayout(dashboardLayout);

        CoordinatorLayout coordinatorLayout = findViewById(ViewIds.layout_coordinator);
        setCoordinatorLayout(coordinatorLayout);

        Intent intent = getIntent();
        // Always read from the launch intent and passed on to DeviceActivity.
        supportDelete = intent.getBooleanExtra("support_delete", false);

        // Saved state wins over launch extras; missing keys read as 0.
        if (savedInstanceState == null) {
            savedInstanceState = intent.getExtras();
        }

        if (savedInstanceState != null) {
            this.projectId = savedInstanceState.getInt("id");
            this.widgetId = savedInstanceState.getInt("widget_id");
            this.tileId = savedInstanceState.getInt("tile_id");
            this.tabId = savedInstanceState.getInt("tab_id", 0);
        }

        //result for the calling activity
        intent = new Intent();
        // Set before loadProject so the caller gets the ids even if the activity later finishes
        // early.
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("tile_id", tileId);
        setResult(Activity.RESULT_OK, intent);

        loadProject();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.devicetiles_tile, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.deviceTiles = null;
        this.tileTemplate = null;
        this.tile = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_info) {
            // Opens the device screen for this tile with request code 200, handled in
            // onActivityResult.
            Intent intent = DeviceActivity.createIntent(this, projectId, tileId, true, supportDelete);
            startActivityForResult(intent, 200);
            overridePendingTransition(AnimRes.slide_up, AnimRes.stay);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing marks the tile for resync on return and cancels a pending re-enable.
        this.dirty = true;
        handler.removeCallbacks(enableSyncTask);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The same keys onCreate reads back.
        outState.putInt("id", projectId);
        outState.putInt("widget_id", widgetId);
        outState.putInt("tile_id", tileId);
        outState.putInt("tab_id", tabId);
    }
}
