/*
 * Links one device to one tile template by their ids, and carries a pin description plus an online
 * flag that is not serialized. Equality and hashing use only deviceId and templateId, so tiles
 * that differ only in pin or online state count as the same tile in sets and maps. The copy
 * constructor and copy perform the same field-by-field copy, with the pin copied into this tile's
 * own SplitPin. onTargetModelChange aligns the pin's min and max with a hardware model's ranges
 * and reports whether anything changed.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.google.gson.annotations.SerializedName;

public class Tile {

    private int deviceId;

    @SerializedName("pin")
    private SplitPin splitPin = new SplitPin();

    private int templateId;

    /**
     * Transient, so Gson and Java serialization skip it and a deserialized tile starts offline
     * until setOnline is called.
     */
    private transient boolean online;

    public Tile() {
    }

    public Tile(int deviceId, int templateId) {
        this.deviceId = deviceId;
        this.templateId = templateId;
    }

    public Tile(Tile other) {
        this.deviceId = other.deviceId;
        this.templateId = other.templateId;
        this.online = other.online;

        this.splitPin.copy(other.splitPin);
    }

    public void copy(Tile other) {
        this.deviceId = other.deviceId;
        this.templateId = other.templateId;
        this.online = other.online;

        this.splitPin.copy(other.splitPin);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with Tile.class rather than getClass means a subclass instance is never equal
        // to a Tile.
        if (o == null || Tile.class != o.getClass()) return false;

        Tile tile = (Tile) o;

        if (deviceId != tile.deviceId) return false;

        return templateId == tile.templateId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public int getTemplateId() {
        return templateId;
    }

    @Override
    public int hashCode() {
        // Example: deviceId 1 and templateId 2 give 31 * 1 + 2 = 33; this uses the same two fields
        // as equals, keeping the two consistent.
        int result = deviceId;
        result = 31 * result + templateId;
        return result;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * When model is changed this method check if device value range was changed
     *
     * @param targetModel Model
     * @return If value range was updated
     */
    public boolean onTargetModelChange(HardwareModel targetModel) {
        //update value range if model was changed
        if (Float.compare(splitPin.getMin(), targetModel.getArMin()) != 0
                || Float.compare(splitPin.getMax(), targetModel.getArMax()) != 0) {
            // Min and max are both rewritten even if only one differed; Float.compare is used so
            // NaN matches NaN and 0.0 and -0.0 count as different.
            splitPin.setMin(targetModel.getArMin());
            splitPin.setMax(targetModel.getArMax());
            return true;
        }
        return false;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return "Tile{"
                + "deviceId=" + deviceId
                + ", templateId=" + templateId
                + ", splitPin=" + splitPin
                + ", online=" + online
                + '}';
    }
}
