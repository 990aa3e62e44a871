/*
 * Drives an exported project's dashboard screen with an end-side devices drawer, switching the
 * main area between loading, content, no-devices, no-project and connection-error states. Server
 * responses are filtered by project id and then routed by type: profile loads lead to
 * onProfileReady, device lists refresh the drawer adapter and offline badge, and provision tokens
 * go either to the subclass or to a new tile screen. Adding a device branches on isWifiTilesMode:
 * tiles mode requests a provision token for a freshly numbered device, and otherwise a
 * provisioning screen is launched. Sub-screens are started for results under request codes 100,
 * 200, 2000, 2001 and 1004, and onActivityResult reacts to the first four. Subclasses supply the
 * mode flag, intents, prompts and retry logic through the abstract hooks.
 */
package cc.zenbefen.export.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.export.activity.settings.BluetoothEditActivity;
import cc.zenbefen.export.activity.settings.BluetoothSerialEditActivity;
import cc.zenbefen.export.activity.settings.MailEditActivity;
import cc.zenbefen.export.activity.settings.RTCEditActivity;
import cc.zenbefen.export.activity.settings.TwitterEditActivity;
import cc.zenbefen.export.activity.settings.VideoEditActivity;
import cc.zenbefen.export.widget.devicestatus.DeviceStatusAdapter;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.activity.BaseDashboardActivity;
import com.zenbefen.android.activity.DeviceActivity;
import com.zenbefen.android.fragment.picker.DeviceSelectDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.device.GetProvisionTokenAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.protocol.response.GetProvisionTokenResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.WidgetUtil;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetFactory;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

import cc.zenbefen.appexport.modelaiot.R;
import app.ui.ids.widget.DeviceSelectorView;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base activity for exported project apps with a devices drawer.
 */
public abstract class ExportProjectActivity extends BaseDashboardActivity {

    private DrawerLayout drawerLayout;
    /**
     * The drawer panel itself; setupDevicesList sets its width, and the drawer listener reads that
     * width to shift the content.
     */
    private View menuLayout;
    /**
     * Everything that slides aside while the drawer opens; only its translation changes, never the
     * drawer panel's.
     */
    private View contentFrame;
    private View noDeviceLayout;
    private ImageView noDeviceIcon;
    private TextView noDeviceTitle;
    private TextView noDevicePrompt;
    /**
     * Protected so subclasses can drive the spinner directly; showLoading and the other state
     * methods toggle it too.
     */
    protected ProgressBar progressBar;
    /**
     * Its visibility is the only signal isErrorShown reads, so it must stay GONE in every state
     * except the connection-error one.
     */
    private TextView connectErrorView;
    private RecyclerView devicesList;
    private ThemedButton provisionButton;
    /**
     * Created in setupDevicesList during onCreate, and used by onDestroy, onThemeChanged and the
     * badge logic, so none of those may run before onCreate.
     */
    private DeviceStatusAdapter devicesAdapter;
    /**
     * Set only when the project style asks for a device badge in onCreateOptionsMenu; it stays
     * null otherwise, which updateDevicesBadge checks before doing anything.
     */
    private TextView devicesBadge;
    private ImageView devicesIcon;
    /**
     * Wall-clock time in milliseconds of the last addDevice call that got past the 500 ms guard;
     * starting at 0 lets the first call through.
     */
    private long lastAddTime = 0;

    /**
     * Decides where the next successful provision token goes: true sends it to
     * onProvisionTokenReceived, false to launchTokenDevice. startAddDevice sets it, and the token
     * handler clears it when it is consumed.
     */
    private boolean addDeviceRequested = false;

    /**
     * Returns true if wifi tiles mode is enabled in current product.
     *
     * @return status
     */
    protected abstract boolean isWifiTilesMode();

    /**
     * Called when add device action is requested and no device tiles widget exist
     */
    protected abstract void showAddDevicePrompt();

    /**
     * Called when add device is requested but there is no project.
     */
    protected abstract void onProjectMissing();

    /**
     * Called when provision token is received for a new tile requested from the add device prompt.
     *
     * @param deviceId device id
     * @param token    token
     */
    protected abstract void onProvisionTokenReceived(int deviceId, String token);

    /**
     * Retries project load.
     */
    protected abstract void retryConnection();

    /**
     * Returns new instance of Intent to run new tile activity for given device id.
     *
     * @param deviceId device id
     * @return instance of Intent
     */
    protected abstract Intent newTileIntent(int deviceId);

    /**
     * Returns new instance of Intent to run new provision activity for product.
     *
     * @param scanBarcode should start scanning barcode
     * @return instance of Intent
     */
    protected abstract Intent newProvisionIntent(boolean scanBarcode);

    /**
     * Inits main content
     *
     * @param savedInstanceState saved bundle
     */
    protected abstract void setupContent(Bundle savedInstanceState);

    /**
     * Returns true if multiple faces are enabled in resources.
     *
     * @return status
     */
    protected boolean isMultifacesEnabled() {
        // Read from a boolean resource; showNoProject uses it to choose between a scan-project
        // button and a plain error message.
        return getResources().getBoolean(R.bool.is_multifaces_enabled);
    }

    /**
     * Returns status is any connection error to cloud happened.
     *
     * @return status
     */
    protected boolean isErrorShown() {
        // showConnectionError makes the view VISIBLE, and showContent, showLoading, showNoDevices
        // and showNoProject all set it to GONE.
        return connectErrorView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected boolean isTabLayoutEnabled() {
        // This screen never shows the base dashboard's tab layout.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be inflated before any of the findViewById lookups below.
        setContentView(R.layout.act_export_project);

        // Runs before the views are looked up, so an override still sees this class's view fields
        // as null.
        onInitBundle(savedInstanceState);

        drawerLayout = findViewById(R.id.drawer_layout);
        menuLayout = findViewById(R.id.menu_layout);
        contentFrame = findViewById(R.id.content_frame);
        // Registered with the base class, which returns them through getDashboardLayout and
        // getCoordinatorLayout used throughout this class.
        setDashboardLayout((DashboardLayout) findViewById(R.id.layout_dashboard));
        setCoordinatorLayout((CoordinatorLayout) findViewById(R.id.layout_coordinator));

        noDeviceLayout = findViewById(R.id.layout_no_device);
        noDeviceIcon = noDeviceLayout.findViewById(R.id.icon_no_device);
        noDeviceTitle = noDeviceLayout.findViewById(R.id.title_no_device);
        noDevicePrompt = noDeviceLayout.findViewById(R.id.prompt_no_device);
        provisionButton = noDeviceLayout.findViewById(R.id.action_provisioning);
        progressBar = findViewById(R.id.progress);
        connectErrorView = findViewById(R.id.prompt_connect_error);
        // The no-device button runs the same add-device flow that subclasses reach through
        // startAddDevice.
        provisionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddDevice();
            }
        });

        devicesList = findViewById(R.id.devices);

        // setupDevicesList sizes the drawer from the toolbar's height and creates devicesAdapter,
        // so it has to run before setupContent and before the setShowAll call below.
        setupDrawer();
        setupDevicesList();

        setupContent(savedInstanceState);

        // Applied after setupContent; in tiles mode the adapter is told to show all devices.
        devicesAdapter.setShowAll(isWifiTilesMode());
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.export_project, menu);

        AppTheme appTheme = getAppTheme();
        ProjectStyle style = appTheme.projectStyle;
        // With a device badge, the plain hamburger item is replaced by a custom view holding a
        // tinted icon and a count badge. Without one, devicesIcon and devicesBadge stay null and
        // the badge code skips its work.
        if (style.isDeviceBadge()) {
            MenuItem hamburgerItem = menu.findItem(R.id.action_open_menu);
            // Inflated with the toolbar as parent for layout params but not attached; this local
            // variable shadows the drawer field of the same name.
            View menuLayout = getLayoutInflater().inflate(R.layout.l_action_devices, toolbar, false);
            devicesIcon = menuLayout.findViewById(R.id.image_devices);
            devicesIcon.setScaleType(ImageView.ScaleType.CENTER);
            devicesIcon.setImageResource(R.drawable.ic_action_menu);
            devicesIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            devicesIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenu();
                }
            });
            devicesBadge = menuLayout.findViewById(R.id.badge_devices);
            // Hidden until updateDevicesBadge counts at least one offline device.
            devicesBadge.setVisibility(View.GONE);
            menuLayout.setBackgroundResource(R.drawable.bg_actionbar_item);
            hamburgerItem.setActionView(menuLayout);
            // Expanded so the custom icon-and-badge view is displayed in place of the plain menu
            // item.
            hamburgerItem.expandActionView();
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is cleared after the base class has torn down.
        devicesAdapter.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer button and the custom badge icon both end up in toggleMenu.
        if (id == R.id.action_open_menu) {
            toggleMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem action = menu.findItem(R.id.action_open_menu);
        // The drawer button appears only in the content state, meaning a project exists and the
        // coordinator is visible. Every state method except showConnectionError calls
        // invalidateOptionsMenu, so this is re-evaluated on each switch.
        boolean actionsShown = project != null &&
                getCoordinatorLayout().getVisibility() == View.VISIBLE;
        if (action != null) {
            action.setVisible(actionsShown);
        }

        if (project != null) {
            // The offline badge is recomputed whenever the menu is prepared, not only when a
            // device list arrives.
            updateDevicesBadge(project.getDevices());
        }

        if (devicesIcon != null) {
            // The icon tint is applied again here so a later change to iconColor also reaches the
            // custom icon.
            devicesIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }

        return true;
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onProjectUnloaded(Project project) {

    }

    /**
     * Empty hook for subclasses.
     */
    protected void onProjectDeleted(Project project) {

    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        // The device list is refreshed on resume only once the profile is loaded and a project is
        // set; the reply then updates the drawer through onServerResponse.
        if (UserProfile.INSTANCE.isLoaded() && project != null) {
            sendAction(new GetDevicesAction(projectId));
        }
    }

    protected void onStartLoading() {
        // Subclasses can override this to show something other than the plain loading state.
        showLoading();
    }

    private void setupDrawer() {
        // Set the drawer shadows
        drawerLayout.setDrawerShadow(R.drawable.menu_shadow, Gravity.END);

        // disable close drawer but allow use swipe in dashboard canvas layout
        drawerLayout.requestDisallowInterceptTouchEvent(true);

        // Keeps the content frame in step with the drawer and switches who receives dashboard
        // touches while the drawer is open.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // slide whole content frame but not the menu layout
                contentFrame.setTranslationX(-1 * menuLayout.getWidth() * v);
            }

            @Override
            public void onDrawerOpened(View view) {
                // on open - shift content by the menu width
                contentFrame.setTranslationX(-menuLayout.getWidth());
                // touches in dashboard close the drawer
                getDashboardLayout().setInterceptTouchListener(drawerTouchListener);
                // Once the drawer is fully open it may intercept touches again, which lets a swipe
                // close it.
                drawerLayout.requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                // on close - reset layout (set its position to 0)
                contentFrame.setTranslationX(0);
                // With the drawer closed, dashboard touches go back to the widgets instead of
                // closing the drawer.
                getDashboardLayout().setInterceptTouchListener(null);
                // disable close drawer but allow use gesture in dashboard canvas layout
                drawerLayout.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });
    }

    /**
     * Sets up devices list stuff.
     */
    private void setupDevicesList() {
        // The drawer is as wide as the screen minus the toolbar height. On a 1080 px screen with a
        // 168 px toolbar it is 912 px, leaving a strip of dashboard visible, and tapping that
        // strip closes the drawer through drawerTouchListener.
        menuLayout.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - toolbar.getLayoutParams().height;

        devicesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        devicesAdapter = new DeviceStatusAdapter();
        devicesAdapter.setListener(new DeviceStatusAdapter.DeviceStatusListener() {
            @Override
            public void onDeviceSelected(int deviceId) {
                // Taps are ignored when there is no project, or when the tapped id is no longer in
                // the project because the list is stale.
                if (project == null) {
                    return;
                }
                if (!project.containsDevice(deviceId)) {
                    return;
                }
                openDevice(deviceId);
            }

            @Override
            public void onFooterClick() {
                // In tiles mode the footer adds a device only if the project has a DEVICE_TILES
                // widget. Otherwise it starts provisioning with barcode scanning on.
                boolean tilesMode = isWifiTilesMode();
                if (tilesMode) {
                    if (project.containsWidgetType(WidgetType.DEVICE_TILES)) {
                        addDevice();
                    }
                } else {
                    launchProvisioning(true);
                }
            }
        });
        devicesList.setAdapter(devicesAdapter);

        devicesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once the list comes to rest, the drawer is allowed to intercept touches again so
                // it can still be swiped closed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    drawerLayout.requestDisallowInterceptTouchEvent(false);
                }
            }
        });
    }

    private void toggleMenu() {
        if (drawerLayout.isDrawerOpen(menuLayout)) {
            drawerLayout.closeDrawer(menuLayout);
        } else {
            drawerLayout.openDrawer(menuLayout);
        }
        // Each open or close also asks for a fresh device list when a project is loaded.
        if (project != null) {
            sendAction(new GetDevicesAction(projectId));
        }
    }

    @Override
    protected boolean isProjectReady() {
        // A project counts as ready only if it has at least one device connected in the current
        // mode; the base class checks run only after that passes.
        if (!WidgetUtil.hasConnectedDevice(project, isWifiTilesMode())) {
            return false;
        }
        return super.isProjectReady();
    }

    /**
     * Opens connected device
     *
     * @param deviceId device id
     */
    protected void openDevice(int deviceId) {
        // A device that already has a tile in the DEVICE_TILES widget opens under request code
        // 2001 with both flags true. Any other device, or any device when there is no project,
        // opens under 2000 with the tiles-mode flag and false. onActivityResult treats the two
        // codes differently.
        if (project != null) {
            DeviceTiles deviceTiles = (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (deviceTiles != null && deviceTiles.getTileByDeviceId(deviceId) != null) {
                startActivityForResult(DeviceActivity.createIntent(this, projectId, deviceId, true, true), 2001);
            } else {
                startActivityForResult(DeviceActivity.createIntent(this, projectId, deviceId, isWifiTilesMode(), false), 2000);
            }
        } else {
            startActivityForResult(DeviceActivity.createIntent(this, projectId, deviceId, isWifiTilesMode(), false), 2000);
        }
        // The device screen slides up while this one stays in place.
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // The base class sees every response, including those for other projects, before the
        // filter below.
        super.onServerResponse(response);

        // responses not bound to a project have projectId -1
        if (response.getProjectId() != -1) {
            // skip responses for another project
            if (projectId != response.getProjectId()) {
                return;
            }
        }

        // Response types not listed here get only the base class handling.
        if (response instanceof LoadProfileResponse) {
            LoadProfileResponse loadProfileResponse = (LoadProfileResponse) response;
            handleProfileLoaded(loadProfileResponse);
        } else if (response instanceof GetDevicesResponse) {
            if (project != null) {
                // The drawer is rebuilt from the current project object rather than from the
                // response's own contents.
                updateDevices(project);
            }
        } else if (response instanceof GetProvisionTokenResponse) {
            if (response.isSuccess()) {
                GetProvisionTokenResponse getProvisionTokenResponse = (GetProvisionTokenResponse) response;
                // A token that follows an add request made while devices already existed goes to
                // the subclass; any other token opens the new-tile screen directly.
                if (addDeviceRequested) {
                    addDeviceRequested = false;
                    onProvisionTokenReceived(getProvisionTokenResponse.getDeviceId(), getProvisionTokenResponse.getToken());
                } else {
                    launchTokenDevice(getProvisionTokenResponse.getDeviceId(), getProvisionTokenResponse.getToken());
                }
            } else {
                // A failed token request of any kind shows the same failure snackbar.
                showSnackbar(getString(R.string.alert_tiles_device_create_failed), 0);
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean isOnline) {
        super.onConnectionChanged(isOnline);
        // Coming online re-runs the full state decision in updateView; going offline always falls
        // back to the loading state.
        if (isOnline) {
            updateView();
        } else {
            showLoading();
        }
    }

    /**
     * Called when LoadProfileResponse has arrived.
     *
     * @param profileResponse ProfileResponse
     */
    protected void handleProfileLoaded(LoadProfileResponse profileResponse) {
        // Failed profile loads are ignored here, leaving the current view state unchanged.
        if (profileResponse.isSuccess()) {
            onProfileReady();
        }
    }

    @Override
    protected void onProfileReady() {
        super.onProfileReady();
        // A profile that loaded without this project leads straight to the no-project prompt.
        if (project == null) {
            showNoProject();
        }
    }

    @Override
    protected void onProjectLoaded(Project project) {
        // Only the drawer contents and badge are refreshed here; onProjectSynced is where the view
        // state gets switched.
        updateDevices(project);
    }

    @Override
    protected void onProjectUpdated() {
        super.onProjectUpdated();
        // There may be no project, so the update is guarded.
        if (project != null) {
            updateDevices(project);
        }
    }

    @Override
    protected WidgetFactory.WidgetProvider getExtraWidgetProvider() {
        // The mode is read once when the provider is created and then baked into every
        // DeviceSelectorView it builds.
        final boolean wifiTiles = isWifiTilesMode();
        return new WidgetFactory.WidgetProvider() {
            @Override
            public BaseWidget create(Context context, WidgetType widgetType) {
                // create only returns a view for DEVICE_SELECTOR, the single type that handles
                // accepts, and returns null for every other type.
                if (widgetType == WidgetType.DEVICE_SELECTOR) {
                    return new DeviceSelectorView(wifiTiles);
                }
                return null;
            }

            @Override
            public boolean handles(WidgetType widgetType) {
                return widgetType == WidgetType.DEVICE_SELECTOR;
            }
        };
    }

    @Override
    protected List<WidgetType> getExtraWidgetTypes() {
        // Every type in this list has a case in onWidgetClicked.
        return Arrays.asList(WidgetType.TWITTER,
                WidgetType.EMAIL,
                WidgetType.BLUETOOTH,
                WidgetType.BLUETOOTH_SERIAL,
                WidgetType.RTC,
                WidgetType.DEVICE_TILES,
                WidgetType.VIDEO);
    }

    @Override
    protected void onWidgetClicked(Widget widget) {
        // Settings editors open under request code 200, so their result refreshes the edited
        // widget by the "id" extra. DEVICE_TILES does not open an editor; it starts the add-device
        // flow instead.
        switch (widget.getType()) {
            case TWITTER:
                startActivityForResult(TwitterEditActivity.createEditIntent(this, projectId, (Twitter) widget), 200);
                break;
            case EMAIL:
                startActivityForResult(MailEditActivity.createEditIntent(this, projectId, (Mail) widget), 200);
                break;
            case VIDEO:
                startActivityForResult(VideoEditActivity.createEditIntent(this, projectId, (Video) widget), 200);
                break;
            case BLUETOOTH:
                // Bluetooth uses the screen's start intent factory; every other editor uses
                // createEditIntent.
                startActivityForResult(BluetoothEditActivity.createStartIntent(this, projectId, (Bluetooth) widget), 200);
                break;
            case BLUETOOTH_SERIAL:
                startActivityForResult(BluetoothSerialEditActivity.createEditIntent(this, projectId, (BluetoothSerial) widget), 200);
                break;
            case RTC:
                startActivityForResult(RTCEditActivity.createEditIntent(this, projectId, (RTC) widget), 200);
                break;
            case DEVICE_TILES:
                addDevice();
                break;
            default:
                break;
        }
    }

    @Override
    protected void showDeviceSelector(DeviceSelector widget) {
        // Requires project to be set.
        if (project.getDevices().isEmpty()) {
            // An empty project and a selector that lists no devices produce the same snackbar.
            showSnackbar(getString(R.string.alert_selector_no_devices), 0);
            return;
        }

        int[] deviceIds = widget.getDeviceIds();
        if (deviceIds.length == 0) {
            showSnackbar(getString(R.string.alert_selector_no_devices), 0);
            return;
        }

        // selector may reference devices that are not in project or not connected, so filter them
        int[] availableDeviceIds = new int[0];
        boolean tilesMode = isWifiTilesMode();
        // Example: if the selector lists [3, 7, 9], the project contains 3 and 9, and only 9 is
        // connected in the current mode, the result is [9]. ArrayUtils.add returns a new array one
        // element longer each time.
        for (int deviceId : deviceIds) {
            if (project.containsDevice(deviceId)) {
                Device device = project.getDevice(deviceId);
                if (device.isConnected(tilesMode)) {
                    availableDeviceIds = ArrayUtils.add(availableDeviceIds, deviceId);
                }
            }
        }

        // When nothing is usable, tiles mode opens the add-tile screen for the first listed device
        // that exists in the project, and does nothing if none exist. Other modes start
        // provisioning without the barcode scanner.
        if (availableDeviceIds.length == 0) {
            // launch no device case
            if (tilesMode) {
                for (int deviceId : deviceIds) {
                    if (project.containsDevice(deviceId)) {
                        Device device = project.getDevice(deviceId);
                        launchAddTileForDevice(device);
                        break;
                    }
                }
            } else {
                launchProvisioning(false);
            }
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Any dialog already shown under the "devices" tag is removed in the same transaction that
        // shows the new one, so only one is on screen.
        Fragment devicesDialog = fragmentManager.findFragmentByTag("devices");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (devicesDialog != null) {
            fragmentTransaction.remove(devicesDialog);
        }

        // Only the filtered ids are offered. The selector's current value is passed as an int,
        // with 0 when it doesn't parse.
        DeviceSelectDialog.newInstanceWithDevices(project,
                availableDeviceIds, widget.getId(), NumberParser.parseIntOrDefault(widget.getValue(), 0))
                .show(fragmentTransaction, "devices");
    }

    protected void launchProvisioning(boolean scanBarcode) {
        // Request code 100 makes onActivityResult show content and auto-select devices when this
        // returns OK.
        startActivityForResult(newProvisionIntent(scanBarcode), 100);
    }

    /**
     * Launches new tile activity for a device with the received token
     *
     * @param deviceId device id
     * @param token    device token
     */
    protected void launchTokenDevice(int deviceId, String token) {
        // The subclass's tile intent carries the token, and addTile marks a device created from
        // scratch. onActivityResult reads addTile from the returned data rather than from this
        // intent.
        Intent intent = newTileIntent(deviceId);
        intent.putExtra("deviceToken", token);
        intent.putExtra("addTile", true);
        intent.putExtra("addAnotherDevice", true);
        startActivityForResult(intent, 100);
    }

    @Override
    public Intent createTileIntent(Context context, int projectId, int widgetId, int tileId) {
        // The project id goes under "id", and the screen is allowed to offer deletion.
        // openDeviceTileFromIntent passes a device id as tileId.
        Intent tileIntent = new Intent(context, DeviceTilesTileActivity.class);
        tileIntent.putExtra("id", projectId);
        tileIntent.putExtra("widget_id", widgetId);
        tileIntent.putExtra("tile_id", tileId);
        tileIntent.putExtra("support_delete", true);
        return tileIntent;
    }

    protected void launchAddTileForDevice(Device device) {
        // addTile is false because the device already exists in the project; only its tile is
        // being set up.
        Intent tileIntent = newTileIntent(device.getId());
        tileIntent.putExtra("addTile", false);
        tileIntent.putExtra("addAnotherDevice", true);
        startActivityForResult(tileIntent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 covers provisioning and tile creation. On OK, content is shown, the drawer
        // closes and empty selectors get a default; on any other result, the no-devices prompt
        // appears if nothing is connected. Both paths then ask for a fresh device list.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                showContent();
                drawerLayout.closeDrawer(menuLayout);
                if (data != null) {
                    selectDevicesFromIntent(data);
                    boolean addTile = data.getBooleanExtra("addTile", false);
                    if (addTile) {
                        openDeviceTileFromIntent(data);
                    }
                }
            } else if (project != null) {
                if (!WidgetUtil.hasConnectedDevice(project, isWifiTilesMode())) {
                    showNoDevices();
                }
            }
            sendAction(new GetDevicesAction(projectId));
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing id falls back to -1, so no widget is refreshed.
                int widgetId = data.getIntExtra("id", -1);
                if (widgetId >= 0) {
                    getDashboardLayout().refreshWidgetAcrossTabs(widgetId);
                }
            }
        } else if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                // An OK result only redraws the drawer rows; result code 2 is the device-removed
                // case.
                devicesAdapter.notifyDataSetChanged();
            } else if (resultCode == 2) {
                // device was removed - check if no devices - there should be a prompt
                if (project != null) {
                    List<Device> allDevices = project.getDevices();
                    if (allDevices.size() == 0) {
                        showNoDevices();
                    }
                }
            }
        } else if (requestCode == 2001) {
            // For a device that has a tile, result code 2 means it was removed. The device list is
            // requested again whatever the result.
            if (resultCode == 2) {
                // device was removed - check if no devices - there should be a prompt
                if (project != null) {
                    List<Device> allDevices = project.getDevices();
                    if (allDevices.size() == 0) {
                        showNoDevices();
                    }
                }
            }
            sendAction(new GetDevicesAction(projectId));
        }
    }

    /**
     * Opens connected device tile
     *
     * @param data Intent with device id and project id
     */
    private void openDeviceTileFromIntent(Intent data) {
        // Both ids default to -1 when the extras are absent.
        int projectId = data.getIntExtra("projectId", -1);
        int deviceId = data.getIntExtra("deviceId", -1);

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            // The project named in the result replaces the current one.
            this.project = project;

            Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (widget instanceof DeviceTiles) {
                DeviceTiles tiles = (DeviceTiles) widget;
                // A connected device has its tile opened right away under request code 1004, after
                // the widget is selected in the dashboard. Otherwise the widget is requested from
                // the server again.
                if (tiles.isDeviceConnected(deviceId)) {
                    getDashboardLayout().onWidgetSelectedPlaceholder(widget);
                    startActivityForResult(createTileIntent(this, projectId, widget.getId(), deviceId),
                            1004);
                } else {
                    sendAction(new GetWidgetAction(projectId, widget.getId()));
                }
            }
        }
    }

    /**
     * Selects first connected device in device selectors without a selection
     *
     * @param data Intent containing project id
     */
    private void selectDevicesFromIntent(Intent data) {
        // Only device selectors with an empty value are touched. Each one gets the first device in
        // its own list that exists in the project and is connected in the current mode. Example:
        // with ids [4, 2], where 4 is not connected and 2 is, it selects 2 locally, sends the
        // update to the server and refreshes the widget.
        int projectId = data.getIntExtra("projectId", -1);
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            Widget[] deviceSelectors = project.getWidgetsByType(WidgetType.DEVICE_SELECTOR);

            DashboardLayout dashboardLayout = getDashboardLayout();

            boolean tilesMode = isWifiTilesMode();

            for (Widget widget : deviceSelectors) {
                DeviceSelector deviceSelector = (DeviceSelector) widget;
                // selection not done by user - selecting by default
                if (TextUtils.isEmpty(deviceSelector.getValue())) {
                    int[] deviceIds = deviceSelector.getDeviceIds();
                    for (int deviceId : deviceIds) {
                        if (project.containsDevice(deviceId)) {
                            Device device = project.getDevice(deviceId);
                            if (device.isConnected(tilesMode)) {
                                deviceSelector.setSelectedDeviceId(deviceId);
                                sendAction(new DeviceSelectorUpdateAction(projectId, deviceSelector.getId(), deviceId));
                                if (dashboardLayout != null) {
                                    dashboardLayout.refreshWidgetAcrossTabs(deviceSelector.getId());
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests provision token for a new tile for tiles product (wifi)
     */
    protected void addDevice() {
        // ignore repeated requests within 500 ms
        if (System.currentTimeMillis() - lastAddTime < 500) {
            return;
        }
        lastAddTime = System.currentTimeMillis();
        // Callers must ensure project is set.
        Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
        // Projects without a DEVICE_TILES widget fall through silently.
        if (widget instanceof DeviceTiles) {
            DeviceTiles deviceTiles = (DeviceTiles) widget;
            if (isWifiTilesMode()) {
                // With no templates there is nothing to build a tile from, so the failure snackbar
                // is shown and no token is requested.
                if (deviceTiles.getTemplates().isEmpty()) {
                    showSnackbar(getString(R.string.alert_tiles_device_create_failed), 0);
                } else {
                    // The new device only gets the project's next free id and a fixed board type;
                    // the resulting GetProvisionTokenResponse is routed in onServerResponse.
                    Device tilesDevice = new Device();
                    tilesDevice.setId(project.getNextDeviceId());
                    tilesDevice.setBoardType("Generic Board");
                    sendAction(new GetProvisionTokenAction(projectId, tilesDevice));
                }
            } else {
                // Outside tiles mode this path only shows a toast; provisioning is reached through
                // launchProvisioning instead.
                Toast.makeText(this, "Not supported", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts add device flow
     */
    protected final void startAddDevice() {
        // Without a project, the subclass decides what to do.
        if (project == null) {
            onProjectMissing();
        } else {
            boolean tilesMode = isWifiTilesMode();
            if (tilesMode) {
                if (project.containsWidgetType(WidgetType.DEVICE_TILES)) {
                    // True only when devices already exist, so the token for a project's very
                    // first device goes to launchTokenDevice, and tokens for later devices go to
                    // onProvisionTokenReceived.
                    addDeviceRequested = project.getDevices().size() > 0;
                    addDevice();
                } else {
                    showAddDevicePrompt();
                }
            } else {
                launchProvisioning(true);
            }
        }
    }

    /**
     * Shows content and hides other views.
     */
    protected void showContent() {
        // This is the only state that unlocks the drawer; every other state locks it closed.
        progressBar.setVisibility(View.GONE);
        getCoordinatorLayout().setVisibility(View.VISIBLE);
        noDeviceLayout.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        invalidateOptionsMenu();
    }

    /**
     * Shows progress and hides other views.
     */
    protected void showLoading() {
        // The drawer is locked closed and the menu refreshed, which hides the drawer button
        // because the coordinator is no longer visible.
        progressBar.setVisibility(View.VISIBLE);
        getCoordinatorLayout().setVisibility(View.GONE);
        noDeviceLayout.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        invalidateOptionsMenu();
    }

    /**
     * Shows prompt that there are not provisioned / activated device.
     */
    protected void showNoDevices() {
        // Both modes set the same button text and show the button; only the prompt text differs.
        noDeviceLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.GONE);
        getCoordinatorLayout().setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        boolean tilesMode = isWifiTilesMode();

        if (tilesMode) {
            noDevicePrompt.setText(R.string.prompt_no_devices_howto_wifi_tiles);
            provisionButton.setText(R.string.action_add_new_device);
            provisionButton.setVisibility(View.VISIBLE);
        } else {
            noDevicePrompt.setText(R.string.prompt_no_devices_howto_qr);
            provisionButton.setText(R.string.action_add_new_device);
            provisionButton.setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    /**
     * Shows prompt that there are no project for a user.
     */
    protected void showNoProject() {
        noDeviceLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.GONE);
        getCoordinatorLayout().setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // With multiple faces enabled the button offers a project scan, which runs startAddDevice,
        // and that calls onProjectMissing because project is null. Otherwise only an error is
        // shown and the button stays INVISIBLE, keeping its space.
        if (isMultifacesEnabled()) {
            noDevicePrompt.setText(R.string.prompt_no_devices_howto_qr);
            provisionButton.setText(R.string.action_scan_project);
            provisionButton.setVisibility(View.VISIBLE);
        } else {
            noDevicePrompt.setText(R.string.error_no_project);
            provisionButton.setVisibility(View.INVISIBLE);
        }
        invalidateOptionsMenu();
    }

    /**
     * Shows connection error.
     */
    protected void showConnectionError() {
        // Unlike the other states, this one does not refresh the options menu.
        progressBar.setVisibility(View.GONE);
        noDeviceLayout.setVisibility(View.GONE);
        getCoordinatorLayout().setVisibility(View.GONE);
        connectErrorView.setText(R.string.error_connection_problem);
        connectErrorView.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Tapping the error retries through the subclass; each call replaces the previous
        // listener.
        connectErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnection();
            }
        });
    }

    /**
     * Decides what is happens based on available project state.
     */
    protected void updateView() {
        // No project: no-project prompt if the profile is loaded, loading otherwise. With a
        // project: content if any device is connected in the current mode, no-devices prompt
        // otherwise.
        if (project == null) {
            if (UserProfile.INSTANCE.isLoaded()) {
                showNoProject();
            } else {
                showLoading();
            }
        } else {
            if (WidgetUtil.hasConnectedDevice(project, isWifiTilesMode())) {
                showContent();
            } else {
                showNoDevices();
            }
        }
    }

    /**
     * Updates devices in devices panel and the devices badge.
     *
     * @param currentProject Project
     */
    private void updateDevices(Project currentProject) {
        // The adapter receives the project together with its device list.
        ArrayList<Device> deviceList = currentProject.getDevices();
        devicesAdapter.setDevices(currentProject, deviceList);
        boolean tilesMode = isWifiTilesMode();
        if (!tilesMode) {
            // Outside tiles mode the footer appears when at least one device is not connected, for
            // example one online and one unprovisioned. In tiles mode it appears whenever the
            // project has a DEVICE_TILES widget, because the footer then adds a device.
            boolean footerShown = false;
            for (Device device : deviceList) {
                if (!device.isConnected(false)) {
                    footerShown = true;
                    break;
                }
            }
            devicesAdapter.setShowFooter(footerShown);
        } else {
            devicesAdapter.setShowFooter(currentProject.containsWidgetType(WidgetType.DEVICE_TILES));
        }
        updateDevicesBadge(deviceList);
    }

    /**
     * Updates notifications badge for offline devices.
     *
     * @param deviceList Device list to analyze
     */
    private void updateDevicesBadge(List<Device> deviceList) {
        // Without the custom badge view, which exists only when the style asks for it, there is
        // nothing to update.
        if (devicesBadge == null) {
            return;
        }
        // The badge is counted when there is no project or the project's notifications are not
        // switched off. Otherwise the else branch hides it.
        if (project == null || !project.isNotificationsOff()) {
            int counter = 0;
            for (Device device : deviceList) {
                // A device is counted only if it is connected in the current mode, is present in
                // the drawer adapter, and has status OFFLINE. Example: three connected listed
                // devices with one OFFLINE show "1".
                if (device.isConnected(isWifiTilesMode())
                        && devicesAdapter.hasDevice(device.getId())
                        && device.getStatus() == Status.OFFLINE) {
                    counter++;
                }
            }
            if (counter == 0) {
                // The badge is hidden with INVISIBLE rather than GONE, so its space in the action
                // view is kept.
                if (devicesBadge.getVisibility() == View.VISIBLE) {
                    devicesBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                devicesBadge.setText(String.valueOf(counter));
                devicesBadge.setVisibility(View.VISIBLE);

                Drawable drawable = devicesBadge.getBackground();

                AppTheme appTheme = getAppTheme();
                if (appTheme != null) {
                    if (drawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                        int color = appTheme.getColorByTag("red");
                        // A color of -1 from getColorByTag is treated as no themed red, leaving
                        // the drawable's own fill. The 1 dp stroke and the text use the light
                        // color either way.
                        if (color != -1) {
                            gradientDrawable.setColor(color);
                        }
                        gradientDrawable.setStroke(OsUtil.dpToPxInt(1.0F, this), appTheme.getLightColor());
                        devicesBadge.setTextColor(appTheme.getLightColor());
                    }
                }
            }
        } else {
            if (devicesBadge.getVisibility() == View.VISIBLE) {
                devicesBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Listens for touches in dashboard when drawer is opened.
     */
    private View.OnTouchListener drawerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP closes the drawer, so a tap closes it but a press alone does not.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (drawerLayout.isDrawerOpen(menuLayout)) {
                    drawerLayout.closeDrawer(menuLayout);
                }
            }
            // Every event is consumed, so dashboard widgets receive no touches while this listener
            // is installed, that is, while the drawer is open.
            return true;
        }
    };

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = getAppTheme();
        // Reads menuLayout, noDeviceIcon and devicesAdapter, so this must not run before onCreate
        // has set them up.
        ProjectStyle projectStyle = appTheme.projectStyle;

        int bgColor = appTheme.parseColor(projectStyle.getBackgroundColor());
        contentFrame.setBackgroundColor(bgColor);
        noDeviceLayout.setBackgroundColor(bgColor);
        progressBar.getIndeterminateDrawable().setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        getCoordinatorLayout().setBackgroundColor(bgColor);

        ThemedTextView.applyStyle(connectErrorView, appTheme, appTheme.getTextStyle(projectStyle.getErrorTextStyle()));

        TextView menuTitle = menuLayout.findViewById(R.id.menu_topbar);
        menuTitle.setBackgroundColor(appTheme.parseColor(appTheme.header.getBackgroundColor()));
        ThemedTextView.applyStyle(menuTitle, appTheme, appTheme.getTextStyle(appTheme.header.getTextStyle()));
        // View elevation exists from API 21 on; on older versions the title keeps no elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menuTitle.setElevation(toolbar.getElevation());
        }

        ExportStyle exportStyle = appTheme.export;
        ExportStyle.ProjectMenuStyle projectMenuStyle = exportStyle.getProjectMenuStyle();
        menuLayout.setBackgroundColor(appTheme.parseColor(projectMenuStyle.getBackgroundColor()));
        devicesAdapter.setTheme(appTheme);

        TextStyle deviceNameStyle = appTheme.getTextStyle(projectMenuStyle.getDeviceNameTextStyle());
        // The no-device icon is tinted with the drawer's device-name color and alpha, so it
        // matches the rows in the list.
        int deviceNameColor = appTheme.parseColor(deviceNameStyle.getColor(), deviceNameStyle.getAlpha());
        noDeviceIcon.setImageResource(DeviceIcons.getDefaultIcon());
        noDeviceIcon.setColorFilter(deviceNameColor);

        ProvisioningStyle provisioningStyle = appTheme.provisioning;
        // Provisioning styles are used only when both the title and the message style are set; if
        // either is missing, both texts fall back to the export styles.
        if (provisioningStyle.getStartTitleTextStyle() == null || provisioningStyle.getStartMessageTextStyle() == null) {
            ThemedTextView.applyStyle(noDeviceTitle, appTheme, appTheme.getTextStyle(exportStyle.getTitleTextStyle()));
            ThemedTextView.applyStyle(noDevicePrompt, appTheme, appTheme.getTextStyle(exportStyle.getMessageTextStyle()));
        } else {
            ThemedTextView.applyStyle(noDeviceTitle, appTheme, appTheme.getTextStyle(provisioningStyle.getStartTitleTextStyle()));
            ThemedTextView.applyStyle(noDevicePrompt, appTheme, appTheme.getTextStyle(provisioningStyle.getStartMessageTextStyle()));
        }
    }

    @Override
    public void onDeviceSelected(int deviceSelectorId, int deviceId) {
        // Requires project to be set.
        Widget widget = project.getWidget(deviceSelectorId);
        if (widget instanceof DeviceSelector) {
            DeviceSelector deviceSelector = (DeviceSelector) widget;
            // The selection is applied locally and redrawn before the update goes to the server.
            deviceSelector.setSelectedDeviceId(deviceId);
            getDashboardLayout().refreshWidgetAcrossTabs(deviceSelectorId);
            sendAction(new DeviceSelectorUpdateAction(projectId, deviceSelectorId, deviceId));
        }
    }

    @Override
    public void onMenuItemPicked(int widgetId, int index, final String label) {
        Widget widget = project.getWidget(widgetId);
        if (widget instanceof Menu) {
            Menu menu = (Menu) widget;
            if (index <= menu.getLabels().length) {
                // The stored value is 1-based: picking index 0 stores "1".
                menu.setValue(String.valueOf(index + 1));
                getDashboardLayout().refreshWidgetAcrossTabs(menu.getId());
                // The value is written out only when the menu has a pin; otherwise it changes only
                // locally.
                if (menu.isPinNotEmpty()) {
                    sendAction(WriteValueAction.obtain(menu, projectId));
                }
            }
        }
    }

    @Override
    public void onProjectSynced(Project project) {
        super.onProjectSynced(project);
        // The busy state is cleared first; then the drawer is refreshed and the view state decided
        // from the synced project.
        setBusy(false);

        updateDevices(project);
        updateView();
    }

    /**
     * Empty hook that runs in onCreate before any views are looked up.
     */
    protected void onInitBundle(Bundle bundle) {
    }

    public View getContentFrame() {
        // The frame the drawer shifts aside; subclasses can reach it here.
        return contentFrame;
    }
}
