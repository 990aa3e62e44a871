/*
 * Holds a wheel row view and its TextView, which WheelAdapter assigns after creating the holder.
 */
package com.zenbefen.android.widget.wheel;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class WheelViewHolder extends RecyclerView.ViewHolder {

    TextView textView;

    WheelViewHolder(View itemView) {
        super(itemView);
    }
}
