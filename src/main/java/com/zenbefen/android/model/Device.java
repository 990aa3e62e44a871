package com.zenbefen.android.model;

import com.zenbefen.android.model.device.HardwareInfo;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.model.device.metafields.DeviceNameMetaField;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.Status;

import java.util.List;

/**
 * A device of a project as the server sends it: identity, board, connection state and times (in
 * epoch milliseconds), icon, hardware info, meta fields and its product.
 */
public class Device {

    private int id;
    private String name;
    private String boardType;
    private String vendor;
    private String token;
    private ConnectionType connectionType;
    private Status status = Status.OFFLINE;

    private long disconnectTime;
    private long connectTime;
    private long dataReceivedAt;

    private String iconName;
    private boolean isUserIcon;

    private HardwareInfo hardwareInfo;
    private MetaField[] metaFields = new MetaField[0];

    private int productId = -1;
    private String productName;
    private String productLogoUrl;

    /**
     * The first device in the list with this id, or null.
     */
    public static Device find(List<Device> devices, int deviceId) {
        for (Device device : devices) {
            if (device.id == deviceId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Copies the values of the given fields into this device's fields with the same id; fields
     * this device lacks are skipped.
     */
    public void copy(MetaField[] fields) {
        for (MetaField field : fields) {
            MetaField own = getMetaField(field.getId());
            if (own != null) {
                own.copy(field);
            }
        }
    }

    public String getBoardType() {
        return boardType;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public long getDataReceivedAt() {
        return dataReceivedAt;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public String getIconName() {
        return iconName;
    }

    public int getId() {
        return id;
    }

    /**
     * The last time the device was heard of: the latest of its connect, disconnect and data
     * times, 0 when none is known.
     */
    public long getLastUpdateTime() {
        return Math.max(dataReceivedAt, Math.max(connectTime, disconnectTime));
    }

    /**
     * The meta field with this id, or null.
     */
    public MetaField getMetaField(int metaFieldId) {
        for (MetaField metaField : metaFields) {
            if (metaField.getId() == metaFieldId) {
                return metaField;
            }
        }
        return null;
    }

    public MetaField[] getMetaFields() {
        return metaFields;
    }

    public String getName() {
        return name;
    }

    /**
     * The text field that holds the device name: a DeviceName field, or a text field named
     * MetaField.DEVICE_NAME. Null when the device has neither.
     */
    public AbstractTextMetaField getNameMetaField() {
        for (MetaField metaField : metaFields) {
            if (metaField instanceof DeviceNameMetaField) {
                return (AbstractTextMetaField) metaField;
            }
            if (metaField instanceof AbstractTextMetaField && MetaField.DEVICE_NAME.equals(metaField.getName())) {
                return (AbstractTextMetaField) metaField;
            }
        }
        return null;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductLogoUrl() {
        return productLogoUrl;
    }

    public String getProductName() {
        return productName;
    }

    public Status getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * An online device is connected. When the app reaches its devices through the cloud, a device
     * that has connected at least once counts as well, as the server keeps its last state.
     */
    public boolean isConnected(boolean isAppConnectedToCloud) {
        return status == Status.ONLINE || (isAppConnectedToCloud && connectTime > 0);
    }

    public boolean isUserIcon() {
        return isUserIcon;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setDataReceivedAt(long dataReceivedAt) {
        this.dataReceivedAt = dataReceivedAt;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    public void setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMetaFields(MetaField[] metaFields) {
        this.metaFields = metaFields;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductLogoUrl(String productLogoUrl) {
        this.productLogoUrl = productLogoUrl;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserIcon(boolean userIcon) {
        isUserIcon = userIcon;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Replaces the meta field with the same id; a field the device does not have is not added.
     */
    public void updateMetaField(MetaField metaField) {
        for (int i = 0; i < metaFields.length; i++) {
            if (metaFields[i].getId() == metaField.getId()) {
                metaFields[i] = metaField;
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "Device{id=" + id + ", name='" + name + "', boardType='" + boardType + "', status=" + status + '}';
    }
}
