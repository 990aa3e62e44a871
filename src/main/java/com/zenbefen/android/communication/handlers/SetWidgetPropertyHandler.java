/*
 * Applies a server request that changes a property of widgets bound to a virtual pin. The body is
 * split into target, pin, property name and value. Every matching widget gets setProperty called,
 * and each one that accepts it yields a SetWidgetPropertyResponse, which goes to that widget
 * type's renderer and into one CombinedResponse. A missing or malformed body gets
 * ILLEGAL_COMMAND_BODY, while an unknown property, invalid ids or an unknown project get a plain
 * OK.
 */
package com.zenbefen.android.communication.handlers;

import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.widgetupdate.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

final class SetWidgetPropertyHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody response, ServerAction serverAction, CommunicationService service) {
        final int messageId = response.getMessageId();

        final String body = response.getBodyAsString();
        if (body == null) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        }

        // The limit of 4 keeps any further null characters inside the value, e.g.
        // "7\01\0color\0a\0b" splits into "7", "1", "color" and "a\0b"; fewer than four parts are
        // rejected.
        String[] bodyParts = body.split("\0", 4);
        if (bodyParts.length < 4) {
            return ServerResponse.obtain(response.getMessageId(), ServerResponse.ILLEGAL_COMMAND_BODY);
        }
        // SetWidgetProperty body parts has 4 strings separated by a null character.
        //   projectId(-deviceId)
        //   pin
        //   property
        //   value
        String widgetPin = bodyParts[0];
        // The first part is either a project id alone or a project id and device id joined by "-",
        // e.g. "7-3" gives project 7 and device 3, while "7" leaves the device at 0.
        String[] widgetPinParts = widgetPin.split("-");

        final String propertyName = bodyParts[2];
        // When getProperty returns null for the name, nothing is changed and the reply is a plain
        // OK.
        final WidgetProperty property = WidgetProperty.getProperty(propertyName);
        if (property != null) {
            int projectId = NumberParser.parseInt(widgetPinParts[0]);
            int deviceId = 0;
            if (widgetPinParts.length != 1) {
                // deviceId
                deviceId = NumberParser.parseInt(widgetPinParts[1]);
            }

            int target = NumberParser.parseInt(bodyParts[1]);
            final String value = bodyParts[3];

            // A project or pin of -1, or an empty name or value, is ignored and answered with OK.
            if (projectId != -1 && target != -1 && !TextUtils.isEmpty(propertyName) && !TextUtils.isEmpty(value)) {
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project != null) {
                    // Every widget on that device and virtual pin is updated, not just the first;
                    // with no match an empty CombinedResponse is still returned.
                    Widget[] widgets = project.findWidgetsByPinAndTargetId(deviceId, PinType.VIRTUAL, target);

                    CombinedResponse wResponse = CombinedResponse.obtain(Action.SET_WIDGET_PROPERTY);
                    for (Widget widget : widgets) {
                        // Only widgets whose setProperty returns true produce a response and a
                        // renderer call, so a rejected value leaves no trace in the result.
                        if (widget.setProperty(property, value)) {
                            SetWidgetPropertyResponse spResponse = SetWidgetPropertyResponse.obtain(
                                    messageId,
                                    projectId,
                                    widget.getId(),
                                    property,
                                    value
                            );

                            // When getHandler returns null for the widget type, rendering is
                            // skipped but the response is still collected.
                            final WidgetHandler renderer = service.widgetRenderers.getHandler(widget.getType());
                            if (renderer != null) {
                                renderer.onResponse(service, project, widget, spResponse);
                            }

                            wResponse.add(spResponse);
                        }
                    }

                    return wResponse;
                }
            }
        }
        // Reached for an unknown property, an invalid id, an empty name or value, or an unknown
        // project.
        return ServerResponse.obtain(messageId, ServerResponse.OK);
    }

}
