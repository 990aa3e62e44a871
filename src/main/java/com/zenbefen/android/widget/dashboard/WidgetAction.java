/*
 * Immutable value holding an integer action id. Two instances are equal exactly when their ids
 * match, and the id itself is the hash code, so instances work as keys in hash-based collections.
 */
package com.zenbefen.android.widget.dashboard;

public final class WidgetAction {
    private final int actionId;

    public WidgetAction(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WidgetAction action = (WidgetAction) o;

        return actionId == action.actionId;

    }

    @Override
    public int hashCode() {
        return actionId;
    }

    @Override
    public String toString() {
        return "WidgetAction{" +
                "actionId=" + actionId +
                '}';
    }
}
