/*
 * Holds a report source of type TILE_TEMPLATE that names a template id and carries an optional
 * array of device ids. Equality and hashing use the template id alone, so two sources with the
 * same template but different devices are equal. It is parcelable through CREATOR, and the copy
 * constructor clones the id array.
 */
package com.zenbefen.android.model.widget.other.reporting.sources;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportSource;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class TileTemplateReportSource extends ReportSource {

    private int templateId;
    private int[] deviceIds;

    public static final Parcelable.Creator<TileTemplateReportSource> CREATOR = new Parcelable.Creator<TileTemplateReportSource>() {
        @Override
        public TileTemplateReportSource createFromParcel(Parcel in) {
            return new TileTemplateReportSource(in);
        }

        @Override
        public TileTemplateReportSource[] newArray(int size) {
            return new TileTemplateReportSource[size];
        }
    };

    public TileTemplateReportSource() {
        super(Type.TILE_TEMPLATE);
    }

    /**
     * The device ids stay null until setDeviceIds is called.
     */
    public TileTemplateReportSource(int id) {
        super(Type.TILE_TEMPLATE);
        this.templateId = id;
    }

    public TileTemplateReportSource(TileTemplateReportSource src) {
        super(src);
        this.templateId = src.templateId;
        this.deviceIds = ArrayUtils.clone(src.deviceIds);
    }

    private TileTemplateReportSource(Parcel in) {
        // The read order of base fields, then templateId, then deviceIds must mirror
        // writeToParcel.
        super(in);
        this.templateId = in.readInt();
        this.deviceIds = in.createIntArray();
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public int[] getDeviceIds() {
        return deviceIds;
    }

    @Override
    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    /**
     * Matches by instanceof rather than by type tag, and returns the first source with the
     * template id, or null.
     */
    public static TileTemplateReportSource find(List<ReportSource> sources, int templateId) {
        for (ReportSource source : sources) {
            if (source instanceof TileTemplateReportSource) {
                TileTemplateReportSource trs = (TileTemplateReportSource) source;
                if (templateId == trs.getTemplateId()) {
                    return trs;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // An exact class check is used, so a subclass instance never equals this class.
        if (obj == null || TileTemplateReportSource.class != obj.getClass()) return false;
        TileTemplateReportSource that = (TileTemplateReportSource) obj;
        return templateId == that.templateId;
    }

    @Override
    public int hashCode() {
        return templateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.templateId);
        dest.writeIntArray(this.deviceIds);
    }

}
