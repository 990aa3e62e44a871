/*
 * Pairs a board name, marked with Gson's Expose, with its pin mappings.
 */
package com.zenbefen.android.model.boards.json;

import com.google.gson.annotations.Expose;

public class Board {

    @Expose public String name;
    public PinMappings map;

}
