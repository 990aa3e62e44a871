/*
 * Empties a terminal widget each time its project or widget list is loaded, so earlier output does
 * not carry over; the cast assumes only terminal widgets arrive here.
 */
package com.zenbefen.android.communication.widgetupdate.handlers;

import android.content.Context;

import com.zenbefen.android.communication.widgetupdate.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Terminal;

public final class TerminalHandler extends WidgetHandler {

    @Override
    public void onLoad(Context context, Project project, Widget widget) {
        ((Terminal) widget).clear();
    }

}
