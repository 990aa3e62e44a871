package com.zenbefen.android.widget.dashboard.action;

import com.zenbefen.android.model.ServerAction;

/**
 * An interface for a listener of a widget events.
 *
 */
public interface WidgetEventListener {

    /**
     * Called when widget fires some server action.
     *
     * @param serverAction the related action
     */
    void onServerAction(final ServerAction serverAction);

    /**
     * Called when widget event occurred.
     *
     * @param type the type of event.
     * @param data event data
     */
    void onWidgetEvent(int type, Object data);

}
