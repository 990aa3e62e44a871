/*
 * Stand-in for the LightBlue Bean SDK (a Bluetooth LE board with a serial line), for this build: the
 * real SDK is not served and the board is a device. Holds only what the app uses; the only beans
 * are those that a test adds (SimulatedBean), and a connection to one carries serial messages both
 * ways.
 */
package standin.bean;

/**
 * One of a bean's data channels apart from its serial line, by number.
 */
public final class DataChannel {

    private final int number;

    public DataChannel(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
