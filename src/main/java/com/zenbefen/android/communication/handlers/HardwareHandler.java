/*
 * Keeps pin values in step between the hardware and the widgets. handleBody decodes an incoming
 * hardware message, records the pin value, and in an active project updates each widget bound to
 * that pin, gathering one SyncValueResponse per changed widget into a CombinedResponse. canExecute
 * mirrors an outgoing action locally. A device selector change retargets the dependent widgets,
 * schedules the actions that produces and broadcasts a refresh. A written value is copied to the
 * other widgets on the same pin, and their ids are broadcast. canExecute always returns true, so
 * it never blocks an action.
 */
package com.zenbefen.android.communication.handlers;

import android.content.Intent;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.MultiTargetWidget;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.UpdateValueResultWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.LinkedList;

final class HardwareHandler extends ResponseHandlerFactory.ResponseHandler {

    @Override
    public ServerResponse handleBody(ResponseWithBody bodyResponse, ServerAction serverAction, CommunicationService service) {
        HardwareMessage hardwareMessage = new HardwareMessage(bodyResponse.getBodyAsString());

        UserProfile userProfile = UserProfile.INSTANCE;
        Project project = userProfile.getProjectById(hardwareMessage.projectId);

        CombinedResponse response = CombinedResponse.obtain(bodyResponse.getActionId());
        // Pin storage is updated even when the project is missing or inactive, so stored values
        // stay current while widgets are left alone.
        userProfile.updatePinsStorage(hardwareMessage.projectId, hardwareMessage.deviceId,
                hardwareMessage.pinIndex, hardwareMessage.pinType, hardwareMessage.pinValue);

        if (project != null && project.isActive()) {
            Widget[] widgets = project.findWidgetsByPinAndTargetId(hardwareMessage.deviceId, hardwareMessage.pinType,
                    hardwareMessage.pinIndex, true);
            for (Widget widget : widgets) {
                // An UpdateValueResultWidget decides for itself whether the value changed, and a
                // sync entry is added only when updateValue returns true. Other widgets get the
                // value set unconditionally and always add an entry.
                if (widget instanceof UpdateValueResultWidget) {
                    UpdateValueResultWidget updateValueResultWidget = (UpdateValueResultWidget) widget;
                    boolean isUpdated = updateValueResultWidget.updateValue(project, hardwareMessage.deviceId,
                            hardwareMessage.pinType, hardwareMessage.pinIndex, hardwareMessage.pinValue);
                    if (isUpdated) {
                        SyncValueResponse syncValueResponse = SyncValueResponse.obtain(
                                bodyResponse.getMessageId(), project.getId(), widget.getId(), hardwareMessage.pinValue);
                        syncValueResponse.setPinType(hardwareMessage.pinType);
                        syncValueResponse.setPinIndex(hardwareMessage.pinIndex);
                        response.add(syncValueResponse);
                    }
                } else {
                    widget.setValue(hardwareMessage.deviceId, hardwareMessage.pinType, hardwareMessage.pinIndex, hardwareMessage.pinValue, true);
                    SyncValueResponse syncValueResponse = SyncValueResponse.obtain(
                            bodyResponse.getMessageId(), project.getId(), widget.getId(), hardwareMessage.pinValue);
                    syncValueResponse.setPinType(hardwareMessage.pinType);
                    syncValueResponse.setPinIndex(hardwareMessage.pinIndex);
                    response.add(syncValueResponse);
                }

            }
        }

        // The combined response may have no entries, for example when the project is inactive or
        // no widget uses the pin.
        return response;
    }

    @Override
    public boolean canExecute(ServerAction serverAction, CommunicationService service) {
        UserProfile userProfile = UserProfile.INSTANCE;

        if (serverAction instanceof DeviceSelectorUpdateAction) {
            DeviceSelectorUpdateAction deviceSelectorUpdateAction = (DeviceSelectorUpdateAction) serverAction;
            int projectId = deviceSelectorUpdateAction.getProjectId();
            Project project = userProfile.getProjectById(projectId);
            if (project != null) {
                //widgets targeted to device selector
                int deviceSelectorId = deviceSelectorUpdateAction.getDeviceSelectorId();
                Widget[] widgets = project.getWidgetsByTargetId(deviceSelectorId);
                // With no widgets targeting the selector, nothing is sent and no broadcast is
                // made.
                if (widgets.length > 0) {
                    //to update actions
                    LinkedList<ServerAction> actions = new LinkedList<>();
                    int deviceId = deviceSelectorUpdateAction.getDeviceId();
                    for (Widget widget : widgets) {
                        // Only widget types that support selector selection and that use pins are
                        // retargeted. Each adds any actions it needs to the shared list.
                        if (widget.getType().isSelectorSelectionSupported() && !(widget instanceof NoPinWidget)) {
                            if (widget instanceof TargetWidget) {
                                ((TargetWidget) widget).onSelectorTargetChanged(deviceId, projectId, actions);
                            } else if (widget instanceof MultiTargetWidget) {
                                ((MultiTargetWidget) widget).onSelectorTargetChanged(deviceSelectorId, deviceId, projectId, actions);
                            }
                        }
                    }
                    if (!actions.isEmpty()) {
                        // The collected actions are sent together through the delayed send, with a
                        // delay argument of 10.
                        service.sendServerActionsDelayed(actions, 10L);
                    }
                    // Listeners get the project id and selector id so they can refresh the widgets
                    // that target that selector.
                    Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TARGET");
                    intent.putExtra("id", projectId);
                    intent.putExtra("widgetTarget", deviceSelectorId);
                    service.sendBroadcast(intent);
                }
            }
        } else if (serverAction instanceof WriteValueAction) {
            WriteValueAction writeValueAction = (WriteValueAction) serverAction;
            int projectId = writeValueAction.getProjectId();
            Project project = userProfile.getProjectById(projectId);
            if (project != null) {
                int deviceId = writeValueAction.getDeviceId();
                PinType pinType = writeValueAction.getPinType();
                int pinIndex = writeValueAction.getPinIndex();
                String value = writeValueAction.getValue();

                // The written value goes into pin storage before the widgets are touched, even if
                // no other widget shares the pin.
                userProfile.updatePinsStorage(projectId, deviceId, pinIndex, pinType, value);

                Widget[] widgets = project.findWidgetsByPinAndTargetId(deviceId, pinType, pinIndex, true);
                // The widget that wrote the value is skipped below, so a single match on the pin
                // means there is nothing to mirror.
                if (widgets.length > 1) {
                    // Only widgets whose value actually changed are collected. ArrayUtils.add
                    // returns a new array each time. With widgets 5, 7 and 9 on the pin and widget
                    // 5 as the writer, the result is [7, 9].
                    int[] widgetIds = new int[0];
                    for (Widget widget : widgets) {
                        int widgetId = widget.getId();
                        if (widgetId != writeValueAction.getWidgetId()) {
                            if (widget instanceof UpdateValueResultWidget) {
                                UpdateValueResultWidget updateValueResultWidget = (UpdateValueResultWidget) widget;
                                boolean isUpdated = updateValueResultWidget.updateValue(project, deviceId, pinType, pinIndex, value);
                                if (isUpdated) {
                                    // For an UpdateValueResultWidget, setValue is also applied
                                    // once updateValue has reported a change.
                                    widget.setValue(deviceId, pinType, pinIndex, value, true);
                                    widgetIds = org.apache.commons.lang3.ArrayUtils.add(widgetIds, widgetId);
                                }
                            } else {
                                widget.setValue(deviceId, pinType, pinIndex, value, true);
                                widgetIds = org.apache.commons.lang3.ArrayUtils.add(widgetIds, widgetId);
                            }
                        }
                    }
                    // The broadcast is sent only when at least one other widget took the new
                    // value.
                    if (widgetIds.length > 0) {
                        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                        intent.putExtra("id", projectId);
                        intent.putExtra("widgetsIds", widgetIds);
                        service.sendBroadcast(intent);
                    }
                }
            }
        }

        return true;
    }
}
