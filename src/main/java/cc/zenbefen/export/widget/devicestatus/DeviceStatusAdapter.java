/*
 * Lists devices in a RecyclerView with an optional trailing footer row. setDevices keeps only
 * devices the project has pinned widgets and a selector for; it loads them outright on the first
 * call and diffs them against the current list after that. Unless showAll is set, only devices
 * with isConnected(false) take positions, and every count or lookup rescans the stored list to
 * find them. Clicks on device rows and on the footer go to a single DeviceStatusListener, which is
 * read at click time.
 */
package cc.zenbefen.export.widget.devicestatus;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.DeviceDiffCallback;

import app.ui.ids.LayoutRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds every device that passed the filter, connected or not; which of them are visible is
     * worked out on each lookup.
     */
    private final ArrayList<Device> devices = new ArrayList<>();
    /**
     * Scratch list used only inside setDevices and empty between calls.
     */
    private final ArrayList<Device> pendingDevices = new ArrayList<>();
    private boolean showAll;

    private boolean showFooter = false;

    private AppTheme theme;
    private DeviceStatusListener listener;

    /**
     * Both click handlers read listener when a click happens, so setListener takes effect for rows
     * already created, and clicks are dropped while it is null.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFooterClick();
            }
        }
    };

    private DeviceViewHolder.OnDeviceClickListener deviceClickListener = new DeviceViewHolder.OnDeviceClickListener() {
        @Override
        public void onDeviceClicked(int deviceId) {
            if (listener != null) {
                listener.onDeviceSelected(deviceId);
            }
        }
    };

    /**
     * One instance is reused; update hands it the old and new lists before each calculateDiff.
     */
    private final DeviceDiffCallback deviceDiffCallback = new DeviceDiffCallback();

    /**
     * Unless showAll is set, positions count only devices with isConnected(false). A position past
     * the last such device throws.
     */
    private Device getDeviceAt(int pos) {
        if (showAll) {
            return devices.get(pos);
        }

        // Example: for [A connected, B not connected, C connected] position 0 is A and position 1
        // is C, because B does not advance i.
        int i = 0;
        for (Device device : devices) {
            //skip devices that are not connected
            if (!device.isConnected(false)) {
                continue;
            }

            if (i == pos) {
                return device;
            }

            i++;
        }

        throw new IllegalStateException("no device for position=" + pos);
    }

    /**
     * A linear scan on every call; getItemCount and getItemViewType both call it, so each layout
     * pass costs O(n) per call. In the example above it returns 2, or 3 with showAll.
     */
    private int getConnectedCount() {
        if (showAll) {
            return devices.size();
        }

        int count = 0;
        for (Device device : devices) {
            if (device.isConnected(false)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks the whole stored list, including disconnected devices, whatever showAll is.
     */
    public boolean hasDevice(int deviceId) {
        for (Device device : devices) {
            if (device.getId() == deviceId) {
                return true;
            }
        }
        return false;
    }

    public void setDevices(Project project, List<Device> devices) {
        // The caller's list is copied and filtered here, so it is never changed.
        pendingDevices.clear();
        pendingDevices.addAll(devices);

        //filter devices list for not existing widgets
        Iterator<Device> iterator = pendingDevices.iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            if (!project.hasPinnedWidgetsAndSelectorByDeviceId(device.getId())) {
                iterator.remove();
            }
        }

        // An empty list, either on the first load or after clear, takes the full-refresh path
        // instead of a diff.
        if (this.devices.isEmpty()) {
            this.devices.addAll(pendingDevices);
            notifyDataSetChanged();
        } else {
            // The diff is computed before this.devices is overwritten, so the old contents are
            // still there to compare with the new ones.
            deviceDiffCallback.update(this.devices, pendingDevices);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(deviceDiffCallback);

            this.devices.clear();
            this.devices.addAll(pendingDevices);
            result.dispatchUpdatesTo(this);
        }

        pendingDevices.clear();
    }

    /**
     * Does not notify the RecyclerView; the next setDevices then sees an empty list and does a
     * full refresh.
     */
    public void clear() {
        devices.clear();
        theme = null;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    /**
     * The theme is applied only in onCreateViewHolder, so this refresh rebinds rows but does not
     * restyle holders that already exist.
     */
    public void setTheme(AppTheme theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    public void setListener(DeviceStatusListener listener) {
        this.listener = listener;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: two visible devices with the footer shown give 3 items.
        return getConnectedCount() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a device row and type 2 is the footer; with two visible devices, positions 0
        // and 1 get 0 and position 2 gets 2.
        if (getConnectedCount() == 0) {
            return 2;
        }
        if (position < getConnectedCount()) {
            return 0;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only device rows need data; the footer holder is fully set up when it is created.
        if (holder instanceof DeviceViewHolder) {
            Device device = getDeviceAt(position);
            ((DeviceViewHolder) holder).bind(device);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 0 inflates a device row, 1 a header, and any other value a footer whose click
        // goes to footerClickListener.
        if (viewType == 0) {
            View view = inflater.inflate(LayoutRes.export_device_status_item, parent, false);
            DeviceViewHolder holder = new DeviceViewHolder(view);
            if (theme != null) {
                holder.applyTheme(theme);
            }
            holder.setClickListener(deviceClickListener);
            return holder;
        } else if (viewType == 1) {
            View view = inflater.inflate(LayoutRes.export_device_status_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(view);
            if (theme != null) {
                holder.applyTheme(theme);
            }
            return holder;
        } else {
            View view = inflater.inflate(LayoutRes.export_device_status_footer, parent, false);
            TitleViewHolder holder = new TitleViewHolder(view);
            if (theme != null) {
                holder.applyTheme(theme);
            }
            holder.itemView.setOnClickListener(footerClickListener);
            return holder;
        }
    }

    public interface DeviceStatusListener {
        void onDeviceSelected(int deviceId);

        void onFooterClick();
    }

}
