/*
 * Links a TableAdapter to TouchHelperCallback and enables long-press drag from the adapter's
 * reorderable flag, read again on each check, so setReorderable takes effect without a new
 * callback.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import androidx.annotation.NonNull;

import com.zenbefen.android.widget.touch.TouchHelperCallback;

public final class TableReorderCallback extends TouchHelperCallback {

    private TableAdapter adapter;

    public TableReorderCallback(@NonNull TableAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isReorderable();
    }

}
