/*
 * Builds the server request that deletes a widget. Only the project id and the widget's id go into
 * the body through HardwareMessage.create, so no other widget data is sent. It adds no fields of
 * its own, so parceling just delegates to the superclass.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;

public class DeleteWidgetAction extends RetryProjectServerAction {

    public static final Creator<DeleteWidgetAction> CREATOR = new Creator<DeleteWidgetAction>() {
        @Override
        public DeleteWidgetAction createFromParcel(Parcel in) {
            return new DeleteWidgetAction(in);
        }

        @Override
        public DeleteWidgetAction[] newArray(int size) {
            return new DeleteWidgetAction[size];
        }
    };

    public DeleteWidgetAction(int projectId, Widget widget) {
        super(projectId, Action.DELETE_WIDGET);
        this.setBody(HardwareMessage.create(projectId, widget.getId()));
    }

    /**
     * Reads back only what the superclass wrote, which matches writeToParcel.
     */
    private DeleteWidgetAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
