/*
 * Holds a padding item with no data; the adapter only sets its background colour.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Empty DeviceTiles ViewHolder.
 */
class EmptyViewHolder extends RecyclerView.ViewHolder {

    EmptyViewHolder(View itemView) {
        super(itemView);
    }

}
