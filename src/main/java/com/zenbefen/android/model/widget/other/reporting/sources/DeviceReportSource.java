/*
 * Holds a report source of type DEVICE with an array of device ids, which may be null. Instances
 * cross Android parcels through CREATOR, and the copy constructor clones the id array.
 */
package com.zenbefen.android.model.widget.other.reporting.sources;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportSource;

import org.apache.commons.lang3.ArrayUtils;

public class DeviceReportSource extends ReportSource {

    private int[] deviceIds;

    public static final Parcelable.Creator<DeviceReportSource> CREATOR = new Parcelable.Creator<DeviceReportSource>() {
        @Override
        public DeviceReportSource createFromParcel(Parcel in) {
            return new DeviceReportSource(in);
        }

        @Override
        public DeviceReportSource[] newArray(int size) {
            return new DeviceReportSource[size];
        }
    };

    public DeviceReportSource() {
        super(Type.DEVICE);
    }

    public DeviceReportSource(DeviceReportSource src) {
        super(src);
        // ArrayUtils.clone returns null for a null array, so a source without ids copies as null.
        this.deviceIds = ArrayUtils.clone(src.deviceIds);
    }

    private DeviceReportSource(Parcel in) {
        // Base fields are read first and then the id array, matching the order used in
        // writeToParcel.
        super(in);
        this.deviceIds = in.createIntArray();
    }

    @Override
    public int[] getDeviceIds() {
        return deviceIds;
    }

    @Override
    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeIntArray(this.deviceIds);
    }

}
