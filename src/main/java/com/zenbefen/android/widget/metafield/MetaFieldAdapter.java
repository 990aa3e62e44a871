/*
 * Shows MetaField values in a RecyclerView by wrapping each in a MetaFieldItem, with
 * text-and-state rows or icon rows chosen once by showText. The first setItems call fills the list
 * and refreshes it in full. Later calls diff the old items against the new ones by id and content,
 * then send out only the changes. Binding stores each field id as the row's view tag, and a click
 * reads that tag back and passes the id to the listener.
 */
package com.zenbefen.android.widget.metafield;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.device.MetaField;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MetaFieldAdapter extends RecyclerView.Adapter<MetaFieldViewHolder> {

    private final boolean showText;
    private final ArrayList<MetaFieldItem> items = new ArrayList<>();
    /**
     * One callback is reused for every diff, and it holds the two lists only while calculateDiff
     * runs.
     */
    private final DiffCallback diffHelper = new DiffCallback();

    private OnMetaFieldClickListener listener;

    private static final class DiffCallback extends DiffUtil.Callback {

        private List<MetaFieldItem> oldItems;
        private List<MetaFieldItem> newItems;

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            MetaFieldItem oldItem = oldItems.get(oldItemPosition);
            MetaFieldItem newItem = newItems.get(newItemPosition);
            // Rows are the same row when their ids match. MetaFieldItem.equals, which checks id
            // and text, then decides whether the content changed.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            MetaFieldItem oldItem = oldItems.get(oldItemPosition);
            MetaFieldItem newItem = newItems.get(newItemPosition);
            return oldItem.equals(newItem);
        }

        public void clearLists() {
            oldItems = null;
            newItems = null;
        }

        public void setLists(List<MetaFieldItem> newItems, List<MetaFieldItem> oldItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }
    }

    public interface OnMetaFieldClickListener {
        void onItemClick(int metafieldId);
    }

    public MetaFieldAdapter(OnMetaFieldClickListener listener) {
        this(true, listener);
    }

    public MetaFieldAdapter(boolean showText, OnMetaFieldClickListener listener) {
        // getItemId is not overridden, so stable ids stay off.
        setHasStableIds(false);

        this.showText = showText;
        this.listener = listener;
    }

    private static List<MetaFieldItem> toItems(List<MetaField> metaFields) {
        List<MetaFieldItem> items = new LinkedList<>();
        for (MetaField metaField : metaFields) {
            items.add(new MetaFieldItem(metaField));
        }
        return items;
    }

    public void setItems(List<MetaField> newFields) {
        // With nothing shown yet, no diff is needed, and one full refresh draws every row.
        if (items.isEmpty()) {
            items.addAll(toItems(newFields));
            notifyDataSetChanged();
            return;
        }

        List<MetaFieldItem> newItems = toItems(newFields);
        // setLists takes the new list first and the old list second.
        diffHelper.setLists(newItems, items);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffHelper);
        // Dropping the references stops the reused callback from keeping both lists alive after
        // the diff.
        diffHelper.clearLists();
        // The backing list is replaced before dispatching, so the rebinds that follow the
        // dispatched notifications read the new items.
        items.clear();
        items.addAll(newItems);
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MetaFieldViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
        // The id is boxed to an Integer tag, which clickListener unboxes with an (int) cast.
        viewHolder.itemView.setTag(items.get(position).id);
    }

    @Override
    public MetaFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType is not overridden, so every row uses the layout chosen by showText. Text
        // rows also pass showText on as the checkmark flag.
        if (showText) {
            View view = inflater.inflate(LayoutIds.device_metafield_text, parent, false);
            MetaFieldStateViewHolder viewHolder = new MetaFieldStateViewHolder(view, showText);
            view.setOnClickListener(clickListener);
            // The theme is applied once per created holder, and state holders cache their colors
            // here before any bind.
            viewHolder.applyTheme();
            return viewHolder;
        } else {
            View view = inflater.inflate(LayoutIds.device_metafield_icon, parent, false);
            MetaFieldIconViewHolder viewHolder = new MetaFieldIconViewHolder(view);
            view.setOnClickListener(clickListener);
            viewHolder.applyTheme();
            return viewHolder;
        }
    }

    /**
     * Scans by id, replaces only the text, and rebinds that single position. For example, with ids
     * [4, 7, 9], updating id 7 changes position 1. The scan stops at the first match and does
     * nothing if the id is absent.
     */
    public void updateField(MetaField metaField) {
        int position = 0;
        for (MetaFieldItem item : items) {
            if (item.id == metaField.getId()) {
                item.text = metaField.getAsText(true);
                notifyItemChanged(position);
                break;
            }
            position++;
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a listener, clicks are ignored.
            if (listener == null) {
                return;
            }
            int id = (int) view.getTag();
            listener.onItemClick(id);
        }
    };

}
