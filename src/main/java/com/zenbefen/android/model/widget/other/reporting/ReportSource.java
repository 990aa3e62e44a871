/*
 * Base for the places a report reads data from, a device or a tile template, each holding a list
 * of pin data streams. Subclasses supply the device ids. The Type enum maps a stored name to the
 * matching subclass, and copy clones a mixed list through each subclass's copy constructor. The
 * Parcel constructor and writeToParcel carry the shared fields.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;

import java.util.ArrayList;
import java.util.List;

public abstract class ReportSource implements Parcelable {

    public enum Type {
        TILE_TEMPLATE,
        DEVICE;

        /**
         * Only an exact "DEVICE" selects DEVICE; null and every other value give TILE_TEMPLATE.
         */
        public static Type find(String value) {
            if (DEVICE.toString().equals(value)) {
                return DEVICE;
            }
            return TILE_TEMPLATE;
        }

        public Class<? extends ReportSource> getReportSourceClass() {
            switch (this) {
                case DEVICE: {
                    return DeviceReportSource.class;
                }
            }
            return TileTemplateReportSource.class;
        }
    }

    private Type type;
    private ArrayList<ReportDataStream> reportDataStreams = new ArrayList<>();

    /**
     * Elements that are neither TileTemplateReportSource nor DeviceReportSource are not added, so
     * the result can be shorter than the input.
     */
    public static ArrayList<ReportSource> copy(List<ReportSource> reportSources) {
        ArrayList<ReportSource> reportSourceCopy = new ArrayList<>(reportSources.size());
        for (ReportSource reportSource : reportSources) {
            if (reportSource instanceof TileTemplateReportSource) {
                reportSourceCopy.add(new TileTemplateReportSource((TileTemplateReportSource) reportSource));
            } else if (reportSource instanceof DeviceReportSource) {
                reportSourceCopy.add(new DeviceReportSource((DeviceReportSource) reportSource));
            }
        }
        return reportSourceCopy;
    }

    /**
     * Copies each data stream into a new object, so changing the copy's selection does not affect
     * the source.
     */
    public ReportSource(ReportSource source) {
        this.type = source.type;
        this.reportDataStreams.addAll(ReportDataStream.copy(source.getDataStreams()));
    }

    protected ReportSource(Type type) {
        this.type = type;
    }

    /**
     * Returns the first stream with that index and type, or null. pinType is compared by identity,
     * which works for enum constants.
     */
    public ReportDataStream find(int pin, PinType pinType) {
        for (ReportDataStream ads : reportDataStreams) {
            if (ads.pinIndex == pin && ads.pinType == pinType) {
                return ads;
            }
        }
        return null;
    }

    public ArrayList<ReportDataStream> getDataStreams() {
        return reportDataStreams;
    }

    public abstract int[] getDeviceIds();

    public int getSelectedDataStreamsCount() {
        int selectedPins = 0;
        for (ReportDataStream ds : reportDataStreams) {
            if (ds.isSelected) {
                selectedPins++;
            }
        }
        return selectedPins;
    }

    public Type getType() {
        return type;
    }

    public abstract void setDeviceIds(int[] deviceIds);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeTypedList(this.reportDataStreams);
    }

    protected ReportSource(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        // Replaces the empty list from the field initializer with the list read from the parcel,
        // in the order writeToParcel wrote it.
        this.reportDataStreams = in.createTypedArrayList(ReportDataStream.CREATOR);
    }

}
