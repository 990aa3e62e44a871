/*
 * Action that sets a widget property for a pin to a string value, tagged with the SET_PROP type.
 * Its Parcel form adds pin, value and then property after the base type, which is not the order
 * the fields are declared in, and the private constructor reads them back in that same written
 * order.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class SetProperty extends BaseAction {

    public SplitPin pin;
    public WidgetProperty property;
    public String value;

    public SetProperty() {
        // pin, property and value all start null and are assigned directly by callers.
        super(ActionType.SET_PROP);
    }

    private SetProperty(Parcel in) {
        super(in);
        pin = in.readParcelable(SplitPin.class.getClassLoader());
        value = in.readString();
        // Property is read last because writeToParcel writes it after value; changing either order
        // breaks decoding.
        property = (WidgetProperty) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(pin, flags);
        dest.writeString(value);
        dest.writeSerializable(property);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetProperty> CREATOR = new Creator<SetProperty>() {
        @Override
        public SetProperty createFromParcel(Parcel in) {
            return new SetProperty(in);
        }

        @Override
        public SetProperty[] newArray(int size) {
            return new SetProperty[size];
        }
    };
}
