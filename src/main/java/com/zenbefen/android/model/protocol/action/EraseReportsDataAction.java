/*
 * Creates ERASE_REPORTS_DATA server actions, whose body says what report data to erase. The body
 * can be a whole project given as a "projectId-*" pattern, a project/device pair, or that pair
 * followed by a list of pins. Instances come only from the static factories or from the parcel
 * Creator, and the body is set once in the constructor.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;

import java.util.Locale;

/**
 * Removes data for report
 */
public class EraseReportsDataAction extends ServerAction {

    /**
     * Method to create erase all reports action
     *
     * @param projectId Project id
     * @return Action
     */
    public static EraseReportsDataAction newEraseAllDevicesDataAction(int projectId) {
        // Locale.ENGLISH keeps the digits in ASCII whatever the device locale; projectId 12 gives
        // "12-*".
        return new EraseReportsDataAction(String.format(Locale.ENGLISH, "%d-*", projectId));
    }

    /**
     * Method to erase device data
     *
     * @param projectId     Projectid
     * @param deviceId      Device id
     * @param dataStreams   Data streams
     * @return Action
     */
    public static EraseReportsDataAction newEraseDeviceDataAction(int projectId, int deviceId, ReportDataStream... dataStreams) {
        // With no streams given, the body erases all data for the device.
        if (dataStreams.length == 0) {
            return new EraseReportsDataAction(HardwareMessage.createTargetPair(projectId, deviceId));
        } else {
            StringBuilder pins = new StringBuilder();
            for (ReportDataStream dataStream : dataStreams) {
                // Streams without a pin type are skipped; if all are skipped, an empty pin list is
                // passed.
                if (dataStream.pinType != null) {
                    // The separator goes only between entries, never before the first one.
                    if (pins.length() > 0) {
                        pins.append(HardwareMessage.BODY_SEPARATOR_CHAR);
                    }
                    // Each entry is the pin type code followed at once by the decimal pin index.
                    pins.append(dataStream.pinType.code);
                    pins.append(dataStream.pinIndex);
                }
            }
            return new EraseReportsDataAction(HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), pins.toString()));
        }
    }

    //--------------------------------------------------------------------------

    private EraseReportsDataAction(String body) {
        super(Action.ERASE_REPORTS_DATA);
        setBody(body);
    }

    //--------------------------------------------------------------------------
    //
    // Parcelable methods
    //
    //--------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Adds no fields, so the superclass writes all state, and the parcel constructor reads it
        // back.
        super.writeToParcel(parcel, flags);
    }

    /**
     * Android needs this Creator to rebuild the action from a parcel.
     */
    public static final Parcelable.Creator<EraseReportsDataAction> CREATOR = new Parcelable.Creator<EraseReportsDataAction>() {
        @Override
        public EraseReportsDataAction createFromParcel(Parcel in) {
            return new EraseReportsDataAction(in);
        }

        @Override
        public EraseReportsDataAction[] newArray(int size) {
            return new EraseReportsDataAction[size];
        }
    };

    private EraseReportsDataAction(Parcel parcel) {
        super(parcel);
    }

}
