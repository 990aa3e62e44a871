package com.zenbefen.android.util;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.zenbefen.android.model.Device;

import java.util.List;

/**
 * Diffs two device lists for a device list adapter: items are the same device when their ids
 * match, and their contents are the same when everything a device row shows is unchanged.
 */
public class DeviceDiffCallback extends DiffUtil.Callback {

    private List<Device> oldDevices;
    private List<Device> newDevices;

    /**
     * Keeps the two lists, not copies, so they must not change before calculateDiff has run.
     */
    public void update(List<Device> oldDevices, List<Device> newDevices) {
        this.oldDevices = oldDevices;
        this.newDevices = newDevices;
    }

    @Override
    public int getOldListSize() {
        return oldDevices.size();
    }

    @Override
    public int getNewListSize() {
        return newDevices.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldDevices.get(oldItemPosition).getId() == newDevices.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Device oldDevice = oldDevices.get(oldItemPosition);
        Device newDevice = newDevices.get(newItemPosition);
        return TextUtils.equals(oldDevice.getName(), newDevice.getName())
                && TextUtils.equals(oldDevice.getIconName(), newDevice.getIconName())
                && oldDevice.getStatus() == newDevice.getStatus()
                && oldDevice.getConnectTime() == newDevice.getConnectTime()
                && oldDevice.getLastUpdateTime() == newDevice.getLastUpdateTime();
    }
}
