package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.DrawableIds;

/**
 * How a data stream is drawn. Each type has the icon the legends show for it.
 */
public enum GraphType {
    LINE(DrawableIds.ic_graph_line),
    BAR(DrawableIds.ic_graph_bar);

    private final int iconResId;

    GraphType(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
