/*
 * Stand-in for the LightBlue Bean SDK (a Bluetooth LE board with a serial line), for this build: the
 * real SDK is not served and the board is a device. Holds only what the app uses; the only beans
 * are those that a test adds (SimulatedBean), and a connection to one carries serial messages both
 * ways.
 */
package standin.bean;

/**
 * Receives what happens on a bean connection. Calls come on the main thread, after the call that
 * caused them has returned.
 */
public interface BeanListener {

    /** The connection is up: serial messages can be sent. */
    void onConnected();

    /** A signal strength reading of the link; this stand-in reports none. */
    void onSignalStrength(int value);

    /** The bean could not be reached. */
    void onConnectionFailed();

    /** New data in one of the bean's data channels apart from serial; this stand-in reports none. */
    void onChannelData(DataChannel source, byte[] data);

    /** What the bean tells about itself; this stand-in reports nothing. */
    void onDeviceInfo(DeviceInfo info);

    /** A serial message from the bean. */
    void onSerialMessageReceived(byte[] data);

    /** A connection that was up is down. */
    void onDisconnected();
}
