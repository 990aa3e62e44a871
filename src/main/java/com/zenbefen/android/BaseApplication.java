package com.zenbefen.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.zenbefen.android.communication.handlers.ResponseHandlerFactory;
import com.zenbefen.android.login.LoginActionFactory;
import com.zenbefen.android.login.SessionController;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.network.WifiScannerFactory;
import com.zenbefen.android.notifications.FirebaseInitializer;
import com.zenbefen.android.notifications.NotificationWorker;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.action.WidgetFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Base of the app's Application. It owns the stored settings and the signed-in user, the UI
 * cache, the build's policies and the factories that the communication service and the screens
 * take from it. A build supplies its storage, name, theme assets and main screen.
 */
public abstract class BaseApplication extends Application {

    /**
     * The app's stored settings, made by createStorage in onCreate.
     */
    public AppPreferences storage;

    /**
     * Small UI state kept across starts: tab positions, graph periods, selected tiles, GPS state.
     */
    public CacheManager connector;

    private User user;
    private AppConfig config;
    private MetaFieldHelper metaFieldHelper;
    private ReportingPolicy reportingPolicy;
    private CrashNotifier notifier;
    private WifiScannerFactory.BaseWifiScanner wifiScanner;

    private volatile boolean foreground;
    private int activityCount;
    private String serverAddress;

    @Override
    public void onCreate() {
        super.onCreate();

        storage = createStorage();
        AppLogger.init(this, storage.isLogsEnabled(false));
        notifier = createNotifier();

        connector = CacheManager.createInstance(this);
        config = new AppConfig();
        metaFieldHelper = new MetaFieldHelper(true);
        reportingPolicy = createReportingPolicy();

        user = storage.getUser();
        syncUserData();

        // Emoji in widget values are drawn with the font the fonts provider serves; until it has
        // loaded (or if it can't) text is drawn as it is.
        FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms",
                "Noto Color Emoji Compat", ArrayIds.com_google_android_gms_fonts_certs);
        EmojiCompat.init(new FontRequestEmojiCompatConfig(this, fontRequest));
    }

    //-------------------------------------------------------------------------------------------
    // what a build supplies

    /**
     * Theme assets that must be loaded before a profile is shown.
     */
    public abstract String[] getThemeAssetsToPreload();

    protected abstract AppPreferences createStorage();

    /**
     * The app name the server knows this build by; sent with logins, sign-ups and resets.
     */
    public abstract String getAppName();

    public abstract Intent createMainIntent();

    public abstract Class<? extends NotificationWorker> getNotificationClass();

    public abstract boolean isNetworkSyncEnabled();

    public abstract boolean isLocalSyncEnabled();

    /**
     * Whether the app talks to its own private server rather than the cloud.
     */
    public abstract boolean isPrivateServer();

    protected CrashNotifier createNotifier() {
        CrashNotifier crashNotifier = new CrashNotifier();
        crashNotifier.install(this, new CrashNotifier.LogReporter());
        return crashNotifier;
    }

    protected ReportingPolicy createReportingPolicy() {
        return new ReportingPolicy();
    }

    /**
     * Called when the user is loaded from storage, at start and on reload. A build attaches the
     * user to its services here.
     */
    protected void syncUserData() {
    }

    /**
     * Lets a build register its own response handlers before the service handles any reply.
     */
    public void registerResponseHandlers(ResponseHandlerFactory handlerFactory) {
    }

    public LoginActionFactory createStore() {
        return new LoginActionFactory();
    }

    /**
     * The session controller the service starts after a login; none by default.
     */
    public SessionController createRepositoryFactory() {
        return null;
    }

    /**
     * Extra dashboard widgets of the build; none by default.
     */
    public WidgetFactory.WidgetProvider createWidgetFactory() {
        return null;
    }

    /**
     * The screen that sets up a device again; none by default.
     */
    public Intent createIntent(int projectId, int deviceId) {
        return null;
    }

    /**
     * The screen a new account starts on; the main screen by default.
     */
    public Intent getMainIntent() {
        return createMainIntent();
    }

    /**
     * Called when a login or sign-up screen hands over to the main screen (pause) or leaves the
     * sign-up flow (resume). Nothing by default.
     */
    public void pauseSession() {
    }

    public void resumeSession() {
    }

    //-------------------------------------------------------------------------------------------
    // user

    /**
     * The signed-in user, or one with no login. (Context already has a getUser() of its own.)
     */
    public User getAppUser() {
        return user;
    }

    /**
     * Keeps the user and stores it.
     */
    public void updateUser(User user) {
        this.user = user;
        storage.saveUser(user);
    }

    /**
     * Reads the user back from storage, e.g. after the server changed or a login failed.
     */
    public void reloadUser() {
        user = storage.getUser();
        syncUserData();
    }

    public boolean hasSharedAccess() {
        return user.isShared();
    }

    /**
     * Whether the app is signed in, so the service has something to keep connected.
     */
    public boolean isSettingsReady() {
        return !user.isNotLogged() && user.logged;
    }

    /**
     * A remembered login lets the app sign in again on its next start.
     */
    public void setRememberLogin(boolean rememberLogin) {
        storage.setAppIsOn(rememberLogin);
    }

    /**
     * The id this installation is known by on the server, for push registration and shared
     * logins.
     */
    public String getInstanceId() {
        return OsUtil.getDeviceId(this);
    }

    //-------------------------------------------------------------------------------------------
    // connection state

    public boolean isServerConnected() {
        return OsUtil.isNetworkConnected(this);
    }

    /**
     * The address of the server the socket is connected to.
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    //-------------------------------------------------------------------------------------------
    // account

    /**
     * The energy balance the server last reported.
     */
    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    //-------------------------------------------------------------------------------------------
    // build settings

    public AppConfig getConfig() {
        return config;
    }

    public MetaFieldHelper getMetaFieldHelper() {
        return metaFieldHelper;
    }

    public ReportingPolicy getReportingPolicy() {
        return reportingPolicy;
    }

    public void enableLocalMode() {
        config.setLocalMode(true);
    }

    public void disableLocalMode() {
        config.setLocalMode(false);
    }

    /**
     * The app ships the Twitter sign-in library and offers the Twitter widget's settings.
     */
    public boolean isTwitterEnabled() {
        return true;
    }

    public String getVersionInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public WifiScannerFactory.BaseWifiScanner getWifiScanner() {
        if (wifiScanner == null) {
            wifiScanner = WifiScannerFactory.create(this);
        }
        return wifiScanner;
    }

    //-------------------------------------------------------------------------------------------
    // notifications and UI state

    /**
     * The app's own push instance, or null when Firebase cannot be set up for it.
     */
    public FirebaseInstanceId getFirebaseInstance() {
        try {
            FirebaseApp firebaseApp = FirebaseInitializer.getFirebaseApp(this);
            return firebaseApp == null ? null : FirebaseInstanceId.getInstance(firebaseApp);
        } catch (RuntimeException e) {
            AppLogger.logError("BaseApplication", "getFirebaseInstance", e);
            return null;
        }
    }

    /**
     * Keeps the sound a project's notification widget plays.
     */
    public void showNotification(int projectId, String soundUri) {
        NotificationWorker.saveSoundUri(this, projectId, soundUri);
    }

    public Uri getNotificationUri(int projectId) {
        return NotificationWorker.loadSoundUri(this, projectId);
    }

    /**
     * Called when the server answers with a body the app does not handle, which it sends when
     * this app version is outdated.
     */
    public void onBodyResponseReceived() {
        AppLogger.logDebug("server reports an outdated app version {}", getVersionInfo());
    }

    public SharedPreferences getUiPreferences() {
        return getSharedPreferences("ui", Context.MODE_PRIVATE);
    }

    /**
     * Stores each project's scroll positions as "scroll_<id>": tab and position pairs, e.g.
     * "0,120,2,340", the form UserProfile reads back. Only positive positions are kept.
     */
    public void saveScrollPositions() {
        SharedPreferences.Editor editor = getUiPreferences().edit();
        for (Project project : UserProfile.INSTANCE.getProjects()) {
            Tabs tabs = (Tabs) project.getWidgetByType(WidgetType.TABS);
            int tabsCount = tabs == null ? 1 : tabs.getTabsCount();

            StringBuilder value = new StringBuilder();
            for (int i = 0; i < tabsCount; i++) {
                int scrollY = project.getScrollY(i);
                if (scrollY > 0) {
                    if (value.length() > 0) {
                        value.append(',');
                    }
                    value.append(i).append(',').append(scrollY);
                }
            }
            editor.putString(String.format("scroll_%s", project.getId()), value.toString());
        }
        editor.apply();
    }
}
