/*
 * Shows Table rows in a RecyclerView and arranges each item's indicator, name and value views in
 * the order of the given columns. It also handles row highlighting, click toggling and drag
 * reordering. setRows stores copied rows and diffs them against the current ones with a reused
 * DiffUtil callback. When the tint changes and the table has an icon column, it rebinds everything
 * instead. Row ids serve as stable item ids, as the click tag on each item view, and as the key
 * for the highlighted row. TableReorderCallback reads the reorderable flag to allow long-press
 * drag, and onMove swaps rows and reports the new order to the listener.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.widget.touch.TouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<TableViewHolder> implements TouchListener, View.OnClickListener {

    /**
     * Column order decides which of the item's views are kept and in which order
     * onCreateViewHolder adds them back.
     */
    private final Table.Column[] columns;
    private TableDiffCallback diffCallback;
    /**
     * Computed once from the column names. It decides whether a tint change in setRows forces a
     * full rebind.
     */
    private final boolean hasIconColumn;

    /**
     * The adapter's own Row instances, made by copyRows. Positions in this list are the adapter
     * positions.
     */
    private final ArrayList<Table.Row> rows = new ArrayList<>();
    /**
     * Integer.MIN_VALUE means no row is highlighted. Any other value is compared against row ids
     * when binding and in selectRow.
     */
    private int selectedRowId = Integer.MIN_VALUE;
    private boolean selectable;
    private boolean reorderable;

    @Nullable
    private TableAdapterListener listener;

    private String themeName;
    @ColorInt
    private int tintColor = Color.WHITE;

    public TableAdapter(Table.Column[] columns) {
        // Row ids become item ids through getItemId. This call has to come before the adapter is
        // attached, because RecyclerView refuses the change once observers are registered.
        setHasStableIds(true);

        this.columns = columns;
        this.diffCallback = new TableDiffCallback();

        boolean hasIconColumn = false;
        // Example: columns named icon and name set the flag, while name and value leave it false.
        for (Table.Column col : columns) {
            if ("icon".equals(col.getName())) {
                hasIconColumn = true;
            }
        }
        this.hasIconColumn = hasIconColumn;
    }

    /**
     * Makes new Row objects through the copy constructor, so the adapter keeps its own instances
     * apart from the caller's list.
     */
    private static List<Table.Row> copyRows(List<Table.Row> rows) {
        List<Table.Row> copies = new LinkedList<>();
        for (Table.Row row : rows) {
            copies.add(new Table.Row(row));
        }
        return copies;
    }

    public void clearRows() {
        // Unlike setRows(null), this also drops the highlighted row id.
        selectedRowId = Integer.MIN_VALUE;
        rows.clear();
        notifyDataSetChanged();
    }

    /**
     * There are three paths: a null list empties the table, a tint change on a table with an icon
     * column rebinds every item, and any other case animates the difference.
     */
    public void setRows(@Nullable List<Table.Row> newRows, @ColorInt int newTintColor) {
        if (newRows == null) {
            rows.clear();
            tintColor = newTintColor;
            notifyDataSetChanged();
        } else {
            // The diff compares only name, value and the selected flag, so it would miss a new
            // icon tint. Every item is rebound instead.
            if (tintColor != newTintColor && hasIconColumn) {
                tintColor = newTintColor;

                rows.clear();
                rows.addAll(copyRows(newRows));
                notifyDataSetChanged();
            } else {
                tintColor = newTintColor;

                // Both sizes are taken before rows is replaced, for the appended-rows check
                // further down.
                final int oldSize = rows.size();
                final int newSize = newRows.size();

                // The diff must be computed while rows still holds the old data. It is dispatched
                // only after rows holds the new copies, so the rebinding that follows reads the
                // new rows.
                diffCallback.setRows(newRows, rows);
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

                rows.clear();
                rows.addAll(copyRows(newRows));
                diffResult.dispatchUpdatesTo(this);

                // rows were appended: rebind the former last row even if it is unchanged
                if (oldSize > 0 && newSize > oldSize) {
                    // Example: with 3 old rows and 5 new ones, pos is 2. If row 2 kept its id and
                    // contents, the diff reported no change for it, so it is notified here. This
                    // check reads the lists still held by diffCallback, so clear() must come after
                    // it.
                    int pos = oldSize - 1;
                    if (diffCallback.areItemsTheSame(pos, pos) && diffCallback.areContentsTheSame(pos, pos)) {
                        notifyItemChanged(pos);
                    }
                }
                // Releases the row references the callback held for this diff.
                diffCallback.clear();
            }
        }
    }

    public Table.Column[] getColumns() {
        return columns;
    }

    @Nullable
    public TableAdapterListener getListener() {
        return listener;
    }

    boolean isReorderable() {
        return reorderable;
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int pos) {
        Table.Row row = rows.get(pos);
        int id = row.getId();
        // The second argument marks the highlighted row. It is separate from the row's own
        // selected flag, which onClick toggles.
        holder.bind(row, id == selectedRowId, tintColor, themeName);
        // onClick reads this tag back as an Integer to find the clicked row.
        holder.itemView.setTag(id);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each holder inflates its own item layout, so the weight changes below affect only this
        // holder's views.
        LinearLayout view = (LinearLayout) inflater.inflate(LayoutIds.table_item, parent, false);
        TableViewHolder holder = new TableViewHolder(view);

        if (columns != null) {
            //remove the default views and add them back in the order of the columns
            view.removeView(holder.indicatorView);
            view.removeView(holder.nameView);
            view.removeView(holder.valueView);
            //two columns layout or three columns layout
            if (columns.length == 3) {
                View col = holder.findViewByKey(columns[0].getName());
                if (col != null) {
                    view.addView(col);
                }
                col = holder.findViewByKey(columns[1].getName());
                if (col != null) {
                    view.addView(col);
                }
                col = holder.findViewByKey(columns[2].getName());
                if (col != null) {
                    view.addView(col);
                }
            } else if (columns.length == 2) {
                String col1 = columns[0].getName();
                String col2 = columns[1].getName();

                // The weight of the view left out is given to the name view. Example: with name
                // and icon, the value view is dropped and name's weight grows by 2. With name and
                // value, the indicator is dropped and it grows by 1. If neither column is name,
                // the weight is unchanged and no holder field is cleared.
                int updatedWeight = 0;

                if ("name".equals(col1)) {
                    if ("icon".equals(col2)) {
                        // Clearing the holder field makes bind skip this view. The view itself was
                        // already removed above.
                        holder.valueView = null; //hide value
                        updatedWeight = 2;
                    } else if ("value".equals(col2)) {
                        holder.indicatorView = null; //hide indicator
                        updatedWeight = 1;
                    }
                } else if ("name".equals(col2)) {
                    if ("icon".equals(col1)) {
                        holder.valueView = null; //hide value
                        updatedWeight = 2;
                    } else if ("value".equals(col1)) {
                        holder.indicatorView = null; //hide indicator
                        updatedWeight = 1;
                    }
                }

                View col = holder.findViewByKey(col1);
                if (col != null) {
                    if (col1.equals("name")) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) col.getLayoutParams();
                        layoutParams.weight += updatedWeight;
                    }
                    view.addView(col);
                }
                col = holder.findViewByKey(col2);
                if (col != null) {
                    if (col2.equals("name")) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) col.getLayoutParams();
                        layoutParams.weight += updatedWeight;
                    }
                    view.addView(col);
                }
            }
        }
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull TableViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the listener set in onBindViewHolder. It is set again when the holder is next
        // bound.
        holder.itemView.setOnClickListener(null);
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
        // Rebinds every item. Each holder rebuilds its styling only if this name differs from the
        // last one it applied.
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        // Affects only click toggling in onClick. selectRow still works when this is false.
        this.selectable = selectable;
    }

    /**
     * Scans once for the newly highlighted position and the old one, and stops as soon as both are
     * found. Example: with ids [5, 7, 9], 7 highlighted and selectRow(9), the scan finds old = 1,
     * then new = 2, and both are rebound. Selecting the already highlighted id matches the first
     * branch, so only that row is rebound. An id that is not present still becomes selectedRowId,
     * and only the old row is rebound.
     */
    public void selectRow(int rowId) {
        int oldSelectedIndex = Integer.MIN_VALUE;
        int newSelectedIndex = Integer.MIN_VALUE;
        int pos = 0;
        for (Table.Row row : rows) {
            int id = row.getId();
            if (id == rowId) {
                newSelectedIndex = pos;
                if (oldSelectedIndex != Integer.MIN_VALUE) {
                    break;
                }
            } else if (id == selectedRowId) {
                oldSelectedIndex = pos;
                if (newSelectedIndex != Integer.MIN_VALUE) {
                    break;
                }
            }
            pos++;
        }

        this.selectedRowId = rowId;

        if (oldSelectedIndex != Integer.MIN_VALUE) {
            notifyItemChanged(oldSelectedIndex);
        }
        if (newSelectedIndex != Integer.MIN_VALUE) {
            notifyItemChanged(newSelectedIndex);
        }
    }

    public void setReorderable(boolean reorderable) {
        this.reorderable = reorderable;
    }

    public void setListener(@Nullable TableAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // Only the upper bound is checked. Positions come from the RecyclerView through the
        // TouchListener interface.
        if (fromPosition < rows.size() && toPosition < rows.size()) {
            Collections.swap(rows, fromPosition, toPosition);

            if (listener != null) {
                // The listener gets the adapter's own list after the swap, not a copy.
                listener.onRowsReordered(rows);
            }

            notifyItemMoved(fromPosition, toPosition);
            // The two changed notifications rebind both rows at their new positions after the move
            // animation.
            notifyItemChanged(toPosition);
            notifyItemChanged(fromPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(int position) {
    }

    @Override
    public boolean isSwipeEnabled() {
        // Rows are never swiped. Long-press drag is decided by TableReorderCallback from the
        // reorderable flag.
        return false;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids should be unique. With a duplicate, onClick acts on the first matching row, and
        // stable ids can no longer tell the two items apart.
        return rows.get(position).getId();
    }

    @Override
    public void onClick(View v) {
        if (!selectable) {
            return;
        }

        // Toggle the selection of the clicked row

        Object tag = v.getTag();
        // Views that were never bound, or that carry another tag, are ignored.
        if (!(tag instanceof Integer)) {
            return;
        }
        int id = (int) tag;

        Table.Row foundRow = null;
        int pos = 0;
        for (Table.Row row : rows) {
            if (row.getId() == id) {
                foundRow = row;
                break;
            }
            pos++;
        }

        if (foundRow != null) {
            // Only the adapter's copy is toggled. The listener receives that same object with its
            // new state.
            foundRow.setSelected(!foundRow.isSelected());
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onRowSelected(foundRow);
            }
        }
    }

    public interface TableAdapterListener {

        /**
         * Called after every successful onMove with the adapter's live row list.
         */
        void onRowsReordered(ArrayList<Table.Row> rows);

        void onRowSelected(Table.Row row);

    }

    /**
     * Compares the adapter's current rows (old) with the caller's list (new). Identity comes from
     * row id, and content from name, value and the selected flag only. Tint and theme are not
     * compared, which is why setRows has a separate full-rebind path.
     */
    private final static class TableDiffCallback extends DiffUtil.Callback {

        private final ArrayList<Table.Row> newRows = new ArrayList<>();
        private final ArrayList<Table.Row> oldRows = new ArrayList<>();

        @Override
        public int getOldListSize() {
            return oldRows.size();
        }

        @Override
        public int getNewListSize() {
            return newRows.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldRows.get(oldItemPosition).getId() == newRows.get(newItemPosition).getId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Table.Row oldRow = oldRows.get(oldItemPosition);
            Table.Row newRow = newRows.get(newItemPosition);

            return TextUtils.equals(oldRow.getName(), newRow.getName())
                    && TextUtils.equals(oldRow.getValue(), newRow.getValue())
                    && oldRow.isSelected() == newRow.isSelected();
        }

        void clear() {
            newRows.clear();
            oldRows.clear();
        }

        /**
         * The argument order is new list first, then old. Both lists are copied into fields, so
         * the caller can change rows after this call without affecting the diff.
         */
        void setRows(List<Table.Row> newRows, List<Table.Row> oldRows) {
            if (!this.newRows.isEmpty()) {
                this.newRows.clear();
            }
            this.newRows.addAll(newRows);

            if (!this.oldRows.isEmpty()) {
                this.oldRows.clear();
            }
            this.oldRows.addAll(oldRows);
        }
    }

}
