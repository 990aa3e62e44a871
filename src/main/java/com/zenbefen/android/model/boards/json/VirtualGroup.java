package com.zenbefen.android.model.boards.json;

/**
 * Virtual pins of a board: pinsRange holds the first and the last virtual pin index.
 */
public class VirtualGroup {

    public int[] pinsRange;

}
