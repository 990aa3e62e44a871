/*
 * Feeds a RecyclerView with an erase-all row, a header row, then one checkable row per report data
 * stream, and keeps each row's checked flag in checkedStates keyed by stream index. setStreams
 * seeds the titles and flags from the streams. A tap on a stream row flips its flag, redraws that
 * row and reports the new state to OnEraseSourceListener. Stream index i sits at adapter position
 * i + 2, and both onBindViewHolder and the click handler rely on that.
 */
package com.zenbefen.android.widget.erase;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;
import com.zenbefen.android.widget.block.TitleBlock;

import java.util.ArrayList;

public class EraseSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<String> titles = new ArrayList<>();
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TitleBlock) {
                TitleBlock titleBlock = (TitleBlock) view;
                // Erase-all is recognised by block type 2 rather than by tag, while stream rows
                // get their stream index as tag in onBindViewHolder.
                if (titleBlock.getType() == 2) {
                    if (listener != null) {
                        listener.onEraseAll();
                    }
                } else {
                    Object tag = view.getTag();
                    if (tag instanceof Integer) {
                        int id = (Integer) tag;

                        // A missing entry counts as unchecked, so the first tap on an unknown
                        // index checks it. Example: index 3 stored as false becomes true, and
                        // position 5 is redrawn.
                        boolean checked = !checkedStates.get(id, false);
                        checkedStates.put(id, checked);
                        notifyItemChanged(2 + id);
                        if (listener != null) {
                            listener.onSourceChecked(id, checked);
                        }
                    }
                }
            }
        }
    };

    private OnEraseSourceListener listener;

    public EraseSourceAdapter(OnEraseSourceListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all rows and their flags with the streams' isSelected values, and a null or empty
     * label falls back to defaultLabel. No notify call is made here, so the caller refreshes the
     * list.
     */
    public void setStreams(ArrayList<ReportDataStream> streams, String defaultLabel) {
        titles.clear();
        titles.ensureCapacity(streams.size());

        checkedStates.clear();

        for (ReportDataStream stream : streams) {
            String label = stream.label;
            if (TextUtils.isEmpty(label)) {
                label = defaultLabel;
            }

            titles.add(label);
            // titles.size() - 1 is the index just added, so flags are keyed by stream index and
            // not by adapter position.
            checkedStates.put(titles.size() - 1, stream.isSelected);
        }
    }

    // erase-all row and header row come before the sources
    @Override
    public int getItemCount() {
        return 1 + 1 + titles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CheckBoxHolder) {
            position -= 2;
            // Reading the flag by stream index lets a toggled state survive rebinding and view
            // recycling.
            boolean isChecked = checkedStates.get(position, false);
            CheckBoxHolder checkBoxHolder = (CheckBoxHolder) holder;
            checkBoxHolder.bind(titles.get(position), isChecked);
            checkBoxHolder.itemView.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            holder = new EraseAllHolder(inflater.inflate(LayoutIds.reports_erase_all, parent, false), StringIds.action_erase_device);
            holder.itemView.setOnClickListener(clickListener);
        } else if (viewType == 1) {
            holder = new HeaderHolder(inflater.inflate(LayoutIds.reports_erase_header, parent, false), StringIds.header_erase_sources);
        } else {
            holder = new CheckBoxHolder(inflater.inflate(LayoutIds.reports_erase_source, parent, false));
            holder.itemView.setOnClickListener(clickListener);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public interface OnEraseSourceListener {
        void onSourceChecked(int pos, boolean isChecked);

        void onEraseAll();
    }
}
