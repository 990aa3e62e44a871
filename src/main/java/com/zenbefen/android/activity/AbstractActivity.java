/*
 * Base activity that binds to the communication service from onStart to onStop and passes every
 * server response and connection change on to its own registered listeners. Actions sent before
 * the binder arrives wait in a queue that onServiceConnected sends in order. While resumed, it
 * holds a broadcast receiver that shows notification intents as a dialog and hands any other
 * matching action to onIntentReceived. Loaded profiles and single-widget responses are matched
 * against the queued widget requests. The theme is chosen before super.onCreate, then reapplied
 * after creation and on each resume, which tints the toolbar, menu items, status bar and
 * navigation bar.
 */
package com.zenbefen.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.ConnectProgressDialogFragment;
import com.zenbefen.android.fragment.MessageDialogFragment;
import com.zenbefen.android.fragment.RingtoneDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.NotificationResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.notifications.NotificationWorker;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.BitmapUtils;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.WidgetUtil;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.ThemedToolbar;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractActivity extends ThemedActivity implements CommunicationService.OnServerResponseListener {

    //receives notification broadcasts and shows them
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenbefen.android.NOTIFICATION".equals(action)) {
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                int projectId = intent.getIntExtra("projectId", -1);

                if (!TextUtils.isEmpty(message)) {
                    showNotificationDialog(message, title, projectId);
                }

                setResultCode(0);
            } else {
                // Other actions only arrive here if a subclass added them to the filter in
                // configureReceiverFilter.
                onIntentReceived(intent);
            }
        }
    };

    //server response listeners
    private final LinkedBlockingQueue<CommunicationService.OnServerResponseListener> listeners = new LinkedBlockingQueue<>();

    /**
     * Does nothing when the fragment is detached, because getActivity returns null, or when its
     * host is another activity type. Otherwise the action is sent at once, or queued until the
     * service binds.
     */
    public static void dispatchAction(ServerAction action, Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).sendAction(action);
        }
    }

    /**
     * A widgetId of 0 or more targets one widget, filtered by type unless widgetType is null. A
     * negative widgetId with a non-null type targets every widget of that type. A negative
     * widgetId with a null type never matches anything.
     */
    public abstract static class WidgetRequest {
        private int projectId;
        private int widgetId;
        private WidgetType widgetType;

        protected WidgetRequest(int projectId, int widgetId, WidgetType widgetType) {
            this.projectId = projectId;
            this.widgetId = widgetId;
            this.widgetType = widgetType;
        }

        public abstract void onWidgetReceived(int projectId, Widget widget);
    }

    /**
     * Integer.MIN_VALUE means no tint has been set yet; while it holds, onPrepareOptionsMenu
     * leaves menu icons untinted.
     */
    protected int iconColor = Integer.MIN_VALUE;
    /**
     * Null until applyToolbarTheme runs; while it is null, text-only menu items keep their default
     * views.
     */
    private TextStyle headerTextStyle;
    /**
     * True only from onActivityResumed until onPause; onServiceConnected reads it to decide
     * whether the connect progress dialog may be shown.
     */
    protected boolean active = false;

    /**
     * Holds the result of bindService, so onStop only unbinds a connection that was actually made.
     */
    private boolean bound = false;
    //if true, back navigation is enabled, this affects only toolbar
    private boolean backEnabled = false;
    /**
     * Created on first use, and requests are never taken out, so each request fires again on every
     * matching response.
     */
    private LinkedList<WidgetRequest> widgetRequests;

    protected ThemedToolbar toolbar;
    protected CommunicationService.CommunicationBinder service;
    /**
     * Holds actions sent while service is null; they are sent in insertion order and cleared once
     * the binder connects.
     */
    private final LinkedList<ServerAction> pendingActions = new LinkedList<>();
    /**
     * The listener is added before onServiceBound and before the queue is flushed, so responses to
     * the flushed actions already reach this activity.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            service = (CommunicationService.CommunicationBinder) binder;
            service.addListener(AbstractActivity.this);
            onServiceBound(service);
            for (ServerAction action : pendingActions) {
                service.sendAction(action);
            }
            pendingActions.clear();

            BaseApplication app = (BaseApplication) getApplication();
            // The progress dialog is shown here only if the activity is already resumed; if the
            // binder arrives before that, onActivityResumed shows it instead.
            if (usesServiceOnResume() && !app.isForeground() && service != null && active) {
                showConnectProgress();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Actions sent after a disconnect go into pendingActions again until a new binder
            // arrives.
            service = null;
        }
    };

    //======================
    // ON_THEME_CHANGED ACTIONS
    //======================

    protected void onThemeChanged() {
        applyTheme();
    }

    protected boolean shouldApplyTheme() {
        return true;
    }

    protected void configureReceiverFilter(IntentFilter filter) {
    }

    protected void onIntentReceived(Intent intent) {
    }

    //======================
    // ACTIVITY LIFE CYCLE
    //======================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //sets theme before super.onCreate()
        int theme = ThemesManager.getInstance().getNoActionBarStyle();
        // The theme has to be set before super.onCreate so the window is built with the
        // no-action-bar style; setupToolbar then installs the toolbar as the action bar.
        setTheme(theme);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (usesService()) {
            final Intent intent = new Intent(this, CommunicationService.class);
            configureServiceIntent(intent);
            // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives
            // asynchronously, so sendAction calls made until then are queued.
            bound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (service != null) {
            service.removeListener(this);
        }

        if (bound) {
            unbindService(serviceConnection);
            // The field is cleared here because onServiceDisconnected is not called when the
            // client unbinds itself.
            service = null;
        }
    }

    private View contentView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * The first child of android.R.id.content is the root of the layout just passed to
     * setContentView; the keyboard visibility listener is attached to that root.
     */
    private void attachLayoutListener() {
        View view = findViewById(android.R.id.content);
        if (view instanceof ViewGroup) {
            contentView = ((ViewGroup) view).getChildAt(0);
        }
        if (contentView != null) {
            layoutListener = OsUtil.createKeyboardVisibilityListener(this, contentView);
            ViewTreeObserver vto = contentView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // setupToolbar must run after super.setContentView so that findViewById can see the new
        // layout.
        setupToolbar();
        //enable listener
        attachLayoutListener();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupToolbar();
        //enable listener
        attachLayoutListener();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupToolbar();
        //enable listener
        attachLayoutListener();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //disable listener
        if (contentView != null && layoutListener != null) {
            ViewTreeObserver vto = contentView.getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;

        try {
            // Unregistering throws IllegalArgumentException if the receiver was never registered;
            // the error is logged and the pause goes on.
            unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            AppLogger.logError(AbstractActivity.class.getSimpleName(), "unregisterReceiver", e);
        }

        // The activity is removed as a listener on pause and added back in onResume, so a paused
        // activity does not get responses through this registration.
        if (usesService() && service != null) {
            service.removeListener(this);
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (shouldApplyTheme()) {
            // Runs after onCreate has finished, so a subclass's views exist before they are
            // themed. invalidateOptionsMenu makes onPrepareOptionsMenu run again with the current
            // tint and text style.
            onThemeChanged();
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //register notification receiver with priority 100
        IntentFilter filter = new IntentFilter("com.zenbefen.android.NOTIFICATION");

        // Subclasses add their own actions here, before the priority is set.
        configureReceiverFilter(filter);

        // Among the receivers of an ordered broadcast, a higher priority runs earlier, so 100 lets
        // this receiver see notifications before lower-priority ones.
        filter.setPriority(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps.
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
        }

        if (usesService() && service != null) {
            service.addListener(this);
        }

        // Reapplied on every resume, so a theme change made on another screen shows up when the
        // user comes back.
        applyTheme();
    }

    protected boolean usesService() {
        return true;
    }

    protected boolean usesServiceOnResume() {
        return true;
    }

    protected void configureServiceIntent(Intent intent) {
    }

    @CallSuper
    @Override
    protected void onActivityResumed() {
        // When the app reports it is not in the foreground and a binder is already present, the
        // user is returning from the background, so the connect progress dialog is shown.
        // onConnectionChanged hides it once the connection is back.
        super.onActivityResumed();
        if (usesService()) {
            BaseApplication app = (BaseApplication) getApplication();

            if (usesServiceOnResume() && !app.isForeground() && service != null) {
                // User is coming from background...
                showConnectProgress();
            }
        }
        active = true;
    }

    //======================
    // LISTENER MANAGEMENT
    //======================

    public void addListener(CommunicationService.OnServerResponseListener listener) {
        // remove takes out only one occurrence of a listener that was added more than once.
        this.listeners.add(listener);
    }

    public void removeListener(CommunicationService.OnServerResponseListener listener) {
        this.listeners.remove(listener);
    }

    public void addWidgetRequest(WidgetRequest widgetRequest) {
        if (widgetRequests == null) widgetRequests = new LinkedList<>();
        widgetRequests.add(widgetRequest);
    }

    //======================
    // INTERNAL METHODS
    //======================

    /**
     * Called after the {@link CommunicationService} has been bound to the activity
     *
     * @param serviceBinder the communications service where binds
     */
    protected void onServiceBound(CommunicationService.CommunicationBinder serviceBinder) {
    }

    /**
     * By default, back navigation is disabled, and is necessary to enable it manually for each view
     */
    protected void enableBackNavigation() {
        // The flag is kept even without a toolbar, so setupToolbar turns back navigation on once a
        // layout with a toolbar is set.
        backEnabled = true;

        if (toolbar == null) return;
        setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setNavigationListener(View.OnClickListener navigationListener) {
        if (toolbar == null) return;

        // Right-to-left layouts get a different arrow drawable; both icons run the same listener.
        if (toolbar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            toolbar.setNavigationIcon(DrawableIds.arrow_step);
        } else {
            toolbar.setNavigationIcon(DrawableIds.ic_arrow_left);
        }
        toolbar.setNavigationOnClickListener(navigationListener);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every item with an icon gets the icon tint. Before Android M, a drawable that is not
        // tint-aware is wrapped and put back on the item so setTint works. Items with a title but
        // no icon and no action view get an inflated ThemedTextView in the header style, and a
        // click on it calls onOptionsItemSelected. Items that already have an action view are
        // skipped, so calling this again does not inflate them a second time. Returning true keeps
        // the menu shown.
        super.onPrepareOptionsMenu(menu);

        int menuItemsCount = menu.size();
        for (int i = 0; i < menuItemsCount; i++) {
            final MenuItem item = menu.getItem(i);

            if (iconColor != Integer.MIN_VALUE) {
                Drawable drawable = item.getIcon();

                if (drawable != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            && !(drawable instanceof androidx.core.graphics.drawable.TintAwareDrawable)) {
                        drawable = DrawableCompat.wrap(drawable);
                        item.setIcon(drawable);
                    }
                    DrawableCompat.setTint(drawable, iconColor);
                }
            }
            // Without a header text style, only tinting is done and the loop moves on to the next
            // item.
            if (headerTextStyle == null) continue;

            if (!TextUtils.isEmpty(item.getTitle())) {
                if (item.getIcon() == null && item.getActionView() == null) {
                    ThemedTextView menuItemView = (ThemedTextView) getLayoutInflater().inflate(LayoutIds.toolbar_menu_item, null);
                    menuItemView.applyTextStyle(getAppTheme(), headerTextStyle);
                    menuItemView.setText(item.getTitle());

                    menuItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionsItemSelected(item);
                        }
                    });
                    item.setActionView(menuItemView);
                }
            }
        }
        return true;
    }

    protected void setToolbarIconColor(int iconColor) {
        this.iconColor = iconColor;
        if (toolbar != null) {
            Drawable navDrawable = toolbar.getNavigationIcon();
            if (navDrawable != null) {
                // mutate keeps the color filter from changing other drawables that share the same
                // state. Menu icons get the new color the next time the menu is prepared.
                navDrawable.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * The alpha is forced to 255 before BitmapUtils.opaque is applied, so the status bar color is
     * never translucent. setSystemUiVisibility replaces all flags at once, so each branch sets the
     * full set. For example, on API 29 with statusBarLight false and a light theme, the flags
     * become LIGHT_STATUS_BAR plus LIGHT_NAVIGATION_BAR and the navigation bar gets getLightColor.
     */
    protected void applyStatusBarTheme(int statusBarColor, AppTheme appTheme) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        boolean statusBarLight = appTheme.isStatusBarLight();
        boolean isLightTheme = appTheme.isLight();

        final Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(BitmapUtils.opaque(ColorUtils.setAlphaComponent(statusBarColor, 255)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decor = getWindow().getDecorView();
            if (statusBarLight) {
                // The navigation bar color and flag change only above Android O, that is from API
                // 27; on API 23 to 26 only the status bar flag is set.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    if (isLightTheme) {
                        window.setNavigationBarColor(appTheme.getLightColor());
                        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    } else {
                        decor.setSystemUiVisibility(0);
                        window.setNavigationBarColor(appTheme.getDarkColor());
                    }
                } else {
                    decor.setSystemUiVisibility(0);
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    if (isLightTheme) {
                        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        window.setNavigationBarColor(appTheme.getLightColor());
                    } else {
                        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.setNavigationBarColor(appTheme.getDarkColor());
                    }
                } else {
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    public AppTheme getAppTheme() {
        ThemesManager themesManager = ThemesManager.getInstance();
        return themesManager.getCurrentAppTheme();
    }

    /**
     * Any earlier dialog with the same tag is removed in the same transaction that show commits,
     * so the activity holds at most one connect progress dialog.
     */
    protected void showConnectProgress() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment prev = manager.findFragmentByTag("connect_progress");
        FragmentTransaction transaction = manager.beginTransaction();

        if (prev != null) {
            transaction.remove(prev);
        }

        ConnectProgressDialogFragment newFragment = new ConnectProgressDialogFragment();
        newFragment.show(transaction, "connect_progress");
    }

    protected void hideConnectProgress() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment prev = manager.findFragmentByTag("connect_progress");

        if (prev != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(prev);
            transaction.commit();
        }
    }

    protected void showNotificationDialog(String message, String title, int projectId) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment prev = manager.findFragmentByTag("notif_dialog");
        FragmentTransaction transaction = manager.beginTransaction();

        if (prev != null) {
            transaction.remove(prev);
        }

        OsUtil.vibrate(this);

        BaseApplication app = (BaseApplication) getApplication();

        // A null title falls back to the project's name, or to an empty string when the project is
        // unknown, for example when projectId is -1.
        if (title == null) {
            Project project = UserProfile.INSTANCE.getProjectById(projectId);
            title = (project == null) ? "" : project.getName();
        }

        // The dialog is given the sound URI that the application returns for this project.
        RingtoneDialogFragment newFragment = RingtoneDialogFragment.newInstance(title, message,
                app.getNotificationUri(projectId));

        newFragment.show(transaction, "notif_dialog");
    }

    protected void showAlertDialog(@StringRes int messageResId) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment prev = manager.findFragmentByTag("alert_dialog");
        FragmentTransaction transaction = manager.beginTransaction();

        if (prev != null) {
            transaction.remove(prev);
        }

        OsUtil.vibrate(this);

        MessageDialogFragment alertDialog = MessageDialogFragment.newInstanceWithResId(messageResId);
        alertDialog.show(transaction, "alert_dialog");
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Listeners hear about the change before the progress dialog is hidden.
        for (CommunicationService.OnServerResponseListener listener : listeners) {
            listener.onConnectionChanged(connected);
        }
        if (connected) {
            hideConnectProgress();
        }
    }

    @Override
    public void onServerError(int transportId, int transportKind, int code) {
    }

    @CallSuper
    @Override
    public void onServerResponse(ServerResponse response) {
        // Registered listeners get every response first; the widget requests are matched only
        // after that.
        for (CommunicationService.OnServerResponseListener listener : listeners) {
            listener.onServerResponse(response);
        }

        if (response instanceof LoadProfileResponse) {
            if (response.isSuccess()) {
                LoadProfileResponse loadProfile = (LoadProfileResponse) response;

                if (widgetRequests != null) {
                    List<Project> projects = loadProfile.getProjects();
                    if (projects != null) {
                        for (WidgetRequest request : widgetRequests) {
                            // A request whose project is missing from the loaded profile is
                            // skipped.
                            Project project = WidgetUtil.findProjectById(projects, request.projectId);
                            if (project == null) continue;

                            if (request.widgetId >= 0) {
                                Widget widget = project.getWidget(request.widgetId);
                                if (widget != null) {
                                    if (request.widgetType == null || widget.getType() == request.widgetType) {
                                        request.onWidgetReceived(request.projectId, widget);
                                    }
                                }
                            } else if (request.widgetType != null) {
                                Widget[] widgets = project.getWidgetsByType(request.widgetType);
                                for (Widget widget : widgets) {
                                    request.onWidgetReceived(request.projectId, widget);
                                }
                            }
                        }
                    }
                }
            }
        } else if (response instanceof GetWidgetResponse) {
            if (response.isSuccess()) {
                // Returning here is safe because this is the last step of the method.
                if (widgetRequests == null) return;

                GetWidgetResponse getWidgetResponse = (GetWidgetResponse) response;
                int projectId = getWidgetResponse.getProjectId();
                int widgetId = getWidgetResponse.getWidgetId();
                for (WidgetRequest request : widgetRequests) {
                    if (request.projectId != projectId) continue;
                    // For example, a request for project 5, widget 3 and type null fires on a
                    // response for project 5, widget 3. A request for project 5, widget -1 and
                    // type T fires only if the returned widget's type is T.
                    if (request.widgetId >= 0 && request.widgetId == widgetId) {
                        Widget widget = getWidgetResponse.getWidget();
                        if (widget != null) {
                            if (request.widgetType == null || widget.getType() == request.widgetType) {
                                request.onWidgetReceived(projectId, widget);
                            }
                        }
                    } else if (request.widgetId < 0 && request.widgetType != null) {
                        Widget widget = getWidgetResponse.getWidget();
                        if (widget != null) {
                            if (widget.getType() == request.widgetType) {
                                request.onWidgetReceived(projectId, widget);
                            }
                        }
                    }
                }
            }
        } else if (response instanceof NotificationResponse) {
            NotificationResponse notificationResponse = (NotificationResponse) response;

            // Notifications are queued with NotificationWorker whether or not the response reports
            // success, using the notification class the application supplies.
            NotificationWorker.enqueueNotification(this,
                    getZenbefenApp().getNotificationClass(),
                    notificationResponse.getTitle(),
                    notificationResponse.getMessage(),
                    notificationResponse.getProjectId());
        }
    }

    /**
     * Until the binder is connected, actions are queued and later sent by onServiceConnected.
     */
    protected void sendAction(ServerAction action) {
        if (service != null) {
            service.sendAction(action);
        } else {
            pendingActions.add(action);
        }
    }

    private void applyTheme() {
        // The toolbar is themed first; applyHeaderColor then colors the status and navigation bars
        // from the same header style.
        applyToolbarTheme();
        applyHeaderColor();
    }

    protected void applyHeaderColor() {
        AppTheme appTheme = getAppTheme();
        if (appTheme == null) return;

        int backgroundColor = appTheme.parseColor(appTheme.header.getBackgroundColor());
        applyStatusBarTheme(backgroundColor, appTheme);
    }

    protected void applyToolbarTheme() {
        AppTheme appTheme = getAppTheme();
        if (appTheme == null) return;

        if (toolbar != null) {
            toolbar.onThemeChanged(appTheme);
        }

        // A new TextStyle is built from the theme's header style; onPrepareOptionsMenu applies it
        // to text-only menu items.
        headerTextStyle = new TextStyle(appTheme.getTextStyle(appTheme.header.getTextStyle()));

        setToolbarIconColor(appTheme.parseColor(appTheme.header.getIconColor()));

        // Invalidating the menu makes the new icon color and text style reach the menu items.
        invalidateOptionsMenu();
    }

    protected void setupToolbar() {
        // With no toolbar in the layout, no support action bar is set, and titles only go to the
        // window.
        toolbar = findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getTitle());
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
            }

            // This reapplies back navigation that was requested before a layout with a toolbar
            // existed.
            if (backEnabled) enableBackNavigation();
        }
    }

    public BaseApplication getZenbefenApp() {
        return (BaseApplication) getApplication();
    }

}
