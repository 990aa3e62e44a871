/*
 * Application subclass that plugs app-specific parts into the shared base application: crash
 * reporting, a preference store seeded with the server address, response handlers for three
 * protocol actions, widget and notification classes, and fixed sync flags. onCreate sets the
 * default device icon before base startup, then configures the theme from resource values and,
 * when local servers are not supported, forces the stored server host to the one in resources.
 * createIntent builds the Wi-Fi provisioning screen's extras from the device's tile in the user's
 * project.
 */
package cc.zenbefen.appexport;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.activity.WiFiProvisioningActivity;
import cc.zenbefen.appexport.modelaiot.R;
import cc.zenbefen.appexport.widget.WidgetControlFactory;
import cc.zenbefen.appexport.sync.GetDevicesResponseHandler;
import cc.zenbefen.appexport.sync.ProjectSyncHandler;
import cc.zenbefen.appexport.sync.UpdateTileTemplateResponseHandler;

import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.CrashNotifier;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.ReportingPolicy;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.UserUtils;
import com.zenbefen.android.widget.dashboard.action.WidgetFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.apache.commons.lang3.ArrayUtils;

public class App extends BaseApplication {

    @Override
    public String[] getThemeAssetsToPreload() {
        // "AppTheme" maps to a bundled asset path; any other name is turned into a file path by
        // ThemesManager, so exactly one file is preloaded.
        String theme = getString(R.string.app_theme);
        if ("AppTheme".equals(theme)) {
            return new String[]{
                    "themes/apptheme.json"
            };
        } else {
            return new String[]{
                    ThemesManager.getInstance().themeFileFor(theme)
            };
        }
    }

    @Override
    protected void syncUserData() {
        super.syncUserData();

        User user = getAppUser();
        // The Crashlytics user id is set only for logged-in users, and only after the base sync
        // has run.
        if (!user.isNotLogged()) {
            FirebaseCrashlytics.getInstance().setUserId(UserUtils.getUserId(user));
        }
    }

    @Override
    protected CrashNotifier createNotifier() {
        final CrashNotifier notifierLocal = new CrashNotifier();
        // The notifier is installed with a log reporter before it is handed back to the base
        // class.
        notifierLocal.install(this, new CrashNotifier.LogReporter());
        return notifierLocal;
    }

    @Override
    public void registerResponseHandlers(ResponseHandlerFactory handlerFactory) {
        // Each action is bound to its own handler, so replies for these three actions reach
        // app-specific code.
        handlerFactory.registerHandler(Action.LOAD_GZIPPED_PROFILE, new ProjectSyncHandler());
        handlerFactory.registerHandler(Action.GET_DEVICES, new GetDevicesResponseHandler());
        handlerFactory.registerHandler(Action.UPDATE_TILE_TEMPLATE, new UpdateTileTemplateResponseHandler());
    }

    @Override
    protected AppPreferences createStorage() {
        // The store starts with the server host and port from resources.
        return new ProvisioningPrefs(this);
    }

    @Override
    protected ReportingPolicy createReportingPolicy() {
        // Whether device icons may be changed comes from a resource flag.
        return new ReportingPolicy.RestrictedReportingPolicy(getResources().getBoolean(R.bool.allow_device_icon_change));
    }

    @Override
    public WidgetFactory.WidgetProvider createWidgetFactory() {
        return WidgetControlFactory.create();
    }

    @Override
    public void disableLocalMode() {
        super.disableLocalMode();
        // Crash collection follows local mode: it is switched off here and switched back on in
        // enableLocalMode.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
    }

    @Override
    public void enableLocalMode() {
        super.enableLocalMode();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    public String getAppName() {
        return getString(R.string.zenbefen_app_id);
    }

    /**
     * Any configured name missing from THEME_NAMES falls back to "Zenbefen", so callers always get a
     * known theme name.
     */
    public String getAppTheme() {
        String theme = getString(R.string.app_theme);
        if (!ArrayUtils.contains(ThemesManager.THEME_NAMES, theme)) {
            theme = "Zenbefen";
        }
        return theme;
    }

    public boolean isWifiProvisioningEnabled() {
        return getResources().getBoolean(R.bool.wifi_provisioning);
    }

    @Override
    public void onCreate() {
        // The default icon is set before super.onCreate, so it is already in place while base
        // initialisation runs.
        DeviceIcons.setDefaultIcon(R.drawable.icn_generic);

        super.onCreate();

        Resources resources = getResources();

        ThemesManager themesManager = ThemesManager.getInstance();
        themesManager.setCustomColorsEnabled(false);

        // getAppTheme always returns a name listed in THEME_NAMES, so the default and current
        // theme are set to a known name.
        String theme = getAppTheme();
        themesManager.setDefaultTheme(theme);
        themesManager.setCurrentTheme(theme);

        themesManager.getCurrentTheme(this);

        // Palette and primary-color overrides apply only to themes other than "AppTheme".
        if (!"AppTheme".equals(theme)) {
            if (resources.getBoolean(R.bool.use_app_color_for_widget_color)) {
                String colorTag = resources.getString(R.string.app_color_tag);
                themesManager.changePalette(theme, colorTag);
            }

            int primaryColor = ContextCompat.getColor(this, R.color.app_color);
            themesManager.updatePrimaryColor(theme, primaryColor);
        }

        if (resources.getBoolean(R.bool.custom_project_background)) {
            int projectBackgroundColor = ContextCompat.getColor(this, R.color.project_background_color);
            themesManager.setProjectActiveBackgroundColor(theme, projectBackgroundColor);
        }

        if (resources.getBoolean(R.bool.custom_widget_background)) {
            int widgetBackgroundColor = ContextCompat.getColor(this, R.color.widget_background_color);
            int widgetBackgroundAlpha = resources.getInteger(R.integer.widget_background_alpha);
            // The alpha resource replaces the color's alpha byte and must lie in 0 to 255; for
            // example, color 0xFF112233 with alpha 128 becomes 0x80112233.
            int widgetBackgroundColorWithAlpha = androidx.core.graphics.ColorUtils.setAlphaComponent(widgetBackgroundColor, widgetBackgroundAlpha);
            themesManager.setWidgetBackgroundColor(theme, widgetBackgroundColorWithAlpha);
        }

        // Only the host is compared: if the stored host differs, host and port from resources are
        // written and the user is reloaded, but a differing port alone leaves storage unchanged.
        if (!resources.getBoolean(R.bool.local_server_support)) {
            String serverHost = resources.getString(R.string.server_host);
            if (!TextUtils.equals(storage.getServer().host, serverHost)) {
                int serverPort = resources.getInteger(R.integer.server_port);
                storage.setServer(serverHost, serverPort);
                reloadUser();
            }
        }
    }

    @Override
    public Intent createIntent(int projectId, int deviceId) {
        Intent intent = new Intent(this, WiFiProvisioningActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceProvisioned", true);

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null) {
            intent.putExtra("addTile", false);
            intent.putExtra("addAnotherDevice", false);
        } else {
            // The cast relies on the widget found for DEVICE_TILES being a DeviceTiles instance.
            DeviceTiles deviceTiles = (DeviceTiles) project.getWidgetByType(WidgetType.DEVICE_TILES);
            if (deviceTiles != null) {
                Tile tile = deviceTiles.getTileByDeviceId(deviceId);
                if (tile == null) {
                    intent.putExtra("addTile", false);
                    intent.putExtra("addAnotherDevice", false);
                } else {
                    intent.putExtra("addTile", true);
                    intent.putExtra("addAnotherDevice", false);
                    intent.putExtra("templateId", tile.getTemplateId());
                }
            } else {
                intent.putExtra("addTile", false);
                intent.putExtra("addAnotherDevice", false);
            }
        }

        return intent;
    }

    @Override
    public Intent createMainIntent() {
        Intent intent = new Intent(this, ProjectActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing task, so ProjectActivity starts
        // as the root of a fresh one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    public Class<? extends com.zenbefen.android.notifications.NotificationWorker> getNotificationClass() {
        // This returns this package's NotificationWorker subclass, not the base class of the same
        // name.
        return NotificationWorker.class;
    }

    @Override
    public boolean isNetworkSyncEnabled() {
        // Network sync is off, local sync is on and the server is never treated as private,
        // whatever the resources say.
        return false;
    }

    @Override
    public boolean isLocalSyncEnabled() {
        return true;
    }

    @Override
    public boolean isPrivateServer() {
        return false;
    }
}
