/*
 * Lists the graph stacking modes (none, stacked, and stacked to 100 percent), each tied to the
 * string resource id of its title for display.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.StringIds;

/**
 * Stacking modes for graph
 */
public enum Stacking {
    NO_STACKING(StringIds.prompt_stacking_disabled),
    STACK(StringIds.prompt_stacking_enabled),
    STACK_100(StringIds.prompt_stacking_enabled_100),;

    private final int titleResId;

    Stacking(int resId) {
        this.titleResId = resId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
