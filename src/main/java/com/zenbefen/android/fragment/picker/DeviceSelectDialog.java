/*
 * Lets the user pick one device of a project for a widget, then reports the widget id and the
 * chosen device id to an activity implementing DeviceSelectListener. The project id, widget id,
 * current device id and an optional array of allowed device ids arrive in the arguments and are
 * restored in onCreateDialog. createAdapter then lists the project's allowed devices in project
 * order and fills positionToDeviceId so each row maps back to an id. When no array was passed, the
 * allowed ids are copied from the widget, and the row to preselect is computed for
 * getInitialSelection.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.widget.picker.StringPicker;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceSelectDialog. Provide ability to select device
 *
 */
public final class DeviceSelectDialog extends WheelBottomSheetFragment<String> {

    public interface DeviceSelectListener {
        void onDeviceSelected(int widgetId, int deviceId);
    }

    /**
     * Maps a wheel row to a device id; only the rows createAdapter added have entries.
     */
    private SparseIntArray positionToDeviceId = new SparseIntArray();
    /**
     * Null means the allowed ids are read from the widget in createAdapter; newInstanceWithDevices
     * supplies them directly.
     */
    private int[] deviceIds = null;

    private int widgetId;
    private int projectId;
    private int deviceId;

    private int selectedPosition = 0;

    public DeviceSelectDialog() {
    }

    public static DeviceSelectDialog newInstance(Project project, int widgetId, int deviceId) {
        DeviceSelectDialog f = new DeviceSelectDialog();

        Bundle args = new Bundle(3);
        args.putInt("project_id", project.getId());
        args.putInt("menu_id", widgetId);
        args.putInt("dev_id", deviceId);

        f.setArguments(args);
        return f;
    }

    public static DeviceSelectDialog newInstanceWithDevices(Project project, int[] deviceIds, int widgetId, int deviceId) {
        DeviceSelectDialog f = new DeviceSelectDialog();

        Bundle args = new Bundle(4);
        args.putInt("project_id", project.getId());
        args.putInt("menu_id", widgetId);
        args.putInt("dev_id", deviceId);
        args.putIntArray("dev_ids", deviceIds);

        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    protected WheelAdapter<String> createAdapter(Context context) {
        WheelAdapter<String> wheelAdapter = new StringPicker();
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        // -1 marks that the current device has not been met yet during the loop.
        selectedPosition = -1;
        if (project != null) {
            if (deviceIds == null) {
                // The cast throws ClassCastException when the widget is not a DeviceSelector.
                DeviceSelector widget = (DeviceSelector) project.getWidget(widgetId);
                if (widget != null) {
                    // Copied so the dialog keeps its own array, which onSaveInstanceState also
                    // stores.
                    deviceIds = ArrayUtils.clone(widget.getDeviceIds());
                }
            }
            if (deviceIds != null) {
                List<Device> items = project.getDevices();
                List<String> itemsNames = new ArrayList<>(items.size());

                // pos counts only allowed devices, so it is the wheel row and not the project
                // index. Example: project devices 5, 7, 9 with allowed {7, 9} and current 9 give 7
                // at row 0 and 9 at row 1, so selectedPosition becomes 1.
                int pos = 0;
                for (Device device : items) {
                    int id = device.getId();
                    if (ArrayUtils.contains(deviceIds, id)) {
                        // Devices with an empty or null name are shown under the default device
                        // name string.
                        if (TextUtils.isEmpty(device.getName())) {
                            itemsNames.add(getString(StringIds.default_device_name));
                        } else {
                            itemsNames.add(device.getName());
                        }

                        positionToDeviceId.put(pos, id);

                        if (id == deviceId) {
                            selectedPosition = pos;
                        }

                        pos++;
                    }

                }
                wheelAdapter.replaceItems(itemsNames);
            }
        }
        // When the current device is not listed, selection falls back to the first row and
        // deviceId to the id of that row.
        if (selectedPosition == -1) {
            if (positionToDeviceId.size() != 0) {
                deviceId = positionToDeviceId.get(0);
            }
            selectedPosition = 0;
        }
        return wheelAdapter;
    }

    @Override
    protected int getInitialSelection(WheelAdapter<String> wheelAdapter) {
        // Always a valid start row: the computed position, or 0 after the fallback in
        // createAdapter.
        return selectedPosition;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.action_choose_device);
    }

    @Override
    protected void onItemSelected(String value, int pos) {
        // SparseIntArray.get returns 0 for a row that has no entry, so 0 is the id reported in
        // that case.
        if (getActivity() instanceof DeviceSelectListener) {
            ((DeviceSelectListener) getActivity()).onDeviceSelected(widgetId, positionToDeviceId.get(pos));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt("menu_id");
            projectId = savedInstanceState.getInt("project_id");
            // A missing dev_id key yields 0.
            deviceId = savedInstanceState.getInt("dev_id", 0);
            deviceIds = savedInstanceState.getIntArray("dev_ids");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("project_id", projectId);
        outState.putInt("menu_id", widgetId);
        outState.putInt("dev_id", deviceId);
        // The allowed ids are saved even when they came from the widget, so a recreated dialog
        // skips the widget lookup.
        outState.putIntArray("dev_ids", deviceIds);
    }
}
