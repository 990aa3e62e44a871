package com.zenbefen.android.model.widget.displays.supergraph;

/**
 * How the super graph draws its goal line; GOAL is the default.
 */
public enum GoalLine {
    GOAL,
    NONE
}
