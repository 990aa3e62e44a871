/*
 * Lists the tile modes, maps a mode name to a constant, and picks the template class that each
 * mode deserializes to.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

public enum TileMode {
    PAGE,
    BUTTON,
    LEVEL,
    DIMMER;

    public static TileMode find(String mode) {
        for (TileMode it : TileMode.values()) {
            if (it.toString().equals(mode)) {
                return it;
            }
        }

        // Unknown, misspelled or null names all fall back to PAGE.
        return PAGE;
    }

    public Class<? extends TileTemplate> getTemplateClass() {
        switch (this) {
            case BUTTON: {
                return ButtonTileTemplate.class;
            }

            case DIMMER: {
                return DimmerTileTemplate.class;
            }

            // LEVEL falls through to here, so it shares PageTileTemplate with PAGE.
            default: {
                return PageTileTemplate.class;
            }
        }
    }
}
