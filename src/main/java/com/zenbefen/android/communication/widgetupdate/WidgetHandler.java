/*
 * Base for per-widget-type hooks that the updater calls on project load, on reset and on server
 * responses. Every hook is empty, so a subclass overrides only the ones it needs.
 */
package com.zenbefen.android.communication.widgetupdate;

import android.content.Context;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;

public abstract class WidgetHandler {

    public void onLoad(Context context, Project project, Widget widget) {

    }

    public void onUnload(Context context, Project project, Widget widget) {

    }

    /**
     * A global callback in case widget wants to manipulate incoming data.
     */
    public void onResponse(Context context, Project project, Widget widget, ServerResponse response) {

    }

}
