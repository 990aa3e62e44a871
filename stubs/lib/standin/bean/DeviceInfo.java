/*
 * Stand-in for the LightBlue Bean SDK (a Bluetooth LE board with a serial line), for this build: the
 * real SDK is not served and the board is a device. Holds only what the app uses; the only beans
 * are those that a test adds (SimulatedBean), and a connection to one carries serial messages both
 * ways.
 */
package standin.bean;

/**
 * What a bean tells about itself.
 */
public final class DeviceInfo {

    private final String firmwareVersion;

    public DeviceInfo(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
