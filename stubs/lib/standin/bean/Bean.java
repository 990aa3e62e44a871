/*
 * Stand-in for the LightBlue Bean SDK (a Bluetooth LE board with a serial line), for this build: the
 * real SDK is not served and the board is a device. Holds only what the app uses; the only beans
 * are those that a test adds (SimulatedBean), and a connection to one carries serial messages both
 * ways.
 */
package standin.bean;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's end of a connection to a bean. Only a bean that a test has added under the device's
 * address can be reached.
 */
public class Bean {

    private final BluetoothDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BeanListener listener;

    public Bean(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Connects; the listener hears onConnected, or onConnectionFailed if no bean answers at the
     * device's address.
     */
    public void connect(Context context, BeanListener listener) {
        this.listener = listener;
        SimulatedBean bean = SimulatedBean.find(device.getAddress());
        if (bean == null) {
            post(() -> listener.onConnectionFailed());
            return;
        }
        bean.attach(this);
        post(() -> listener.onConnected());
    }

    /**
     * Drops the connection; a listener whose connection was up hears onDisconnected.
     */
    public void disconnect() {
        SimulatedBean bean = SimulatedBean.find(device.getAddress());
        if (bean != null && bean.detach(this)) {
            BeanListener current = listener;
            post(() -> current.onDisconnected());
        }
    }

    /**
     * Sends a serial message to the bean. With no connection up, it is lost.
     */
    public void sendSerialMessage(byte[] data) {
        SimulatedBean bean = SimulatedBean.find(device.getAddress());
        if (bean != null) {
            bean.receive(this, data);
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * A serial message from the bean, passed on to the listener on the main thread.
     */
    void deliver(byte[] data) {
        BeanListener current = listener;
        post(() -> current.onSerialMessageReceived(data));
    }

    private void post(Runnable call) {
        mainHandler.post(call);
    }
}
