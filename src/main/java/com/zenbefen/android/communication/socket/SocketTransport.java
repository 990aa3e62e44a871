/*
 * Drives one server connection for the app. handleAction decides whether an action needs a fresh
 * login connection or can be queued on the running one. startConnection builds a fixed-size
 * executor and starts a SocketReader and a connect timeout, and the reader's handshake callback
 * then starts a SocketWriter and a PingTask on the same executor. Actions travel through
 * actionQueue, which the writer drains, while the volatile flags connected, ready and
 * pendingLoginId are shared with the reader and writer threads to sequence server lookup, login
 * and normal traffic. stop and stopProcessing tear the connection down, and redirect reconnects to
 * another server and replays the login.
 */
package com.zenbefen.android.communication.socket;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.dispatch.ActionProcessor;
import com.zenbefen.android.communication.dispatch.ResponseCallback;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;

/**
 * Implementation of socket protocol for communicating with the server for user app.
 *
 */
public final class SocketTransport extends ActionProcessor {

    static {
        AppLogger.getFactory().getLogger("SocketTransport");
    }

    /**
     * Reads the current app user's login on each call, unlike the login field, which holds the
     * login captured when the connection started.
     */
    String getLogin() {
        return service.app.getAppUser().login;
    }

    String getAppName() {
        return service.app.getAppName();
    }

    /**
     * The login this connection was started for; stop and a ping timeout clear it, so the next
     * login action always reconnects.
     */
    private String login;
    /**
     * Recreated by each startConnection; it hosts the reader, the writer, the ping task and the
     * reader's close task.
     */
    private ExecutorService executor;
    /**
     * Unbounded queue the writer blocks on; handleAction fills it, and stopProcessing clears it.
     */
    final BlockingQueue<ServerAction> actionQueue = new LinkedBlockingQueue<>();
    private SocketReader reader;

    volatile boolean connected = false;
    /**
     * The writer clears this while it waits for a server lookup reply, and the reader sets it
     * again when the reply names the current host.
     */
    volatile boolean ready = true;
    /**
     * Id of the login request awaiting its response, or -1 when there is none; the writer sends
     * the next login-phase action only at -1, and the reader resets it when the matching response
     * arrives.
     */
    volatile int pendingLoginId = -1;

    /**
     * The most recently accepted action; it decides whether a new login reuses the connection and
     * which action redirect replays.
     */
    private ServerAction lastAction;

    /**
     * True from redirect until markRunning on the next start; while set, the reader reports no
     * errors and sendLoginIfNeeded does nothing.
     */
    private boolean redirecting = false;
    private Collection<Integer> projectIds = Collections.synchronizedCollection(new HashSet<Integer>());

    private PingRetryTask pingRetryTask;
    /**
     * The host redirected to or taken from the user's geo server; when set, it replaces the user's
     * server as the socket host, while the user's server stays the host for the TLS configuration.
     */
    private String serverUrl;
    private ConnectTimeoutTask connectTimeoutTask;

    public SocketTransport(int id, CommunicationService service) {
        super(id, service);
    }

    /**
     * Each caller in this class shuts down or stops the previous executor before calling this,
     * because the executor field is overwritten here.
     */
    private void startConnection() {
        executor = Executors.newFixedThreadPool(7);

        User user = service.app.getAppUser();

        // Keeps serverUrl in step with the user: the user's geo server is adopted when serverUrl
        // is unset and dropped when the user has none; otherwise an existing value, such as a
        // redirect target, remains.
        if (this.serverUrl == null && user.geoServer != null) {
            this.serverUrl = user.geoServer;
        } else if (serverUrl != null && user.geoServer == null) {
            serverUrl = null;
        }

        AppLogger.logDebug("start: host={} serverUrl={}", user.server, serverUrl);
        this.login = user.login;

        // Resetting these flags before the reader starts makes the new writer go through lookup
        // and login again.
        connected = false;
        ready = true;

        reader = new SocketReader(this, serverUrl == null ? user.server : this.serverUrl, user.server, user.port);
        executor.execute(reader);
        markRunning();

        connectTimeoutTask = new ConnectTimeoutTask(this);
        // If the reader has not set connected within 30 s, the timeout task stops processing and
        // reports 1001; stop removes the task if a stop happens first.
        handler.postDelayed(connectTimeoutTask, 30000L);
    }

    private void markRunning() {
        this.running = true;
        this.redirecting = false;
        service.setReconnectRequested(false);
    }

    /**
     * Queues the reader's close task before shutting down, so a reader blocked in read sees its
     * socket closed and can finish. It then waits up to 500 ms, interrupts the workers with
     * shutdownNow, and waits up to 500 ms more. An interrupt during the wait forces shutdownNow
     * and restores the thread's interrupt flag.
     */
    private void shutdownExecutor(ExecutorService executor) {
        if (executor != null) {
            if (reader != null) {
                executor.execute(reader.createCloseTask());
                // Clearing reader keeps a second shutdown from queuing another close task.
                reader = null;
            }

            executor.shutdown();
            try {
                if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                    executor.awaitTermination(500, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException ignored) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    private void startWorkers(SocketWriter writer) {
        // The handshake callback arrives through the handler, so by then the executor may be shut
        // down or the transport stopped; the writer and ping task start only if neither has
        // happened.
        if (!executor.isTerminated() && running) {
            executor.execute(writer);
            executor.execute(new PingTask(this));
        }
    }

    private ServerAction createAuthAction(User user) {
        return service.serverActionFactory.createLoginAction(service.app, user);
    }

    protected Resources getResources() {
        return service.getResources();
    }

    ResponseCallback getResponder() {
        return listener;
    }

    /**
     * The host the writer checks against the lookup hosts and the reader compares with the
     * returned geo server: serverUrl when non-empty, otherwise the user's server.
     */
    String getHost() {
        if (!TextUtils.isEmpty(this.serverUrl)) {
            return this.serverUrl;
        }
        return service.app.getAppUser().server;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * ATTENTION: Not the same as isRunning()
     */
    boolean isRedirecting() {
        return redirecting;
    }

    /**
     * Called on the reader thread from the TLS listener; posting moves the writer's start onto the
     * handler's thread.
     */
    void onHandshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startWorkers(new SocketWriter(SocketTransport.this, handshakeCompletedEvent.getSocket()));
            }
        });
    }

    void disconnect() {
        stop(true);
    }

    /**
     * serverUrl and redirecting are set before stopProcessing, so the reader reports no errors for
     * the closed connection; startConnection keeps the new host only when the user has a geo
     * server. The last login-type action is replayed as it was; otherwise a fresh login built from
     * the stored user is sent, or nothing is sent if the factory returns null.
     */
    public void redirect(String serverUrl) {
        this.serverUrl = serverUrl;
        redirecting = true;

        stopProcessing(); //this stops connection (shutdownExecutor is true here) and clears queue and pending

        if (lastAction instanceof LoginAction
                || lastAction instanceof ShareLoginAction
                || lastAction instanceof FacebookLoginAction
                || lastAction instanceof RegisterAction
                || lastAction instanceof ResetPasswordAction) {
            handleAction(lastAction); //reuses current creds as it was primary login
        } else {
            ServerAction loginAction = createAuthAction(service.app.getAppUser());
            if (loginAction != null) {
                handleAction(loginAction);
            }
        }
    }

    void setGeoServer(final String geoServer) {
        service.app.setServerAddress(geoServer);
    }

    /**
     * Repeated calls repeat only the guarded parts: timeout removal and the running branch take
     * effect once per start. With join, the executor is also shut down, which can block for up to
     * about a second.
     */
    void stop(boolean join) {
        // Clearing login makes the next login action reconnect instead of being treated as a
        // duplicate.
        login = null;

        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
        if (running) {
            running = false;
            writeThrottler.stop();
            service.setBackgroundMode(false);
        }

        if (join) {
            shutdownExecutor(executor);
        }
    }

    @Override
    protected void processAction(ServerAction serverAction) {
        actionQueue.offer(serverAction);
        lastAction = serverAction;
    }

    @Override
    public void stopProcessing() {
        stop(true);

        clearPending();
        actionQueue.clear();

        handler.removeCallbacks(pingRetryTask);
    }

    @Override
    protected Collection<Integer> getPolledProjectIds() {
        return projectIds;
    }

    @Override
    protected ConnectionType[] getConnectionTypes() {
        return ConnectionType.values();
    }

    @Override
    protected boolean isProjectAllowed(Project project) {
        // Rules in order: a missing connection or an inactive project denies. More than one device
        // with any connection type allows. A Bluetooth widget in a project with a BLE device, or a
        // serial Bluetooth widget in a project with a Bluetooth device, allows only while that
        // widget has no name. Anything else allows.
        if (!connected) {
            return false;
        }

        if (project.isActive()) {
            if (project.getDevices().size() > 1 && project.containsDeviceWithAnyConnection(getConnectionTypes())) {
                return true;
            }
            if (project.containsWidgetType(WidgetType.BLUETOOTH) && project.containsDeviceWithConnection(ConnectionType.BLE)) {
                Bluetooth bluetooth = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);
                return bluetooth.getName() == null;
            } else if (project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL) && project.containsDeviceWithConnection(ConnectionType.BLUETOOTH)) {
                BluetoothSerial bluetoothSerial = (BluetoothSerial) project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
                return bluetoothSerial.getName() == null;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void postAction(ServerAction action) {
        super.postAction(action);
    }

    /**
     * Posted 5 s after each ping. If that ping is still pending then, a reconnect is requested and
     * login is cleared, so the duplicate-login check cannot short-circuit, and sendLoginIfNeeded
     * starts over.
     */
    private class PingRetryTask implements Runnable {
        private PingAction pingAction;

        PingRetryTask(PingAction pingAction) {
            this.pingAction = pingAction;
        }

        @Override
        public void run() {
            if (isPending(this.pingAction)) {
                service.setReconnectRequested(true);
                login = null;
                sendLoginIfNeeded();
            }

            pingAction = null;
        }
    }

    @Override
    public synchronized boolean handleAction(ServerAction serverAction) {
        boolean needLogin;
        // A login needs a new connection when none is running or when it differs from a
        // just-registered account; otherwise it needs one unless it follows a password reset.
        // Facebook, share and register actions always need one, and every other action never does.
        if (serverAction instanceof LoginAction) {
            if (!running) {
                needLogin = true;
            } else if (lastAction instanceof RegisterAction) {
                // a login with the credentials just registered reuses the running connection
                RegisterAction registerAction = (RegisterAction) lastAction;
                LoginAction loginAction = (LoginAction) serverAction;
                needLogin = !TextUtils.equals(registerAction.getLogin(), loginAction.getLogin())
                        || !TextUtils.equals(registerAction.getPassword(), loginAction.getPassword());
            } else {
                needLogin = !(lastAction instanceof ResetPasswordAction);
            }
        } else {
            needLogin = serverAction instanceof FacebookLoginAction
                    || serverAction instanceof ShareLoginAction
                    || serverAction instanceof RegisterAction;
        }

        // Goes ahead when the action can use the running connection or when the app holds the
        // internet permission; otherwise 2000 is reported and false is returned.
        if ((!needLogin && running)
                || ContextCompat.checkSelfPermission(service.app, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            if (needLogin) {
                // A login while a connection is still being set up is dropped, as is a repeat
                // login for the same user on a connected transport; both return true and leave
                // lastAction unchanged.
                if (running && !connected) {
                    return true;
                } else if (running && connected && login != null) {
                    if (login.equals(service.app.getAppUser().login)) {
                        return true;
                    }
                }

                // Otherwise the old connection is torn down, and the queue holds only this login,
                // which the writer sends first.
                stop(true);
                this.actionQueue.clear();
                this.actionQueue.offer(serverAction);
                startConnection();
            } else {
                // A non-login action with no connection: the queue is rebuilt as an auth login
                // (skipped for a password reset) followed by the action, 1004 is reported, and a
                // new connection starts.
                if (!running) {
                    this.actionQueue.clear();
                    shutdownExecutor(executor);

                    boolean isResetAction = serverAction instanceof ResetPasswordAction;
                    if (!isResetAction) {
                        ServerAction loginAction = createAuthAction(service.app.getAppUser());
                        if (loginAction != null) {
                            this.actionQueue.add(loginAction);
                        }
                    }

                    this.listener.onTransportError(getTransportId(), 0, 1004);
                    this.actionQueue.offer(serverAction);

                    startConnection();
                } else {
                    // Writes to a widget with a positive write frequency go through the throttler,
                    // and when throttleWrite returns true the action is not queued here.
                    if (serverAction instanceof WriteValueAction) {
                        WriteValueAction writeValueAction = (WriteValueAction) serverAction;

                        Project project = UserProfile.INSTANCE.getProjectById(writeValueAction.getProjectId());
                        if (project != null) {
                            Widget widget = project.getWidget(writeValueAction.getWidgetId());
                            if (widget instanceof WriteFrequencyWidget) {
                                WriteFrequencyWidget writeFrequencyWidget = (WriteFrequencyWidget) widget;
                                if (writeFrequencyWidget.getFrequency() > 0) {
                                    if (writeThrottler.throttleWrite(writeValueAction, writeFrequencyWidget)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    } else if (serverAction instanceof PingAction) {
                        // Each ping replaces the retry task, so stopProcessing only removes the
                        // latest one.
                        pingRetryTask = new PingRetryTask((PingAction) serverAction);
                        handler.postDelayed(pingRetryTask, 5000L);
                    }

                    actionQueue.offer(serverAction);
                }
            }
            // Only actions that reach this point are recorded; dropped duplicate logins returned
            // earlier.
            lastAction = serverAction;
            return true;
        } else {
            listener.onTransportError(getTransportId(), 0, 2000);
            return false;
        }
    }

    /**
     * Acts only for a logged-in, non-revoked user outside a redirect, and only when no connection
     * is running or the current one is connected, so a connection still handshaking or logging in
     * is left alone. Reports 1004 before handing a fresh auth action to handleAction.
     */
    public void sendLoginIfNeeded() {
        User user = service.app.getAppUser();
        if (!user.isNotLogged() && user.logged && !user.revoked && !redirecting && (!running || connected)) {
            listener.onTransportError(getTransportId(), 0, 1004);
            ServerAction loginAction = createAuthAction(user);
            if (loginAction != null) {
                handleAction(loginAction);
            }
        }
    }

    @Override
    protected boolean needsPing() {
        return true;
    }

}
