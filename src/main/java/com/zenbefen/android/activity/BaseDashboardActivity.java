/*
 * Shows one project's widgets in a DashboardLayout and keeps them current from server responses
 * and local broadcasts, opening dialogs or other screens when certain widgets or tiles are tapped.
 * The shown project is looked up by projectId in UserProfile.INSTANCE and installed through
 * bindProject, which also drives the orientation listener, device tiles and the keep-screen-on
 * flag. The layouts arrive through setDashboardLayout and setCoordinatorLayout, and the abstract
 * hooks let subclasses react to load, activation, deactivation and clicks on other widget types.
 * Orientation sensing and widget pausing follow the lifecycle: onPause and onResume normally,
 * onStop and onStart in multi-window mode on API 24 and later.
 */
package com.zenbefen.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.ConfirmDialogFragment;
import com.zenbefen.android.fragment.picker.DeviceSelectDialog;
import com.zenbefen.android.fragment.picker.MenuPickerDialog;
import com.zenbefen.android.fragment.picker.SortDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.DeviceStatusChangedResponse;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.LinkButton;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.util.ErrorMessages;
import com.zenbefen.android.util.LocationUtil;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.Orientations;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.action.WidgetFactory;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Besides being a dashboard screen, the class is the callback target for the confirm, menu,
 * device-select and sort dialogs it opens, so their results come back to the methods near the end.
 */
public abstract class BaseDashboardActivity extends AbstractActivity implements ConfirmDialogFragment.PositiveListener,
        ConfirmDialogFragment.NegativeListener,
        MenuPickerDialog.OnMenuItemPickedListener,
        DeviceSelectDialog.DeviceSelectListener,
        SortDialog.SortListener {

    /**
     * -1 means no project is bound yet; bindProject overwrites it with the project's id.
     * onServerResponse and onIntentReceived compare incoming project ids against this value.
     */
    protected int projectId = -1;
    private DashboardLayout dashboardLayout;
    private CoordinatorLayout coordinatorLayout;

    protected Project project;

    private Snackbar snackbar;
    private String snackbarMessage;

    private Orientations orientationListener;

    /**
     * Holds the earliest time, in milliseconds, at which another tile click is accepted. It starts
     * at 0, so the first click always passes.
     */
    private long lastTileClickTime;

    /**
     * Registered by setDashboardLayout for six fixed widget types and for every type from
     * getExtraWidgetTypes. The extra types fall through to the default branch and reach
     * onWidgetClicked.
     */
    private final DashboardLayout.WidgetSelectListener widgetSelectListener = new DashboardLayout.WidgetSelectListener() {
        @Override
        public void onWidgetSelected(Widget widget) {
            // project is null before a project is bound and after onDestroy, so clicks in those
            // states do nothing.
            if (project == null) {
                return;
            }

            WidgetType widgetType = widget.getType();

            switch (widgetType) {
                case TIME_INPUT: {
                    // Every fixed branch acts only while the project is active; taps on an
                    // inactive project are ignored.
                    if (project.isActive()) {
                        Intent intent = new Intent(BaseDashboardActivity.this, TimeInputActivity.class);
                        intent.putExtra("projId", projectId);
                        intent.putExtra("id", widget.getId());
                        // onActivityResult reloads the project for this request code as it does
                        // for every other.
                        startActivityForResult(intent, 1001);
                    }
                }
                break;
                case MENU: {
                    if (project.isActive()) {
                        Menu menu = (Menu) widget;
                        String[] labels = menu.getLabels();
                        // A menu with fewer than two labels offers no choice, so no picker opens.
                        if (labels != null && labels.length >= 2) {
                            FragmentManager manager = getSupportFragmentManager();
                            // Any earlier "menu" dialog is removed in the same transaction that
                            // shows the new one, so at most one picker is left on screen.
                            Fragment prev = manager.findFragmentByTag("menu");
                            FragmentTransaction ft = manager.beginTransaction();
                            if (prev != null) {
                                ft.remove(prev);
                            }

                            MenuPickerDialog dialog = MenuPickerDialog.newInstance(menu);
                            dialog.show(ft, "menu");
                        }
                    }
                }
                break;
                case DEVICE_SELECTOR: {
                    // The selector needs at least two devices in the project to offer a choice.
                    if (project.isActive() && project.getDevices().size() > 1) {
                        showDeviceSelector((DeviceSelector) widget);
                    }
                }
                break;
                case REPORT: {
                    if (project.isActive() && getZenbefenApp().getReportingPolicy().isEnabled()) {
                        // Asks the server for fresh widget data; the GetWidgetResponse branch of
                        // onServerResponse then swaps the updated widget into the layout.
                        sendAction(new GetWidgetAction(projectId, widget.getId()));

                        Intent intent = ReportsListActivity.createIntent(BaseDashboardActivity.this, projectId);
                        startActivityForResult(intent, 1005);
                    }
                }
                break;
                case TIMER: {
                    if (project.isActive()) {
                        Intent intent = TimerActivity.createIntent(BaseDashboardActivity.this, projectId, (Timer) widget);
                        startActivityForResult(intent, 1006);
                    }
                }
                break;
                case LINK_BUTTON: {
                    if (project.isActive()) {
                        LinkButton linkButton = (LinkButton) widget;
                        // A link button with no URL does nothing when tapped.
                        if (!TextUtils.isEmpty(linkButton.getUrl())) {
                            WebViewActivity.openLinkButton(BaseDashboardActivity.this, linkButton, BaseDashboardActivity.this.getAppTheme());
                        }
                    }
                }
                break;
                default:
                    onWidgetClicked(widget);
                    break;
            }
        }
    };
    /**
     * Server actions held back until the user answers a confirm dialog, keyed by the message id
     * carried in the dialog tag. onPositiveClick sends and drops a list; onNegativeClick drops it
     * unsent.
     */
    private SparseArray<List<ServerAction>> pendingActionsById = new SparseArray<>();
    /**
     * The listener is built once, on first use, with a callback that updates joysticks for the new
     * screen orientation; later calls only re-enable that same instance.
     */
    private void enableOrientationListener() {
        if (orientationListener == null) {
            orientationListener = new Orientations(this, SensorManager.SENSOR_DELAY_NORMAL);
            orientationListener.setCallback(new Orientations.OrientationCallback() {
                @Override
                public void onScreenOrientationChanged(Orientations.ScreenOrientation orientation) {
                    if (dashboardLayout != null) {
                        dashboardLayout.updateJoysticks(orientation);
                        dashboardLayout.refreshWidgetsOfType(WidgetType.TWO_AXIS_JOYSTICK);
                    }
                }
            });
        }

        orientationListener.enable();
    }
    /**
     * The instance is kept, so a later enable reuses it and its callback.
     */
    private void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // The superclass sees every response, including those for other projects that the filter
        // below drops.
        super.onServerResponse(response);

        // A response for another project is ignored; a project id of -1 marks a response that
        // belongs to no project and always passes. Example: with projectId 5, a response for
        // project 7 returns here, while responses for 5 or -1 go on.
        if (response.getProjectId() != -1 && projectId != response.getProjectId()) {
            return;
        }

        if (response instanceof LoadProfileResponse) {
            if (response.isSuccess()) {
                loadProject();
            }
        } else if (response instanceof SyncValueResponse) {
            if (project != null && project.isActive()) {
                SyncValueResponse syncValueResponse = (SyncValueResponse) response;
                if (project.getWidget(syncValueResponse.getWidgetId()) != null
                        && dashboardLayout != null) {
                    dashboardLayout.refreshWidgetAcrossTabs(syncValueResponse.getWidgetId());
                }
            }
        } else if (response instanceof GetWidgetResponse) {
            // The project is read again from the profile because the profile may now hold a newer
            // object than the one currently bound.
            project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                GetWidgetResponse getWidgetResponse = (GetWidgetResponse) response;
                Widget widget = project.getWidget(getWidgetResponse.getWidgetId());
                // If the updated widget is missing from the project, the whole project is loaded
                // again instead of swapping a single widget.
                if (widget == null) {
                    loadProject();
                } else {
                    dashboardLayout.onWidgetSelectedPlaceholder(widget);
                }
            }
        } else if (response instanceof SetWidgetPropertyResponse) {
            SetWidgetPropertyResponse setWidgetPropertyResponse = (SetWidgetPropertyResponse) response;
            if (dashboardLayout != null && project != null && project.isActive()) {
                dashboardLayout.refreshWidgetAcrossTabs(setWidgetPropertyResponse.getWidgetId());
            }
        } else if (response instanceof GetSuperGraphDataResponse) {
            if (project != null && project.isActive()) {
                GetSuperGraphDataResponse getSuperGraphDataResponse = (GetSuperGraphDataResponse) response;
                dashboardLayout.refreshWidgetAcrossTabs(getSuperGraphDataResponse.getWidgetId());
            }
        } else if (response instanceof ProjectActivatedResponse) {
            // Activation and deactivation only take effect when a project is bound.
            if (project != null) {
                onProjectActivated(project);
                enableOrientationListener();
            }
        } else if (response instanceof ProjectDectivatedResponse) {
            if (project != null) {
                onProjectDeactivated(project);
                disableOrientationListener();
            }
        } else if (response instanceof GetDevicesResponse) {
            if (project != null) {
                refreshDevices();
            }
        } else if (response instanceof DeviceStatusChangedResponse) {
            DeviceStatusChangedResponse deviceStatusChangedResponse = (DeviceStatusChangedResponse) response;
            // A status change is shown only for a device in this project whose notifications are
            // not off, and an empty device name falls back to a default label.
            if (project != null && !project.isNotificationsOff() && project.containsDevice(deviceStatusChangedResponse.getDeviceId())) {
                String deviceName = project.getDevice(deviceStatusChangedResponse.getDeviceId()).getName();

                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = getString(StringIds.default_device_name);
                }

                String message;
                if (deviceStatusChangedResponse.isOnline()) {
                    message = getString(StringIds.error_format_device_online, deviceName);
                } else {
                    message = getString(StringIds.error_format_device_offline, deviceName);
                }

                showSnackbar(message, Snackbar.LENGTH_LONG);

                refreshDevices();
            }
        }

        // Failures are reported after the type branches, for every response type that passed the
        // project filter.
        if (!response.isSuccess()) {
            short code = response.getCode();

            // Code 1003 is dropped without any message.
            if (code == 1003) {
                return;
            }

            // An error snackbar is shown only while the coordinator layout is visible, and never
            // for devices that are out of network or offline. Code 2003 stays on screen until
            // dismissed; every other code uses the long duration.
            if (coordinatorLayout.getVisibility() == View.VISIBLE
                    && code != ServerResponse.DEVICE_NOT_IN_NETWORK
                    && code != ServerResponse.DEVICE_WENT_OFFLINE) {

                int duration = Snackbar.LENGTH_LONG;
                if (code == 2003) {
                    duration = Snackbar.LENGTH_INDEFINITE;
                }

                showSnackbar(ErrorMessages.getResponseErrorText((BaseApplication) getApplication(), response), duration);
            }
        }
    }

    /**
     * Connect progress is suppressed until a project is bound.
     */
    @Override
    protected void showConnectProgress() {
        if (project != null) {
            super.showConnectProgress();
        }
    }

    @Override
    protected void showNotificationDialog(String title, String message, int type) {
        super.showNotificationDialog(title, message, type);
        // After any notification dialog the device list is requested again; the reply runs
        // refreshDevices through onServerResponse.
        sendAction(new GetDevicesAction(projectId));
    }

    /**
     * Marks the bound project active locally and prepares the screen for live use. With
     * sendActivateCmd false nothing goes to the server, so callers choose whether activation is
     * announced or only applied locally.
     */
    protected void activateProject(boolean sendActivateCmd) {
        if (project == null) {
            return;
        }

        project.setActive(true);

        // The sensor is started only when the project has orientation widgets, and location access
        // is checked only when it has location widgets.
        if (project.containsOrientationWidgets()) {
            enableOrientationListener();
        }

        if (project.containsLocationWidgets()) {
            checkLocationAccess();
        }

        if (sendActivateCmd) {
            sendAction(new ActivateAction(projectId));
        }

        // Leaving edit mode before the refresh lets every widget redraw in its live form.
        if (dashboardLayout != null) {
            dashboardLayout.setEditMode(false, isTabLayoutEnabled());
            dashboardLayout.refreshAllWidgets();
        }

        //keep screen on rule
        if (project.isKeepScreenOn()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns true only when location permission is held, location is enabled and
     * LocationUtil.checkPlayServices passes. Every other path returns false after showing a
     * snackbar or starting a permission request with request code 200, which
     * onRequestPermissionsResult handles.
     */
    protected boolean checkLocationAccess() {
        boolean needAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean needAccessCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        // Either permission alone is enough; the request branch runs only when both are missing.
        if (needAccessFineLocation && needAccessCoarseLocation) {
            // If a rationale is due for either permission, the request waits behind the snackbar's
            // grant button; otherwise the system request starts at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Snackbar locationDeniedSnackbar = Snackbar.make(coordinatorLayout, StringIds.prompt_gps_permission, Snackbar.LENGTH_LONG);
                locationDeniedSnackbar.setAction(StringIds.action_grant_permission, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(BaseDashboardActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                200);
                    }
                });
                locationDeniedSnackbar.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        200);
            }

            return false;
        } else {
            // With permission held, location services that are switched off produce a snackbar
            // whose action opens the system location settings.
            if (!LocationUtil.isLocationEnabled(this)) {
                Snackbar locationDisabledSnackbar = Snackbar.make(coordinatorLayout, StringIds.inform_location_disabled, Snackbar.LENGTH_LONG);
                locationDisabledSnackbar.setAction(StringIds.action_enable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.getContext().startActivity(LocationUtil.createLocationSettingsIntent());
                    }
                });
                locationDisabledSnackbar.show();

                return false;
            }

            return LocationUtil.checkPlayServices(this);
        }
    }

    /**
     * Binds the profile's copy of the current project id and runs onProjectLoaded and then
     * onProjectSynced. If the profile has no project with that id, nothing changes and neither
     * hook runs.
     */
    protected void loadProject() {
        Project loadedProject = UserProfile.INSTANCE.getProjectById(projectId);
        if (loadedProject != null) {
            bindProject(loadedProject);
            project = loadedProject;
            // The options menu is rebuilt so it reflects the newly bound project.
            invalidateOptionsMenu();
            onProjectLoaded(project);
            onProjectSynced(project);
        }
    }

    /**
     * Called by subclasses once the user's profile has loaded.
     */
    protected void onProfileReady() {
    }

    /**
     * Called after the project was loaded again from the profile the server sent.
     */
    public void onProjectSynced(Project project) {
    }

    /**
     * Called when the profile still holds the shown project and its views were refreshed in place.
     */
    protected void onProjectUpdated() {
    }

    /**
     * Whether there is a project to show.
     */
    protected boolean isProjectReady() {
        return project != null;
    }

    /**
     * Shows or hides the connect progress while the screen waits for the server.
     */
    protected void setBusy(boolean busy) {
        if (busy) {
            showConnectProgress();
        } else {
            hideConnectProgress();
        }
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        // Widgets resume only for an active project, and location access is checked again so that
        // a permission or setting changed while the screen was away is picked up.
        if (project != null) {
            if (project.isActive()) {
                dashboardLayout.resumeAllWidgets();
            }
            if (project.containsLocationWidgets()) {
                checkLocationAccess();
            }
        }
    }

    /**
     * Builds the intent for the tile screen; "id" carries the project id and "tile_id" carries the
     * device id.
     */
    public Intent createTileIntent(Context context, int projectId, int widgetId, int deviceId) {
        Intent intent = new Intent(context, DeviceTileActivity.class);
        intent.putExtra("id", projectId);
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("tile_id", deviceId);
        return intent;
    }
    /**
     * Opens the device picker for a selector widget, replacing any earlier "devices" dialog. The
     * current choice comes from the widget value, and a value that does not parse becomes 0.
     */
    protected void showDeviceSelector(DeviceSelector widget) {
        if (project == null) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        Fragment prev = manager.findFragmentByTag("devices");
        FragmentTransaction ft = manager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        DeviceSelectDialog dialog = DeviceSelectDialog.newInstance(project, widget.getId(), NumberParser.parseIntOrDefault(widget.getValue(), 0));
        dialog.show(ft, "devices");
    }

    /**
     * Device changes are shown only through the device tiles widget.
     */
    protected void refreshDevices() {
        refreshDeviceTiles();
    }

    /**
     * Handles two kinds of event from the layout: WidgetAction objects from widget header buttons,
     * and Tile objects from taps on device tiles. Any other event type is ignored.
     */
    protected void handleWidgetEvent(int widgetId, Object evt) {
        if (project == null) {
            return;
        }

        if (evt instanceof WidgetAction) {
            WidgetAction action = (WidgetAction) evt;
            int actionId = action.getActionId();

            Widget widget = project.getWidget(widgetId);
            // Super graph "more" opens the actions screen with request code 1003; "fullscreen"
            // opens the fullscreen graph with code 1002 and passes the layout's maximum text size.
            if (widget instanceof SuperGraph) {
                if (actionId == ViewIds.action_more) {
                    Intent intent = SuperGraphActionsActivity.createIntent(getBaseContext(), project, widget);
                    startActivityForResult(intent, 1003);
                } else if (actionId == ViewIds.action_fullscreen) {
                    Intent intent = SuperGraphFullscreenActivity.createIntent(getBaseContext(), project, widget,
                            dashboardLayout.getTextSizeMax());
                    startActivityForResult(intent, 1002);
                }
            } else if (widget instanceof DeviceTiles) {
                DeviceTiles deviceTiles = (DeviceTiles) widget;
                // Sort opens a SortDialog, replacing any earlier "sort" dialog; its choice comes
                // back through onSortSelected.
                if (actionId == ViewIds.action_sort) {
                    FragmentManager manager = getSupportFragmentManager();
                    Fragment prev = manager.findFragmentByTag("sort");
                    FragmentTransaction ft = manager.beginTransaction();
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    SortDialog dialog = SortDialog.newInstance(deviceTiles);
                    dialog.show(ft, "sort");
                }
            }
        } else if (evt instanceof Tile) {
            Tile tile = (Tile) evt;
            // The widget id sent with a Tile event is expected to belong to a DeviceTiles widget;
            // the cast fails for any other type.
            DeviceTiles deviceTiles = (DeviceTiles) project.getWidget(widgetId);
            int deviceId = tile.getDeviceId();

            if (deviceTiles != null) {
                int templateId = tile.getTemplateId();
                TileTemplate tileTemplate = deviceTiles.getTemplateById(templateId);

                // A tile whose template is missing or has no widgets has nothing to show, so the
                // tap is ignored.
                if (tileTemplate == null || tileTemplate.getWidgets().isEmpty()) {
                    return;
                }

                // When offline devices are disabled and the device belongs to the project, only an
                // online device opens. A device the project does not contain takes the other
                // branch and opens anyway.
                if (deviceTiles.isDisableWhenOffline() && project.containsDevice(deviceId)) {
                    if (project.getDevice(deviceId).getStatus() == Status.ONLINE) {
                        //to prevent double click
                        if (System.currentTimeMillis() > lastTileClickTime) {
                            Intent intent = createTileIntent(this, projectId, widgetId, deviceId);
                            startActivityForResult(intent, 1004);
                            lastTileClickTime = System.currentTimeMillis() + 500L;
                        }
                    }
                } else {
                    //to prevent double click
                    if (System.currentTimeMillis() > lastTileClickTime) {
                        Intent intent = createTileIntent(this, projectId, widgetId, deviceId);
                        startActivityForResult(intent, 1004);
                        lastTileClickTime = System.currentTimeMillis() + 500L;
                    }
                }
            }
        }
    }

    protected void updateShadowForProject(Project project) {
        // The toolbar shadow is hidden whenever the layout contains a tabs widget.
        toolbar.setShadowEnabled(!dashboardLayout.hasTabsWidget());
    }
    /**
     * Only the first device tiles widget in the layout is considered. If the profile now holds a
     * different object for that widget id, the layout swaps it in; if it holds the same object,
     * nothing happens; if the project is gone from the profile, the existing widget is just
     * redrawn.
     */
    protected void refreshDeviceTiles() {
        Widget widgetOfType = dashboardLayout.getFirstWidgetOfType(WidgetType.DEVICE_TILES);
        if (widgetOfType != null) {
            Project project = UserProfile.INSTANCE.getProjectById(projectId);

            if (project != null) {
                Widget updatedWidget = project.getWidget(widgetOfType.getId());

                if (updatedWidget != widgetOfType) {
                    dashboardLayout.onWidgetSelectedPlaceholder(updatedWidget);
                }
            } else {
                dashboardLayout.refreshWidgetAcrossTabs(widgetOfType.getId());
            }
        }
    }

    /**
     * If the profile holds the same project object, or none at all, widgets are refreshed in place
     * and onProjectUpdated runs. A different object is bound instead, the previously selected tab
     * is chosen again, and onProjectLoaded runs.
     */
    protected void refreshProject() {
        Project newProject = UserProfile.INSTANCE.getProjectById(projectId);
        if (newProject == null || (project != null && project == newProject)) {
            if (dashboardLayout != null) {
                dashboardLayout.refreshAllWidgets();
                refreshDeviceTiles();
            }
            onProjectUpdated();
        } else {
            // The tab id is read before bindProject hands the new project to the layout, so it can
            // be passed back to selectTabIndex afterwards.
            int previousTabId = dashboardLayout.getTabId();

            bindProject(newProject);
            project = newProject;
            if (dashboardLayout != null) {
                dashboardLayout.selectTabIndex(previousTabId, false);
            }
            onProjectLoaded(project);
        }

        if (project != null) {
            invalidateOptionsMenu();
        }
    }

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    /**
     * Installs the layout and wires it up. Multi-window state is set from the start on API 24 and
     * later, and the application's widget factory is registered before the subclass's extra
     * factory. Server actions from widgets go to sendAction, and widget events go to
     * handleWidgetEvent.
     */
    public void setDashboardLayout(DashboardLayout dashboardLayout) {
        this.dashboardLayout = dashboardLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dashboardLayout.setInMultiWindowOrLandscape(isInMultiWindowMode());
        }

        BaseApplication app = (BaseApplication) getApplication();
        WidgetFactory.WidgetProvider widgetProvider = app.createWidgetFactory();
        if (widgetProvider != null) {
            dashboardLayout.registerWidgetFactory(widgetProvider);
        }

        WidgetFactory.WidgetProvider extraWidgetFactory = getExtraWidgetProvider();
        if (extraWidgetFactory != null) {
            dashboardLayout.registerWidgetFactory(extraWidgetFactory);
        }

        dashboardLayout.setWidgetClickListener(WidgetType.TIME_INPUT, widgetSelectListener);
        dashboardLayout.setWidgetClickListener(WidgetType.MENU, widgetSelectListener);
        dashboardLayout.setWidgetClickListener(WidgetType.DEVICE_SELECTOR, widgetSelectListener);
        dashboardLayout.setWidgetClickListener(WidgetType.REPORT, widgetSelectListener);
        dashboardLayout.setWidgetClickListener(WidgetType.TIMER, widgetSelectListener);
        dashboardLayout.setWidgetClickListener(WidgetType.LINK_BUTTON, widgetSelectListener);

        for (WidgetType extraWidgetType : getExtraWidgetTypes()) {
            dashboardLayout.setWidgetClickListener(extraWidgetType, widgetSelectListener);
        }

        dashboardLayout.setActionSenderProxy(new WidgetEventListener() {
            @Override
            public void onServerAction(ServerAction serverAction) {
                sendAction(serverAction);
            }

            @Override
            public void onWidgetEvent(int widgetId, Object evt) {
                handleWidgetEvent(widgetId, evt);
            }
        });
    }
    /**
     * Makes the given project current and pushes it into the layout, then updates the toolbar
     * shadow and the device tiles. The orientation sensor runs only for an active project that
     * contains a two-axis joystick and is turned off for an inactive one.
     */
    public void bindProject(Project project) {
        this.project = project;
        this.projectId = project.getId();
        if (project.isActive()) {
            if (project.containsWidgetType(WidgetType.TWO_AXIS_JOYSTICK)) {
                enableOrientationListener();
            }
        } else {
            disableOrientationListener();
        }
        applyProjectToLayout(project);
        updateShadowForProject(project);
        refreshDevices();

        //keep screen on rule for viewing active project
        if (project.isActive() && project.isKeepScreenOn()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onMenuItemPicked(int widgetId, int which, String item) {
        if (project == null) {
            return;
        }

        Widget menuWidget = project.getWidget(widgetId);
        if (menuWidget instanceof Menu) {
            Menu menu = (Menu) menuWidget;
            if (which <= menu.getLabels().length) {
                menu.setValue(String.valueOf(which + 1)); //which - index, but we need index + 1
                if (dashboardLayout != null) {
                    dashboardLayout.refreshWidgetAcrossTabs(menu.getId());
                }
                // The new value is sent to the server only when the menu has a pin; otherwise the
                // change stays local.
                if (menu.isPinNotEmpty()) {
                    sendAction(WriteValueAction.obtain(menu, projectId));
                }
            }
        }
    }

    /**
     * A request is skipped while a snackbar with the same text is still showing, so repeated
     * errors do not stack up. A different text replaces the current snackbar.
     */
    protected void showSnackbar(String text, int duration) {
        if (snackbar != null && snackbar.isShown() && text.equals(snackbarMessage)) {
            return;
        }

        snackbarMessage = text;
        snackbar = Snackbar.make(coordinatorLayout, text, duration);
        ThemeViews.themeSnackbar(snackbar);
        snackbar.show();
    }
    protected void applyProjectToLayout(Project project) {
        if (dashboardLayout != null) {
            dashboardLayout.setProject(project);
        }
    }

    protected CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }
    protected DashboardLayout getDashboardLayout() {
        return dashboardLayout;
    }

    /**
     * Hooks each subclass provides: reactions to project load, activation and deactivation,
     * whether tabs are used when edit mode ends, and what a click on any widget type not handled
     * above does.
     */
    protected abstract void onProjectLoaded(Project project);
    protected abstract void onProjectActivated(Project project);
    protected abstract void onProjectDeactivated(Project project);
    protected abstract boolean isTabLayoutEnabled();
    protected abstract void onWidgetClicked(Widget widget);

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();
        if (dashboardLayout != null) {
            dashboardLayout.onThemeChanged(getAppTheme());
        }
    }

    /**
     * Every returned screen causes a reload of the project from the profile. Only the tile screen,
     * request code 1004, is handled further; widgetId is -1 when the result carries no widget id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        loadProject();

        if (requestCode == 1004 && data != null) {
            int widgetId = data.getIntExtra("widget_id", -1);

            // Result code 2 asks for fresh devices and, when a widget id came back, that widget's
            // data. Any other result asks for a sync and moves the dashboard to the widget's tab.
            if (resultCode == 2) {
                sendAction(new GetDevicesAction(projectId));
                if (widgetId >= 0) {
                    sendAction(new GetWidgetAction(projectId, widgetId));
                }
            } else if (widgetId >= 0 && project != null) {
                Widget widget = project.getWidget(widgetId);
                if (widget != null) {
                    sendAction(new SyncAction(projectId));
                    //move to widget's tab
                    dashboardLayout.selectTabIndex(widget.getTabId(), true);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than portrait counts as landscape. Portrait falls back to the
        // multi-window state on API 24 and later, and to false before that.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (dashboardLayout != null) {
                dashboardLayout.setInMultiWindowOrLandscape(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (dashboardLayout != null) {
                dashboardLayout.setInMultiWindowOrLandscape(isInMultiWindowMode());
            }
        } else {
            if (dashboardLayout != null) {
                dashboardLayout.setInMultiWindowOrLandscape(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared and project set to null, so later sensor callbacks stop reaching
        // the layout and project-checking handlers return early.
        super.onDestroy();
        if (orientationListener != null) {
            orientationListener.setCallback(null);
        }
        project = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (dashboardLayout != null) {
            // Memory is freed by dropping the layout's pool of reusable views.
            dashboardLayout.releaseViewPool();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        if (dashboardLayout != null) {
            dashboardLayout.setInMultiWindowOrLandscape(isInMultiWindowMode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //in multi window mode sensors and widgets are paused in onStop instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode()) {
                disableOrientationListener();
                if (project != null && project.isActive()) {
                    dashboardLayout.pauseAllWidgets();
                }
            }
        } else {
            disableOrientationListener();
            if (project != null && project.isActive()) {
                dashboardLayout.pauseAllWidgets();
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //init dashboard mode for the current orientation
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (dashboardLayout != null) {
                dashboardLayout.setInMultiWindowOrLandscape(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 200 is the code checkLocationAccess uses for its permission requests.
        if (requestCode == 200) {
            // A result may carry one or two entries. A denial runs checkLocationAccess again only
            // when a rationale is due, which shows the rationale snackbar. An empty result is ignored.
            if (grantResults.length == 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED && isLocationRationaleDue()) {
                    checkLocationAccess();
                }
            } else if (grantResults.length == 2) {
                if ((grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED) && isLocationRationaleDue()) {

                    checkLocationAccess();
                }
            }
        }
    }

    /**
     * True when a rationale is due for either location permission.
     */
    private boolean isLocationRationaleDue() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The project is refreshed first, so changes made to the profile while the screen was
        // paused show before sensing resumes.
        refreshProject();

        //in multi window mode sensors are enabled in onStart instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The listener is only re-enabled if it was created before, so projects without
            // orientation widgets never start it here.
            if (!isInMultiWindowMode() && orientationListener != null) {
                orientationListener.enable();
            }
        } else {
            if (orientationListener != null) {
                orientationListener.enable();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Mirrors onResume: in multi-window mode on API 24 and later the sensor starts when the
        // screen becomes visible, not when it gains focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode() && orientationListener != null) {
                orientationListener.enable();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The multi-window counterpart of onPause: the sensor and active widgets stop only once
        // the screen is no longer visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                disableOrientationListener();
                if (project != null && project.isActive()) {
                    dashboardLayout.pauseAllWidgets();
                }
            }
        }
    }

    @Override
    protected void configureReceiverFilter(IntentFilter filter) {
        // These three actions and the location provider change are the ones onIntentReceived
        // handles.
        filter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        filter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET");
        filter.addAction("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
    }

    @Override
    public void onPositiveClick(String tag) {
        // The dialog tag carries the message id; a tag that does not parse becomes -1 and sends
        // nothing.
        int messageId = NumberParser.parseIntOrDefault(tag, -1);
        if (messageId != -1) {
            List<ServerAction> actions = pendingActionsById.get(messageId);
            if (actions != null) {
                // All pending actions for that id are sent, then the entry is removed so they
                // cannot be sent twice.
                for (ServerAction action : actions) {
                    sendAction(action);
                }
                pendingActionsById.remove(messageId);
            }
        }
    }

    @Override
    public void onNegativeClick(String tag) {
        int messageId = NumberParser.parseInt(tag);
        if (messageId != -1) {
            pendingActionsById.remove(messageId);
        }
    }

    @Override
    public void onSortSelected(int widgetId, SortType sortType) {
        if (project == null) {
            return;
        }

        Widget widget = project.getWidget(widgetId);
        if (widget instanceof DeviceTiles) {
            DeviceTiles deviceTiles = (DeviceTiles) widget;
            // The new sort is applied and the tiles reordered locally before the updated widget is
            // sent to the server.
            deviceTiles.setSortType(sortType);
            DeviceTiles.sortTiles(project, deviceTiles);
            if (dashboardLayout != null) {
                dashboardLayout.refreshWidgetAcrossTabs(widgetId);
            }
            sendAction(new UpdateWidgetAction(projectId, deviceTiles));
        }
    }

    @Override
    public void onDeviceSelected(int widgetId, int deviceId) {
        if (project == null) {
            return;
        }

        Widget widget = project.getWidget(widgetId);
        if (widget instanceof DeviceSelector) {
            DeviceSelector deviceSelector = (DeviceSelector) widget;
            // The widget is always redrawn, but the server is told only when the selection really
            // changed. Example: choosing device 3 while 3 is already selected sends nothing.
            int oldDeviceId = deviceSelector.getSelectedDeviceId();
            deviceSelector.setSelectedDeviceId(deviceId);
            if (dashboardLayout != null) {
                dashboardLayout.refreshWidgetAcrossTabs(widgetId);
            }
            if (oldDeviceId != deviceId) {
                sendAction(new DeviceSelectorUpdateAction(projectId, widgetId, deviceId));
            }
        }
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        // Each app broadcast carries the project id in "id", and only broadcasts for the bound
        // project are applied.
        String action = intent.getAction();

        if ("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE".equals(action)) {
            int id = intent.getIntExtra("id", -1);
            if (projectId == id) {
                WidgetType widgetType = (WidgetType) intent.getSerializableExtra("widgetType");
                if (widgetType != null && dashboardLayout != null) {
                    dashboardLayout.refreshWidgetsOfType(widgetType);
                }
            }
        } else if ("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET".equals(action)) {
            int id = intent.getIntExtra("id", -1);
            if (projectId == id) {
                int widgetTarget = intent.getIntExtra("widgetTarget", -1);
                if (widgetTarget >= 0 && dashboardLayout != null && project != null) {
                    Widget[] widgets = project.getWidgetsByTargetId(widgetTarget);
                    for (Widget widget : widgets) {
                        dashboardLayout.refreshWidgetAcrossTabs(widget.getId());
                    }
                }
            }
        } else if ("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS".equals(action)) {
            int id = intent.getIntExtra("id", -1);
            if (projectId == id) {
                int[] widgetsIds = intent.getIntArrayExtra("widgetsIds");
                if (widgetsIds != null) {
                    for (int widgetId : widgetsIds) {
                        dashboardLayout.refreshWidgetAcrossTabs(widgetId);
                    }
                }
            }
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            // A change in location providers redraws the map and GPS widgets, and only for
            // projects that contain location widgets.
            if (project != null && project.containsLocationWidgets()) {
                dashboardLayout.refreshWidgetsOfType(WidgetType.MAP);
                dashboardLayout.refreshWidgetsOfType(WidgetType.GPS_STREAMING);
                dashboardLayout.refreshWidgetsOfType(WidgetType.GPS_TRIGGER);
            }
        }
    }
    /**
     * Returns null by default, so setDashboardLayout registers only the application's factory
     * unless a subclass overrides this.
     */
    protected WidgetFactory.WidgetProvider getExtraWidgetProvider() {
        return null;
    }

    /**
     * Types listed here get the shared click listener and reach onWidgetClicked through its
     * default branch.
     */
    protected abstract List<WidgetType> getExtraWidgetTypes();

}
