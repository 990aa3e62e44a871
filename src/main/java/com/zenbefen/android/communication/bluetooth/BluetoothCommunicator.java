/*
 * Runs a Bluetooth serial session for one active project. Activation stores the project's token,
 * serial settings and optional RTC widget, then starts a BluetoothReader on a new worker pool.
 * When the reader reports a socket, a BluetoothWriter and a PollingTask join that pool, and a
 * login carrying the device token is queued after a delay. Outgoing actions and replies share one
 * priority queue that the writer drains, while device traffic returns through handleCommand and
 * onResponse. A drop while running schedules one restart 10 s later; disconnect cancels every
 * handler task and stops the pool.
 */
package com.zenbefen.android.communication.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.dispatch.ActionProcessor;
import com.zenbefen.android.communication.dispatch.FastActionKey;
import com.zenbefen.android.communication.dispatch.PollingTask;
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
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.model.widget.other.RTC;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class BluetoothCommunicator extends ActionProcessor {

    /**
     * Service UUID handed to each BluetoothReader created in startConnecting.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final ConnectionType[] connectionTypes = new ConnectionType[]{ConnectionType.BLUETOOTH};

    /**
     * Bluetooth token of the active project, set on activation; our login sends it and an incoming
     * login body must equal it.
     */
    private String deviceToken;

    /**
     * Both come from the BluetoothSerial widget in applySerial; serialName is passed to each new
     * BluetoothReader and targetId is only exposed through getTargetId.
     */
    private String serialName;
    private int targetId;

    /**
     * Package-private so BluetoothWriter can block on take(); holds both ServerAction and
     * ServerResponse objects, hence the Object element type and the custom ordering below.
     */
    final PriorityBlockingQueue<Object> actionQueue;

    /**
     * Newest queued read per FastActionKey, so a later read of the same key can pull the older one
     * out of the queue; emptied only by clearState.
     */
    private final ConcurrentHashMap<FastActionKey, ReadValueAction> pendingReads;

    /**
     * Written on handler and pool threads and read on others, hence volatile; connected turns true
     * once the writer starts, loggedIn only after a successful login result.
     */
    private volatile boolean loggedIn;
    private volatile boolean connected;

    private BluetoothReader connector;

    /**
     * Synchronized set given to the base class as the polled ids; handleAction clears it before
     * adding, so it holds at most the active project.
     */
    private Collection<Integer> projectIds;
    private int projectId;

    /**
     * Kept copy of the project's RTC widget; null when the project has none, which makes an rtc
     * request get a plain OK reply instead of the time.
     */
    private RTC rtcWidget;

    private ExecutorService workerPool;

    /**
     * True while a restart is scheduled from onDisconnected, so repeated drop callbacks post only
     * one; cleared by onRestart and disconnect.
     */
    private boolean reconnectPending;

    /**
     * These runnables are created lazily and kept, so disconnect and the login handlers can pass
     * the same instances to removeCallbacks.
     */
    private Runnable loginRunnable;
    private Runnable oldLoginRunnable;

    private Runnable reconnectRunnable;
    private Runnable startRunnable;

    public BluetoothCommunicator(int transportId, CommunicationService service) {
        super(transportId, service);
        AppLogger.getFactory().getLogger(BluetoothCommunicator.class);

        // The queue head is the least element. Between two ServerActions a ReadValueAction on the
        // left sorts later, otherwise lower getId() goes first; for any other pair a
        // ServerResponse on the left sorts after the other side. Example: writes with ids 4 and 2
        // plus one read queued, take() yields id 2, then id 4, then the read.
        actionQueue = new PriorityBlockingQueue<>(2, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof ServerAction && rhs instanceof ServerAction) {
                    if (lhs instanceof ReadValueAction) {
                        return 1;
                    }
                    if (rhs instanceof ReadValueAction) {
                        return -1;
                    }

                    int lhsId = ((ServerAction) lhs).getId();
                    int rhsId = ((ServerAction) rhs).getId();

                    if (lhsId < rhsId) {
                        return -1;
                    } else if (lhsId == rhsId) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    if (lhs instanceof ServerResponse) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        });
        pendingReads = new ConcurrentHashMap<>();

        projectIds = Collections.synchronizedCollection(new HashSet<Integer>());
        projectId = -1;

        reconnectPending = false;
    }

    /**
     * Runs on handler 3 s after the socket connects. An empty token ends the session through
     * stopProcessing. Otherwise it queues the current login and arms a 5 s fallback.
     */
    private Runnable getLoginRunnable() {
        if (loginRunnable == null) {
            loginRunnable = new Runnable() {
                @Override
                public void run() {
                    final String token = getDeviceToken();
                    if (TextUtils.isEmpty(token)) {
                        stopProcessing();
                    } else {
                        actionQueue.add(BluetoothLoginAction.newLoginAction(token));
                    }
                    // Posted in both branches; the fallback itself skips an empty token.
                    handler.postDelayed(getOldLoginRunnable(), 5000);
                }
            };
        }
        return loginRunnable;
    }

    /**
     * Fallback login: 5 s after the login runnable, it queues the old-style login for the same
     * token. Login results and disconnect remove it first, so it only fires when no result arrived
     * in time.
     */
    private Runnable getOldLoginRunnable() {
        if (oldLoginRunnable == null) {
            oldLoginRunnable = new Runnable() {
                @Override
                public void run() {
                    final String token = getDeviceToken();
                    if (!TextUtils.isEmpty(token)) {
                        actionQueue.add(BluetoothLoginAction.oldLoginAction(token));
                    }
                }
            };
        }
        return oldLoginRunnable;
    }

    /**
     * Restart task posted 10 s after an unexpected drop; one kept instance so disconnect can
     * cancel it.
     */
    private Runnable getStartRunnable() {
        if (startRunnable == null) {
            startRunnable = new Runnable() {
                @Override
                public void run() {
                    onRestart();
                }
            };
        }
        return startRunnable;
    }

    //======================== HANDLE

    private void handleLoginResult(final short response) {
        if (oldLoginRunnable != null) {
            handler.removeCallbacks(oldLoginRunnable);
        }

        if (response == ServerResponse.OK) {
            loggedIn = true;

            notifyStatus((short) 3002);

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project != null) {
                offerProject(project);
            }
        } else {
            // login rejected
            notifyStatus((short) 3009);
            stopProcessing();
        }

        //message id will be ignored
        service.sendServerAction(new GetDevicesAction(getProjectId()));
    }

    /**
     * Clears the restart guard before reconnecting, so a later drop can schedule a fresh restart.
     */
    private void onRestart() {
        reconnectPending = false;
        notifyStatus((short) 3001);
        startConnecting();
    }

    /**
     * Each attempt gets a new five-thread pool; the reader starts now, and onSocketConnected later
     * adds the writer and polling task to the same pool. Flags are reset so isProjectAllowed stays
     * false until the new login succeeds.
     */
    private void startConnecting() {
        running = true;
        connected = false;
        loggedIn = false;

        writeThrottler.stop();

        workerPool = Executors.newFixedThreadPool(5);

        connector = new BluetoothReader(this, serialName, SERIAL_PORT_UUID);
        workerPool.execute(connector);
    }

    //======================== UI

    private void notifyStatus(final short state) {
        // Copied to a local so the null check and the call see the same listener. State codes go
        // out with transport kind 2 under this communicator's transport id.
        ResponseCallback callback = this.listener;
        if (callback != null) {
            callback.onTransportError(getTransportId(), 2, state);
        }
    }

    /**
     * Tears down any previous pool and socket before connecting to the new device name; disconnect
     * leaves running false and startConnecting sets it back to true.
     */
    private void applySerial(BluetoothSerial serialWidget) {
        this.targetId = serialWidget.getTargetId();
        this.serialName = serialWidget.getName();

        disconnect();

        getFrequencyHelper().clear();

        startConnecting();
    }

    /**
     * The socket closer is queued on the pool itself; shutdown still runs tasks already submitted,
     * so it executes, and a pool that already refuses work is ignored. It then waits up to 500 ms,
     * forces shutdownNow, which interrupts blocked threads such as the writer's take, and waits
     * 500 ms more, so the caller can block about one second.
     */
    private void stopWorkers(final ExecutorService pool) {
        if (pool != null) {
            if (connector != null) {
                if (!pool.isTerminated()) {
                    try {
                        pool.execute(connector.createSocketCloser());
                    } catch (RejectedExecutionException ignore) {
                    }
                }
                connector = null;
            }

            pool.shutdown();
            try {
                if (!pool.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    pool.shutdownNow();
                    pool.awaitTermination(500, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException ignore) {
                pool.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Drops unsent work: queued messages and the read map both go, so the next session starts
     * empty.
     */
    private void clearState() {
        writeThrottler.stop();
        pendingReads.clear();
        actionQueue.clear();
    }

    @Override
    protected boolean needsPing() {
        return true;
    }

    //======================== API

    private String getDeviceToken() {
        return deviceToken;
    }

    int getProjectId() {
        return projectId;
    }

    ResponseCallback getListener() {
        return this.listener;
    }

    /**
     * Whitelist for this transport: pings, activation, deactivation and internal messages are
     * allowed, hardware actions only when they are value reads or writes, and everything else
     * returns false.
     */
    public boolean isAllowedAction(ServerAction action) {
        short actionId = action.getActionId();
        switch (actionId) {
            case Action.PING:
            case Action.ACTIVATE_PROJECT:
            case Action.DEACTIVATE_PROJECT:
            case Action.ZENBEFEN_INTERNAL: {
                return true;
            }
            case Action.HARDWARE: {
                if (action instanceof WriteValueAction || action instanceof ReadValueAction) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Dispatches commands decoded from the device; each reply reuses the incoming message id so
     * the device can pair it with its request.
     */
    void handleCommand(short cmd, MessageBase messageBase) {
        switch (cmd) {
            case Action.ZENBEFEN_INTERNAL: {
                String body = messageBase.getBodyAsString();
                if (body != null) {
                    // The body is NUL-separated and only the first field selects the command.
                    // Example: rtc followed by a NUL and more fields, with an RTC widget kept,
                    // queues the widget's time under the incoming id; any other command, or rtc
                    // with no widget, gets an OK reply. A null body queues nothing.
                    String[] split = body.split("\0");
                    String command = split[0];
                    if ("rtc".equalsIgnoreCase(command) && rtcWidget != null) {
                        ZenbefenInternalAction rtcAction = new ZenbefenInternalAction(HardwareMessage.create("rtc", rtcWidget.getTime()));
                        rtcAction.setId(messageBase.getMessageId());
                        actionQueue.add(rtcAction);
                    } else {
                        ServerResponse response = ServerResponse.obtain(
                                messageBase.getMessageId(), ServerResponse.OK, Action.RESPONSE);
                        actionQueue.add(response);
                        messageBase.release();
                    }
                }
                break;
            }
            case Action.PING: {
                ServerResponse response = ServerResponse.obtain(
                        messageBase.getMessageId(), ServerResponse.OK, Action.RESPONSE);
                actionQueue.add(response);
                messageBase.release();
                break;
            }
            case Action.LOGIN:
            case Action.BLUETOOTH_LOGIN: {
                final String targetToken = getDeviceToken();
                if (oldLoginRunnable != null) {
                    handler.removeCallbacks(oldLoginRunnable);
                }

                String bodyAsString = messageBase.getBodyAsString();
                short response = ServerResponse.OK;
                // The device must send back the exact stored token; TextUtils.equals also counts
                // two nulls as equal. Example: stored token T and body T give OK, any other body
                // gives code 3, which handleLoginResult treats as rejection.
                if (!TextUtils.equals(bodyAsString, targetToken)) {
                    response = 3;
                }

                handleLoginResult(response);

                ServerResponse serverResponse = ServerResponse.obtain(messageBase.getMessageId(), response, Action.RESPONSE);
                actionQueue.add(serverResponse);
                messageBase.release();

                //message id will be ignored
                service.sendServerAction(new GetDevicesAction(getProjectId()));

                break;
            }
            default: {
                // Every other command goes to the listener with the message itself.
                this.listener.onResponseBody(getTransportId(), messageBase);
                break;
            }
        }
    }

    /**
     * Handles replies to messages the writer sent: the pending login is looked up by message id
     * under both login action ids; a match runs the login result, anything else goes to the
     * listener.
     */
    void onResponse(Response response) {
        int messageId = response.getMessageId();
        ServerAction serverAction = takePendingFor(Action.BLUETOOTH_LOGIN, messageId);
        if (serverAction == null) {
            serverAction = takePendingFor(Action.LOGIN, messageId);
        }

        if (serverAction instanceof BluetoothLoginAction) {
            if (oldLoginRunnable != null) {
                handler.removeCallbacks(oldLoginRunnable);
            }

            handleLoginResult(response.getResponseCode());
        } else {
            this.listener.onResponse(getTransportId(), response);
        }
    }

    /**
     * Runs when the link drops, including from the writer's finally block. The queued login post
     * is cancelled first. While running it stops the pool once and schedules onRestart 10 s later,
     * guarded by reconnectPending; when not running but still marked connected it falls back to a
     * full disconnect.
     */
    void onDisconnected() {
        clearState();

        if (reconnectRunnable != null) {
            handler.removeCallbacks(reconnectRunnable);
        }

        if (running) {
            clearState();

            running = false;
            connected = false;

            if (!reconnectPending) {
                reconnectPending = true;

                stopWorkers(workerPool);

                //no need to restart twice
                handler.postDelayed(getStartRunnable(), 10000);
            }
        } else if (connected) {
            disconnect();
        }
    }

    /**
     * Called once the reader has a socket; writer and polling task share the pool, so stopWorkers
     * ends all three together. Login is not sent at once: the posted runnable schedules it 3 s
     * later.
     */
    void onSocketConnected(BluetoothSocket socket) {
        //starting writer thread
        workerPool.execute(new BluetoothWriter(this, socket));

        workerPool.execute(new PollingTask(this, projectId));

        connected = true;

        if (reconnectRunnable == null) {
            reconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(getLoginRunnable(), 3000);
                }
            };
        }
        handler.post(reconnectRunnable);
    }

    //======================== PLATFORM

    protected void disconnect() {
        running = false;
        connected = false;
        loggedIn = false;
        reconnectPending = false;

        getFrequencyHelper().clear();

        clearPending();

        if (oldLoginRunnable != null) {
            handler.removeCallbacks(oldLoginRunnable);
        }
        if (loginRunnable != null) {
            handler.removeCallbacks(loginRunnable);
        }
        if (startRunnable != null) {
            handler.removeCallbacks(startRunnable);
        }
        if (reconnectRunnable != null) {
            handler.removeCallbacks(reconnectRunnable);
        }

        stopWorkers(workerPool);

        if (UserProfile.INSTANCE.hasNoActiveProjects()) {
            service.releaseWakeLock();
        }
    }

    @Override
    protected void processAction(ServerAction action) {
        // PriorityBlockingQueue is unbounded, so offer always accepts the action.
        actionQueue.offer(action);
    }

    @Override
    public void stopProcessing() {
        disconnect();
    }

    @Override
    protected Collection<Integer> getPolledProjectIds() {
        return projectIds;
    }

    @Override
    protected ConnectionType[] getConnectionTypes() {
        return connectionTypes;
    }

    /**
     * Projects pass only after a successful login in the current session.
     */
    @Override
    protected boolean isProjectAllowed(Project project) {
        return this.loggedIn;
    }

    @Override
    public boolean handleAction(ServerAction serverAction) {
        if (serverAction instanceof ActivateAction) {
            int projectId = ((ActivateAction) serverAction).getProjectId();

            // Without the Bluetooth permission it reports status 2002 and returns true, but
            // nothing is started.
            if (ContextCompat.checkSelfPermission(service, "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
                notifyStatus((short) 2002);
                return true;
            }

            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            if (project == null) {
                notifyStatus((short) 3003);
                return false;
            }

            // Project ids, token and project id are stored before the serial widget is checked, so
            // a project without that widget still replaces them.
            this.projectIds.clear();
            this.projectIds.add(projectId);
            this.deviceToken = project.getDeviceToken(ConnectionType.BLUETOOTH);
            this.projectId = projectId;

            Widget widget = project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
            if (widget == null) {
                notifyStatus((short) 3003);
                return false;
            }

            BluetoothSerial settings = (BluetoothSerial) widget;
            String name = settings.getName();
            // An unnamed serial widget ends activation without any status report.
            if (TextUtils.isEmpty(name)) {
                return false;
            }

            // copy() fills the kept RTC instance from the project's widget; a project without an
            // RTC widget clears it.
            Widget rtcWidget = project.getWidgetByType(WidgetType.RTC);
            if (rtcWidget != null) {
                if (this.rtcWidget == null) {
                    this.rtcWidget = new RTC();
                }
                this.rtcWidget.copy(rtcWidget);
            } else {
                this.rtcWidget = null;
            }

            applySerial(settings);

            service.acquireWakeLock();

            return true;
        }

        if (serverAction instanceof DeactivateAction) {
            // Returns whether a session was running before the teardown.
            boolean pending = this.running;
            disconnect();
            return pending;
        }

        // Value reads and writes are refused while no session runs.
        if (!this.running) {
            return false;
        }

        if (serverAction instanceof WriteValueAction) {
            WriteValueAction action = (WriteValueAction) serverAction;
            Project project = UserProfile.INSTANCE.getProjectById(action.getProjectId());
            if (project != null) {
                Widget widget = project.getWidget(action.getWidgetId());
                if (widget instanceof WriteFrequencyWidget) {
                    // For widgets with a write frequency the throttler decides, and a throttled
                    // write is not queued here; writes with no project or an ordinary widget go
                    // straight to the queue.
                    boolean throttled = this.writeThrottler.throttleWrite(action, (WriteFrequencyWidget) widget);
                    if (!throttled) {
                        actionQueue.add(serverAction);
                    }
                } else {
                    actionQueue.add(serverAction);
                }
            } else {
                actionQueue.add(serverAction);
            }
        } else if (serverAction instanceof ReadValueAction) {
            // Only the newest read per key stays queued. Example: two reads with the same key
            // arrive before the writer takes the first; the first is removed from the queue and
            // the map now holds the second.
            ReadValueAction readAction = (ReadValueAction) serverAction;
            FastActionKey key = new FastActionKey(readAction);
            ReadValueAction prevAction = pendingReads.get(key);
            if (prevAction != null) {
                actionQueue.remove(prevAction);
            }
            pendingReads.put(key, readAction);
            actionQueue.add(serverAction);
        }

        // Any other action type reaches this point unqueued and still returns true.
        return true;
    }

    /**
     * From the BluetoothSerial widget last applied; 0 before any activation.
     */
    public int getTargetId() {
        return targetId;
    }

}
