package com.zenbefen.android.model.device;

/**
 * Simple POJO class for device OTA info.
 *
 */
public class DeviceOtaInfo {

    /**
     * No defaults are set, so absent values stay null or 0.
     */
    public String otaInitiatedBy;
    public long otaInitiatedAt;

    public long otaUpdateAt;

}
