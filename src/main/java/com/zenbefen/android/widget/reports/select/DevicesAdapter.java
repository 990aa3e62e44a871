/*
 * Shows a list of devices that can be checked, and keeps the selection as an array of device ids.
 * setDevices builds two maps keyed by row position, one from position to name and one to device
 * id. It also copies the initial selection. A row click reads the position from the view tag,
 * toggles that device id in the selection and rebinds the row. selectAll and clearSelection
 * replace the whole selection.
 */
package com.zenbefen.android.widget.reports.select;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.Device;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

public class DevicesAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    /**
     * Keys are row positions from 0 upward with no gaps, because setDevices advances the position
     * only for devices it finds.
     */
    private final SparseArray<String> names = new SparseArray<>();
    private final SparseIntArray deviceIds = new SparseIntArray();
    /**
     * Holds device ids, not positions. Each toggle builds a new array through ArrayUtils instead
     * of changing this one.
     */
    private int[] selectedIds = new int[0];

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // The tag is set in onBindViewHolder, so it holds the row's position as of its
                // last bind.
                int deviceId = deviceIds.get(position);
                if (ArrayUtils.contains(selectedIds, deviceId)) {
                    selectedIds = ArrayUtils.removeElement(selectedIds, deviceId);
                } else {
                    selectedIds = ArrayUtils.add(selectedIds, deviceId);
                }
                notifyItemChanged(position);
            }
        }
    };

    public int[] getSelectedIds() {
        // Returns the field itself, not a copy.
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        int deviceId = deviceIds.get(position);
        holder.bind(names.get(position), ArrayUtils.contains(selectedIds, deviceId));
        holder.itemView.setTag(position);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DeviceViewHolder holder = new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.reports_select_device, parent, false));
        holder.itemView.setOnClickListener(clickListener);
        return holder;
    }

    public void selectAll() {
        // Keys are positions, so each keyAt(i) is the row to refresh and each valueAt(i) is the id
        // to select.
        int size = deviceIds.size();
        selectedIds = new int[size];
        for (int i = 0; i < size; i++) {
            selectedIds[i] = deviceIds.valueAt(i);
            notifyItemChanged(deviceIds.keyAt(i));
        }
    }

    public void setDevices(ArrayList<Device> devices, int[] ids, int[] selected) {
        names.clear();
        deviceIds.clear();
        int position = 0;
        // Ids that Device.find does not match are skipped without leaving a gap. For example, ids
        // [5, 7, 9] with 7 missing give position 0 for 5 and position 1 for 9.
        for (int id : ids) {
            Device device = Device.find(devices, id);
            if (device != null) {
                names.put(position, device.getName());
                deviceIds.put(position, id);
                position++;
            }
        }
        if (selected == null) {
            selectedIds = new int[0];
        } else {
            // Copies the array, so later changes to the caller's array do not reach the selection.
            selectedIds = ArrayUtils.clone(selected);
        }
    }

    public void clearSelection() {
        selectedIds = new int[0];
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
