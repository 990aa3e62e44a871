/*
 * Feeds a RecyclerView with an erase-all row, a header row, then one row per device, and sends
 * taps back to an OnEraseDeviceListener. setDevices fills three parallel lists (ids, titles,
 * icons) that share one index, and adapter position p from 2 onward maps to index p - 2. Each
 * device row carries its device id in the view tag, which lets the shared click listener tell a
 * device tap from an erase-all tap. setDevices calls no notify method, so the caller has to
 * refresh the adapter after it.
 */
package com.zenbefen.android.widget.erase;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.widget.block.TitleBlock;

import java.util.ArrayList;

public class EraseDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> icons = new ArrayList<>();
    private final ArrayList<Integer> ids = new ArrayList<>();

    /**
     * One listener serves both clickable row kinds. An Integer tag marks a device row and yields
     * its id. An untagged TitleBlock counts as erase-all only when its type is 2. Taps are dropped
     * while listener is null.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TitleBlock) {
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    int deviceId = (Integer) tag;
                    if (listener != null) {
                        listener.onEraseDevice(deviceId);
                    }
                } else {
                    TitleBlock block = (TitleBlock) view;
                    if ((block.getType() == 2) && (listener != null)) {
                        listener.onEraseAll();
                    }
                }
            }
        }
    };

    private OnEraseDeviceListener listener;

    public EraseDeviceAdapter(OnEraseDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces every row, and a device whose name is null or empty is shown with defaultName. The
     * three lists are cleared and refilled in step, so index i in each describes the same device.
     */
    public void setDevices(ArrayList<Device> devices, String defaultName) {
        int size = devices.size();

        titles.clear();
        titles.ensureCapacity(size);

        icons.clear();
        icons.ensureCapacity(size);

        ids.clear();
        ids.ensureCapacity(size);

        for (Device device : devices) {
            String name = device.getName();
            if (TextUtils.isEmpty(name)) {
                name = defaultName;
            }

            ids.add(device.getId());
            titles.add(name);
            icons.add(device.getIconName());
        }
    }

    // erase-all row and header row come before the devices
    @Override
    public int getItemCount() {
        return 1 + 1 + titles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only device rows need binding, because the erase-all and header rows are fully set up in
        // their constructors. Example: position 2 reads index 0, position 5 reads index 3.
        if (holder instanceof TitleArrowHolder) {
            position -= 2;
            ((TitleArrowHolder) holder).bind(titles.get(position), icons.get(position));
            // The tag carries the device id for the click listener. It is set again on every bind
            // because holders are recycled across positions.
            holder.itemView.setTag(ids.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            holder = new EraseAllHolder(inflater.inflate(LayoutIds.reports_erase_all, parent, false), StringIds.action_erase_all);
            holder.itemView.setOnClickListener(clickListener);
        } else if (viewType == 1) {
            // The header gets no click listener, so tapping it does nothing.
            holder = new HeaderHolder(inflater.inflate(LayoutIds.reports_erase_header, parent, false), StringIds.header_erase_devices);
        } else {
            holder = new TitleArrowHolder(inflater.inflate(LayoutIds.reports_erase_device, parent, false));
            holder.itemView.setOnClickListener(clickListener);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0, 1 and 2 match the branches in onCreateViewHolder: erase-all, header and device.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public interface OnEraseDeviceListener {
        void onEraseAll();

        void onEraseDevice(int deviceId);
    }
}
