/*
 * Keeps the single app-wide profile: projects and apps in copy-on-write sets, products cached by
 * product id, and a map of last known pin values. Loading goes through set(Profile) or set(List).
 * Both replace the projects through refresh, which carries over scroll positions, then notify the
 * one listener and mark the profile loaded. updatePinsStorage writes pin values under string keys,
 * and updateWidgetsFromPinsStorage pushes them back into widgets. Add and remove calls change the
 * sets and then notify the listener.
 */
package com.zenbefen.android.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.RandomIds;
import com.zenbefen.android.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UserProfile {

    /**
     * The constructor is private, so this shared instance is the only one the class creates.
     */
    public static final UserProfile INSTANCE = new UserProfile();

    /**
     * Copy-on-write sets let callers iterate while other calls add or remove, at the cost of
     * copying the set on each change.
     */
    private final CopyOnWriteArraySet<Project> projects = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<App> apps = new CopyOnWriteArraySet<>();
    private final SparseArray<Product> productArray = new SparseArray<>();

    /**
     * Only one listener is held; setting a new one replaces the previous one, and null turns
     * notifications off.
     */
    private OnUserProfileChangedListener onUserProfileChangedListener;

    /**
     * Storage for pins values. Key is string of format "projectId-deviceId-" followed by
     * the pin type code and the pin index; the projectId part is omitted when it is -1.
     */
    private final HashMap<String, String> dashPinsStorage = new HashMap<>();
    /**
     * Becomes true after a set() call and goes back to false on clear().
     */
    private boolean loaded;

    private UserProfile() {
        loaded = false;
    }

    public void setOnUserProfileChangedListener(OnUserProfileChangedListener onUserProfileChangedListener) {
        this.onUserProfileChangedListener = onUserProfileChangedListener;
    }

    /**
     * The old set is cleared only at the end, because the old projects are needed first to carry
     * over scroll positions.
     */
    private void refresh(final List<Project> projects,
                         final BaseApplication app) {
        Map uiPreferences = app.getUiPreferences().getAll();

        for (Project project : projects) {
            Project oldProject = WidgetUtil.findProjectInSet(UserProfile.this.projects, project.getId());

            // For a project already present, positive scroll positions are copied for each tab, or
            // for tab 0 alone when the old project has no tabs widget, and stored preferences are
            // not read.
            if (oldProject != null) {
                Tabs tabsWidget = (Tabs) oldProject.getWidgetByType(WidgetType.TABS);
                if (tabsWidget == null) {
                    int scrollY = oldProject.getScrollY(0);
                    if (scrollY > 0) {
                        project.setScrollY(0, scrollY);
                    }
                } else {
                    for (int i = tabsWidget.getTabsCount() - 1; i >= 0; i--) {
                        int scrollY = oldProject.getScrollY(i);
                        if (scrollY > 0) {
                            project.setScrollY(i, scrollY);
                        }
                    }
                }
                continue;
            }

            // New projects read their saved scroll from UI preferences under "scroll_<id>"; for
            // example "0,120,2,40" sets tab 0 to 120 and tab 2 to 40.
            Object storedScroll = uiPreferences.get(String.format("scroll_%s", project.getId()));
            if (storedScroll instanceof String && !TextUtils.isEmpty(storedScroll.toString())) {
                // comma-separated pairs of tab index and scroll position
                String[] parts = storedScroll.toString().split(",");
                for (int i = 0; i < parts.length; i += 2) {
                    int tabIndex = NumberParser.parseInt(parts[i]);
                    // A pair whose tab index parses to -1 is skipped, and a scroll value of -1 is
                    // not applied.
                    if (tabIndex == -1) {
                        continue;
                    }
                    int scrollY = NumberParser.parseInt(parts[i + 1]);
                    if (scrollY != -1) {
                        project.setScrollY(tabIndex, scrollY);
                    }
                }
            }
        }

        // Clearing and then adding replaces the whole set, so projects missing from the new list
        // are dropped without any listener call.
        this.projects.clear();
        this.projects.addAll(projects);
    }

    /* Pin storage stuff*/

    private static String getPinsStorageKey(int projectId, OnePinWidget pinWidget) {
        int deviceId = pinWidget.getTargetId();
        int pin = pinWidget.getPinIndex();
        PinType pinType = pinWidget.getPinType();
        return getPinsStorageKey(projectId, deviceId, pin, pinType);
    }

    private static String getPinsStorageKey(int projectId, int deviceId, SplitPin pin) {
        return getPinsStorageKey(projectId, deviceId, pin.getPinIndex(), pin.getPinType());
    }

    /**
     * A projectId of -1 drops the project part, so device-only values and per-project values sit
     * under separate keys. With project 5, device 7, pin 3 and type code c the key is "5-7-c3", or
     * "7-c3" without a project. The type must be non-null because its code is read.
     */
    private static String getPinsStorageKey(int projectId, int deviceId, int pin, PinType pinType) {
        if (projectId == -1) {
            return deviceId + "-" + pinType.code + pin;
        }
        return projectId + "-" + deviceId + "-" + pinType.code + pin;
    }

    /**
     * Updates Pins storage cache with value from widget.
     *
     * @param projectId project identifier
     * @param deviceId  device identifier
     * @param pin       pin to update
     * @param type      pin type
     * @param value     the string value
     */
    public void updatePinsStorage(final int projectId, final int deviceId, final int pin, final PinType type, final String value) {
        // A null type is ignored because the key needs the type code.
        if (type == null) {
            return;
        }

        String pinKey = getPinsStorageKey(projectId, deviceId, pin, type);
        dashPinsStorage.put(pinKey, value);
    }

    /**
     * Stores under the device-only key, the same key the single-argument
     * updateWidgetsFromPinsStorage reads.
     */
    public void updatePinsStorage(final int deviceId, final int pin, final PinType type, final String value) {
        if (type == null) {
            return;
        }

        String pinKey = getPinsStorageKey(-1, deviceId, pin, type);
        dashPinsStorage.put(pinKey, value);
    }

    public void updateWidgetsFromPinsStorage(final WidgetList widgetList) {
        updateWidgetsFromPinsStorage(-1, widgetList);
    }

    /**
     * Walks the widgets by position and pushes each assigned pin's stored value into its widget;
     * pins with no stored entry keep their current value.
     */
    public void updateWidgetsFromPinsStorage(final int projectId, final WidgetList widgetList) {
        int widgetSize = widgetList.size();
        for (int i = 0; i < widgetSize; i++) {
            Widget widget = widgetList.valueAt(i);
            // Multiple-value widgets are skipped before the pin checks, so no stored value is
            // pushed into them.
            if (widget instanceof MultipleValueWidget) {
                continue;
            } else if (widget instanceof OnePinWidget) {
                OnePinWidget onePinWidget = (OnePinWidget) widget;
                if (!onePinWidget.isPinNotEmpty()) {
                    continue;
                }

                String pinKey = getPinsStorageKey(projectId, onePinWidget);
                String storedValue = dashPinsStorage.get(pinKey);
                if (storedValue != null) {
                    onePinWidget.setValue(onePinWidget.getTargetId(),
                            onePinWidget.getPinType(), onePinWidget.getPinIndex(), storedValue, false);
                }
            } else if (widget instanceof MultiPinWidget) {
                MultiPinWidget multiPinWidget = (MultiPinWidget) widget;
                int pinsCount = multiPinWidget.getPinsCount();
                // All pins of a multi-pin widget use the widget's target id in their keys.
                int deviceId = multiPinWidget.getTargetId();
                for (int j = 0; j < pinsCount; j++) {
                    if (!multiPinWidget.isPinNotEmpty(j)) {
                        continue;
                    }

                    SplitPin splitPin = multiPinWidget.getPin(j);
                    String pinKey = getPinsStorageKey(projectId, deviceId, splitPin);
                    String storedValue = dashPinsStorage.get(pinKey);
                    if (storedValue != null) {
                        multiPinWidget.setValue(deviceId, splitPin.getPinType(), splitPin.getPinIndex(),
                                storedValue, false);
                    }
                }
            }
        }
    }

    /* DEVICE STUFF */

    public Device getDevice(int projectId, int deviceId) {
        // Returns null when the project is unknown or does not hold the device.
        Project project = WidgetUtil.findProjectInSet(projects, projectId);
        if (project == null) {
            return null;
        }
        if (!project.containsDevice(deviceId)) {
            return null;
        }
        return project.getDevice(deviceId);
    }

    /* APP STUFF */

    public int getAppsCount() {
        return apps.size();
    }

    public App getAppById(String appId) {
        for (App app : apps) {
            if (TextUtils.equals(app.getId(), appId)) {
                return app;
            }
        }
        return null;
    }

    public void removeAppById(String appId) {
        App app = getAppById(appId);
        if (app != null) {
            remove(app);
        }
    }

    /**
     * Walks the app's project ids in order and returns the first existing project whose parent id
     * matches, or null when the app or such a project is missing.
     */
    public Project getAppProjectByParentId(String appId, int parentId) {
        App app = getAppById(appId);
        if (app == null) {
            return null;
        }
        int[] projectIds = app.getProjectIds();
        for (int projectId : projectIds) {
            Project project = getProjectById(projectId);
            if (project != null) {
                if (project.getParentId() == parentId) {
                    return project;
                }
            }
        }
        return null;
    }

    /* PROJECTS STUFF */

    public void add(Project project) {
        // The listener is called even when the set already held an equal project and add changed
        // nothing.
        projects.add(project);
        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onProjectAdded(this, project);
        }
    }

    public void add(App app) {
        apps.add(app);
        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onAppAdded(this, app);
        }
    }

    public void remove(Project project) {
        projects.remove(project);
        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onProjectRemoved(this, project);
        }
    }

    /**
     * Removing an app also removes each of its projects through remove(Project), so the listener
     * gets onAppRemoved and then one onProjectRemoved for each project found.
     */
    public void remove(App app) {
        apps.remove(app);
        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onAppRemoved(this, app);
        }
        //remove all projects
        int[] projectIds = app.getProjectIds();
        for (int projectId : projectIds) {
            Project project = getProjectById(projectId);
            if (project != null) {
                remove(project);
            }
        }
    }

    /**
     * Unlike remove(Project), this calls the listener only when a project with this id was found.
     */
    public void removeById(int projectId) {
        Project project = WidgetUtil.findProjectInSet(projects, projectId);
        if (project != null) {
            projects.remove(project);
            if (onUserProfileChangedListener != null) {
                onUserProfileChangedListener.onProjectRemoved(this, project);
            }
        }
    }

    /**
     * Removing first lets the new instance replace an equal one, because adding to a set keeps an
     * existing equal element; the listener hears a removal and then an addition.
     */
    public void addOrUpdate(Project project) {
        remove(project);
        add(project);
    }

    /**
     * Resets only projects, apps and the loaded flag; pin storage and products stay, and no
     * listener is called.
     */
    public void clear() {
        this.projects.clear();
        this.apps.clear();
        this.loaded = false;
    }

    /**
     * Each part is replaced only when the profile supplies it; a null list or null pin storage
     * leaves the current data in place.
     */
    public void set(Profile profile, BaseApplication app) {
        List<App> apps = profile.getApps();
        if (apps != null) {
            this.apps.clear();
            this.apps.addAll(apps);
        }

        // When projects are present, set(List) already calls onProfileLoaded, so the listener call
        // below happens a second time.
        List<Project> projects = profile.getProjects();
        if (projects != null) {
            set(projects, app);
        }

        PinStorage pinStorage = profile.getPinsStorage();
        if (pinStorage != null) {
            dashPinsStorage.clear();
            dashPinsStorage.putAll(pinStorage);
        }

        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onProfileLoaded(this);
        }

        loaded = true;
    }

    public void set(List<Project> projects, BaseApplication app) {
        refresh(projects, app);

        if (onUserProfileChangedListener != null) {
            onUserProfileChangedListener.onProfileLoaded(this);
        }

        // loaded is set after the listener runs, so isLoaded() inside onProfileLoaded still
        // reports the earlier state.
        loaded = true;
    }

    /**
     * Keeps the order of the app's project ids and skips ids with no matching project; an app
     * without ids gives an empty list.
     */
    public List<Project> getProjects(App app) {
        int[] projectIds = app.getProjectIds();

        LinkedList<Project> projectList = new LinkedList<>();
        if (projectIds.length == 0) {
            return projectList;
        }

        for (int projectId : projectIds) {
            Project project = getProjectById(projectId);
            if (project != null) {
                projectList.add(project);
            }
        }

        return projectList;
    }

    /**
     * Uses only the first project id and returns null when the app has none.
     */
    public Project getProjectByApp(App app) {
        int[] projectIds = app.getProjectIds();
        if (projectIds.length == 0) {
            return null;
        }
        return getProjectById(projectIds[0]);
    }

    public Project getProjectById(int projectId) {
        return WidgetUtil.findProjectInSet(projects, projectId);
    }

    /**
     * Returns false when no apps are loaded; otherwise true when WidgetUtil.findAppForParent finds
     * an app for this project id.
     */
    public boolean isParentProject(int projectId) {
        if (apps.size() == 0) {
            return false;
        }

        App app = WidgetUtil.findAppForParent(getApps(), getSynchronizedProject(), projectId);
        return app != null;
    }

    /**
     * Draws random positive ints until one matches neither an excluded id nor an existing project
     * id; each collision retries through a recursive call.
     */
    public int generateProjectId(int... wrongProjectIds) {
        int generated = RandomIds.randomPositiveInt();
        for (int wrongId : wrongProjectIds) {
            if (wrongId == generated) {
                return generateProjectId(wrongProjectIds);
            }
        }
        for (Project project : projects) {
            if (project.getId() == generated) {
                return generateProjectId(wrongProjectIds);
            }
        }
        return generated;
    }

    /**
     * A product is cached only when the device carries both a name and a logo URL; the entry is
     * created the first time its product id is seen and updated from the device after that.
     */
    public void createOrUpdateProduct(Device device) {
        if (device.getProductName() != null && device.getProductLogoUrl() != null) {
            int productId = device.getProductId();
            Product product = productArray.get(productId);
            if (product == null) {
                product = new Product();
                productArray.put(productId, product);
            }
            product.update(device);
        }
    }

    /**
     * Copies the cached product name and logo into the device; a device whose product id is not
     * cached is left unchanged.
     */
    public void updateDeviceProductFields(Device device) {
        int productId = device.getProductId();
        Product product = productArray.get(productId);
        if (product != null) {
            device.setProductName(product.getName());
            device.setProductLogoUrl(product.getLogoUrl());
        }
    }

    public Product getProduct(Device device) {
        int productId = device.getProductId();
        return productArray.get(productId);
    }

    public List<Project> getProjects() {
        // Sorts a copy by Project's natural order, so callers may change the returned list without
        // touching the profile.
        ArrayList<Project> projectList = new ArrayList<>(projects);
        Collections.sort(projectList);
        return projectList;
    }

    public List<Project> getParentProjects() {
        return getParentProjects(false);
    }

    /**
     * Filters that sorted copy, removing preview projects and, when asked, projects with an
     * unsupported board.
     */
    public List<Project> getParentProjects(boolean excludeUnsupported) {
        List<Project> projects = getProjects();

        Iterator<Project> it = projects.iterator();
        while (it.hasNext()) {
            Project project = it.next();
            if (project.isPreview()) {
                it.remove();
                continue;
            }
            if (excludeUnsupported) {
                if (WidgetUtil.hasUnsupportedBoard(project)) {
                    it.remove();
                }
            }
        }

        return projects;
    }

    public boolean hasParentProjects() {
        for (Project project : projects) {
            if (!project.isPreview()) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect the profile directly.
     */
    public Set<Project> getSynchronizedProject() {
        return projects;
    }

    public List<App> getApps() {
        return new ArrayList<>(apps);
    }

    public boolean hasActiveProjects() {
        for (Project project : projects) {
            if (project.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also true when there are no projects at all.
     */
    public boolean hasNoActiveProjects() {
        for (Project project : projects) {
            if (project.isActive()) {
                return false;
            }
        }
        return true;
    }

    //callback methods

    public interface OnUserProfileChangedListener {

        void onProjectAdded(UserProfile profile, Project project);

        void onProjectRemoved(UserProfile profile, Project project);

        void onAppAdded(UserProfile profile, App app);

        void onAppRemoved(UserProfile profile, App app);

        void onProfileLoaded(UserProfile profile);
    }

}
