/*
 * Loads the whole profile, or one project, from a server body and brings local state in line with
 * it. loadProfile first preloads themes and hardware models. It then parses the data, repairs
 * widgets and sends updates for changed ones, stores device tokens, applies project state and sets
 * device tile status. Finally it sends a sync for each active project, takes the wake lock while
 * any project is active and returns the project list in a LoadProfileResponse.
 */
package com.zenbefen.android.communication.handlers;

import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Profile;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.project.SyncAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.ThemableWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.GsonFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProfileLoadHandler extends ProjectSyncHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction action, CommunicationService communicationService) {
        // A message that is not binary, or has a null body, gets an empty OK LoadProfileResponse
        // and changes nothing.
        if (response instanceof BinaryMessageBase) {
            String body = response.getBodyAsString();
            if (body != null) {
                if (action instanceof LoadProfileAction) {
                    return loadProfile(communicationService, (LoadProfileAction) action, response.getMessageId(), body);
                } else {
                    // An action of another type is handled as a full profile load.
                    return loadProfile(communicationService, null, response.getMessageId(), body);
                }
            }
        }

        return new LoadProfileResponse(response.getMessageId(), ServerResponse.OK);
    }

    protected LoadProfileResponse loadProfile(CommunicationService communicationService, LoadProfileAction action,
                                              int messageId, String textBody) {
        BaseApplication application = communicationService.app;
        ThemesManager.getInstance().preloadThemes(application.getBaseContext(), application.getThemeAssetsToPreload());
        HardwareModelsManager hardwareModelsManager = HardwareModelsManager.getInstance();

        //if has no loaded models
        if (hardwareModelsManager.hasNoModels()) {
            hardwareModelsManager.load(application);
        }
        application.connector.loadAll();
        List<Project> projects;

        Profile profile = null;
        int projectId = -1;

        UserProfile userProfile = UserProfile.INSTANCE;

        boolean isShared = application.hasSharedAccess();
        // With no action or project id -1, the projects come from a parsed Profile, or an empty
        // list when it has none. Otherwise one Project is parsed and merged into UserProfile, and
        // projects becomes the profile's full list, so the loops below go over every project.
        if (action == null || action.getProjectId() == -1) {
            profile = GsonFactory.getGson().fromJson(textBody, Profile.class);
            projects = profile.getProjects();
            if (projects == null) {
                projects = new ArrayList<>();
            }
        } else {
            //activate a single project
            projectId = action.getProjectId();
            Project project = GsonFactory.getGson().fromJson(textBody, Project.class);
            if (project != null) {
                userProfile.addOrUpdate(project);
            }
            projects = userProfile.getProjects();
        }

        // Models are reloaded for every listed project before widgets are checked against them.
        hardwareModelsManager.reload(application, projects);
        AppPreferences preferences = application.storage;

        for (Project project : projects) {
            int currentProjectId = project.getId();
            ArrayList<Device> devices = project.getDevices();

            // Each project collects its widget update actions in one list and sends them in one
            // call, and only when the list is not empty.
            LinkedList<ServerAction> actions = new LinkedList<>();
            AppTheme theme = ThemesManager.getInstance().getProjectTheme(project);

            for (Widget widget : project.getAllWidgets()) {
                // needUpdate is true when checkAndFix or checkAndFixTheme changed the widget; each
                // changed widget adds one UpdateWidgetAction.
                boolean needUpdate = widget.checkAndFix();
                if (widget instanceof ThemableWidget) {
                    if (((ThemableWidget) widget).checkAndFixTheme(theme)) {
                        needUpdate = true;
                    }
                }
                if (needUpdate) {
                    actions.add(new UpdateWidgetAction(currentProjectId, widget));
                }
                if (widget instanceof DeviceConnectedWidget) {
                    ((DeviceConnectedWidget) widget).removeNotExistingDevices(devices, currentProjectId, actions);
                }
            }

            if (!actions.isEmpty()) {
                communicationService.sendServerActions(actions);
            }
        }

        // Only a full load replaces UserProfile. This happens after the widget fixes, so the
        // repaired widget objects are the ones stored.
        if (profile != null) {
            UserProfile.INSTANCE.set(profile, application);
        }

        User user = application.getAppUser();
        LoadProfileResponse response = new LoadProfileResponse(messageId, projects);

        for (Project project : projects) {
            int currentProjectId = project.getId();

            for (Device device : project.getDevices()) {
                // Every device token is saved under its project and device ids.
                preferences.setDeviceToken(currentProjectId, device.getId(), device.getToken());
            }

            applyProjectState(communicationService, project);

            Widget widget = project.getWidgetByType(WidgetType.DEVICE_TILES);
            // A tile whose device is not in the project is shown offline. Otherwise it is online
            // only when the device status is ONLINE.
            if (widget instanceof DeviceTiles) {
                for (Tile tile : ((DeviceTiles) widget).getTiles()) {
                    int deviceId = tile.getDeviceId();
                    if (!project.containsDevice(deviceId)) {
                        tile.setOnline(false);
                    } else {
                        Device device = project.getDevice(deviceId);
                        tile.setOnline(device.getStatus() == Status.ONLINE);
                    }
                }
            }
        }

        if (userProfile.hasActiveProjects()) {
            for (Project project : projects) {
                // projectId is -1 for a full load, so only a single-project load notifies
                // ProjectActivatedResponse, and only for that project. If project 5 is loaded
                // while 3 is also active, both get a SyncAction but only 5 is notified.
                if (project.isActive()) {
                    int currentProjectId = project.getId();
                    if (projectId == currentProjectId) {
                        communicationService.notifyServerResponse(new ProjectActivatedResponse(currentProjectId));
                    }
                    communicationService.sendServerAction(new SyncAction(currentProjectId));
                }
            }
            communicationService.acquireWakeLock();
        }

        // The project id is set only when exactly one project is listed and the app has shared
        // access or this is a single-project load. A single-project load lists the whole profile,
        // so it needs a one-project profile. With shared access, the user's shared project title
        // is also saved.
        if ((isShared || (action != null && action.getProjectId() != -1)) && projects.size() == 1) {
            Project project = projects.get(0);
            response.setProjectId(project.getId());
            if (isShared) {
                user.sharedProjectTitle = project.getName();
                application.updateUser(user);
            }
        }

        return response;
    }

}
