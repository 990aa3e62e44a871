/*
 * Runs the app's single communication hub as an Android service: it owns one cloud socket
 * transport plus per-project Bluetooth and BLE transports, and routes every outgoing ServerAction
 * to one of them. Transport callbacks reach transportListener, which posts them to handler;
 * processTransportResponse, processTransportBody and handleTransportError then turn them into
 * ServerResponse objects or errors and fan them out to listeners registered on the binder.
 * Reconnects are driven by reconnectRunnable, throttled by lastConnectAttempt and partly
 * suppressed by reconnectRequested. onCreate must run before anything else, because it fills the
 * response handler registry, creates handler and gives the socket transport the first transport
 * id.
 */
package com.zenbefen.android.communication;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.communication.handlers.ResponseHandlerFactory;
import com.zenbefen.android.communication.dispatch.ActionProcessor;
import com.zenbefen.android.communication.dispatch.ResponseCallback;
import com.zenbefen.android.communication.ble.AbstractBleCommunication;
import com.zenbefen.android.communication.ble.DfRobotConnection;
import com.zenbefen.android.communication.ble.LightBlueBeanCommunication;
import com.zenbefen.android.communication.bluetooth.BluetoothCommunicator;
import com.zenbefen.android.communication.socket.SocketTransport;
import com.zenbefen.android.communication.widgetupdate.WidgetHandler;
import com.zenbefen.android.communication.widgetupdate.WidgetUpdater;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithBody;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.protocol.action.ForwardAction;
import com.zenbefen.android.model.protocol.action.ForwardHardwareAction;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.AddPushAction;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;
import com.zenbefen.android.model.protocol.action.user.GetServerAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ResetPasswordAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.ServerUtil;
import com.zenbefen.android.login.LoginActionFactory;
import com.zenbefen.android.login.SessionController;
import com.zenbefen.android.network.NetworkFactory;
import com.zenbefen.android.network.NetworkFactory.ConnectivityListener;
import com.zenbefen.android.network.NetworkFactory.ConnectivityMonitor;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

/**
 * Service responsible for all communications of the app.
 */
public final class CommunicationService extends Service {

    //------------------------------------------------------------------------------------------------------------

    private final Logger logger = AppLogger.getFactory().getLogger("CommunicationService");
    //------------------------------------------------------------------------------------------------------------

    public SessionController serviceController;

    /**
     * Created in onCreate and used for all posted and delayed work: transport callbacks, FCM
     * tokens, heartbeats and reconnect retries all go through it, so it must exist before any
     * transport or listener can call back.
     */
    private CommunicationHandler handler;
    /**
     * Filled by app.registerResponseHandlers in onCreate and queried by action id for canExecute,
     * handleBody and buildResponse; a lookup before onCreate would find no handlers.
     */
    private final ResponseHandlerFactory actionHandlerRegistry = new ResponseHandlerFactory();

    /**
     * Started in onCreate through NetworkFactory and stopped in onDestroy; its callbacks only post
     * heartbeat codes to handler.
     */
    private ConnectivityMonitor networkMonitor;
    //------------------------------------------------------------------------------------------------

    public BaseApplication app;
    public WidgetUpdater widgetRenderers;
    public GpsWorker locationUpdater;
    public SensorController notifier;
    public LoginActionFactory serverActionFactory;
    /**
     * Null until a token arrives through updateReceiver or tokenSuccessListener; while it is null
     * or empty, push registration is skipped and refreshFcmToken asks Firebase again.
     */
    protected String fcmToken;
    //------------------------------------------------------------------------------------------------------------

    // reference to a socket transport
    private SocketTransport cloudTransport;
    /**
     * Taken from nextTransportId first in onCreate, so with the counter starting at 0 it is 1;
     * compared against a transport's id to tell the cloud path from local Bluetooth or BLE paths.
     */
    private int socketTransportId;

    /**
     * Shared by every transport through getTransportListener; each callback only posts its
     * arguments to handler instead of processing them on the caller's thread.
     */
    private final ResponseCallback transportListener = new ResponseCallback() {
        @Override
        public void onResponse(int transportId, Response response) {
            handler.postReadResponse(transportId, response);
        }

        @Override
        public void onTransportError(int transportId, int transportKind, int code) {
            handler.postTransportEvent(transportId, transportKind, code);
        }

        @Override
        public void onResponseBody(int transportId, ResponseWithBody message) {
            handler.postReadMessage(transportId, message);
        }
    };

    //------------------------------------------------------------------------------------------------------------

    private volatile boolean reconnectRequested = false;

    /**
     * Set from the bind intent's doNotCheckBilling extra in onBind or onRebind and cleared in
     * onUnbind; while true, onUserLoggedIn does not start serviceController.
     */
    private boolean billingCheckSkipped = false;

    /**
     * Stays null unless the WAKE_LOCK permission is granted and a PowerManager is available in
     * onCreate, so acquireWakeLock and releaseWakeLock check for null first.
     */
    private PowerManager.WakeLock wakeLock;
    //------------------------------------------------------------------------------------------------------------

    /**
     * Receives the FCM token.
     */
    private final OnSuccessListener<InstanceIdResult> tokenSuccessListener = new OnSuccessListener<InstanceIdResult>() {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
            // The token is posted through handler rather than stored directly, so it is applied in
            // order with other posted work.
            handler.postFcmToken(instanceIdResult.getToken());
        }
    };

    /**
     * Failure is only logged; fcmToken stays null, so the next refreshFcmToken call requests a
     * token again.
     */
    private final OnFailureListener tokenFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            AppLogger.logError("CommunicationService", "FCM INIT", e);
        }
    };

    //------------------------------------------------------------------------------------------------------------

    private int transportIdCounter = 0;

    /**
     * Every transport is registered here by its id, including the cloud transport;
     * processTransportBody and processTransportResponse use it to find the action that produced a
     * reply.
     */
    private SparseArray<ActionProcessor> transportsById = new SparseArray<>();
    /**
     * Holds at most one local transport per project id; the cloud transport is never put here, so
     * getTransport returns null for projects that only use the cloud.
     */
    private SparseArray<ActionProcessor> transportsByProjectId = new SparseArray<>();
    /**
     * Reverse map filled together with the two maps above, letting processTransportBody find which
     * project a local transport's message belongs to; missing ids read as -1.
     */
    private SparseIntArray projectIdByTransportId = new SparseIntArray();
    //-----------------------------------------------------------------------------------------------------------

    private CommunicationBinder binder = new CommunicationBinder();

    // used for reconnect handling
    private long lastConnectAttempt = 0L;

    /**
     * Registered with LocalBroadcastManager in onCreate for the FCM refresh and widget update
     * actions, so only in-process local broadcasts reach it.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenbefen.android.service.FCM_REFRESH".equals(action)) {
                // The token is overwritten even when the extra is missing, which sets it back to
                // null; registration for all projects runs only when a token is present.
                fcmToken = intent.getStringExtra("token");

                if (fcmToken != null) {
                    registerPushForAllProjects();
                }
            } else if ("com.zenbefen.android.service.WIDGET_UPDATE".equals(action)) {
                // A missing extra gives -1, for which getProjectById is expected to find nothing,
                // so the broadcast is dropped early.
                int projectId = intent.getIntExtra("projectId", -1);
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project == null) {
                    return;
                }

                int widgetId = intent.getIntExtra("widgetId", -1);
                Widget widget = project.getWidget(widgetId);
                if (widget == null) {
                    return;
                }

                // Only single-pin widgets accept a value here; any other widget type found under
                // the id is ignored without a redraw.
                if (widget instanceof OnePinWidget) {
                    OnePinWidget onePinWidget = (OnePinWidget) widget;
                    String value = intent.getStringExtra("value");

                    // The value is stored on the widget even when it has no pin, so the UI shows
                    // it; a write is sent only for a widget whose pin is set, and only through a
                    // local transport as sendWriteValue decides.
                    onePinWidget.setValue(value);
                    if (onePinWidget.isPinNotEmpty()) {
                        sendWriteValue(new WriteValueAction(onePinWidget, value, projectId));
                    }

                    int[] ids = new int[]{widgetId};
                    // Global broadcast asking the UI to redraw just this one widget of the
                    // project, identified by the project id and a one-element id array.
                    Intent updateWidgets = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                    updateWidgets.putExtra("id", project.getId());
                    updateWidgets.putExtra("widgetsIds", ids);
                    sendBroadcast(updateWidgets);
                }
            }
        }
    };

    //-----------------------------------------------------------------------------------------------------------

    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            reconnectNow();
        }
    };
    //-----------------------------------

    private void reconnectNow() {
        // Always forces: listeners get the error code 1004 before the new login attempt.
        connect(true);
    }

    private void connect(boolean force) {
        // Refuses to connect for a user who is not logged in, whose logged flag is false or whose
        // access was revoked (handleResponseCode sets revoked on a rejected shared-access token).
        User user = ((BaseApplication) getApplication()).getAppUser();
        if (user.isNotLogged() || !user.logged || user.revoked) {
            return;
        }

        // Without network no login is tried; listeners get error 2003 for the cloud transport and
        // the attempt is retried through reconnectRunnable 10 000 ms later, repeating until the
        // network is back.
        if (!OsUtil.isNetworkConnected(this)) {
            AppLogger.attachLogger(logger);
            binder.dispatchError(cloudTransport.getTransportId(), 0, 2003);
            handler.postDelayed(reconnectRunnable, 10 * 1000L);
            return;
        }

        // Any queued retry is cancelled first so a pending reconnectRunnable cannot start a second
        // login right after this one.
        handler.removeCallbacks(reconnectRunnable);
        if (force) {
            // Sent straight to listeners; handleTransportError drops code 1004, but this path
            // bypasses it.
            binder.dispatchError(cloudTransport.getTransportId(), 0, 1004);
        }

        // Read by handleTransportError and the RECONNECT command, which only reconnect at once
        // when more than 8000 ms have passed since this timestamp.
        lastConnectAttempt = System.currentTimeMillis();

        ServerAction loginAction = serverActionFactory.createLoginAction((BaseApplication) getApplication(), user);
        if (loginAction == null) {
            // With no login action available, listeners receive a synthetic USER_NOT_AUTHENTICATED
            // response for LOGIN with message id 0 instead of any network traffic.
            binder.dispatchServerResponse(ServerResponse.obtain(0, ServerResponse.USER_NOT_AUTHENTICATED, Action.LOGIN));
        } else {
            sendServerAction(loginAction);
        }
    }
    //-----------------------------------------------------------------------------------------------------------

    public static void sendAction(Context context, ServerAction action) {
        // Starts the service with the SEND action; onStartCommand forwards the action only while
        // the cloud transport reports running, otherwise the intent is dropped and not queued.
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.SEND");
        intent.putExtra("action", action);
        context.startService(intent);
    }

    private void sendWriteValue(WriteValueAction action) {
        // Local-only write: when selectTransport falls back to the cloud transport the write is
        // not sent anywhere and only a debug line is logged.
        ActionProcessor transport = selectTransport(action);
        if (transport.getTransportId() == socketTransportId) {
            logger.debug("sendNotSocketTransportAction socketTransport");
            return;
        }

        // The registered handler for the action id may veto the write, just as in
        // sendServerAction.
        if (actionHandlerRegistry.getHandler(action.getActionId()).canExecute(action, this)) {
            transport.handleAction(action);
        }
    }
    //-----------------------------------------------------------------------------------------------------------

    private int nextTransportId() {
        // Pre-increment, so ids start at 1 and grow by one per transport created in this service
        // instance; ids are never reused, even when a project's transport is replaced.
        return ++transportIdCounter;
    }

    //----------------------------------

    public static Intent resetConfirmIntent(Context context, String email, String token, String newPsw) {
        // onStartCommand sends the reset only when email, token and password are all non-empty.
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.RESET_CONFIRM");
        intent.putExtra("token", token);
        intent.putExtra("email", email);
        intent.putExtra("psw", newPsw);
        return intent;
    }

    public static Intent resetStartIntent(Context context, String email) {
        // Starts the reset flow for the given email; an empty email is ignored by onStartCommand.
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.RESET_START");
        intent.putExtra("email", email);
        return intent;
    }

    public static Intent resetVerifyIntent(Context context, String token) {
        // Carries the reset token to verify; an empty token is ignored by onStartCommand.
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.RESET_VERIFY");
        intent.putExtra("token", token);
        return intent;
    }

    /**
     * Gives the id of the project's device matching the transport kind (classic Bluetooth or BLE),
     * or 0 for any other transport or when the project has no such device; used when local
     * hardware messages are forwarded to the cloud.
     */
    private int getTransportDeviceId(ActionProcessor transport, Project project) {
        Device device;
        if (transport instanceof BluetoothCommunicator) {
            device = project.getDeviceByConnectionType(ConnectionType.BLUETOOTH);
        } else if (transport instanceof AbstractBleCommunication) {
            device = project.getDeviceByConnectionType(ConnectionType.BLE);
        } else {
            device = null;
        }
        return device == null ? 0 : device.getId();
    }

    //-----------------------------------

    public static Intent widgetUpdateIntent(Context context, int projectId, int widgetId, String value) {
        // Builds an intent for this service with the same three extras updateReceiver reads for
        // its widget update action; -1 ids are the receiver's missing-value defaults.
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.WIDGET_UPDATE");
        intent.putExtra("projectId", projectId);
        intent.putExtra("widgetId", widgetId);
        intent.putExtra("value", value);
        return intent;
    }

    //----------------------------

    private Intent updateWidgetsByTypeIntent(WidgetType widgetType, int projectId) {
        // The widget type and project id let the UI redraw every widget of that type in one
        // project; used for map updates in onLocationChanged.
        Intent intent = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_TYPE");
        intent.putExtra("widgetType", widgetType);
        intent.putExtra("id", projectId);
        return intent;
    }

    //----------------------------

    void notifyConnectionChanged(boolean isConnected) {
        // Relays connection state to all registered binder listeners.
        binder.dispatchConnectionState(isConnected);
    }

    public void notifyServerResponse(ServerResponse response) {
        // Listeners are called synchronously and the response is released right after, so a
        // listener that needs data later must copy it during onServerResponse.
        binder.dispatchServerResponse(response);
        response.release();
    }

    //----------------------------

    protected void handleTransportError(int transportId, int transportKind, int code) {
        // Code 1004 is dropped here, so the forced-reconnect notice from connect never passes
        // through this path; code 2000 goes straight to listeners and skips all reconnect logic.
        if (code == 1004) {
            return;
        }
        if (code == 2000) {
            binder.dispatchError(transportId, transportKind, code);
            return;
        }

        // Codes 1002 and 1003 count as connection errors and 1005 as a disconnect; any other code
        // falls through to a plain dispatch.
        boolean isConnectionError = code == 1003
                || code == 1002;
        boolean isDisconnect = code == 1005;
        // A pending reconnect request absorbs one error of these kinds: both flags are cleared and
        // the request reset, so the error is just dispatched and no reconnect is scheduled.
        // Example: with reconnectRequested set (as onDestroy does) a 1005 reaches the final else
        // branch and is reported once.
        if (reconnectRequested && (isDisconnect || isConnectionError)) {
            isConnectionError = false;
            isDisconnect = false;
            reconnectRequested = false;
        }

        if (isConnectionError) {
            // Reconnects immediately only when online and the last attempt is more than 8000 ms
            // old; e.g. an attempt 3000 ms ago instead queues reconnectRunnable for 10 000 ms
            // later. Both branches remove any queued retry first so at most one is pending.
            if (OsUtil.isNetworkConnected(this) && ((System.currentTimeMillis() - lastConnectAttempt) > 8000)) {
                handler.removeCallbacks(reconnectRunnable);
                handler.post(reconnectRunnable);
            } else {
                handler.removeCallbacks(reconnectRunnable);
                handler.postDelayed(reconnectRunnable, 10 * 1000L);
            }
            // The error reaches listeners only while the cloud transport is not connected, so
            // errors arriving while the cloud link is up trigger a reconnect attempt without being
            // shown.
            if (!cloudTransport.isConnected()) {
                binder.dispatchError(transportId, transportKind, code);
            }
        } else if (isDisconnect) {
            // A disconnect with the cloud transport still connected is handled quietly by a retry
            // 10 000 ms later; otherwise listeners are told and nothing is scheduled.
            if (!cloudTransport.isConnected()) {
                binder.dispatchError(transportId, transportKind, code);
            } else {
                handler.removeCallbacks(reconnectRunnable);
                handler.postDelayed(reconnectRunnable, 10 * 1000L);
            }
        } else {
            binder.dispatchError(transportId, transportKind, code);
        }
    }

    /**
     * Sends one AddPushAction per synchronized project that has a notification widget; projects
     * without one are skipped, and nothing is sent before a token exists.
     */
    public void registerPushForAllProjects() {
        if (fcmToken == null) {
            return;
        }

        String deviceId = app.getInstanceId();
        for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
            Notification notification = (Notification) project.getWidgetByType(WidgetType.NOTIFICATION);
            if (notification == null) {
                continue;
            }

            sendServerAction(new AddPushAction(project.getId(), deviceId, fcmToken));
        }
    }

    /**
     * Single-project form of the same rule: needs a token and a notification widget in the
     * project.
     */
    public void registerPushForProject(Project project) {
        if (fcmToken == null) {
            return;
        }

        Notification notification = (Notification) project.getWidgetByType(WidgetType.NOTIFICATION);
        if (notification == null) {
            return;
        }

        sendServerAction(new AddPushAction(project.getId(), app.getInstanceId(), fcmToken));
    }
    //-----------------------------------------------------------------------------------------------------------

    /**
     * Releases the wake lock if it is held.
     */
    public void releaseWakeLock() {
        // Guarded so calling it without a lock, or twice, does nothing; onDestroy relies on this.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void sendServerAction(ServerAction action) {
        // The handler registered for the action id can veto the send; a vetoed action also skips
        // the energy refresh below.
        if (!actionHandlerRegistry.getHandler(action.getActionId()).canExecute(action, this)) {
            return;
        }

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectServerAction = (ProjectServerAction) action;
            ActionProcessor transport = selectTransport(projectServerAction);
            // True when selectTransport picked a local Bluetooth or BLE transport rather than
            // falling back to the cloud.
            boolean notSocketTransport = transport.getTransportId() != socketTransportId;
            // Device selector updates always go to the cloud even when a local transport was
            // selected for the project.
            if (action instanceof DeviceSelectorUpdateAction) { //do not handle this action in selected transport like bt or ble
                cloudTransport.handleAction(projectServerAction);
            } else {
                transport.handleAction(action);
                // Transport-independent actions handled locally are also mirrored to the cloud;
                // when the selected transport already is the cloud transport they are sent only
                // once.
                if (notSocketTransport && Action.isTransportIndependent(projectServerAction)) {
                    cloudTransport.handleAction(projectServerAction);
                }
            }
        } else {
            cloudTransport.handleAction(action);
        }

        // Energy-affecting actions are followed by a GetEnergyAction sent directly to the cloud,
        // without the canExecute check.
        if (Action.isEnergyAffecting(action)) {
            cloudTransport.handleAction(new GetEnergyAction());
        }
    }

    /**
     * send delayed action
     */
    public void sendServerActionDelayed(final ServerAction action, long delay) {
        // A delay of zero or less sends synchronously on the caller's thread; a positive delay is
        // in milliseconds and runs later through handler.
        if (delay <= 0) {
            sendServerAction(action);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendServerAction(action);
                }
            }, delay);
        }
    }

    public void sendServerActions(List<ServerAction> actions) {
        // Sent in list order, each through the same checks and routing as a single action.
        for (ServerAction action : actions) {
            sendServerAction(action);
        }
    }

    public void sendServerActionsDelayed(List<ServerAction> actions, long delay) {
        // Every action gets the same delay, so they are all due at about the same time rather than
        // spaced out.
        for (ServerAction action : actions) {
            sendServerActionDelayed(action, delay);
        }
    }

    public void setBackgroundMode(boolean foregroundMode) {
        // The flag is posted to handler as a connection change and also stored on the application;
        // onUserLoggedIn passes true.
        handler.postConnectionChange(foregroundMode);

        app.setForeground(foregroundMode);
    }

    public void setReconnectRequested(boolean pendingReconnect) {
        // Read by handleTransportError, where a pending request makes the next connection error or
        // disconnect pass without a scheduled reconnect.
        reconnectRequested = pendingReconnect;
    }

    //-----------------------------------------------------------------------------------------------------------
    public void onUserLoggedIn() {
        // Runs after a successful login: cancels queued retries, requests a push token if none is
        // held, sets the foreground flag, remembers the login, loads the profile, asks for energy
        // unless the app has shared access, and finally starts serviceController unless the
        // billing check was skipped for this binding.
        handler.removeCallbacks(reconnectRunnable);

        refreshFcmToken();

        setBackgroundMode(true);

        app.setRememberLogin(true);

        sendServerAction(new LoadProfileAction());

        if (!app.hasSharedAccess()) {
            sendServerAction(new GetEnergyAction());
        }

        if (!billingCheckSkipped && serviceController != null) {
            serviceController.start(this);
        }
    }

    //----------------------------

    /**
     * Acquires the wake lock if it is not held yet.
     */
    public void acquireWakeLock() {
        // Guarded against a missing or already held lock, so repeated calls keep a single hold.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }
    //------------------------------------------------------------------------------------------------------------


    public void updateGeoServer(String geoServer) {
        // Cases: geoServer equal to user.server clears any stored geoServer. Otherwise the name is
        // resolved; for an IPv6 result, ServerUtil.getServerIp(geoServer) equal to user.server
        // also clears it, and anything else redirects the cloud transport and stores geoServer on
        // the user.
        User user = app.getAppUser();
        if (!TextUtils.equals(user.server, geoServer)) {

            InetAddress serverInetAddress;
            try {
                // A failed resolution or a SecurityException leaves null, which is not an
                // Inet6Address, so such names take the redirect branch below.
                serverInetAddress = InetAddress.getByName(geoServer);
            } catch (UnknownHostException e) {
                serverInetAddress = null;
                AppLogger.logError("Communication", "InetAddresses.forString", e);
            } catch (SecurityException e) {
                serverInetAddress = null;
                AppLogger.logError("Communication", "InetAddresses.forString", e);
            }

            if (serverInetAddress instanceof Inet6Address) {
                String ipAsStr = ServerUtil.getServerIp(geoServer);
                if (ipAsStr != null && TextUtils.equals(user.server, ipAsStr)) {
                    if (!TextUtils.isEmpty(user.geoServer)) {
                        user.geoServer = null;
                        app.updateUser(user);
                    }
                } else {
                    cloudTransport.redirect(geoServer);

                    user.geoServer = geoServer;
                    app.updateUser(user);
                }
            } else {
                cloudTransport.redirect(geoServer);

                user.geoServer = geoServer;
                app.updateUser(user);
            }
        } else if (!TextUtils.isEmpty(user.geoServer)) {
            user.geoServer = null;
            app.updateUser(user);
        }
    }

    protected ActionProcessor selectTransport(ProjectServerAction action) {
        // Falls back to the cloud transport whenever the project is unknown or no local transport
        // accepts the action.
        int projectId = action.getProjectId();

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null) {
            return cloudTransport;
        }

        ActionProcessor transport;
        // Device actions are routed by the target device's connection type; all other project
        // actions by the widgets the project contains.
        if (action instanceof DeviceServerAction) {
            int deviceId = ((DeviceServerAction) action).getDeviceId();

            Device device = UserProfile.INSTANCE.getDevice(action.getProjectId(), deviceId);

            if (device != null) {
                // BLE routing needs platform BLE support; the BLE transport can be null, and it is
                // used only if it reports the action as supported.
                if (device.getConnectionType() == ConnectionType.BLE && OsUtil.isBluetoothLeSupported(this)) {
                    transport = getBleTransportForProject(project);
                    if (transport != null && ((AbstractBleCommunication) transport).isSupportedAction(action)) {
                        return transport;
                    }
                } else if (device.getConnectionType() == ConnectionType.BLUETOOTH) {
                    transport = getBluetoothTransportForProject(project);
                    if (((BluetoothCommunicator) transport).isAllowedAction(action)) {
                        return transport;
                    }
                }
            }
        } else {
            // A BLUETOOTH widget is checked first and means BLE; only projects without it fall to
            // the BLUETOOTH_SERIAL check for classic Bluetooth.
            if (project.containsWidgetType(WidgetType.BLUETOOTH) && OsUtil.isBluetoothLeSupported(this)) {
                transport = getBleTransportForProject(project);
                if (transport != null && ((AbstractBleCommunication) transport).isSupportedAction(action)) {
                    return transport;
                }
            } else if (project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL)) {
                transport = getBluetoothTransportForProject(project);
                if (((BluetoothCommunicator) transport).isAllowedAction(action)) {
                    return transport;
                }
            }
        }

        return cloudTransport;
    }
    //------------------------------------------------------------------------------------------------------------

    public ResponseCallback getTransportListener() {
        // Handed to transports so their replies and errors reach this service through handler.
        return transportListener;
    }
    //------------------------------------------------------------------------------------------------------------

    public AbstractBleCommunication getBleTransportForProject(Project project) {
        // Returns the project's cached BLE transport or creates one; since a project has one slot
        // in transportsByProjectId, creating it replaces a classic Bluetooth transport stored for
        // that project.
        int projectId = project.getId();

        ActionProcessor transport = transportsByProjectId.get(projectId);
        if (transport instanceof AbstractBleCommunication) {
            return (AbstractBleCommunication) transport;
        }

        transport = null;
        // Returns null when the platform lacks BLE support, and then no transport id is used.
        if (OsUtil.isBluetoothLeSupported(this)) {
            Bluetooth bluetooth = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);
            int transportId = nextTransportId();
            // Without a BLUETOOTH widget the BLE class is chosen from the whole project; with one,
            // from the widget's target id. Either way the new transport is registered in all three
            // maps.
            if (bluetooth == null) {
                transport = LightBlueBeanCommunication.hasLightBlueBean(project) ? new LightBlueBeanCommunication(transportId, this)
                        : new DfRobotConnection(transportId, this);
                transportsById.put(transportId, transport);
                transportsByProjectId.put(projectId, transport);
                projectIdByTransportId.put(transportId, projectId);
            } else {
                transport = LightBlueBeanCommunication.hasLightBlueBeanWithId(project, bluetooth.getTargetId()) ? new LightBlueBeanCommunication(
                        transportId, this)
                        : new DfRobotConnection(transportId, this);
                transportsById.put(transportId, transport);
                transportsByProjectId.put(projectId, transport);
                projectIdByTransportId.put(transportId, projectId);
            }
        }

        return (AbstractBleCommunication) transport;
    }
    //------------------------------------------------------------------------------------------------------------

    public BluetoothCommunicator getBluetoothTransportForProject(Project project) {
        // Same caching as the BLE lookup but without a platform check, so a classic transport is
        // always returned, replacing any BLE transport cached for the project.
        int projectId = project.getId();

        ActionProcessor transport = transportsByProjectId.get(projectId);
        if (transport instanceof BluetoothCommunicator) {
            return (BluetoothCommunicator) transport;
        }

        int transportId = nextTransportId();
        transport = new BluetoothCommunicator(transportId, this);
        transportsById.put(transportId, transport);
        transportsByProjectId.put(projectId, transport);
        projectIdByTransportId.put(transportId, projectId);

        return (BluetoothCommunicator) transport;
    }

    /**
     * Returns the transport registered for the given project.
     *
     * @param projectId project id
     * @return transport of the project or {@code null}.
     */
    public ActionProcessor getTransport(int projectId) {
        // Only local transports are stored per project, so projects served by the cloud transport
        // return null here.
        return transportsByProjectId.get(projectId);
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // if the socket transport is not running, start it again on a new binding
        if (!cloudTransport.running) {
            // The billing flag is taken from the intent only when the cloud transport is not
            // running.
            if (intent != null) {
                billingCheckSkipped = intent.getBooleanExtra("doNotCheckBilling", false);
            }

            // Lets the cloud transport log in again for a client binding to a stopped service.
            cloudTransport.sendLoginIfNeeded();
        }

        // All clients share one binder, and therefore one listener queue.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        app = (BaseApplication) getApplication();
        // The registry must be filled before anything can send or receive, since every send and
        // reply looks up its handler there.
        app.registerResponseHandlers(actionHandlerRegistry);
        serverActionFactory = app.createStore();

        serviceController = app.createRepositoryFactory();

        // Created before the workers below because GpsWorker and SensorController receive it.
        handler = new CommunicationHandler(this);
        Context context = getBaseContext();

        widgetRenderers = new WidgetUpdater(context);
        locationUpdater = new GpsWorker(context, handler);
        notifier = new SensorController(context, handler);

        // The heartbeat codes 0 and 1 posted here match the lost and available states
        // handleStateChange expects.
        networkMonitor = NetworkFactory.createConnectivityMonitor(this, new ConnectivityListener() {
            @Override
            public void onLost() {
                handler.postHeartbeat(0);
            }

            @Override
            public void onAvailable() {
                handler.postHeartbeat(1);
            }
        });

        IntentFilter filter = new IntentFilter("com.zenbefen.android.service.FCM_REFRESH");
        filter.addAction("com.zenbefen.android.service.WIDGET_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);

        // The cloud transport takes the first id and is registered only by id, never by project.
        socketTransportId = nextTransportId();
        cloudTransport = new SocketTransport(socketTransportId, this);
        transportsById.put(socketTransportId, cloudTransport);

        // Without the WAKE_LOCK permission no lock is created and both wake lock methods become
        // no-ops.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(StringIds.app_name));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clear resources
        releaseWakeLock();

        locationUpdater.stopLocationUpdates();

        // Set before transports stop so the connection error or disconnect caused by the shutdown
        // is absorbed by handleTransportError instead of scheduling a reconnect.
        reconnectRequested = true;

        networkMonitor.stop(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);

        handler.removeCallbacks(reconnectRunnable);

        if (serviceController != null) {
            serviceController.stop();
        }

        // Stops every project-bound local transport, then the cloud transport, which is not in
        // this map.
        int count = transportsByProjectId.size();
        for (int i = 0; i < count; i++) {
            transportsByProjectId.get(transportsByProjectId.keyAt(i)).stopProcessing();
        }

        // clear all transports and queues
        cloudTransport.stopProcessing();

        // stopping sensor events on service destroy
        notifier.releaseAllSensors();

        // Saves scroll positions as the last shutdown step.
        app.saveScrollPositions();
    }

    @Override
    public void onRebind(Intent intent) {
        // if the socket transport is not running, start it again on a new binding
        if (!cloudTransport.running) {
            // Same restart logic as onBind, reached because onUnbind returns true.
            if (intent != null) {
                billingCheckSkipped = intent.getBooleanExtra("doNotCheckBilling", false);
            }
            cloudTransport.sendLoginIfNeeded();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns START_STICKY, so the system may recreate the service after it is
        // killed.
        super.onStartCommand(intent, flags, startId);

        // if service action was started
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                return START_STICKY;
            }

            switch (action) {
                case "com.zenbefen.android.service.LOGIN":
                    // A connected cloud transport is stopped before the new login so the old
                    // session does not stay open alongside it.
                    if (cloudTransport.isConnected()) {
                        cloudTransport.stopProcessing();
                    }
                    connect(false);
                    break;
                case "com.zenbefen.android.service.RESET_START": {
                    String email = intent.getStringExtra("email");
                    if (!TextUtils.isEmpty(email)) {
                        sendServerAction(ResetPasswordAction.start(email, app.getAppName()));
                    }
                    break;
                }
                case "com.zenbefen.android.service.RESET_VERIFY": {
                    String token = intent.getStringExtra("token");
                    if (!TextUtils.isEmpty(token)) {
                        sendServerAction(ResetPasswordAction.verify(token));
                    }
                    break;
                }
                case "com.zenbefen.android.service.RESET_CONFIRM": {
                    String email = intent.getStringExtra("email");
                    String token = intent.getStringExtra("token");
                    String psw = intent.getStringExtra("psw");

                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(psw)) {
                        sendServerAction(ResetPasswordAction.reset(token, email, psw));
                    }
                    break;
                }
                case "com.zenbefen.android.service.REGISTER":
                    User user = app.getAppUser();
                    // Registration needs both a stored login and a password; otherwise nothing is
                    // sent.
                    if (TextUtils.isEmpty(user.login) || TextUtils.isEmpty(user.password)) {
                        return START_STICKY;
                    }

                    sendServerAction(new RegisterAction(user.login, user.password, app.getAppName()));
                    break;
                case "com.zenbefen.android.service.DISCONNECT":
                    cloudTransport.stopProcessing();
                    break;
                case "com.zenbefen.android.service.SEND":
                    // SEND is honoured only while the cloud transport runs; the single action
                    // extra is sent first, then each entry of the actions list in order.
                    if (cloudTransport.isRunning()) {
                        ServerAction actionToSend = intent.getParcelableExtra("action");
                        if (actionToSend != null) {
                            sendServerAction(actionToSend);
                        }

                        List<ServerAction> actionsToSend = intent.getParcelableArrayListExtra("actions");
                        if (actionsToSend != null) {
                            for (ServerAction actionToSendFromList : actionsToSend) {
                                sendServerAction(actionToSendFromList);
                            }
                        }
                    }
                    break;
                case "com.zenbefen.android.service.RECONNECT": {
                    // Same throttle as handleTransportError: an immediate reconnect only when
                    // online and more than 8000 ms after the last attempt, otherwise one retry 10
                    // 000 ms later; nothing happens while the transport runs.
                    if (!cloudTransport.running) {
                        if (OsUtil.isNetworkConnected(this) && ((System.currentTimeMillis() - lastConnectAttempt) > 8000)) {
                            reconnectNow();
                        } else {
                            handler.removeCallbacks(reconnectRunnable);
                            handler.postDelayed(reconnectRunnable, 10 * 1000L);
                        }
                    }
                    break;
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Resets the billing flag and stops the service; returning true makes Android call
        // onRebind, not onBind, for later clients.
        billingCheckSkipped = false;

        stopSelf();
        return true;
    }

    //-----------------------------------------------------------------------------------------------------------

    public void refreshFcmToken() {
        // if we have fcm already - return
        if (!TextUtils.isEmpty(fcmToken)) {
            return;
        }

        // No Firebase instance means no token request; the result arrives asynchronously through
        // the two listeners.
        FirebaseInstanceId firebaseInstanceId = app.getFirebaseInstance();
        if (firebaseInstanceId != null) {
            firebaseInstanceId.getInstanceId()
                    .addOnSuccessListener(tokenSuccessListener)
                    .addOnFailureListener(tokenFailureListener);
        }
    }

    /**
     * Returns true when the reply is fully handled here; processTransportResponse then releases it
     * and dispatches nothing. False lets normal response building continue.
     */
    protected boolean handleResponseCode(short code, Response response, ServerAction action) {
        if (action != null) {
            // Replies to forwarded hardware messages and pings are swallowed whatever their code;
            // a LOGOUT reply is swallowed too, and an OK one also stops the service.
            if (action instanceof ForwardHardwareAction) {
                // we don't expect any responses for
                // forwarded hardware messages
                return true;
            } else if (action.getActionId() == Action.LOGOUT) {
                if (code == ServerResponse.OK) {
                    stopSelf();
                }
                return true;
            } else if (action instanceof PingAction) {
                return true;
            }
        }

        // NO_ACTIVE_DASHBOARD is swallowed for every action.
        if (code == ServerResponse.NO_ACTIVE_DASHBOARD) {
            return true;
        } else if (code == ServerResponse.NO_DATA_EXCEPTION) {
            // For a graph request with no data, a synthetic graph response flagged with true is
            // built, rendered by the enhanced graph handler when its project is active and the
            // widget exists, then dispatched; other actions with this code fall through to false.
            if (action instanceof GetSuperGraphDataAction) {
                GetSuperGraphDataAction graphAction = (GetSuperGraphDataAction) action;

                ServerResponse serverResponse = new GetSuperGraphDataResponse(response.getMessageId(), true, graphAction);
                int projectId = graphAction.getProjectId();
                serverResponse.setProjectId(projectId);

                if (UserProfile.INSTANCE.hasActiveProjects()) {
                    Project project = UserProfile.INSTANCE.getProjectById(projectId);
                    if (project != null && project.isActive()) {
                        Widget widget = project.getWidget(graphAction.getWidgetId());
                        if (widget != null) {
                            WidgetHandler renderer = widgetRenderers.getHandler(WidgetType.ENHANCED_GRAPH);
                            if (renderer != null) {
                                renderer.onResponse(getBaseContext(), project, widget, serverResponse);
                            }
                        }
                    }
                }

                binder.dispatchServerResponse(serverResponse);
                return true;
            }
        } else if (code == ServerResponse.DEVICE_WENT_OFFLINE) {
            // An offline notice is passed on with its project id and followed by a request to
            // reload that project's devices; replies without a project id fall through.
            if (response instanceof ResponseWithProjectId) {
                ResponseWithProjectId withProjectId = (ResponseWithProjectId) response;
                ServerResponse serverResponse = ServerResponse.obtain(response.getMessageId(), code);
                serverResponse.setProjectId(withProjectId.getProjectId());
                binder.dispatchServerResponse(serverResponse);

                sendServerAction(new GetDevicesAction(withProjectId.getProjectId()));
                return true;
            }
        } else if (code == ServerResponse.NOT_ALLOWED || code == ServerResponse.INVALID_TOKEN) {
            // For shared access on a running transport, the user is marked revoked and the
            // transport stopped, so connect refuses later logins; the method still returns false,
            // so listeners also get the response.
            if (app.hasSharedAccess() && cloudTransport.running) {
                app.getAppUser().revoked = true;
                cloudTransport.stopProcessing();
            }
        }

        return false;
    }


    //-----------------------------------------------------------------------------------------------------------

    /**
     * Handles network availability changes.
     *
     * @param state - 0 when the network is lost, 1 when it is available
     */
    void handleStateChange(int state) {
        // A lost network stops the service only while app settings are not ready; a regained
        // network reconnects only when the cloud transport is not running.
        if (state == 0) {
            if (!app.isSettingsReady()) {
                stopSelf();
            }
        } else if (!cloudTransport.running) {
            reconnectNow();
        }
    }
    //-----------------------------------------------------------------------------------------------------------

    public void onLocationChanged(Location location) {
        // Stores the fix, then updates every map widget that supports my-location in active
        // synchronized projects, sending one map redraw broadcast per such widget.
        locationUpdater.setLastLocation(location);

        // update map widgets for all projects
        for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
            if (project.isActive()) {
                for (Widget widget : project.getWidgetsByType(WidgetType.MAP)) {
                    if (widget instanceof Map) {
                        Map map = (Map) widget;
                        if (map.isMyLocationSupported()) {
                            map.setLocation(location);

                            sendBroadcast(updateWidgetsByTypeIntent(WidgetType.MAP, project.getId()));
                        }

                    }
                }
            }
        }
    }
    //------------------------------------------------------------------------------------------------------------

    void processTransportBody(int transportId, ResponseWithBody message) {
        // Flow: find the sending transport, match the pending action, let the handler for the
        // action id build a response, dispatch it, then forward local hardware messages to the
        // cloud and release the message.
        int messageId = message.getMessageId();
        short action = message.getActionId();

        ActionProcessor transport = transportsById.get(transportId);

        ServerAction sentAction = null;
        if (transport != null) {
            // The pending action is matched by action id and message id; an unknown transport
            // leaves it null, and the handler is still called.
            sentAction = transport.takePendingFor(action, messageId);
        }

        ServerResponse sr = actionHandlerRegistry.getHandler(action).handleBody(message, sentAction, this);

        // Replies to GetServerAction are handled only inside handleBody; both objects are released
        // and listeners get nothing.
        if (sentAction instanceof GetServerAction) {
            sr.release();
            if (message instanceof MessageBase) {
                ((MessageBase) message).release();
            }
            return;
        }

        // A combined response is unpacked so each listener sees every inner response separately;
        // only the outer object is released afterwards.
        if (sr instanceof CombinedResponse) {
            CombinedResponse writeMultipleResponse = (CombinedResponse) sr;

            for (ServerResponse response : writeMultipleResponse.getResponses()) {
                binder.dispatchServerResponse(response);
            }
        } else {
            binder.dispatchServerResponse(sr);
        }

        sr.release();

        if (message instanceof MessageBase) {
            // Only messages from local Bluetooth or BLE transports are forwarded; cloud messages
            // are just released.
            if (transportId != socketTransportId) {
                if (isHardwareAction(action)) {
                    // Transports without a recorded project give -1, so the project lookup fails
                    // and nothing is forwarded.
                    int projectId = projectIdByTransportId.get(transportId, -1);
                    Project project = UserProfile.INSTANCE.getProjectById(projectId);
                    if (project != null && transport != null && project.isActive()) {
                        String body = ((MessageBase) message).getBody();
                        // Forwarded with the project id, the id of the matching local device (0 if
                        // none) and the raw body.
                        if (action == Action.HARDWARE) {
                            sendServerAction(new ForwardHardwareAction(projectId, getTransportDeviceId(transport, project), body));
                        } else {
                            sendServerAction(new ForwardAction(action, projectId, getTransportDeviceId(transport, project), body));
                        }
                    }
                }
            }
            ((MessageBase) message).release();
        }
    }

    /**
     * Flow: find the pending action by message id, let handleResponseCode swallow special codes,
     * else build a response, possibly retry, dispatch and release.
     */
    void processTransportResponse(int transportId, Response response) {
        int messageId = response.getMessageId();
        short code = response.getResponseCode();

        ActionProcessor transport = transportsById.get(transportId);

        ServerAction sentAction = null;
        if (transport != null) {
            sentAction = transport.takePending(messageId);
        }

        ServerResponse serverResponse;
        if (handleResponseCode(code, response, sentAction)) {
            response.release();
            return;
        } else if (sentAction == null) {
            // Without a matching sent action only a bare response carrying the message id and code
            // is dispatched.
            serverResponse = ServerResponse.obtain(messageId, code);
        } else {
            serverResponse = actionHandlerRegistry.getHandler(sentAction.getActionId()).buildResponse(response, sentAction, this);

            // A failed retryable action is sent again until its count reaches the maximum; e.g.
            // with a maximum of 2 it is resent at counts 0 and 1 and stops at 2. Each failure is
            // still dispatched to listeners.
            if (sentAction instanceof RetryProjectServerAction && !serverResponse.isSuccess()) {
                RetryProjectServerAction retryAction = (RetryProjectServerAction) sentAction;
                if (retryAction.getRetryCount() < retryAction.getMaxRetryCount()) {
                    retryAction.setRetryCount(retryAction.getRetryCount() + 1);
                    sendServerAction(sentAction);
                }
            }
        }

        // sending this response to listeners
        binder.dispatchServerResponse(serverResponse);

        serverResponse.release();

        // Both objects are released after dispatch; listeners must not keep them.
        response.release();
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------

    void updateWidgetValue(WidgetType widgetType, String value) {
        // Temperature values go to the first temperature widget of each active synchronized
        // project; Fahrenheit widgets get a converted integer, and a value that does not parse as
        // an integer becomes 0 before conversion.
        if (widgetType == WidgetType.TEMPERATURE) {
            for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
                if (project.isActive()) {
                    Widget temperatureSensor = project.getWidgetByType(WidgetType.TEMPERATURE);

                    if (temperatureSensor instanceof TemperatureSensor) {
                        TemperatureSensor temperatureChart = (TemperatureSensor) temperatureSensor;
                        if (temperatureChart.isCelsius()) {
                            temperatureChart.setValue(value);
                        } else {
                            int temp = NumberParser.parseIntOrDefault(value, 0);
                            temperatureChart.setValue(String.valueOf(TemperatureSensor.convertCelsiusToFahrenheit(temp)));
                        }

                        int id = temperatureChart.getId();

                        if (temperatureChart.isPinNotEmpty()) {
                            // The write uses the value just stored on the widget and is sent only
                            // when the widget has a pin.
                            sendServerAction(WriteValueAction.obtain(temperatureChart, project.getId()));
                        }

                        int[] ids = new int[]{id};
                        Intent updateWidgets = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                        updateWidgets.putExtra("id", project.getId());
                        updateWidgets.putExtra("widgetsIds", ids);
                        sendBroadcast(updateWidgets);
                    }
                }
            }
        } else {
            // Other types update only the first widget of that type per active project, and only
            // when it is a single-pin widget; a write is sent if its pin is set, and a redraw
            // broadcast always follows.
            for (Project project : UserProfile.INSTANCE.getSynchronizedProject()) {
                if (project.isActive()) {
                    Widget widget = project.getWidgetByType(widgetType);

                    if (widget instanceof OnePinWidget) {
                        OnePinWidget onePinWidget = (OnePinWidget) widget;
                        onePinWidget.setValue(value);

                        int id = onePinWidget.getId();

                        if (onePinWidget.isPinNotEmpty()) {
                            sendServerAction(WriteValueAction.obtain(onePinWidget, project.getId()));
                        }

                        int[] ids = new int[]{id};
                        Intent updateWidgets = new Intent("com.zenbefen.android.UPDATE_WIDGETS_BY_IDS");
                        updateWidgets.putExtra("id", project.getId());
                        updateWidgets.putExtra("widgetsIds", ids);
                        sendBroadcast(updateWidgets);
                    }

                }
            }

        }
    }

    //---------------------------------

    private static boolean isHardwareAction(short action) {
        // Only HARDWARE counts, which limits forwarding in processTransportBody to hardware
        // messages.
        return action == Action.HARDWARE;
    }
    //-----------------------------------------------------------------------------------------------------------

    public final class CommunicationBinder extends Binder {

        /**
         * A concurrent queue, so listeners can be added or removed during dispatch without a
         * ConcurrentModificationException.
         */
        private final LinkedBlockingQueue<OnServerResponseListener> listeners = new LinkedBlockingQueue<>();

        private void dispatchConnectionState(boolean isConnected) {
            for (OnServerResponseListener listener : listeners) {
                listener.onConnectionChanged(isConnected);
            }
        }

        /**
         * An exception from one listener is logged and the rest still get the response; the
         * connection and error dispatchers have no such guard.
         */
        private void dispatchServerResponse(ServerResponse response) {
            for (OnServerResponseListener listener : listeners) {
                try {
                    listener.onServerResponse(response);
                } catch (Exception e) {
                    AppLogger.logError("ServerService", "updateOnServerResponse", e);
                }
            }
        }

        private void dispatchError(int transportId, int transportKind, int code) {
            for (OnServerResponseListener listener : listeners) {
                listener.onServerError(transportId, transportKind, code);
            }
        }

        /**
         * Duplicate registration is ignored, so each listener gets a callback only once per event.
         */
        public void addListener(OnServerResponseListener listener) {
            if (listeners.contains(listener)) {
                return;
            }

            logger.debug("addOnServerResponseListener: clazz={}", listener.getClass().getSimpleName());

            listeners.add(listener);
        }

        //------------------------------------------------------------------------------------------------------------
        public AbstractBleCommunication getBleTransport(Project project) {
            // Exposes the cached-or-created BLE transport, which can be null without BLE support.
            return getBleTransportForProject(project);
        }

        //------------------------------------------------------------------------------------------------------------
        public BluetoothCommunicator getBluetoothTransport(Project project) {
            // Exposes the cached-or-created classic Bluetooth transport for the project.
            return getBluetoothTransportForProject(project);
        }

        /**
         * Removing an unregistered listener is a no-op.
         */
        public void removeListener(OnServerResponseListener listener) {
            if (!listeners.contains(listener)) {
                return;
            }

            logger.debug("removeOnServerResponseListener: clazz={}", listener.getClass().getSimpleName());

            listeners.remove(listener);
        }

        /**
         * Same checks and routing as sendServerAction, for bound clients.
         */
        public void sendAction(ServerAction action) {
            sendServerAction(action);
        }

    }
    //-----------------------------------------------------------------------------------------------------------

    /**
     * All communication call backs.
     */
    public interface OnServerResponseListener {

        /**
         * Called every time once a socket's connection state is changed.
         *
         * @param isConnected {@code true} if user is connected {@code false} - otherwise.
         */
        void onConnectionChanged(boolean isConnected);

        /**
         * This is the main callback to get all messages from the server.
         */
        void onServerResponse(ServerResponse serverResponse);

        /**
         * Receives transport errors that handleTransportError lets through, plus the codes connect
         * sends directly.
         */
        void onServerError(int transportId, int transportKind, int code);
    }
    //-----------------------------------------------------------------------------------------------------------

}
