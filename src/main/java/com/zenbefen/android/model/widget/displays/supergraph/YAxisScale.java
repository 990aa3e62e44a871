/*
 * The y axis scale modes that a graph stream can use, each mapped to a prompt string id. AUTO,
 * UNSET and any other case without its own branch fall back to the auto description.
 */
package com.zenbefen.android.model.widget.displays.supergraph;

import com.zenbefen.android.StringIds;

public enum YAxisScale {
    AUTO,
    MINMAX,
    HEIGHT,
    DELTA,
    /**
     * SuperGraph.checkAndFix replaces UNSET with HEIGHT or MINMAX.
     */
    UNSET;

    public int getScaleDescription() {
        switch (this) {
            case MINMAX: {
                return StringIds.prompt_scale_minmax;
            }
            case HEIGHT: {
                return StringIds.prompt_scale_height;
            }
            case DELTA: {
                return StringIds.prompt_scale_delta;
            }
            default: {
                return StringIds.prompt_scale_auto;
            }
        }
    }

}
