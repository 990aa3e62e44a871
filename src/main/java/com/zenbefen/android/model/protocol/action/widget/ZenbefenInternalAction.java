/*
 * Wraps a caller-supplied body string, sent unchanged under Action.ZENBEFEN_INTERNAL. It extends
 * ServerAction directly rather than a project-scoped action, so the constructor takes no project
 * or device id. It parcels nothing beyond the superclass state.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;

public class ZenbefenInternalAction extends ServerAction {

    public static final Creator<ZenbefenInternalAction> CREATOR = new Creator<ZenbefenInternalAction>() {
        @Override
        public ZenbefenInternalAction createFromParcel(Parcel in) {
            return new ZenbefenInternalAction(in);
        }

        @Override
        public ZenbefenInternalAction[] newArray(int size) {
            return new ZenbefenInternalAction[size];
        }
    };

    public ZenbefenInternalAction(String body) {
        super(Action.ZENBEFEN_INTERNAL);
        setBody(body);
    }

    private ZenbefenInternalAction(Parcel in) {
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
