/*
 * Models a grid widget that shows one tile per device, where each tile points to a template and
 * the templates own the child widgets. Tiles carry a device id, a template id and a split pin, so
 * pin lookups, value updates, resets and target lists scan the tiles. Connection and ownership
 * checks scan each template's device id array instead. Sorting reorders the tiles list in place,
 * and theme changes remap widget and template colors and queue server actions. The transient
 * active template and tile ids pick which template's widget list getWidgets returns and which
 * device those widgets are forced to target.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.additional.Color;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.DeviceConnectedWidget;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.ParentWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WidgetColorThemer;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.RandomIds;
import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DeviceTiles extends MultiTargetWidget implements ParentWidget, ColorWidget, DeviceConnectedWidget {

    /**
     * Float and string forms of the same preview number (pi), kept as two public constants.
     */
    public static final float DEFAULT_PREVIEW_FLOAT = (float) Math.PI;
    public static final String DEFAULT_PREVIEW_VALUE = "3.14159265";

    /**
     * Column and row bounds are public constants; the setters below store whatever value they are
     * given without clamping.
     */
    public static final int MIN_COLUMNS = 1;
    public static final int MAX_COLUMNS = 8;

    public static final int TILES_ALL_DATA_MAX_COLUMNS = 3;
    public static final int TILES_DEVICE_AND_VALUE_MAX_COLUMNS = 5;

    /**
     * Three columns by default, the same as TILES_ALL_DATA_MAX_COLUMNS; isChanged compares against
     * this value.
     */
    private static final int DEFAULT_COLUMNS = TILES_ALL_DATA_MAX_COLUMNS;

    public static final int MIN_ROWS = 0;
    public static final int MAX_ROWS = 8;

    private static final int DEFAULT_ROWS = 0;

    /**
     * Used by createTileTemplate with the template count plus one, e.g. two existing templates
     * give "Template 3".
     */
    private static final String FORMAT_TEMPLATE_NAME = "Template %s";

    /**
     * Transient, so Gson skips it by default. The custom sort reads it: it finds the entry whose
     * value equals a tile's device id and orders tiles by that entry's key.
     */
    private final transient SparseIntArray deviceIds = new SparseIntArray();

    @Expose
    private ArrayList<TileTemplate> templates = new ArrayList<>();
    @Expose
    private ArrayList<Tile> tiles = new ArrayList<>();

    private int rows = DEFAULT_ROWS;
    private int columns = DEFAULT_COLUMNS;

    private SortType sortType = SortType.CUSTOM;

    private TextAlignment alignment = TextAlignment.MIDDLE;

    private Color color = new Color();

    private boolean isDefaultColor = false;

    private boolean disableWhenOffline;

    /**
     * -1 means no active tile or template; setActiveTile sets and clears both together.
     */
    private transient int activeTemplateId = -1;
    private transient int activeTileId = -1;

    public DeviceTiles() {
        super(WidgetType.DEVICE_TILES);
        enablePinsTransparency();
    }

    /**
     * Orders tiles by the name of their device, looked up by id in the project's device list. Each
     * comparison scans the whole list.
     */
    private static final class DeviceNameComparator implements Comparator<Tile> {

        private ArrayList<Device> devices;
        private boolean reverse;

        DeviceNameComparator(ArrayList<Device> devices, boolean reverse) {
            this.devices = devices;
            this.reverse = reverse;
        }

        private String getDeviceName(int deviceId) {
            for (Device device : devices) {
                if (device.getId() == deviceId) {
                    String name = device.getName();
                    // Unknown devices and null names both become "", so in ascending order such
                    // tiles come before every named device. String.compareTo is case-sensitive.
                    return name == null ? "" : name;
                }
            }
            return "";
        }

        /**
         * Drops the device list reference once sortTiles has finished with this comparator.
         */
        void destroy() {
            devices = null;
        }

        @Override
        public int compare(Tile o1, Tile o2) {
            // Multiplying by -1 flips the order for descending sorts. String.compareTo returns a
            // character or length difference, so negating it cannot overflow.
            return getDeviceName(o1.getDeviceId())
                    .compareTo(getDeviceName(o2.getDeviceId())) * (reverse ? -1 : 1);
        }

    }

    /**
     * Orders tiles by the position of their template in the templates list, not by any name field.
     */
    private static final class TemplateIndexComparator implements Comparator<Tile> {

        private ArrayList<TileTemplate> templates;
        private boolean reverse;

        TemplateIndexComparator(ArrayList<TileTemplate> templates, boolean reverse) {
            this.templates = templates;
            this.reverse = reverse;
        }

        private Integer getTemplateIndex(int templateId) {
            int index = 0;
            for (TileTemplate template : templates) {
                if (template.getId() == templateId) {
                    return index;
                }
                index++;
            }
            // An id that matches no template gets templates.size(), one past the last position, so
            // those tiles sort after all known templates in ascending order.
            return index;
        }

        void destroy() {
            templates = null;
        }

        @Override
        public int compare(Tile o1, Tile o2) {
            return getTemplateIndex(o1.getTemplateId())
                    .compareTo(getTemplateIndex(o2.getTemplateId())) * (reverse ? -1 : 1);
        }

    }

    /**
     * Works on a clone of the device id map, so later changes to the widget's map do not affect a
     * sort that is already running.
     */
    private static final class CustomComparator implements Comparator<Tile> {

        private SparseIntArray deviceIds;

        CustomComparator(SparseIntArray deviceIds) {
            this.deviceIds = deviceIds.clone();
        }

        private Integer getDeviceIndex(int deviceId) {
            int idx = deviceIds.indexOfValue(deviceId);
            if (idx >= 0) {
                // The key of the entry whose value is this device id becomes the tile's sort
                // position.
                return deviceIds.keyAt(idx);
            }
            // Devices missing from the map get -1, which places their tiles ahead of any tile
            // whose key is zero or greater.
            return idx;
        }

        @Override
        public int compare(Tile o1, Tile o2) {
            return getDeviceIndex(o1.getDeviceId())
                    .compareTo(getDeviceIndex(o2.getDeviceId()));
        }

    }

    /**
     * Draws random ids and retries recursively until one differs from every existing template id.
     * Only templates already in the list are checked.
     */
    private int getNextTileTemplateId() {
        int newId = RandomIds.randomLowCode();
        for (TileTemplate template : templates) {
            if (newId == template.getId()) {
                newId = getNextTileTemplateId();
                break;
            }
        }
        return newId;
    }

    /**
     * Sorts using the widget's own stored sort type.
     */
    public static void sortTiles(Project project, DeviceTiles dt) {
        sortTiles(project, dt, dt.getSortType());
    }

    /**
     * Sorts dt's tiles list in place. Collections.sort is stable, so tiles that compare equal keep
     * their relative order. A null or unmatched sort type leaves the list unchanged.
     */
    public static void sortTiles(Project project, DeviceTiles dt, SortType sortType) {
        if (sortType == SortType.DEVICE_NAME_ASC || sortType == SortType.DEVICE_NAME_DESC) {
            DeviceNameComparator comparator = new DeviceNameComparator(project.getDevices(),
                    sortType == SortType.DEVICE_NAME_DESC);
            Collections.sort(dt.getTiles(), comparator);
            // Releases the comparator's list reference after the sort.
            comparator.destroy();
        } else if (sortType == SortType.TEMPLATE_NAME_ASC || sortType == SortType.TEMPLATE_NAME_DESC) {
            TemplateIndexComparator comparator = new TemplateIndexComparator(dt.getTemplates(),
                    sortType == SortType.TEMPLATE_NAME_DESC);
            Collections.sort(dt.getTiles(), comparator);
            comparator.destroy();
        } else if (sortType == SortType.CUSTOM) {
            SparseIntArray widgetDeviceIds = dt.getDeviceIds();
            Collections.sort(dt.getTiles(), new CustomComparator(widgetDeviceIds));
        }
    }

    @Override
    public boolean changeTheme(AppTheme oldTheme, AppTheme newTheme,
                               boolean deepThemeCheck, List<ServerAction> actions, int projectId) {
        // Only runs for a deep theme check. Otherwise it returns false and changes nothing.
        if (!deepThemeCheck) {
            return false;
        }

        // The widget's own color is handled by the shared themer; a color action is queued only
        // when it reports a change.
        boolean isChanged = WidgetColorThemer.applyThemeColor(this, oldTheme, newTheme, true);
        if (isChanged) {
            actions.add(SetWidgetPropertyAction.newColorChangeAction(projectId, getId(), getColor()));
        }

        boolean shouldUpdateTemplate;
        // Every color slot of every template is remapped. At most one
        // UpdateDeviceTilesTemplateAction is queued per template, and only if at least one of its
        // slots changed.
        for (TileTemplate template : templates) {
            // Reset for each template, so an action reflects only that template's own changes.
            shouldUpdateTemplate = false;

            int prevColor = template.getTileColor();
            int newColor = ThemeColorMapper.mapColorForTheme(prevColor, oldTheme, newTheme);
            if (newColor != prevColor) {
                isChanged = true;
                shouldUpdateTemplate = true;
                template.setTileColor(newColor);
            }

            if (template instanceof PageTileTemplate) {
                PageTileTemplate pageTileTemplate = (PageTileTemplate) template;

                prevColor = pageTileTemplate.getTextColor();
                newColor = ThemeColorMapper.mapColorForTheme(prevColor, oldTheme, newTheme);
                if (newColor != prevColor) {
                    isChanged = true;
                    shouldUpdateTemplate = true;
                    pageTileTemplate.setTextColor(newColor);
                }
            } else if (template instanceof DimmerTileTemplate) {
                DimmerTileTemplate dimmerTileTemplate = (DimmerTileTemplate) template;

                prevColor = dimmerTileTemplate.getTextColor();
                newColor = ThemeColorMapper.mapColorForTheme(prevColor, oldTheme, newTheme);
                if (newColor != prevColor) {
                    isChanged = true;
                    shouldUpdateTemplate = true;
                    dimmerTileTemplate.setTextColor(newColor);
                }

                prevColor = dimmerTileTemplate.getLevelColor();
                newColor = ThemeColorMapper.mapColorForTheme(prevColor, oldTheme, newTheme);
                if (newColor != prevColor) {
                    isChanged = true;
                    shouldUpdateTemplate = true;
                    dimmerTileTemplate.setLevelColor(newColor);
                }
            } else if (template instanceof ButtonTileTemplate) {
                ButtonTileTemplate buttonTileTemplate = (ButtonTileTemplate) template;

                // The off-state tile color is the template's tile color, remapped above. The
                // on-state tile color and both states' icon and text colors are remapped here.
                ButtonTileTemplate.State state = buttonTileTemplate.getStateOn();

                prevColor = state.getTileColor();
                newColor = ThemeColorMapper.mapColorForTheme(prevColor, oldTheme, newTheme);
                if (newColor != prevColor) {
                    isChanged = true;
                    shouldUpdateTemplate = true;
                    state.setTileColor(newColor);
                }

                // The same icon and text remapping runs for the off state and the on state.
                for (ButtonTileTemplate.State stateToMap : new ButtonTileTemplate.State[]{
                        buttonTileTemplate.getStateOff(), state}) {
                    prevColor = stateToMap.getIconColor();
                    newColor = ThemeColorMapper.mapColorForTheme(prevColor, oldTheme, newTheme);
                    if (newColor != prevColor) {
                        isChanged = true;
                        shouldUpdateTemplate = true;
                        stateToMap.setIconColor(newColor);
                    }

                    prevColor = stateToMap.getTextColor();
                    newColor = ThemeColorMapper.mapColorForTheme(prevColor, oldTheme, newTheme);
                    if (newColor != prevColor) {
                        isChanged = true;
                        shouldUpdateTemplate = true;
                        stateToMap.setTextColor(newColor);
                    }
                }
            }

            if (shouldUpdateTemplate) {
                actions.add(new UpdateDeviceTilesTemplateAction(projectId, getId(), template));
            }
        }

        // True if the widget color or any template color changed.
        return isChanged;
    }

    @Override
    public boolean contains(Widget widget) {
        // Searches the child widgets of every template, not only the active one.
        for (TileTemplate template : templates) {
            if (template.getWidgets().contains(widget)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void copy(Widget source) {
        // Copies only the grid settings and colors. Templates, tiles, sort type and device ids are
        // not copied from source.
        super.copy(source);

        if (source instanceof DeviceTiles) {
            DeviceTiles deviceTiles = (DeviceTiles) source;
            columns = deviceTiles.getColumns();
            rows = deviceTiles.getRows();
            alignment = deviceTiles.alignment;
            // Copies the color value into this widget's own Color object rather than sharing the
            // source's object.
            color.set(deviceTiles.color);
            isDefaultColor = deviceTiles.isDefaultColor;
            disableWhenOffline = deviceTiles.disableWhenOffline;
        }
    }

    /**
     * Creates new tile template with the given mode.
     *
     * @param mode type of the tile
     * @return new tile template
     */
    public TileTemplate createTileTemplate(TileMode mode, AppTheme theme) {
        // Only builds the template; it is not added to templates here. The caller must add it,
        // otherwise the id collision check and the name number will not count it.
        int newTemplateId = getNextTileTemplateId();
        TileTemplate newTemplate;
        int color = getColor();
        String name = String.format(FORMAT_TEMPLATE_NAME, getTemplates().size() + 1);
        switch (mode) {
            case DIMMER: {
                DimmerTileTemplate dimmerTileTemplate = new DimmerTileTemplate(newTemplateId);
                dimmerTileTemplate.setName(name);
                SplitPin templateSplitPin = dimmerTileTemplate.getSplitPin();
                templateSplitPin.setMin(0);
                templateSplitPin.setMax(255);
                // Text is dark on light themes and light on dark themes.
                dimmerTileTemplate.setTextColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
                // The new tile takes the widget's current color as its background.
                dimmerTileTemplate.setTileColor(color);
                dimmerTileTemplate.setLevelColor(theme.getCriticalColor());
                newTemplate = dimmerTileTemplate;
                break;
            }
            case BUTTON: {
                ButtonTileTemplate buttonTileTemplate = new ButtonTileTemplate(newTemplateId);
                buttonTileTemplate.setName(name);
                // A button template's pin runs from 0 to 1, while dimmer and page templates use 0
                // to 255.
                SplitPin templateSplitPin = buttonTileTemplate.getSplitPin();
                templateSplitPin.setMin(0);
                templateSplitPin.setMax(1);

                // The same contrast color is used for icon and text in both states.
                int iconColor = theme.isLight() ? theme.getDarkColor() : theme.getLightColor();
                ButtonTileTemplate.State state = buttonTileTemplate.getStateOff();
                state.setTileColor(color);
                state.setIconColor(iconColor);
                state.setTextColor(iconColor);

                state = buttonTileTemplate.getStateOn();
                // The on state uses the theme's primary color so it stands apart from the off
                // state, which uses the widget color.
                state.setTileColor(theme.getPrimaryColor());
                state.setIconColor(iconColor);
                state.setTextColor(iconColor);

                newTemplate = buttonTileTemplate;
                break;
            }
            // Any mode other than DIMMER or BUTTON produces a page template.
            default: {
                PageTileTemplate pageTileTemplate = new PageTileTemplate(newTemplateId);
                pageTileTemplate.setName(name);
                SplitPin templateSplitPin = pageTileTemplate.getSplitPin();
                templateSplitPin.setMin(0);
                templateSplitPin.setMax(255);
                pageTileTemplate.setTextColor(theme.isLight() ? theme.getDarkColor() : theme.getLightColor());
                pageTileTemplate.setTileColor(color);
                newTemplate = pageTileTemplate;
                break;
            }
        }
        return newTemplate;
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    @Override
    public List<Widget> getAllWidgets() {
        // Concatenates the child widgets of all templates in template order.
        LinkedList<Widget> allWidgets = new LinkedList<>();
        for (TileTemplate template : templates) {
            allWidgets.addAll(template.getWidgets().toList());
        }
        return allWidgets;
    }

    @Override
    public int getColor() {
        return color.getInt();
    }

    public int getColumns() {
        return columns;
    }

    public SparseIntArray getDeviceIds() {
        return deviceIds;
    }

    @Override
    public Pin[] getPins(int targetId) {
        // Collects one Pin per tile that belongs to targetId and has a non-empty split pin. A
        // device with no such tiles gives an empty array, not null.
        LinkedList<Pin> pins = new LinkedList<>();
        SplitPin splitPin;
        for (Tile tile : tiles) {
            splitPin = tile.getSplitPin();
            if (SplitPin.isNotEmpty(splitPin) && tile.getDeviceId() == targetId) {
                pins.add(new Pin(splitPin.getPinIndex(), splitPin.getPinType()));
            }
        }

        return pins.toArray(new Pin[]{});
    }

    public int getRows() {
        return rows;
    }

    public SortType getSortType() {
        return sortType;
    }

    @Override
    public int[] getTargets() {
        // One entry per tile, in tile order. A device id appears once for each tile that uses it.
        int[] targets = new int[tiles.size()];

        int k = 0;
        for (Tile tile : tiles) {
            targets[k++] = tile.getDeviceId();
        }

        return targets;
    }

    /**
     * Matches the template's string id, ignoring case. getTemplateById below matches the numeric
     * id instead.
     */
    public TileTemplate getTemplateByID(String templateId) {
        for (TileTemplate template : templates) {
            if (template.getTemplateId().equalsIgnoreCase(templateId)) {
                return template;
            }
        }
        return null;
    }

    public TileTemplate getTemplateById(int id) {
        for (TileTemplate template : templates) {
            if (template.getId() == id) {
                return template;
            }
        }
        return null;
    }

    public ArrayList<TileTemplate> getTemplates() {
        return templates;
    }

    public Tile getTileByDeviceId(int deviceId) {
        for (Tile tile : tiles) {
            if (tile.getDeviceId() == deviceId) {
                return tile;
            }
        }

        return null;
    }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }

    @Override
    public Widget getWidget(int widgetId) {
        for (TileTemplate template : templates) {
            Widget widget = template.getWidgets().get(widgetId);
            if (widget != null) {
                return widget;
            }
        }
        return null;
    }

    @Override
    public WidgetList getWidgets() {
        // Null when no tile is active or the active template id no longer matches any template.
        if (activeTemplateId == -1) {
            return null;
        }

        TileTemplate activeTemplate = getTemplateById(activeTemplateId);
        if (activeTemplate == null) {
            return null;
        }

        return activeTemplate.getWidgets();
    }

    @Override
    public boolean hasTarget(int deviceId) {
        for (TileTemplate template : templates) {
            if (ArrayUtils.contains(template.getDeviceIds(), deviceId)) {
                return true;
            }
        }
        return false;
    }

    public void initTheme(AppTheme theme) {
        setColor(theme.parseColor(theme.widget.deviceTiles.getGridElementColor(),
                theme.widget.deviceTiles.getGridElementAlpha()));
    }

    @Override
    public boolean isChanged(Project project) {
        // Reports a change when any grid setting differs from its default or any template exists.
        // Sort type and color are not checked here; everything else is left to the superclass.
        if (columns != DEFAULT_COLUMNS || rows != DEFAULT_ROWS || disableWhenOffline) {
            return true;
        }

        if (alignment != TextAlignment.MIDDLE) {
            return true;
        }

        if (templates.size() > 0) {
            return true;
        }

        return super.isChanged(project);
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public boolean isDeviceConnected(int deviceId) {
        for (TileTemplate template : templates) {
            if (ArrayUtils.contains(template.getDeviceIds(), deviceId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isDeviceRemovalAllowed() {
        return true;
    }

    public boolean isDisableWhenOffline() {
        return disableWhenOffline;
    }

    @Override
    public void initTargetModel(int targetId, HardwareModel model) {

    }

    @Override
    public boolean onTargetModelChanged(int targetId, HardwareModel prevModel, HardwareModel newModel, int projectThemeId, List<ServerAction> outActionList) {
        return false;
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pinIndex, boolean usePWM) {
        SplitPin splitPin;
        for (Tile tile : tiles) {
            if (tile.getDeviceId() != deviceId) {
                continue;
            }

            splitPin = tile.getSplitPin();
            if (splitPin != null
                    && splitPin.getPinIndex() == pinIndex
                    && splitPin.getPinType() == pinType) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDeviceRemoved(int deviceId, int projectId, List<ServerAction> actions) {
        // Removes the device from every template that lists it, then drops its tiles.
        for (TileTemplate template : templates) {
            if (ArrayUtils.contains(template.getDeviceIds(), deviceId)) {
                template.removeDeviceId(deviceId);
            }
        }

        // Removal goes through the iterator so the list is not changed under a for-each loop,
        // which would throw ConcurrentModificationException.
        Iterator<Tile> tilesIterator = tiles.iterator();
        while (tilesIterator.hasNext()) {
            Tile next = tilesIterator.next();
            if (next.getDeviceId() == deviceId) {
                tilesIterator.remove();
            }
        }
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        for (TileTemplate template : templates) {
            template.clearDeviceIds();
        }
        tiles.clear();
    }

    @Override
    public boolean checkAndFixTheme(AppTheme theme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, theme);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public boolean setProperty(WidgetProperty property, String newValue) {
        return false;
    }

    @Override
    public void removeNotExistingDevices(List<Device> devices, int projectId, List<ServerAction> actions) {
        int tilesTargetId;
        // Collects each removed device id once, even when several templates list it.
        int[] removedTileIds = new int[]{};
        for (TileTemplate template : templates) {
            // Iterates a clone because removeDeviceId changes the template's array during the
            // loop.
            for (int deviceId : ArrayUtils.clone(template.getDeviceIds())) {
                if (Device.find(devices, deviceId) == null) {
                    template.removeDeviceId(deviceId);
                    if (!ArrayUtils.contains(removedTileIds, deviceId)) {
                        removedTileIds = ArrayUtils.add(removedTileIds, deviceId);
                    }
                }
            }
        }

        // Only tiles whose device was dropped from some template are removed here.
        Iterator<Tile> tilesIterator = tiles.iterator();
        while (tilesIterator.hasNext()) {
            tilesTargetId = tilesIterator.next().getDeviceId();
            if (ArrayUtils.contains(removedTileIds, tilesTargetId)) {
                tilesIterator.remove();
            }
        }
    }

    @Override
    public void reset(int targetId, HardwareModel model) {
        // For each tile of targetId that has a split pin: a null model clears the tile's UI pin,
        // otherwise the tile adapts itself to the new model.
        for (Tile tile : tiles) {
            if (tile.getSplitPin() != null) {
                if (tile.getDeviceId() == targetId) {
                    if (model == null) {
                        tile.getSplitPin().setUiPin(null);
                    } else {
                        tile.onTargetModelChange(model);
                    }
                }
            }
        }
    }

    public void setActiveTile(Tile tile) {
        // Looks up the template before resetting the id, so that its forced target can still be
        // cleared.
        if (tile == null) {
            TileTemplate activeTemplate = getTemplateById(activeTemplateId);
            activeTemplateId = -1;
            activeTileId = -1;

            if (activeTemplate != null) {
                WidgetList widgetList = activeTemplate.getWidgets();
                widgetList.clearForcedTargetId();
            }
        } else {
            // Selecting the tile that is already active does nothing, so its widget list is not
            // cleared again.
            if (!(activeTemplateId == tile.getTemplateId()
                    && activeTileId == tile.getDeviceId())) {
                activeTemplateId = tile.getTemplateId();
                activeTileId = tile.getDeviceId();

                TileTemplate activeTemplate = getTemplateById(activeTemplateId);
                if (activeTemplate != null) {
                    WidgetList widgetList = activeTemplate.getWidgets();
                    // Clears the template's widgets and forces them to target the device of the
                    // chosen tile.
                    widgetList.clearAll();
                    widgetList.forceTargetId(activeTileId);
                }
            }
        }
    }

    public void setAlignment(TextAlignment textAlignment) {
        this.alignment = textAlignment;
    }

    @Override
    public void setColor(int color) {
        this.color.set(color);
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public void setDefaultColor(boolean isDefault) {
        this.isDefaultColor = isDefault;
    }

    public void setDeviceIds(SparseIntArray deviceIds) {
        // Copies the entries rather than keeping the caller's array, so later changes to the
        // argument do not affect this widget.
        this.deviceIds.clear();

        for (int i = 0, size = deviceIds.size(); i < size; i++) {
            this.deviceIds.put(deviceIds.keyAt(i), deviceIds.valueAt(i));
        }
    }

    public void setDisableWhenOffline(boolean disableWhenOffline) {
        this.disableWhenOffline = disableWhenOffline;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pinIndex, String value, boolean usePWM) {
        SplitPin splitPin;
        // Updates every matching tile of the device, not just the first one.
        for (Tile tile : tiles) {
            if (tile.getDeviceId() != deviceId) {
                continue;
            }

            splitPin = tile.getSplitPin();
            if (splitPin != null
                    && splitPin.getPinIndex() == pinIndex
                    && splitPin.getPinType() == pinType) {
                splitPin.setValue(value);
            }
        }
    }

    public void swapDeviceIds(int targetId1, int targetId2) {
        // Both ids must be present as keys; otherwise the map is left unchanged.
        int targetIndex1 = deviceIds.get(targetId1, -1);
        int targetIndex2 = deviceIds.get(targetId2, -1);

        if (targetIndex1 != -1 && targetIndex2 != -1) {
            this.deviceIds.put(targetId1, targetIndex2);
            this.deviceIds.put(targetId2, targetIndex1);
        }
    }

    public WidgetList getWidgets(Widget widget) {
        // Returns the first template widget list that contains widget, or null if none does.
        for (TileTemplate template : templates) {
            WidgetList widgetList = template.getWidgets();
            if (widgetList.contains(widget)) {
                return widgetList;
            }
        }
        return null;
    }

}
