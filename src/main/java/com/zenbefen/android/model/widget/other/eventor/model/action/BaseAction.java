/*
 * Base for rule actions: it keeps the action type and parcels it as the enum ordinal, with -1 for
 * null. Subclasses call super first on read and write, so the type always comes first.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public abstract class BaseAction implements Parcelable {

    public final ActionType type;

    BaseAction(ActionType actionType) {
        this.type = actionType;
    }

    protected BaseAction(Parcel in) {
        int tmpType = in.readInt();
        // Decoding by ordinal means reordering ActionType constants changes how parcels already
        // written are read.
        this.type = tmpType == -1 ? null : ActionType.values()[tmpType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

}
