/*
 * Stand-in for the LightBlue Bean SDK (a Bluetooth LE board with a serial line), for this build: the
 * real SDK is not served and the board is a device. Holds only what the app uses; the only beans
 * are those that a test adds (SimulatedBean), and a connection to one carries serial messages both
 * ways.
 */
package standin.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bean that a test adds at a Bluetooth address. It keeps the serial messages the app sends it
 * and sends serial messages to the app over the connection that is up.
 */
public final class SimulatedBean {

    private static final Map<String, SimulatedBean> BEANS = new ConcurrentHashMap<>();

    private final String address;
    private final List<byte[]> received = new ArrayList<>();
    private Bean connection;

    private SimulatedBean(String address) {
        this.address = address;
    }

    /**
     * Adds a bean at the address, in place of any bean there before.
     */
    public static SimulatedBean add(String address) {
        SimulatedBean bean = new SimulatedBean(address);
        BEANS.put(address, bean);
        return bean;
    }

    /**
     * Removes every bean, for the next test.
     */
    public static void removeAll() {
        BEANS.clear();
    }

    static SimulatedBean find(String address) {
        return BEANS.get(address);
    }

    public String getAddress() {
        return address;
    }

    public synchronized boolean isConnected() {
        return connection != null;
    }

    /**
     * The serial messages the app has sent, oldest first.
     */
    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(received);
    }

    /**
     * Sends a serial message to the app. Returns false, and sends nothing, with no connection up.
     */
    public boolean send(byte[] data) {
        Bean current;
        synchronized (this) {
            current = connection;
        }
        if (current == null) {
            return false;
        }
        current.deliver(data.clone());
        return true;
    }

    synchronized void attach(Bean bean) {
        connection = bean;
    }

    /**
     * Ends the connection of the given end; false if it was not the one up.
     */
    synchronized boolean detach(Bean bean) {
        if (connection != bean) {
            return false;
        }
        connection = null;
        return true;
    }

    /**
     * Keeps a message from the given end if its connection is up.
     */
    synchronized void receive(Bean from, byte[] data) {
        if (connection == from) {
            received.add(data.clone());
        }
    }
}
