/*
 * Builds the flat row list from report sources. Each source is one SourceItem group: a source row
 * at the top, then one row per data stream. Every lookup turns a flat position into a group and an
 * index by walking the groups and subtracting each group's size (streams + 1). Source-row clicks
 * report the source index. Stream-row clicks flip that stream's flag in the group and report the
 * change. setDevicesCount updates the subtitle of one source row.
 */
package com.zenbefen.android.widget.reports.select;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.model.widget.other.reporting.ReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;

import java.util.ArrayList;

/**
 * Flat list where every source row is followed by the rows of its data streams.
 */
public class SourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Groups are in display order. A group's rows run from its source row through its streams.
     */
    private final ArrayList<SourceItem> items = new ArrayList<>();

    private final View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // For example, with groups of 2 and 3 streams, position 3 becomes 0 after the
                // first group is subtracted (3 - 3), so the second group is the one reported.
                for (SourceItem item : items) {
                    if (position == 0) {
                        listener.onSourceClick(item.sourceIndex);
                        return;
                    }
                    position -= item.streams.size() + 1;
                }
            }
        }
    };

    /**
     * Only stream rows use this listener, so the offset inside the matched group is at least 1.
     * Subtracting 1 gives the stream index.
     */
    private final View.OnClickListener streamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                int offset = position;
                for (SourceItem item : items) {
                    int count = item.streams.size() + 1;
                    // For example, with groups of 2 and 3 streams, position 5 goes to offset 2 in
                    // the second group (5 - 3), and the stream index is then 1.
                    if (offset < count) {
                        // skip the source row
                        offset--;
                        boolean selected = !item.selected.get(offset, false);
                        item.selected.put(offset, selected);
                        // The new flag is stored in the group before the row is rebound, so the
                        // bind reads the new state.
                        notifyItemChanged(position);
                        listener.onStreamSelected(item.sourceIndex, offset, selected);
                        return;
                    }
                    offset -= count;
                }
            }
        }
    };

    private final OnSourceSelectionListener listener;

    public SourcesAdapter(OnSourceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Uses only the first DeviceReportSource in the list and ignores the rest. Its group is given
     * source index 0 and no icon.
     */
    public void setDeviceSource(ArrayList<ReportSource> sources, String title) {
        items.clear();
        for (ReportSource source : sources) {
            if (!(source instanceof DeviceReportSource)) {
                continue;
            }
            int[] deviceIds = ((DeviceReportSource) source).getDeviceIds();
            int index = 0;
            // The device count is the length of the source's id array, or 0 when that array is
            // null.
            SourceItem item = new SourceItem(0, title, deviceIds == null ? 0 : deviceIds.length);
            for (ReportDataStream stream : source.getDataStreams()) {
                item.streams.add(stream.getName());
                item.selected.put(index, stream.isSelected);
                index++;
            }
            items.add(item);
            break;
        }
        notifyDataSetChanged();
    }

    public void setTileTemplateSources(ArrayList<ReportSource> sources, DeviceTiles deviceTiles) {
        items.clear();
        // The index is counted over every source in the list, including skipped ones, so it
        // matches the source's position in the given list.
        int sourceIndex = 0;
        for (ReportSource source : sources) {
            if (source instanceof TileTemplateReportSource) {
                TileTemplateReportSource templateSource = (TileTemplateReportSource) source;
                TileTemplate template = deviceTiles.getTemplateById(templateSource.getTemplateId());
                // A template source is left out when its template is not found or the template has
                // no devices.
                if (template != null && template.getDeviceIds().length != 0) {
                    int[] deviceIds = templateSource.getDeviceIds();
                    SourceItem item = new SourceItem(sourceIndex, template, deviceIds == null ? 0 : deviceIds.length);
                    int index = 0;
                    for (ReportDataStream stream : source.getDataStreams()) {
                        item.streams.add(stream.getName());
                        item.selected.put(index, stream.isSelected);
                        index++;
                    }
                    items.add(item);
                }
            }
            sourceIndex++;
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Adds up the sizes of the groups before the matching group to find its source row's position.
     * Only that row is refreshed, and only when the count changed.
     */
    public void setDevicesCount(int sourceIndex, int devicesCount) {
        int position = 0;
        for (SourceItem item : items) {
            if (item.sourceIndex != sourceIndex) {
                position += item.streams.size() + 1;
                continue;
            }
            if (item.devicesCount != devicesCount) {
                item.devicesCount = devicesCount;
                notifyItemChanged(position);
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // Gives one source row per group plus one row for each stream.
        int size = items.size();
        for (SourceItem item : items) {
            size += item.streams.size();
        }
        return size;
    }

    // 0 - source row, 1 - data stream row
    @Override
    public int getItemViewType(int position) {
        // Position 0 of a group is its source row, and positions 1 through size are its streams.
        // For example, with groups of 2 and 3 streams, position 3 is type 0 and position 4 is type
        // 1.
        for (SourceItem item : items) {
            if (position == 0) {
                return 0;
            }
            int size = item.streams.size();
            if (position <= size) {
                return 1;
            }
            size++;
            position -= size;
        }
        // A position past every group is treated as a stream row.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch walks the groups the same way as the click listeners. The position is stored
        // as the tag that those listeners read.
        if (holder instanceof SourceViewHolder) {
            SourceItem found = null;
            int offset = position;
            for (SourceItem item : items) {
                if (offset == 0) {
                    found = item;
                    break;
                }
                offset -= item.streams.size() + 1;
            }
            if (found != null) {
                ((SourceViewHolder) holder).bind(found.title, found.iconName, found.devicesCount);
                holder.itemView.setTag(position);
            }
            return;
        }
        if (holder instanceof StreamViewHolder) {
            SourceItem found = null;
            String name = null;
            boolean selected = false;
            int offset = position;
            for (SourceItem item : items) {
                int count = item.streams.size() + 1;
                if (offset >= count) {
                    offset -= count;
                    continue;
                }
                // skip the source row
                offset--;
                // After the source row is skipped, the offset is the stream's index in the group's
                // lists.
                name = item.streams.get(offset);
                selected = item.selected.get(offset, false);
                found = item;
                break;
            }
            if (found != null) {
                ((StreamViewHolder) holder).bind(name, selected);
                holder.itemView.setTag(position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            RecyclerView.ViewHolder holder = new SourceViewHolder(inflater.inflate(LayoutIds.reports_select_source,
                    parent, false));
            holder.itemView.setOnClickListener(sourceClickListener);
            return holder;
        }
        RecyclerView.ViewHolder holder = new StreamViewHolder(inflater.inflate(LayoutIds.reports_select_stream, parent, false));
        holder.itemView.setOnClickListener(streamClickListener);
        return holder;
    }

    /**
     * One source and its streams. The selected flags are keyed by stream index, and a missing key
     * reads as false.
     */
    private static class SourceItem {
        final ArrayList<String> streams = new ArrayList<>();
        final SparseBooleanArray selected = new SparseBooleanArray();
        int sourceIndex;
        String title;
        String iconName;
        int devicesCount;

        SourceItem(int sourceIndex, TileTemplate template, int devicesCount) {
            this.sourceIndex = sourceIndex;
            title = template.getName();
            iconName = template.getIconName();
            this.devicesCount = devicesCount;
        }

        SourceItem(int sourceIndex, String title, int devicesCount) {
            this.sourceIndex = sourceIndex;
            this.title = title;
            iconName = null;
            this.devicesCount = devicesCount;
        }
    }

    /**
     * sourceIndex is the value that was stored in the group when it was built, and streamIndex is
     * the position within that source's data streams.
     */
    public interface OnSourceSelectionListener {
        void onStreamSelected(int sourceIndex, int streamIndex, boolean selected);

        void onSourceClick(int sourceIndex);
    }
}
