/*
 * Runs load and unload hooks for a project's widgets, looking up one handler per widget type.
 * Handlers are created lazily on first request and cached in a map owned by this updater. Every
 * widget of a type therefore shares one handler instance, and all hooks receive the same Context.
 */
package com.zenbefen.android.communication.widgetupdate;

import android.content.Context;
import android.util.SparseArray;

import com.zenbefen.android.communication.widgetupdate.handlers.DeviceTilesHandler;
import com.zenbefen.android.communication.widgetupdate.handlers.EnhancedGraphHandler;
import com.zenbefen.android.communication.widgetupdate.handlers.ImageHandler;
import com.zenbefen.android.communication.widgetupdate.handlers.TerminalHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;

import java.util.HashMap;
import java.util.Map;

public class WidgetUpdater {

    private final Context context;

    /**
     * Cache keyed by widget type. A type with no handler is stored with a null value, so callers
     * must check the result for null.
     */
    private Map<WidgetType, WidgetHandler> handlers;

    public WidgetUpdater(Context context) {
        this.handlers = new HashMap<>();
        this.context = context;
    }

    /**
     * Must list the same types as hasHandler; any other type yields null.
     */
    private WidgetHandler createHandler(WidgetType type) {
        switch (type) {
            case DEVICE_TILES: return new DeviceTilesHandler();
            case ENHANCED_GRAPH: return new EnhancedGraphHandler();
            case TERMINAL: return new TerminalHandler();
            case IMAGE: return new ImageHandler();
        }
        return null;
    }

    /**
     * Lets the load paths skip getHandler, and so skip caching a null entry, for types that have
     * no handler.
     */
    private boolean hasHandler(WidgetType type) {
        switch (type) {
            case DEVICE_TILES: return true;
            case ENHANCED_GRAPH: return true;
            case TERMINAL: return true;
            case IMAGE: return true;
        }
        return false;
    }

    public void loadProject(Project project) {
        SparseArray<Widget> widgets = project.getWidgets();
        // Visits values by position, so widgets are handled in the SparseArray's ascending key
        // order.
        for (int i = 0, size = widgets.size(); i < size; i++) {
            Widget widget = widgets.valueAt(i);
            WidgetType type = widget.getType();
            if (hasHandler(type)) {
                WidgetHandler handler = getHandler(type);
                if (handler != null) {
                    handler.onLoad(context, project, widget);
                }
            }
        }
    }

    /**
     * Same loading step as loadProject, applied to the given list instead of to every widget in
     * the project.
     */
    public void loadWidgets(Project project, WidgetList widgetList) {
        for (int i = 0, size = widgetList.size(); i < size; i++) {
            Widget widget = widgetList.valueAt(i);
            WidgetType type = widget.getType();
            if (hasHandler(type)) {
                WidgetHandler handler = getHandler(type);
                if (handler != null) {
                    handler.onLoad(context, project, widget);
                }
            }
        }
    }

    /**
     * Calls onUnload for each widget. Unlike the load paths it calls getHandler for every type,
     * which caches null for types without a handler and relies on the null check below.
     */
    public void resetProject(Project project) {
        SparseArray<Widget> widgets = project.getWidgets();
        for (int i = 0, size = widgets.size(); i < size; i++) {
            Widget widget = widgets.valueAt(i);
            WidgetHandler handler = getHandler(widget.getType());
            if (handler != null) {
                handler.onUnload(context, project, widget);
            }
        }
    }

    /**
     * Returns the cached handler or creates and caches one. A null result is cached too, but
     * because it reads back as null, createHandler runs again on the next call for that type.
     */
    public WidgetHandler getHandler(WidgetType type) {
        WidgetHandler widgetHandler = handlers.get(type);
        if (widgetHandler == null) {
            widgetHandler = createHandler(type);
            handlers.put(type, widgetHandler);
        }
        return widgetHandler;
    }

}
