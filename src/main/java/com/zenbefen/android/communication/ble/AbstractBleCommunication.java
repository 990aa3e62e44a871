/*
 * Runs the device protocol over a BLE serial link on top of ActionProcessor. connect checks the
 * Bluetooth permission and the address, then records the project's device token, project id and
 * target pin before handing off to the subclass's connectTransport. Once the link is up, start
 * launches a writer thread that drains sendQueue and a polling task, and schedules login and
 * keep-alive callbacks on the handler. Incoming bytes are split into 5-byte headers and bodies by
 * processAllReceived and processReceived, which answer logins and pings through sendQueue and pass
 * hardware-type messages to the listener. loggedIn gates project offers, and stopProcessing tears
 * the session down and resets its fields.
 */
package com.zenbefen.android.communication.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.dispatch.ActionProcessor;
import com.zenbefen.android.communication.dispatch.FastActionKey;
import com.zenbefen.android.communication.dispatch.PollingTask;
import com.zenbefen.android.communication.dispatch.RateLimiter;
import com.zenbefen.android.communication.dispatch.ResponseCallback;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.project.DeactivateAction;
import com.zenbefen.android.model.protocol.action.user.BluetoothLoginAction;
import com.zenbefen.android.model.protocol.action.widget.ZenbefenInternalAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.util.ByteBufferUtil;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class AbstractBleCommunication extends ActionProcessor {

    /**
     * getConnectionTypes returns this, so the processor only ever advertises BLE.
     */
    private final ConnectionType[] supportedConnectionTypes = new ConnectionType[] {ConnectionType.BLE};

    /**
     * connect compares this with the requested address to tell a rebind from a new connection;
     * stopProcessing sets it back to null.
     */
    private String deviceAddress;
    /**
     * Sent in both login actions and compared with the token the device echoes back. It is null
     * when no session is open, which makes requestDevices and the fallback login do nothing.
     */
    private String deviceToken;
    /**
     * Stays -1 until connect sets it. It is used for GetDevicesAction and as the project half of
     * the target prefix on forwarded messages.
     */
    protected int projectId = -1;
    protected int targetPin;
    /**
     * Returned to the polling machinery through getPolledProjectIds. connect keeps it holding
     * exactly the current project id, and stopProcessing empties it.
     */
    private Set<Integer> projectIds = Collections.synchronizedSet(new LinkedHashSet<Integer>());
    /**
     * Set in start from createWriter and stopped in stopExecutor.
     */
    BleWriter writer;
    /**
     * A private copy of the project's RTC widget, used to answer "rtc" internal requests. It is
     * null when the project has no RTC widget.
     */
    private RTC rtcWidget;

    private ExecutorService executor;

    /**
     * The three tasks are each built once and then reused, so the same instance that was posted
     * can later be passed to removeCallbacks.
     */
    private Runnable loginTask;
    private Runnable oldLoginTask;
    private Runnable keepAliveTask;

    /**
     * This is an unbounded priority queue, and 2 is only its initial capacity. The writer thread
     * takes from it in comparator order.
     */
    final PriorityBlockingQueue<Object> sendQueue = new PriorityBlockingQueue<>(2, new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Between two server actions, a ReadValueAction on the left side sorts after the
            // other. Otherwise the lower id comes first: write id 4 against write id 7 gives -1,
            // so id 4 is sent first.
            if (lhs instanceof ServerAction && rhs instanceof ServerAction) {
                if (lhs instanceof ReadValueAction) {
                    return 1;
                } else if (rhs instanceof ReadValueAction) {
                    return -1;
                } else {
                    int id0 = ((ServerAction) lhs).getId();
                    int id1 = ((ServerAction) rhs).getId();
                    return id0 < id1 ? -1 : (id0 == id1 ? 0 : 1);
                }
            } else if (lhs instanceof ServerResponse) {
                return 1;
            } else {
                return -1;
            }
        }
    });
    /**
     * Holds the newest ReadValueAction for each FastActionKey, so that a repeated read replaces
     * the one still waiting in sendQueue instead of queuing beside it.
     */
    private final ConcurrentHashMap<FastActionKey, ReadValueAction> pendingReads = new ConcurrentHashMap<>();

    /**
     * Checks the action id and length of every header that is not a response. A refusal drops the
     * link and discards the buffered bytes.
     */
    private final RateLimiter commandFilter = new RateLimiter(28672);

    /**
     * Set by onLoginResponse and cleared by stopProcessing. It is read by the keep-alive task and
     * by isProjectAllowed.
     */
    volatile boolean loggedIn;
    /**
     * True from start until stopProcessing or a transport disconnect; isRunning returns it.
     */
    volatile boolean linkActive;

    AbstractBleCommunication(int id, CommunicationService srv) {
        super(id, srv);
        AppLogger.getFactory().getLogger(AbstractBleCommunication.class);
    }

    private String getDeviceToken() {
        return deviceToken;
    }

    /**
     * The first login attempt. With no token the session is stopped. Either way, the old-style
     * login is posted half the retry delay later as a fallback, for example 5000 ms with the
     * default 10000. After a stop the fallback finds the token null and sends nothing.
     */
    private Runnable getLoginTask() {
        if (loginTask == null) {
            loginTask = new Runnable() {
                @Override
                public void run() {
                    String token = getDeviceToken();

                    if (TextUtils.isEmpty(token)) {
                        stopProcessing();
                    } else {
                        sendQueue.add(BluetoothLoginAction.newLoginAction(token));
                    }

                    handler.postDelayed(getOldLoginTask(), getRetryDelay() / 2);
                }
            };
        }

        return loginTask;
    }

    /**
     * Sent only while a token is still set. Any login response cancels it before it runs.
     */
    private Runnable getOldLoginTask() {
        if (oldLoginTask == null) {
            oldLoginTask = new Runnable() {
                @Override
                public void run() {
                    String token = getDeviceToken();

                    if (!TextUtils.isEmpty(token)) {
                        sendQueue.add(BluetoothLoginAction.oldLoginAction(token));
                    }
                }
            };
        }

        return oldLoginTask;
    }

    /**
     * Posted retryDelay after start and cancelled by any login response, so it works as a login
     * timeout. If it runs before a login answer, loggedIn is false and the session is stopped. If
     * loggedIn is true, it requests the device list instead.
     */
    private Runnable getKeepAliveTask() {
        if (keepAliveTask == null) {
            keepAliveTask = new Runnable() {
                @Override
                public void run() {
                    if (loggedIn) {
                        service.sendServerAction(new GetDevicesAction(projectId));
                    } else {
                        stopProcessing();
                    }
                }
            };
        }

        return keepAliveTask;
    }

    /**
     * This is the keep-alive timeout in milliseconds, and half of it is the gap before the
     * fallback login. Subclasses may override it.
     */
    protected int getRetryDelay() {
        return 10000;
    }

    /**
     * Milliseconds from start to the first login attempt.
     */
    protected int getInitialDelay() {
        return 1000;
    }

    public int getTargetPin() {
        return targetPin;
    }

    public abstract BluetoothDevice getBluetoothDevice();

    protected abstract void connectTransport(Project project, String address);

    protected abstract BleWriter createWriter();

    protected abstract void closeTransport(boolean discardTransport);

    protected abstract void sendBytes(byte[] data);

    @Override
    protected boolean needsPing() {
        return false;
    }

    /**
     * Accepts ping, activate, deactivate and internal actions. Hardware actions are accepted only
     * when they are writes or reads, which handleAction relies on when it casts non-write hardware
     * actions to ReadValueAction.
     */
    public boolean isSupportedAction(final ServerAction action) {
        switch (action.getActionId()) {
            case Action.PING:
            case Action.ACTIVATE_PROJECT:
            case Action.DEACTIVATE_PROJECT:
            case Action.ZENBEFEN_INTERNAL:
                return true;
            case Action.HARDWARE:
                return (action instanceof WriteValueAction || action instanceof ReadValueAction);
            default:
                return false;
        }
    }

    public boolean isRunning() {
        return linkActive;
    }

    /**
     * Does nothing after stopProcessing has cleared the token.
     */
    void requestDevices() {
        if (deviceToken == null) {
            return;
        }

        ServerAction getDevices = new GetDevicesAction(projectId);
        service.sendServerAction(getDevices);
    }

    /**
     * Parses every complete message at the start of receiveBuffer, reading each 5-byte header
     * through headerBuffer. Returns the bytes left for the next arrival: a partial message, or
     * none.
     */
    byte[] processAllReceived(ByteBuffer headerBuffer, byte[] receiveBuffer) {
        // A full 5-byte header is needed before anything can be parsed. Example: 7 bytes left,
        // holding the start of a message with a 10-byte body, need 15 bytes. processReceived
        // returns the same 7 bytes, so the length does not shrink and the loop stops.
        while (receiveBuffer.length >= 5) {
            headerBuffer.clear();
            // The header is copied into headerBuffer and flipped, so processReceived reads it from
            // position 0.
            headerBuffer.put(receiveBuffer, 0, 5);
            headerBuffer.flip();

            int before = receiveBuffer.length;
            receiveBuffer = processReceived(headerBuffer, receiveBuffer);
            // An incomplete body comes back whole, and waits for the next arrival.
            if (receiveBuffer.length >= before) {
                break;
            }
        }
        return receiveBuffer;
    }

    /**
     * Reads a 1-byte action id, then an unsigned 16-bit message id and an unsigned 16-bit third
     * field. That field is a body length for commands and a status for responses. Returns the
     * bytes after the handled message.
     */
    byte[] processReceived(ByteBuffer headerBuffer, byte[] receiveBuffer) {
        //reading message header
        short actionId = (short) headerBuffer.get();
        int msgId = ByteBufferUtil.readUnsignedShort(headerBuffer);
        int limit = ByteBufferUtil.readUnsignedShort(headerBuffer);

        // A response has no body, so only its 5 header bytes are consumed. Its message id is
        // matched against a pending Bluetooth login first and then a plain login. A login match
        // goes to onLoginResponse; any other response is forwarded to the listener.
        if (actionId == Action.RESPONSE) {
            ServerAction waitAction = takePendingFor(Action.BLUETOOTH_LOGIN, msgId);
            if (waitAction == null) {
                waitAction = takePendingFor(Action.LOGIN, msgId);
            }

            if (waitAction instanceof BluetoothLoginAction) {
                onLoginResponse((short) limit);
            } else {
                listener.onResponse(getTransportId(), Response.obtain(msgId, limit));
            }

            //removing parsed message out of received bytes
            int restOffset = 5;
            byte[] rest = new byte[0];
            if (restOffset != receiveBuffer.length) {
                rest = ArrayUtils.subarray(receiveBuffer, restOffset, receiveBuffer.length);
            }
            return rest;
        }

        // The limiter runs before waiting for the body, so an oversized length is refused without
        // buffering it.
        if (!commandFilter.allows(actionId, limit)) {
            closeTransport(false);
            return new byte[0];
        }

        // rest is the offset where the next message starts. For example, a body length of 3 gives
        // 8.
        int rest = 5 + limit;

        if (rest > receiveBuffer.length) {
            return receiveBuffer; // Message is not complete.
        }

        //Retrieving full message body
        byte[] bodyBytes = ArrayUtils.subarray(receiveBuffer, 5, 5 + limit);
        //Parsing hardware command and response body

        ServerResponse response;

        switch (actionId) {
            case Action.LOGIN:
            case Action.BLUETOOTH_LOGIN: {
                // A login sent by the device. The fallback login is cancelled, the body is
                // compared with our token, and the result goes through onLoginResponse. A response
                // carrying the device's message id is then queued back.
                Runnable oldLoginTask = this.oldLoginTask;
                if (oldLoginTask != null) {
                    handler.removeCallbacks(oldLoginTask);
                }

                // Decoded with the platform default charset.
                String receivedToken = new String(bodyBytes);
                String deviceToken = getDeviceToken();

                short status;
                if (receivedToken.equals(deviceToken)) {
                    status = ServerResponse.OK;
                } else {
                    status = 3;
                }

                onLoginResponse(status);
                response = ServerResponse.obtain(msgId, status, Action.RESPONSE);
                sendQueue.add(response);
                break;
            }
            // Pings are answered OK with the same message id.
            case Action.PING: {
                response = ServerResponse.obtain(msgId, ServerResponse.OK, Action.RESPONSE);
                sendQueue.add(response);
                break;
            }
            case Action.ZENBEFEN_INTERNAL: {
                String body = new String(bodyBytes);
                // The body is split on NUL and the first field names the request. An empty body
                // still gives one empty field, so split[0] always exists.
                String[] split = body.split("\0");

                // An "rtc" request with an RTC widget present is answered with the widget's time.
                // Any other internal request is acknowledged OK.
                if ("rtc".equalsIgnoreCase(split[0]) && rtcWidget != null) {
                    ZenbefenInternalAction rtc = new ZenbefenInternalAction(HardwareMessage.create("rtc", rtcWidget.getTime()));
                    rtc.setId(msgId);
                    sendQueue.add(rtc);
                } else {
                    response = ServerResponse.obtain(msgId, ServerResponse.OK, Action.RESPONSE);
                    sendQueue.add(response);
                }
                break;
            }
            // Prefixed with the current project and target pin. Forwarded under this processor's
            // transport id, and only when verification passes.
            case Action.HARDWARE:
            case Action.SYNC: {
                String command = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, targetPin), new String(bodyBytes));
                if (HardwareMessage.verify(command)) {
                    listener.onResponseBody(getTransportId(), MessageBase.obtain(actionId, msgId, command));
                }
                break;
            }
            // These notification types are not filtered. They are forwarded with the action id
            // where other cases pass getTransportId.
            case Action.TWEET:
            case Action.EMAIL:
            case Action.PUSH_NOTIFICATION: {
                String command = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, targetPin), new String(bodyBytes));
                // Forwarded under the action id as the transport id, without verification.
                listener.onResponseBody(actionId, MessageBase.obtain(actionId, msgId, command));
                break;
            }
            case Action.SET_WIDGET_PROPERTY: {
                String command = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, targetPin), new String(bodyBytes));
                if (HardwareMessage.verify(command, 4)) {
                    listener.onResponseBody(getTransportId(), MessageBase.obtain(actionId, msgId, command));
                }
                break;
            }
        }

        // An exactly consumed buffer yields an empty array rather than a zero-length subarray
        // call.
        return rest == receiveBuffer.length ? new byte[0] : ArrayUtils.subarray(receiveBuffer, rest, receiveBuffer.length);
    }

    /**
     * Cancels the fallback login and the keep-alive timeout. loggedIn is set even on failure;
     * stopProcessing then resets it. On success it must be true before offerProject, since
     * isProjectAllowed returns it.
     */
    private void onLoginResponse(short status) {
        if (oldLoginTask != null) {
            handler.removeCallbacks(oldLoginTask);
        }
        if (keepAliveTask != null) {
            handler.removeCallbacks(keepAliveTask);
        }
        loggedIn = true;

        if (status != ServerResponse.OK) {
            notifyStatus((short) 3009);
            stopProcessing();
        } else {
            requestDevices();
            notifyStatus((short) 3002);

            // The project is offered only if the profile still holds it, and only after loggedIn
            // is true so isProjectAllowed accepts it.
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                offerProject(project);
            }
        }
    }

    void notifyStatus(short status) {
        // The listener is read once into a local, so it cannot become null between the check and
        // the call.
        ResponseCallback listener = this.listener;
        if (listener != null) {
            listener.onTransportError(getTransportId(), 1, status);
        }
    }

    /**
     * Called by a subclass once its transport is connected. Two threads run here: the writer
     * draining sendQueue and the polling task. With the base delays, the first login goes out at
     * 1000 ms and the keep-alive timeout fires at 10000 ms.
     */
    protected void start() {
        linkActive = true;
        running = true;

        executor = Executors.newFixedThreadPool(2);
        executor.execute(writer = createWriter());
        executor.execute(new PollingTask(this, projectId));

        handler.postDelayed(getLoginTask(), getInitialDelay());
        handler.postDelayed(getKeepAliveTask(), getRetryDelay());
    }

    @Override
    public void processAction(final ServerAction action) {
        // offer never blocks, because the queue is unbounded.
        sendQueue.offer(action);
    }

    @Override
    public void stopProcessing() {
        closeTransport(true);
        clearQueues();
        getFrequencyHelper().clear();

        // The wake lock taken in connect is kept while any project is still active.
        if (UserProfile.INSTANCE.hasNoActiveProjects()) {
            service.releaseWakeLock();
        }

        if (loginTask != null) {
            handler.removeCallbacks(loginTask);
        }
        if (oldLoginTask != null) {
            handler.removeCallbacks(oldLoginTask);
        }
        if (keepAliveTask != null) {
            handler.removeCallbacks(keepAliveTask);
        }

        writeThrottler.stop();
        linkActive = false;
        running = false;

        loggedIn = false;
        deviceToken = null;

        projectIds.clear();

        deviceAddress = null;

        stopExecutor();
    }

    @Override
    protected Collection<Integer> getPolledProjectIds() {
        return projectIds;
    }

    @Override
    protected ConnectionType[] getConnectionTypes() {
        return supportedConnectionTypes;
    }

    @Override
    protected boolean isProjectAllowed(Project project) {
        // Projects are offered only after a login response, whatever the project.
        return loggedIn;
    }

    @Override
    public boolean handleAction(ServerAction action) {

        switch (action.getActionId()) {
            case Action.ACTIVATE_PROJECT: {
                if (action instanceof ActivateAction) {
                    ActivateAction activateAction = (ActivateAction) action;
                    Project project = UserProfile.INSTANCE.getProjectById(activateAction.getProjectId());
                    if (project != null) {
                        offerProject(project);
                    }
                }
                break;
            }
            case Action.DEACTIVATE_PROJECT: {
                if (action instanceof DeactivateAction) {
                    DeactivateAction deactivateAction = (DeactivateAction) action;
                    Project project = UserProfile.INSTANCE.getProjectById(deactivateAction.getProjectId());
                    if (project != null) {
                        removeProject(project);
                    }
                }
                break;
            }
            case Action.HARDWARE: {
                if (action instanceof WriteValueAction) {
                    WriteValueAction writeAction = (WriteValueAction) action;
                    Project project = UserProfile.INSTANCE.getProjectById(writeAction.getProjectId());
                    if (project != null) {
                        Widget widget = project.getWidget(writeAction.getWidgetId());
                        // A write to a frequency-limited widget is queued only when the throttler
                        // does not hold it back. Writes to other widgets, or to unknown projects,
                        // are queued directly.
                        if (widget instanceof WriteFrequencyWidget) {
                            if (!writeThrottler.throttleWrite(writeAction, (WriteFrequencyWidget) widget)) {
                                sendQueue.add(action);
                            }
                        } else {
                            sendQueue.add(action);
                        }
                    } else {
                        sendQueue.add(action);
                    }
                } else {
                    ReadValueAction readValueAction = (ReadValueAction) action;
                    FastActionKey key = new FastActionKey(readValueAction);
                    // If the earlier read with the same key is still waiting, it is removed so
                    // only the newest read is sent. One the writer has already taken cannot be
                    // recalled.
                    ReadValueAction prev = pendingReads.get(key);
                    if (prev != null) {
                        sendQueue.remove(prev);
                    }
                    pendingReads.put(key, readValueAction);
                    sendQueue.add(action);
                }
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops everything the writer has not yet taken. Bytes the writer is already sending are not
     * affected.
     */
    void clearQueues() {
        writeThrottler.stop();
        pendingReads.clear();
        sendQueue.clear();
    }

    public void connect(Project project, String address, int targetPin) {
        // Without the Bluetooth permission, or with a null or malformed address, a status is
        // reported and nothing else changes.
        int result = ContextCompat.checkSelfPermission(service, Manifest.permission.BLUETOOTH);
        if (result != PackageManager.PERMISSION_GRANTED) {
            notifyStatus((short) 2002);
            return;
        }

        boolean isAddressCorrect = address != null && BluetoothAdapter.checkBluetoothAddress(address);

        if (!isAddressCorrect) {
            notifyStatus((short) 3100);
            return;
        }

        Widget widget = project.getWidgetByType(WidgetType.RTC);
        if (widget != null) {
            // The existing RTC instance is reused and refreshed from the project's widget.
            if (rtcWidget == null) {
                rtcWidget = new RTC();
            }
            rtcWidget.copy(widget);
        } else {
            rtcWidget = null;
        }

        // TextUtils.equals treats two nulls as equal. Since address is non-null here, this branch
        // means a session to the same address is still open, so only the token, project and pin
        // are rebound and no reconnect happens.
        if (TextUtils.equals(deviceAddress, address)) {
            deviceToken = project.getDeviceToken(ConnectionType.BLE);
            this.projectId = project.getId();
            this.targetPin = targetPin;
            projectIds.clear();
            projectIds.add(projectId);
            return;
        }

        // A non-null token means an earlier session is still open, and it must be torn down before
        // the new address is used.
        if (deviceToken != null) {
            stopProcessing();
        }

        getFrequencyHelper().clear();

        deviceToken = project.getDeviceToken(ConnectionType.BLE);
        this.projectId = project.getId();
        this.targetPin = targetPin;
        projectIds.clear();
        projectIds.add(projectId);

        this.deviceAddress = address;

        writeThrottler.stop();
        // Released in stopProcessing once no project is active.
        service.acquireWakeLock();

        connectTransport(project, address);
    }

    private void stopExecutor() {
        // The writer is flagged to stop first. shutdownNow then interrupts its blocking take,
        // after which the writer sees the flag and exits. Each wait lasts up to 500 ms.
        if (executor != null) {
            if (writer != null) {
                writer.stop();
            }

            executor.shutdown();
            try {
                long seconds = 500;
                if (!executor.awaitTermination(seconds, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                    executor.awaitTermination(seconds, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

}
