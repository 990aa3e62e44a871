package com.zenbefen.android.model.boards;

import android.content.Context;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.boards.json.Board;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.util.StreamUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the hardware models. The board definitions are read once from the
 * "boards.json" asset (a JSON array of boards); a device's model is the one whose name equals the
 * device's board type.
 */
public final class HardwareModelsManager {

    private static final String BOARDS_ASSET = "boards.json";

    private static final HardwareModelsManager INSTANCE = new HardwareModelsManager();

    private final List<HardwareModel> models = new ArrayList<>();

    private HardwareModelsManager() {
    }

    public static HardwareModelsManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasNoModels() {
        return models.isEmpty();
    }

    /**
     * Reads the board definitions. A missing or unreadable asset leaves the list empty, so every
     * lookup returns null and callers fall back to their defaults.
     */
    public synchronized void load(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(BOARDS_ASSET);
            Board[] boards = new Gson().fromJson(new InputStreamReader(inputStream, StandardCharsets.UTF_8), Board[].class);
            models.clear();
            for (Board board : boards) {
                models.add(new HardwareModel(board));
            }
        } catch (IOException ignored) {
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Called when projects or devices arrive from the server: makes sure the board definitions
     * are loaded before their devices' models are looked up.
     */
    public synchronized void reload(Context context, List<Project> projects) {
        if (hasNoModels()) {
            load(context);
        }
    }

    public synchronized void reload(Context context, Project project) {
        if (hasNoModels()) {
            load(context);
        }
    }

    public synchronized void reload(Context context, Device device) {
        if (hasNoModels()) {
            load(context);
        }
    }

    /**
     * The model of a board type, matched exactly, or null when the board is unknown.
     */
    public synchronized HardwareModel find(String boardType) {
        if (boardType == null) {
            return null;
        }
        for (HardwareModel model : models) {
            if (boardType.equals(model.getName())) {
                return model;
            }
        }
        return null;
    }

    /**
     * Like find, but an unknown board type gives the first loaded model, so tiles of any template
     * get a range. Null only when no models are loaded.
     */
    public synchronized HardwareModel pickFirst(String boardType) {
        HardwareModel model = find(boardType);
        if (model == null && !models.isEmpty()) {
            model = models.get(0);
        }
        return model;
    }

    /**
     * The model of the device a widget targets. A device selector id stands for its selected
     * device and a tag id for the first device of the tag.
     */
    public synchronized HardwareModel getModelByTargetId(Project project, int targetId) {
        if (project == null) {
            return null;
        }
        int deviceId = targetId;
        if (targetId >= DeviceSelector.DEFAULT_ID) {
            Widget widget = project.getWidget(targetId);
            if (widget instanceof DeviceSelector) {
                deviceId = ((DeviceSelector) widget).getSelectedDeviceId();
            }
        } else if (targetId >= Tag.DEFAULT_TAG_ID) {
            Tag tag = Tag.find(project.getTags(), targetId);
            if (tag != null && tag.getDeviceIds().length > 0) {
                deviceId = tag.getDeviceIds()[0];
            }
        }

        if (!project.containsDevice(deviceId)) {
            return null;
        }
        return find(project.getDevice(deviceId).getBoardType());
    }

    public HardwareModel getModelByWidget(Project project, TargetWidget widget) {
        return getModelByTargetId(project, widget.getTargetId());
    }

    /**
     * The board pin the widget is bound to, or null when it is unbound or its board is unknown.
     */
    public Pin getPinByWidget(Project project, OnePinWidget widget) {
        if (widget.isPinEmpty()) {
            return null;
        }
        HardwareModel model = getModelByWidget(project, widget);
        if (model == null) {
            return null;
        }
        return model.getPin(widget.getPinIndex(), widget.getPinType());
    }

}
