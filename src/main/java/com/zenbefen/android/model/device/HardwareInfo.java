/*
 * Plain holder for a device's hardware details; copy overwrites each field from another instance.
 */
package com.zenbefen.android.model.device;

/**
 * Simple POJO class for device hardware info.
 *
 */
public class HardwareInfo {

    public String version;
    public String zenbefenVersion;
    public String boardType;
    public String cpuType;
    public String connectionType;
    public String build;
    public String templateId;
    public int heartbeatInterval;
    public int buffIn;

    /**
     * Copies all nine fields one by one; a null argument throws NullPointerException.
     */
    public void copy(HardwareInfo hardwareInfo) {
        version = hardwareInfo.version;
        zenbefenVersion = hardwareInfo.zenbefenVersion;
        boardType = hardwareInfo.boardType;
        cpuType = hardwareInfo.cpuType;
        connectionType = hardwareInfo.connectionType;
        build = hardwareInfo.build;
        templateId = hardwareInfo.templateId;
        heartbeatInterval = hardwareInfo.heartbeatInterval;
        buffIn = hardwareInfo.buffIn;
    }

}
