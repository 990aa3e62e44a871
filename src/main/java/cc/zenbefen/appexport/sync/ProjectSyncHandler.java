/*
 * Adjusts a freshly loaded project to this app's settings before the base profile handler applies
 * it. Resource flags decide whether widget colours are re-themed and whether devices are filtered
 * against device tiles. The project's theme is aligned with the app theme, with server actions
 * sent for changes that must persist. Devices neither used by a widget nor placed in a tile
 * template are deleted, and tiles whose device is gone are pruned. Inactive projects are activated
 * and synced, and with Wi-Fi provisioning on, tokenless devices get a token refresh request.
 */
package cc.zenbefen.appexport.sync;

import android.content.res.Resources;
import android.text.TextUtils;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.ProvisioningPrefs;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.handlers.ProfileLoadHandler;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.device.DeleteDeviceAction;
import com.zenbefen.android.model.protocol.action.device.RefreshTokenAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.project.SaveProjectSettingsAction;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;

import java.util.Iterator;
import java.util.LinkedList;

public class ProjectSyncHandler extends ProfileLoadHandler {

    /**
     * All local changes are made before super.applyProjectState runs at the end, so the base
     * handler sees the adjusted theme, devices, tiles and active flag.
     */
    @Override
    protected void applyProjectState(CommunicationService context, Project project) {
        App app = (App) context.app;
        String appTheme = app.getAppTheme();
        String projectTheme = project.getTheme();
        int projectId = project.getId();

        Resources resources = app.getResources();
        boolean applyWidgetColors = resources.getBoolean(R.bool.widgets_colors_check);
        if (applyWidgetColors) {
            // With the app theme named "AppTheme", widgets are moved from the project's theme to
            // the app theme. When either theme cannot be resolved the widgets are left as they
            // are, but the project theme is still switched and saved.
            if ("AppTheme".equals(appTheme)) {
                if (!TextUtils.equals(projectTheme, appTheme)) {
                    ThemesManager themesManager = ThemesManager.getInstance();
                    AppTheme oldTheme = themesManager.getTheme(context, projectTheme);
                    AppTheme newTheme = themesManager.findTheme(appTheme);

                    if (oldTheme == null || newTheme == null) {
                        // do nothing
                    } else {
                        // changing current theme
                        LinkedList<ServerAction> changeThemeActions = new LinkedList<>();
                        // changeTheme collects the server actions it needs into
                        // changeThemeActions, and these are sent only after every widget has been
                        // updated; colour widgets also get their default-colour flag cleared.
                        for (Widget widget : project.getAllWidgets()) {
                            if (widget instanceof ThemableWidget) {
                                ((ThemableWidget) widget).changeTheme(oldTheme, newTheme,
                                        true, changeThemeActions, projectId);

                                if (widget instanceof ColorWidget) {
                                    ((ColorWidget) widget).setDefaultColor(false);
                                }

                            }
                        }

                        for (ServerAction action : changeThemeActions) {
                            context.sendServerAction(action);
                        }
                    }

                    project.setTheme(appTheme);
                    SaveProjectSettingsAction action = new SaveProjectSettingsAction(project);
                    context.sendServerAction(action);
                }
            } else {
                // For any other app theme, the project theme is aligned and saved first, and then
                // the app's colours may be applied again.
                if (!TextUtils.equals(projectTheme, appTheme)) {
                    project.setTheme(appTheme);

                    SaveProjectSettingsAction action = new SaveProjectSettingsAction(project);
                    context.sendServerAction(action);
                }

                // check if we need to enforce theme color here
                boolean forceWidgetColor = resources.getBoolean(R.bool.use_app_color_for_widget_color);
                if (forceWidgetColor) {
                    ThemesManager themesManager = ThemesManager.getInstance();
                    AppTheme theme = themesManager.findTheme(appTheme);

                    if (theme != null) {
                        // re-apply the app theme colors to the widgets
                        LinkedList<ServerAction> changeThemeActions = new LinkedList<>();
                        // Passing the same theme as both old and new applies the app theme's
                        // colours to each themable widget again.
                        for (Widget widget : project.getAllWidgets()) {
                            if (widget instanceof ThemableWidget) {
                                ((ThemableWidget) widget).changeTheme(theme, theme,
                                        true, changeThemeActions, projectId);

                                if (widget instanceof ColorWidget) {
                                    ((ColorWidget) widget).setDefaultColor(false);
                                }

                            }
                        }
                        for (ServerAction action : changeThemeActions) {
                            context.sendServerAction(action);
                        }
                    }
                }
            }
        } else {
            // With widget colour checking off, the theme is only changed locally and no
            // SaveProjectSettingsAction is sent.
            if (!TextUtils.equals(projectTheme, appTheme)) {
                project.setTheme(appTheme);
            }
        }

        boolean applyDeviceFilteringByTiles = resources.getBoolean(R.bool.tiles_device_check);
        if (applyDeviceFilteringByTiles) {
            // Devices are filtered before tiles are pruned, because the pruning step checks
            // containsDevice against the list this loop may shrink.
            Iterator<Device> iterator = project.getDevices().iterator();
            TileDeviceSyncHelper syncHelper = new TileDeviceSyncHelper();
            ProvisioningPrefs prefs = (ProvisioningPrefs) context.app.storage;
            while (iterator.hasNext()) {
                Device device = iterator.next();
                int deviceId = device.getId();

                // check if device is selected on any widget
                // if yes, then NOT removing it or adding to tiles
                if (project.hasWidgetsAndSelectorByDeviceId(deviceId)) {
                    prefs.removeDeviceTemplateId(deviceId);
                    continue;
                }

                // The helper returns true when the device should go. It is removed through the
                // iterator, which allows removal during the walk, and the server is told with a
                // DeleteDeviceAction.
                boolean delete = syncHelper.syncDeviceTiles(context, project, device);
                if (delete) {
                    iterator.remove();
                    context.sendServerAction(new DeleteDeviceAction(project.getId(), deviceId));
                }
            }

            // drop tiles whose device no longer exists
            WidgetType type = WidgetType.DEVICE_TILES;
            Widget[] widgets = project.getWidgetsByType(type);
            // The instanceof check guards the cast. A tile is dropped when its device id is no
            // longer in the project, for example after the deletions above.
            for (Widget widget : widgets) {
                if (widget instanceof DeviceTiles) {
                    DeviceTiles deviceTiles = (DeviceTiles) widget;
                    for (Iterator<Tile> tileIterator = deviceTiles.getTiles().iterator(); tileIterator.hasNext(); ) {
                        Tile tile = tileIterator.next();
                        int deviceId = tile.getDeviceId();
                        if (!project.containsDevice(deviceId)) {
                            tileIterator.remove();
                        }
                    }
                }
            }
        }

        // check if project is still inactive
        if (!project.isActive()) {
            // The project is marked active locally first, then ActivateAction and SyncAction are
            // sent in that order.
            project.setActive(true);

            context.sendServerAction(new ActivateAction(projectId));
            context.sendServerAction(new SyncAction(projectId));
        }

        if (app.isWifiProvisioningEnabled()) {
            for (Device device : project.getDevices()) {
                // Only devices without a token get a RefreshTokenAction, and devices deleted above
                // are no longer in the list.
                if (device.getToken() == null) {
                    context.sendServerAction(new RefreshTokenAction(projectId, device.getId()));
                }
            }
        }

        super.applyProjectState(context, project);
    }

    @Override
    protected LoadProfileResponse loadProfile(CommunicationService context,
                                              LoadProfileAction action,
                                              int messageId,
                                              String profileJson) {
        // Logs the raw profile JSON at debug level and hands it to the base loader unchanged.
        AppLogger.logDebug("onProfileReceived: {}", profileJson);

        return super.loadProfile(context, action, messageId, profileJson);
    }
}
