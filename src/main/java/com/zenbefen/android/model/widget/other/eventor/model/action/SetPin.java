/*
 * Action that sets a pin in one of three modes (ON, OFF or CUSTOM), keeping the target pin and a
 * string value. It extends the base Parcel form with pin, value and mode, read back in the same
 * order by the private constructor and CREATOR.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class SetPin extends BaseAction {

    public enum SetPinActionType {
        ON, OFF, CUSTOM
    }

    public SplitPin pin;
    public String value;

    public SetPinActionType setPinType;

    public SetPin(SetPinActionType setPinType) {
        super(ActionType.SETPIN);
        this.setPinType = setPinType;
    }

    private SetPin(Parcel in) {
        // Must run first, because the base class writes the type before this class writes its own
        // fields.
        super(in);
        pin = in.readParcelable(SplitPin.class.getClassLoader());
        value = in.readString();
        // The mode enum travels as a Serializable, so a null mode is written and read back as
        // null.
        setPinType = (SetPinActionType) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(pin, flags);
        dest.writeString(value);
        dest.writeSerializable(setPinType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetPin> CREATOR = new Creator<SetPin>() {
        @Override
        public SetPin createFromParcel(Parcel in) {
            return new SetPin(in);
        }

        @Override
        public SetPin[] newArray(int size) {
            return new SetPin[size];
        }
    };

}
