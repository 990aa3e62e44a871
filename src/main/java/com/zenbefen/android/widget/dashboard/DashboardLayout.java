/*
 * Shows a project's widgets as views on an 8-column grid, split across tabs, with edit-mode
 * dragging and resizing. DashboardLayout keeps two DashboardPage containers and loads a chosen tab
 * into the hidden one, then animates and swaps them. Each widget view gets a generated id that
 * keys two maps: one holds the widget's id and type, the other the BaseWidget holder that binds
 * it. Holders and views come from a WidgetViewCache pool first and a WidgetFactory second, and are
 * returned to the pool when cleared. Setting a project clears every view, copies the widget list,
 * optionally reflows positions into widgetRects, then selects a tab, which builds that tab's views
 * through loadTab.
 */
package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenbefen.android.BoolIds;
import com.zenbefen.android.CacheManager;
import com.zenbefen.android.FactoryProvider;
import com.zenbefen.android.StyleableAttrs;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.util.Orientations;
import com.zenbefen.android.util.WidgetUtil;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.dashboard.action.WidgetFactory;
import com.zenbefen.android.widget.dashboard.control.JoystickWidget;
import com.zenbefen.android.widget.dashboard.interfaces.TabsWidget;
import com.google.android.material.tabs.TabLayout;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
final public class DashboardLayout extends RelativeLayout
        implements ThemeListener {

    // Gives every DashboardListener callback an empty body so a subclass overrides only what it
    // needs. onTabSelected, inherited from TabSelectListener, has no body here, so concrete
    // subclasses must still supply it.
    public static abstract class DashboardListenerAdapter implements DashboardListener {

        @Override
        public void onWidgetUpdated(Widget widget) {
        }

        @Override
        public void onWidgetSelected(Widget widget) {
        }

        @Override
        public void onEditModeChanged() {
        }

        @Override
        public Widget createWidget(Widget placeholder) {
            // A null result makes addWidgetFromPalette return null without placing anything, so a
            // host that ignores createWidget disables palette drops.
            return null;
        }

        @Override
        public void onWidgetPlaced(Widget widget) {
        }

        @Override
        public void onDragCancelled() {
        }

        @Override
        public void onWidgetRemoved(Widget widget) {
        }

        @Override
        public void onWidgetResized(Widget resizedWidget, boolean tabChanged, int oldId) {
        }

        @Override
        public void onWidgetDeleted(Widget widget) {
        }

        @Override
        public void onLayoutChanged() {
        }

        @Override
        public void onWidgetDragStarted(Widget widget) {
        }

        @Override
        public void onWidgetDropped(Widget widget) {
        }

        @Override
        public void onResizeFrameShown() {
        }

        @Override
        public void onResizeFrameHidden() {
        }
    }

    // Receives callbacks from the dashboard. onWidgetSelected arrives from handleTouchTap for taps
    // on non-tabs widgets. onTabSelected arrives from swapTabLayouts after a swap animation, and
    // from selectTabIndex when reload is false.
    public interface DashboardListener
            extends WidgetSelectListener, TabSelectListener {

        void onWidgetUpdated(Widget widget);

        void onEditModeChanged();

        /**
         * Called by addWidgetFromPalette with the palette placeholder. The returned widget is then
         * given the current tab id and a free grid slot before it is shown.
         */
        Widget createWidget(Widget placeholder);

        /**
         * Fired after the new widget's X and Y are set, but before it is added to the widget list
         * and before its view is created.
         */
        void onWidgetPlaced(Widget widget);

        /**
         * Fired when a tap lands on empty space in edit mode, and from cancelPendingDrag when both
         * edit mode and force are true.
         */
        void onDragCancelled();

        void onWidgetRemoved(Widget widget);

        void onWidgetResized(Widget resizedWidget, boolean tabChanged, int oldId);

        void onWidgetDeleted(Widget widget);

        void onLayoutChanged();

        /**
         * Sent by onWidgetDragStart. onWidgetDropped is sent by onWidgetDragEnd; both set the tabs
         * strip elevation afterwards.
         */
        void onWidgetDragStarted(Widget widget);

        void onWidgetDropped(Widget widget);

        void onResizeFrameShown();

        void onResizeFrameHidden();
    }

    // Per-type click target. setWidgetClickListener stores one per WidgetType, and each one is
    // wrapped in a WidgetClickListener on that type's views.
    public interface WidgetSelectListener {
        void onWidgetSelected(Widget widget);
    }

    // Implemented by tabSelectListener below; tabs view holders report strip selections to it.
    public interface TabSelectListener {
        void onTabSelected(int tabIndex);
    }

    //----------------------------------------------------------------------------------------
    @NonNull
    final Handler handler = new Handler();

    //----------------------------------------------------------------------------------------
    // fields
    private boolean keyboardShowing;
    // Mirrors the "is_showing" extra of the keyboard-state local broadcast and falls back to false
    // when the extra is missing. The receiver is registered in onAttachedToWindow and removed in
    // onDetachedFromWindow. Outside multi-window, a true value makes touches only dismiss the
    // keyboard.
    @NonNull
    private final BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            keyboardShowing = intent.getBooleanExtra("is_showing", false);
        }
    };

    // Set from !project.isActive() in setProjectWidgets or through setEditMode. It decides scroll
    // enabling, the enabled state given to new widget views, touch interception and grid
    // background colours.
    private boolean editMode;
    // True from the moment selectTab starts a swap animation until swapTabLayouts runs. selectTab
    // ignores new requests while it is set.
    private boolean animating;

    // Padding read from XML in initLayout before this layout's own padding is set to zero. Each
    // page then gets paddingLeft on both horizontal sides and paddingTop on both vertical sides.
    private int paddingLeft;
    private int paddingTop;

    // All three colours are filled in by onThemeChanged. The edit colour is used in edit mode;
    // otherwise the active colour is used when the project has widget backgrounds on, and the
    // widget colour when it does not.
    private int editBackgroundColor;
    private int activeBackgroundColor;
    private int widgetBackgroundColor;

    private boolean dragEnabled = true;

    // Elevation in pixels from the theme's tabs shadow style, or 0 when the theme has none. The
    // strip's outline is also shifted down by this amount.
    private int tabsElevation;
    // Strip holding the tabs widget when that widget sits at cell 0. It is a direct child of this
    // layout, outside both pages, and a non-null value is what isTabsViewShown checks.
    @Nullable
    View tabsView;

    // The page on screen. getWidgetsLayout, getScrollView and getGridBackground all read it, so
    // after a swap they refer to the other page object. backgroundTab is created on first need and
    // takes the next tab before the two are swapped.
    DashboardPage foregroundTab;
    DashboardPage backgroundTab;

    //----------------------------------------------------------------------------------------
    // listeners and touch handlers
    private View.OnTouchListener interceptTouchListener;
    // Fallback source of holders; createViewHolder uses it only when the pool has none of the
    // requested type.
    @NonNull
    private final WidgetFactory widgetFactory = new WidgetFactory();
    // Click targets by widget type. A type can map to null, which createWidgetView treats as
    // having no click listener.
    @NonNull
    private final HashMap<WidgetType, WidgetSelectListener> widgetListeners = new HashMap<>();
    // Built once in addTabsView and reused each time the strip is recreated.
    @Nullable
    private TabTouchListener tabsTouchListener;
    // May be null; every call site checks for null before using it.
    private DashboardListener dashboardListener;
    @Nullable
    private DashboardGestureHandler touchHandler;
    // Given to each holder through setEventListener when its view is created. setActionSenderProxy
    // also pushes it onto views already in the foreground grid.
    @Nullable
    private WidgetEventListener actionSenderProxy;

    //----------------------------------------------------------------------------------------
    // project
    WidgetGrid tabState;
    @Nullable
    private Project project;

    //----------------------------------------------------------------------------------------
    // view pools
    @NonNull
    private final SparseArray<ViewWidgetInfo> viewInfos = new SparseArray<>();
    // Keyed by the same generated view ids as viewInfos. Every add and remove path updates both
    // maps together, so a view id present in one is expected in the other.
    @NonNull
    private final SparseArray<BaseWidget> viewHolders = new SparseArray<>();
    @NonNull
    private WidgetViewCache viewPool = new WidgetViewCache();

    //----------------------------------------------------------------------------------------
    // theme
    @Nullable
    private String themeName;

    //----------------------------------------------------------------------------------------
    // animations
    private DashboardAnimator currentAnimator;

    //----------------------------------------------------------------------------------------
    // dragging and resizing of widgets
    private boolean fitToScreen = false;
    DragController dragController;
    ResizeController gridController;
    // Alpha given by loadTab and selectTab to views whose type differs from highlightedType,
    // except the tabs and device-tiles types. With highlightedType null, no fading is applied.
    private float unselectedAlpha = 1.0F;
    @Nullable
    private WidgetType highlightedType = null;

    //----------------------------------------------------------------------------------------
    // widget list
    @NonNull
    private ArrayList<Widget> widgets = new ArrayList<>();
    // Reflowed cell rectangles by widget id, filled only when resizeTiles is set. Wherever a rect
    // exists, it replaces the widget's own x, y, width and height in placement, row counting and
    // visibility checks. It is emptied in clearAllWidgets.
    @NonNull
    private final SparseArray<Rect> widgetRects = new SparseArray<>();

    //----------------------------------------------------------------------------------------
    // scroll sync and tab position persistence
    private boolean syncScroll = true;
    // When true, selectTab and selectTabIndex store the chosen tab index in CacheManager under the
    // project id. disableTabPersistence turns it off.
    private boolean saveTabPosition = true;

    //----------------------------------------------------------------------------------------
    // layout page listener
    @NonNull
    private final DashboardPage.TabScrollChangedListener tabScrollListener = new DashboardPage.TabScrollChangedListener() {

        // Stores each tab's scroll offset in the project so onLayout can restore it. A negative
        // index, such as the -1 given to a background page that holds no tab, is ignored.
        @Override
        public void onScrollChanged(int tabIndex, int scrollY) {
            if (syncScroll && project != null && tabIndex >= 0) {
                project.setScrollY(tabIndex, scrollY);
            }
        }
    };

    @NonNull
    private final TabSelectListener tabSelectListener = new TabSelectListener() {
        @Override
        public void onTabSelected(int tabIndex) {
            // Tapping the tab that is already current re-selects nothing. In edit mode it instead
            // reports the tabs widget to the TABS click listener, so the tabs widget can be
            // edited. Any other tab starts the page swap.
            int currentTab = tabState.getCurrentTab();
            if (currentTab == tabIndex) {
                if (editMode) {
                    WidgetSelectListener selectListener = widgetListeners.get(WidgetType.TABS);
                    if (project != null && selectListener != null) {
                        Widget tabs = WidgetUtil.findWidgetOfType(widgets, WidgetType.TABS);
                        if (tabs != null) {
                            selectListener.onWidgetSelected(tabs);
                        }
                    }
                }
            } else {
                selectTab(tabIndex);
            }
            // Both branches close any resize frame and drop the drag selection, so neither
            // outlives a tab tap.
            gridController.cancel();
            dragController.clearSelection();
        }
    };

    //----------------------------------------------------------------------------------------
    // responsiveness and multi-window support
    private boolean multiWindow = false;
    private boolean resizeTiles = false;

    //----------------------------------------------------------------------------------------
    public DashboardLayout(@NonNull Context context) {
        super(context);

        // Sets up the pages, controllers and theme; no XML attributes are read in this
        // constructor.
        initLayout(context);
    }

    public DashboardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initLayout(context);

        // Attributes are read after initLayout has built the pages. supportedCheck defaults to
        // true and resizeTiles to false; the array is recycled even if a read throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.DashboardLayout, 0, 0);
        boolean supportedCheck;
        try {
            supportedCheck = array.getBoolean(StyleableAttrs.DashboardLayout_supportedCheck, true);
            resizeTiles = array.getBoolean(StyleableAttrs.DashboardLayout_resizeTiles, false);
        } finally {
            array.recycle();
        }

        // With the attribute false, the factory is told to skip its support check when making
        // holders.
        if (!supportedCheck) {
            widgetFactory.disableSupportCheck();
        }
    }

    //----------------------------------------------------------------------------------------
    private void refreshWidgetView(@NonNull View widgetView, @NonNull Widget widget, boolean forceRedraw) {
        // Binds the widget to its view through its holder. An invalidate and forceLayout follow
        // when forceRedraw is set, or whenever the project is inactive (edit mode), so edit-time
        // changes show at once.
        if (project == null) {
            return;
        }

        BaseWidget holder = getOrCreateViewHolder(widgetView, widget);
        holder.onBind(widgetView, project, widget);

        if (forceRedraw || !project.isActive()) {
            widgetView.invalidate();
            widgetView.forceLayout();
        }
    }

    //----------------------------------------------------------------------------------------
    private int nextViewId() {
        // Keeps drawing ids from View.generateViewId until one is not already a key in viewInfos.
        // This keeps each widget view's id tied to a single map entry.
        int viewId = View.generateViewId();
        //skipping ids already used by widget views
        if (viewInfos.get(viewId) != null) {
            return nextViewId();
        }
        return viewId;
    }

    //----------------------------------------------------------------------------------------
    @Nullable
    private View findWidgetAt(float x, float y) {
        // The coordinates are in the grid's content space, so callers add the scroll offset first.
        // The dragged widget's own view is skipped, and the first child in child order whose
        // bounds strictly contain the point is returned; points on an edge miss.
        ViewGroup layout = getWidgetsLayout();

        int childCount = layout.getChildCount();
        View ignoreView = null;
        if (dragController.isDragging()) {
            ignoreView = findViewByWidgetId(dragController.getDraggedWidgetId());
        }

        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child == ignoreView) {
                continue;
            }

            float ty = child.getY();
            float tx = child.getX();
            if (x > tx && x < (tx + child.getWidth()) &&
                    y > (ty) && y < (ty + child.getHeight())) {
                return child;
            }
        }
        return null;
    }

    //----------------------------------------------------------------------------------------
    private void initLayout(Context context) {
        // Order matters here: padding is read before it is set to zero, and both controllers exist
        // before onThemeChanged runs, because it calls applyTheme on them.
        touchHandler = new DashboardGestureHandler(this);
        tabState = new WidgetGrid();

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        setPadding(0, 0, 0, 0);

        // With clipping off, child views may draw outside this layout's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);

        foregroundTab = new DashboardPage(context);
        foregroundTab.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        // The foreground page is added first. getAndInitBackgroundTab later inserts the background
        // page at index 1 and addTabsView places the strip at index 2.
        addView(foregroundTab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        gridController = new ResizeController(this);
        gridController.addFrame();

        dragController = new DragController(this);
        dragController.init();

        // Applies the current app theme so colours, elevation and grid cells are set before any
        // project is shown.
        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    // Builds the tabs strip from a holder and registers it in both maps like a grid widget, so
    // lookups and clearing paths can find its holder by view id.
    private void addTabsView(@NonNull Tabs tabs) {
        Context context = getContext();

        BaseWidget viewHolder = createViewHolder(tabs.getType());
        View tabLayout = viewHolder.createView(context, project, tabs);
        viewHolder.setEventListener(tabLayout, actionSenderProxy);

        int viewId = nextViewId();
        tabLayout.setId(viewId);
        viewInfos.put(viewId, new ViewWidgetInfo(tabs));
        viewHolders.put(viewId, viewHolder);

        TabsWidget tabsWidget = (TabsWidget) viewHolder;
        // Strip selections go to tabSelectListener, and touches go through tabsTouchListener,
        // which reports single taps to the TABS click listener without consuming the event.
        tabsWidget.setSelectionListener(tabLayout, tabSelectListener);

        if (tabsTouchListener == null) {
            tabsTouchListener = new TabTouchListener(getContext());
        }
        tabLayout.setOnTouchListener(tabsTouchListener);

        this.tabsView = tabLayout;
        ViewCompat.setElevation(tabsView, tabsElevation);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline starts tabsElevation pixels below the view's top, so the shadow is cast
            // from a rectangle shorter than the strip.
            tabsView.setOutlineProvider(new ViewOutlineProvider(){

                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRect(view.getLeft(),
                            view.getTop() + tabsElevation,
                            view.getRight(),
                            view.getBottom());
                }
            });
        }

        //setting height for one row
        TextSizingGridLayout layout = getWidgetsLayout();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int minDimen = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Derives the strip height from the smaller screen side split into 8 columns. For example,
        // a 1080-pixel side with 40 pixels of horizontal padding gives (1080 - 40) / 8 = 130, and
        // the compound multiply truncates 130 * 1.35 = 175.5 to 175.
        int cellSize = (minDimen - layout.getHorizontalPadding()) / 8;
        cellSize *= 1.35F; //tab row is 35% taller than a cell
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, cellSize);
        // The strip is a direct child of this layout rather than of a page, so it stays fixed
        // while the pages' scroll containers move.
        addView(tabsView, 2, layoutParams);

        //removing first row line
        foregroundTab.gridDrawable.hideRow(0);
        // Row 0 sits under the strip, so its grid line is hidden on both pages. The call also
        // creates the background page if it is missing.
        getAndInitBackgroundTab().gridDrawable.hideRow(0);
    }

    // Runs when the swap animation ends or is cancelled. The newly shown page scrolls unless in
    // edit mode, and the current tab is taken from its tabPosition. The old page is hidden and
    // locked but keeps its views, so switching straight back lets selectTab rebind instead of
    // rebuilding.
    private void swapTabLayouts() {
        animating = false;

        DashboardPage tempTab = foregroundTab;
        foregroundTab = backgroundTab;
        backgroundTab = tempTab;

        foregroundTab.scrollContainer.setScrollEnabled(!editMode);

        tabState.setCurrentTab(foregroundTab.tabPosition);

        backgroundTab.setVisibility(View.INVISIBLE);
        backgroundTab.scrollContainer.setScrollEnabled(false);

        if (dashboardListener != null) {
            dashboardListener.onTabSelected(tabState.getCurrentTab());
        }
    }

    // Calls onShow on the holder of each view in the page whose widget is still in the list. Views
    // whose widget was removed are skipped.
    private void resumeLayoutWidgets(@NonNull DashboardPage page) {
        ViewGroup layout = page.widgetsLayout;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            Widget widget = WidgetUtil.findWidgetById(widgets, info.widgetId);
            //failed to find widget
            if (widget == null) {
                continue;
            }

            // getting view
            BaseWidget viewHolder = getOrCreateViewHolder(child, widget);
            viewHolder.onShow();
        }
    }

    // Counterpart of resumeLayoutWidgets: calls onHide for each view in the page whose widget
    // still exists.
    private void pauseLayoutWidgets(@NonNull DashboardPage page) {
        ViewGroup layout = page.widgetsLayout;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            Widget widget = WidgetUtil.findWidgetById(widgets, info.widgetId);
            //failed to find widget
            if (widget == null) {
                continue;
            }

            // getting view
            BaseWidget viewHolder = getOrCreateViewHolder(child, widget);
            viewHolder.onHide();
        }
    }

    // Creates the background page on first use and copies the single-row setting and, on resizable
    // screens, the multi-window flag. The theme is looked up by the stored name, or the current
    // app theme is used when none is stored. The page starts invisible at child index 1.
    @NonNull
    private DashboardPage getAndInitBackgroundTab() {
        //check if we have background tab's view
        if (backgroundTab != null) {
            return backgroundTab;
        }

        //creating background view
        backgroundTab = new DashboardPage(getContext());
        backgroundTab.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        backgroundTab.setVisibility(INVISIBLE);
        backgroundTab.setOnTabScrollChangedListener(tabScrollListener);

        //checking single frame status of foreground layout
        if (foregroundTab.widgetsLayout.isSingleRow()) {
            backgroundTab.widgetsLayout.enableSingleRow();
        }

        backgroundTab.scrollContainer.setVerticalScrollBarEnabled(
                backgroundTab.widgetsLayout.isVerticalScrollBarEnabled());

        if (getResources().getBoolean(BoolIds.screen_resizable)) {
            backgroundTab.widgetsLayout.setInMultiWindowOrLandscape(multiWindow);
            backgroundTab.scrollContainer.setInMultiWindowOrLandscape(multiWindow);
        }

        //initializing theme
        AppTheme theme = this.themeName == null ?
                ThemesManager.getInstance().getCurrentAppTheme() :
                ThemesManager.getInstance().findTheme(this.themeName);
        // The resolved name is stored so later lookups through getAppTheme find the same theme.
        this.themeName = theme.getName();
        applyThemeToLayout(backgroundTab, theme, theme.projectStyle);

        //adding to container
        addView(backgroundTab, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return backgroundTab;
    }

    // Detaches the strip's listeners, unbinds it and returns view and holder to the pool as the
    // TABS type before dropping its map entries. Row 0 grid lines then show again on both pages.
    private void removeTabsView() {
        if (tabsView != null) {
            BaseWidget viewHolder = getOrCreateViewHolder(tabsView, getTabs());
            viewHolder.setEventListener(tabsView, null);

            TabsWidget tabsWidget = (TabsWidget) viewHolder;
            tabsWidget.setSelectionListener(tabsView, null);
            viewHolder.unbindView(tabsView);

            tabsView.setOnClickListener(null);
            tabsView.setOnTouchListener(null);

            removeViewInLayout(tabsView);
            viewPool.recycle(WidgetType.TABS, tabsView, viewHolder);

            // The id is read before tabsView is set to null, because the map entries are keyed by
            // it.
            int tabViewId = tabsView.getId();
            viewHolders.remove(tabViewId);
            viewInfos.remove(tabViewId);

            tabsView = null;
        }

        //making first line visible
        if (backgroundTab != null) {
            backgroundTab.gridDrawable.showRow(0);
        }
        foregroundTab.gridDrawable.showRow(0);
    }

    // Finds the first child in the page whose stored widget id matches, detaches its listeners and
    // returns it to the pool. The loop stops at that first match.
    private void removeWidgetView(@NonNull DashboardPage page, @NonNull Widget widget) {
        int widgetId = widget.getId();

        ViewGroup layout = page.widgetsLayout;
        for (int i = 0, n = layout.getChildCount(); i < n; i++) {
            View child = layout.getChildAt(i);

            int id = child.getId();

            ViewWidgetInfo info = viewInfos.get(id);
            if (widgetId != info.widgetId) {
                continue;
            }

            layout.removeView(child);

            WidgetType type = widget.getType();
            BaseWidget viewHolder = getOrCreateViewHolder(child, widget);
            viewHolder.setEventListener(child, null);
            if (type == WidgetType.TABS) {
                TabsWidget tabsWidget = (TabsWidget) viewHolder;
                tabsWidget.setSelectionListener(child, null);
                child.setOnTouchListener(null);
            }
            //removing click listener
            if (widgetListeners.containsKey(type) &&
                    widgetListeners.get(type) != null) {
                viewHolder.setClickListener(child, widget, null);
            }
            viewHolder.unbindView(child);

            child.setOnClickListener(null);
            viewPool.recycle(type, child, viewHolder);

            viewInfos.remove(id);
            viewHolders.remove(id);
            break;
        }
    }

    // Recycles every view on both pages and the strip, then empties both maps so no stale ids
    // remain.
    private void clearAllWidgets() {
        this.widgetRects.clear();
        clearLayout(foregroundTab.widgetsLayout);
        if (backgroundTab != null) {
            clearLayout(backgroundTab.widgetsLayout);
        }

        //removing extra views
        if (isTabsViewShown()) {
            removeTabsView();
        }

        viewInfos.clear();
        viewHolders.clear();
    }

    // Replaces the dashboard's contents. Old views are recycled first, then the given list is
    // copied into the dashboard's own list. An empty or null list leaves an empty grid.
    private void setProjectWidgets(Project project, @Nullable List<Widget> widgetsList) {
        clearAllWidgets();

        this.project = project;

        //creating new list of widgets
        widgets.clear();
        if (widgetsList != null) {
            widgets.addAll(widgetsList);
        }

        //re-dock widgets to fit on 8 column layout
        if (this.resizeTiles) {
            // Reflows positions for 8 columns and the visible row count, writing results into
            // widgetRects; the Widget objects keep their stored coordinates.
            WidgetUtil.reflowWidgets(widgets, 8,
                    getWidgetsLayout().getVisibleRowsCount(), widgetRects);
        }

        //initializing tab position
        tabState.setProject(project, widgets);
        int tabIndex = 0;
        // Starts from tab 0 unless a tabs widget supplies another index below.
        foregroundTab.tabPosition = 0;

        // Without a project no tab is loaded: the grid background fields are cleared and the
        // background page is marked as holding no tab.
        if (project == null) {
            // reset project background
            getGridBackground().setFields(null);

            if (backgroundTab != null) {
                backgroundTab.tabPosition = -1;
            }

        } else {
            // The field is written directly instead of through setEditMode. New widget views read
            // it for their enabled state, and selectTabIndex reads it for scrolling.
            editMode = !project.isActive();

            final Tabs tabs = (Tabs) WidgetUtil.findWidgetOfType(widgets, WidgetType.TABS);
            if (tabs != null) {
                //getting selected index from tabs widget
                tabIndex = tabs.getSelectedIndex();
                //setting state to background so it will not reset tab position
                getAndInitBackgroundTab().tabPosition = -1;
            }

            if (fitToScreen) {
                //checking if we have dimens already available
                if (getMeasuredHeight() > 0) {
                    selectTabIndex(tabIndex, true);
                } else {
                    //setting current, but deferring view setup to after first layout
                    tabState.setCurrentTab(tabIndex);
                }
            } else {
                selectTabIndex(tabIndex, true);
            }
        }
    }

    // Empties the grid and, if the strip is present, removes it as well.
    private void clearLayoutIfTabs(@NonNull TextSizingGridLayout layout) {
        clearLayout(layout);

        if (isTabsViewShown()) {
            removeTabsView();
        }
    }

    // Draws the view at its current scale into an ARGB_8888 bitmap of the given size; content
    // outside the size is cut off. Bitmap.createBitmap throws for a width or height of zero or
    // less.
    private static Bitmap captureBitmap(@NonNull View view, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        view.draw(canvas);
        return result;
    }

    // Passes the new enabled state to the holder and then forces a redraw. Views whose widget is
    // no longer in the list are left alone.
    private void setViewEnabled(View view, boolean enabled) {
        ViewWidgetInfo info = viewInfos.get(view.getId());
        Widget widget = WidgetUtil.findWidgetById(widgets, info.widgetId);
        if (widget == null) {
            return;
        }
        BaseWidget viewHolder = getOrCreateViewHolder(view, widget);
        viewHolder.setEnabledState(view, project, widget, enabled);

        refreshWidgetView(view, widget, true);
    }

    // Takes a holder from the pool when one of this type was recycled, and otherwise asks the
    // factory for a new one.
    @NonNull
    private BaseWidget createViewHolder(@NonNull WidgetType type) {
        BaseWidget widget = viewPool.obtainHolder(type);

        if (widget == null) {
            widget = widgetFactory.obtainWidget(getContext(), type);
        }

        return widget;
    }

    // Rebuilds the page for a tab: empties the grid, ensures the strip, sets the grid background,
    // then adds one view per widget on this tab or on every tab (-1). `from` reaches
    // setRowsForLayout as updateCells, so true skips the page's layout request there.
    private void loadTab(@NonNull DashboardPage page, int tabIndex, boolean from) {
        if (project == null) {
            return;
        }

        // check if tabs view is shown
        if (isTabsViewShown()) {
            clearLayout(page.widgetsLayout);
        } else {
            //cleaning layout
            clearLayoutIfTabs(page.widgetsLayout);
        }

        //setting new tab position
        page.tabPosition = tabIndex;

        // setting scroll position
        int scrollY = project.getScrollY(tabIndex);

        //adding tab view
        Tabs tabs = getTabs();
        if (tabs != null) {
            // The strip is created here only when the tabs widget is at row 0 and no strip exists
            // yet; an existing strip is just rebound.
            if (tabs.getY() == 0 && tabsView == null) {
                addTabsView(tabs);
            }
            if (isTabsViewShown()) {
                BaseWidget viewHolder = getOrCreateViewHolder(tabsView, tabs);
                viewHolder.onBind(tabsView, project, tabs);
            }
        }

        //getting current grid cells
        getGridBackground().setFields(tabState.getCurrentTabGrid());

        WidgetType type;
        // A copy is walked, since addWidgetView drops widgets that lie past the grid from the list.
        for (Widget widget : new ArrayList<>(widgets)) {
            // With fitToScreen, only widgets overlapping the viewport from scrollY to scrollY plus
            // this view's measured height get views. For example, with scrollY 0, height 1000 and
            // rowY giving 1200 for a widget's top row, 1200 > 1000 and the widget is skipped.
            if (fitToScreen) {
                int bottom = scrollY + getMeasuredHeight();

                TextSizingGridLayout layout = getWidgetsLayout();
                Rect rect = widgetRects.get(widget.getId());

                int y = rect == null ? widget.getY() : rect.top;
                int yBottom = rect == null ? widget.getY() + widget.getHeight() : rect
                        .bottom;

                int top = layout.rowY(y);
                int widgetBottom = layout.rowY(yBottom);

                boolean visible = (top <= bottom) && (widgetBottom >= scrollY);
                if (!visible) {
                    continue;
                }
            }

            View widgetView = null;
            if (widget.getTabId() == -1) {
                //skipping widgets outside of tabs while the tabs view is shown
                if (isTabsViewShown()) {
                    continue;
                }

                // For the tabs widget at cell 0, addWidgetView returns the strip, not a grid view.
                widgetView = addWidgetView(page, widget);
            } else if (widget.getTabId() == tabIndex) {
                widgetView = addWidgetView(page, widget);
            }

            //hiding view if in drag mode
            if (widgetView != null) {
                // A widget being dragged keeps an invisible view after reloads, so only the drag
                // visual shows it.
                if (widget.getId() == dragController.getDraggedWidgetId()) {
                    widgetView.setVisibility(INVISIBLE);
                }

                type = widget.getType();
                // Only views of other types fade; the tabs and device-tiles types are exempt, and
                // nothing fades while highlightedType is null.
                if (highlightedType != null && type != highlightedType &&
                        type != WidgetType.TABS &&
                        type != WidgetType.DEVICE_TILES) {
                    widgetView.setAlpha(unselectedAlpha);
                }
            }
        }

        //adjusting dimens
        setRowsForLayout(page, dragController.isDragging() ? 90 : getBestRowsForTab(tabIndex), from);

        FactoryProvider.getFactoryInstance().getLogger().debug("SCROLLTO dashboard");
    }

    // Rebinds one widget's view without forcing a redraw. It applies only when the widget belongs
    // to the page's tab or to every tab (-1), and only to the first child whose stored id matches.
    private void refreshWidgetInLayout(@NonNull DashboardPage page, int widgetId) {
        if (project == null) {
            return;
        }

        Widget widget = getWidgetById(widgetId);
        if (widget == null) {
            return;
        }

        if (widget.getTabId() != page.tabPosition && widget.getTabId() != -1) {
            return;
        }

        ViewGroup layout = page.widgetsLayout;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            if (widget.getId() == info.widgetId) {
                refreshWidgetView(child, widget, false);
                break;
            }
        }
    }

    //----------------------------------------------------------------------------------------
    public void setEditMode(boolean newState, boolean animate) {
        // Scrolling is locked in edit mode. The background grid is set to its target colour and
        // alpha at once; the foreground is set below, or by the animator when animate is true.
        // Without a project only the flag and the foreground grid change.
        getScrollView().setScrollEnabled(!newState);

        GridDrawable fDrawable = foregroundTab.gridDrawable;
        // The active colour needs both a project and widget backgrounds turned on; otherwise the
        // plain widget colour is used.
        boolean active = project != null && project.isWidgetBackgroundOn();
        int color = active ? activeBackgroundColor : widgetBackgroundColor;
        if (backgroundTab != null) {
            //refreshing background for animation
            GridDrawable gridDrawable = backgroundTab.gridDrawable;
            gridDrawable.setColor(newState ? editBackgroundColor : color);
            // 0xFF shows the grid fully in edit mode; 0 hides it outside edit mode.
            gridDrawable.setAlpha(newState ? 0xFF : 0);
        }

        // check if project has been set
        if (project == null) {
            this.editMode = newState;

            fDrawable.setColor(newState ? editBackgroundColor : color);
            fDrawable.setAlpha(newState ? 0xFF : 0);
            return;
        }

        // Views are enabled or disabled only on a real change, so repeating the same state does
        // not rebind every view.
        if (this.editMode != newState) {
            // save new edit mode
            this.editMode = newState;

            //enabling views
            setWidgetViewsEnabled(!newState);
        }

        if (animate) {
            // The animator handles the foreground transition, while background views get their
            // theme refreshed at once because they are not on screen.
            DashboardAnimator animator = DashboardAnimator.createEditMode(this, newState, project.isWidgetBackgroundOn());
            startAnimation(animator);

            //background page items
            if (backgroundTab != null) {
                Context context = getContext();
                ViewGroup layout = backgroundTab.widgetsLayout;
                int childCount = layout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View widgetView = layout.getChildAt(i);

                    ViewWidgetInfo viewWidgetInfo = viewInfos.get(widgetView.getId());
                    Widget widget = getWidgetById(viewWidgetInfo.widgetId);
                    if (widget == null) {
                        continue;
                    }

                    BaseWidget viewHolder = getOrCreateViewHolder(widgetView, widget);
                    viewHolder.refreshTheme(context, widgetView, project);
                }
            }
        } else {
            // else refreshing widget themes
            Context context = getContext();

            Tabs tabs = getTabs();
            if (tabs != null && isTabsViewShown()) {
                BaseWidget viewHolder = getOrCreateViewHolder(tabsView, tabs);
                viewHolder.refreshTheme(context, tabsView, project);
            }

            ViewGroup layout = foregroundTab.widgetsLayout;
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View widgetView = layout.getChildAt(i);

                ViewWidgetInfo viewWidgetInfo = viewInfos.get(widgetView.getId());
                Widget widget = getWidgetById(viewWidgetInfo.widgetId);
                if (widget == null) {
                    continue;
                }

                BaseWidget viewHolder = getOrCreateViewHolder(widgetView, widget);
                viewHolder.refreshTheme(context, widgetView, project);
            }

            //background page items
            if (backgroundTab != null) {
                layout = backgroundTab.widgetsLayout;
                childCount = layout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View widgetView = layout.getChildAt(i);

                    ViewWidgetInfo viewWidgetInfo = viewInfos.get(widgetView.getId());
                    Widget widget = getWidgetById(viewWidgetInfo.widgetId);
                    if (widget == null) {
                        continue;
                    }

                    BaseWidget viewHolder = getOrCreateViewHolder(widgetView, widget);
                    viewHolder.refreshTheme(context, widgetView, project);
                }
            }

            // Without animation, the foreground grid takes its final colour and alpha right after
            // the views are rethemed.
            fDrawable.setColor(newState ? editBackgroundColor : color);
            fDrawable.setAlpha(newState ? 0xFF : 0);
        }

        // Any open resize frame is closed on every mode change that has a project.
        gridController.cancel();
    }

    //----------------------------------------------------------------------------------------
    public void flingScroll(int velocityY) {
        // Does nothing when all rows fit on screen, when flinging down at the bottom edge, or when
        // flinging up at the top. For example, with a 2000-pixel grid in an 800-pixel view,
        // scrollY 1200 is the bottom, so a positive velocity returns early.
        TextSizingGridLayout layout = getWidgetsLayout();
        if (layout.getRows() == layout.getVisibleRowsCount()) {
            return;
        }

        ScrollView scrollView = getScrollView();

        if (velocityY > 0) {
            if (scrollView.getScrollY() == layout.getMeasuredHeight() - scrollView.getMeasuredHeight()) {
                return;
            }
        } else if (velocityY < 0) {
            if (scrollView.getScrollY() == 0) {
                return;
            }
        }

        scrollView.fling(velocityY);
    }

    //----------------------------------------------------------------------------------------
    void updateWidgetLayoutParams(View dragView, @NonNull Widget widget) {
        // getting rect if present
        Rect rect = widgetRects.get(widget.getId());
        // acquiring dimens
        TextSizingGridLayout.GridLayoutParams layoutParams = (TextSizingGridLayout.GridLayoutParams) dragView.getLayoutParams();
        // updating row
        layoutParams.setRow(rect == null ? widget.getY() : rect.top);
        // Spans come from the rect's height and width (bottom minus top, right minus left) when a
        // reflowed rect exists, and otherwise from the widget.
        layoutParams.setRowSpan(rect == null ? widget.getHeight() : rect.height());
        // updating column
        layoutParams.setColumn(rect == null ? widget.getX() : rect.left);
        layoutParams.setColumnSpan(rect == null ? widget.getWidth() : rect.width());
        // apply to the view
        TextSizingGridLayout layout = getWidgetsLayout();
        // updateViewLayout makes the grid remeasure the moved view; the holder then rebinds it to
        // the widget.
        layout.updateViewLayout(dragView, layoutParams);

        BaseWidget viewHolder = getOrCreateViewHolder(dragView, widget);
        viewHolder.onBind(dragView, project, widget);
        //redrawing view
        dragView.invalidate();
    }

    //----------------------------------------------------------------------------------------
    public void refreshAllWidgets() {
        // Forces a rebind and redraw for every view in the foreground grid only; the background
        // page is left as is.
        final ViewGroup layout = getWidgetsLayout();
        for (int i = 0, n = layout.getChildCount(); i < n; i++) {
            View child = layout.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            Widget widget = getWidgetById(info.widgetId);

            if (widget == null) {
                continue;
            }
            refreshWidgetView(child, widget, true);
        }
    }

    // Finds the lowest bottom row of any widget on the tab or on every tab, never below the
    // visible row count and capped at 90. For example, with 12 visible rows and a widget at y 20
    // and height 4, the result is 24; a bottom of 95 gives 90.
    int getBestRowsForTab(int tabIndex) {
        List<Widget> widgetsList = getWidgets();
        int bestRow = getWidgetsLayout().getVisibleRowsCount();
        for (Widget widget : widgetsList) {
            if (widget.getTabId() != tabIndex && widget.getTabId() != -1) {
                continue;
            }

            // getting rect if present
            Rect rect = widgetRects.get(widget.getId());
            int rectBottom = rect == null ? widget.getY() + widget.getHeight() : rect.bottom;
            bestRow = Math.max(rectBottom, bestRow);
        }
        return Math.min(bestRow, 90);
    }

    //---------------------------------------------------------------
    public void refreshWidgetsOfType(WidgetType type) {
        if (project == null) {
            return;
        }

        // Foreground grid only: each widget of the type is matched to the first child carrying its
        // id and then redrawn.
        ViewGroup layout = getWidgetsLayout();
        for (Widget widget : widgets) {
            if (widget.getType() != type) {
                continue;
            }

            // finding widget view
            for (int i = 0, n = layout.getChildCount(); i < n; i++) {
                View widgetView = layout.getChildAt(i);

                ViewWidgetInfo info = viewInfos.get(widgetView.getId());

                if (info.widgetId == widget.getId()) {
                    refreshWidgetView(widgetView, widget, true);
                    break;
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------
    @Nullable
    View findViewAtTouch(@NonNull MotionEvent event) {
        // Adds the scroll offset to the touch's y, so the point is in grid content space as
        // findWidgetAt expects.
        return findWidgetAt(event.getX(), event.getY() + getScrollView().getScrollY());
    }

    //----------------------------------------------------------------------------------------
    @NonNull
    public BaseWidget getViewHolder(@NonNull View view) {
        // Plain map lookup. Unlike getOrCreateViewHolder, it creates nothing when the view id has
        // no entry.
        return viewHolders.get(view.getId());
    }

    // When the view id has no holder entry, a holder is taken from the pool or factory and bound
    // to the existing view. That holder is returned without being stored in viewHolders.
    @NonNull
    public BaseWidget getOrCreateViewHolder(@NonNull View view, @NonNull Widget widget) {
        final int viewId = view.getId();
        BaseWidget viewHolder = viewHolders.get(viewId);
        if (viewHolder == null) {
            viewHolder = createViewHolder(widget.getType());
            viewHolder.bindView(getContext(), project, widget, view);
        }
        return viewHolder;
    }

    //----------------------------------------------------------------------------------------
    @Nullable
    Bitmap captureWidgetBitmap(@NonNull View childAt, @NonNull Widget widget) {
        TextSizingGridLayout grid = getWidgetsLayout();

        // The size comes from the widget's own cell counts times the grid steps, not from
        // widgetRects. For example, 2 × 1 cells with steps of 130 give 260 × 130 pixels.
        int w = widget.getWidth() * grid.getWidthStep();
        int h = widget.getHeight() * grid.getHeightStep();

        //binding widget data to the view
        BaseWidget viewHolder = getOrCreateViewHolder(childAt, widget);
        viewHolder.onBind(childAt, project, widget);
        //redrawing view
        childAt.invalidate();

        //drawing the view to the bitmap
        Bitmap bitmap;
        // When memory runs out, a garbage collection is requested and null is returned, so callers
        // must handle a missing bitmap.
        try {
            bitmap = captureBitmap(childAt, w, h);
        } catch (OutOfMemoryError error) {
            System.gc();
            bitmap = null;
        }
        return bitmap;
    }

    @Nullable
    View findViewByWidgetId(int widgetId) {
        // Searches only the foreground grid; findViewInLayout below searches a given page.
        ViewGroup layout = getWidgetsLayout();
        for (int i = 0, n = layout.getChildCount(); i < n; i++) {
            View child = layout.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            if (widgetId == info.widgetId) {
                return child;
            }
        }
        return null;
    }

    @Nullable
    View findViewInLayout(@NonNull DashboardPage page, int widgetId) {
        ViewGroup layout = page.widgetsLayout;
        for (int i = 0, n = layout.getChildCount(); i < n; i++) {
            View child = layout.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            if (widgetId == info.widgetId) {
                return child;
            }
        }
        return null;
    }

    //----------------------------------------------------------------------------------------
    @Nullable
    public Widget getWidgetById(int widgetId) {
        return WidgetUtil.findWidgetById(widgets, widgetId);
    }

    @Nullable
    public Widget getFirstWidgetOfType(@NonNull WidgetType type) {
        // Returns the first match in list order, which onWidgetSelectedPlaceholder can change by
        // moving a widget to the end.
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                return widget;
            }
        }
        return null;
    }

    //----------------------------------------------------------------------------------------
    @Nullable
    Widget getWidgetForViewId(int viewID) {
        // Yields null for view ids the dashboard did not register; getWidgetIdForViewId returns -1
        // in the same case.
        ViewWidgetInfo info = viewInfos.get(viewID);
        if (info == null) {
            return null;
        }
        return getWidgetById(info.widgetId);
    }

    //----------------------------------------------------------------------------------------
    int getWidgetIdForViewId(int viewID) {
        ViewWidgetInfo info = viewInfos.get(viewID);
        if (info == null) {
            return -1;
        }
        return info.widgetId;
    }

    @Nullable
    public View findViewForWidget(@NonNull Widget widget) {
        return findViewByWidgetId(widget.getId());
    }

    //----------------------------------------------------------------------------------------
    public boolean hasTabsWidget() {
        if (project == null) {
            return false;
        }
        return WidgetUtil.containsWidgetType(widgets, WidgetType.TABS);
    }

    //----------------------------------------------------------------------------------------
    /**
     * Closes keyboard.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is only hidden when the input method accepts text. The focused view's
        // window token is preferred, with this layout's token as the fallback.
        if (imm != null && imm.isAcceptingText()) {
            View currentFocus = findFocus();

            if (currentFocus == null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            } else {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    //----------------------------------------------------------------------------------------
    boolean isTabsViewShown() {
        return tabsView != null;
    }

    //----------------------------------------------------------------------------------------
    void handleTouchTap(@NonNull MotionEvent event) {
        // A tap ends any drag selection first. An empty spot in edit mode reports onDragCancelled,
        // a tabs widget goes to handleTabTap, and any other widget is reported as selected.
        if (dragController.isDragging()) {
            dragController.clearSelection();
        }

        View child = findViewAtTouch(event);
        if (child == null) {
            if (editMode) {
                // nothing was tapped
                if (dashboardListener != null) {
                    dashboardListener.onDragCancelled();
                }
            }
            return;
        }

        Widget widget = getWidgetForViewId(child.getId());
        if (widget == null) {
            return;
        }

        if (widget.getType() == WidgetType.TABS) {
            handleTabTap(event, child);
        } else {
            if (dashboardListener != null) {
                dashboardListener.onWidgetSelected(widget);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    void onWidgetDragStart(@NonNull Widget widget) {
        if (dashboardListener != null) {
            dashboardListener.onWidgetDragStarted(widget);
        }

        if (tabsView != null) {
            ViewCompat.setElevation(tabsView, tabsElevation);
        }
    }

    void onWidgetDragEnd(@NonNull Widget widget) {
        if (getDashboardListener() != null) {
            getDashboardListener().onWidgetDropped(widget);
        }

        // The tabs strip is passed tabsElevation again when the widget is dropped.
        if (tabsView != null) {
            ViewCompat.setElevation(tabsView, tabsElevation);
        }
    }

    // Only a forced cancel in edit mode reaches the listener; other calls do nothing.
    void cancelPendingDrag(boolean force) {
        if (!editMode) {
            return;
        }

        if (!force) {
            return;
        }
        if (dashboardListener != null) {
            dashboardListener.onDragCancelled();
        }
    }

    //----------------------------------------------------------------------------------------
    public void releaseViewPool() {
        viewPool.clear();
    }

    //----------------------------------------------------------------------------------------
    void handleTabTap(@NonNull MotionEvent event, View child) {
        // Handles a tabs widget laid out as a TabLayout inside the grid, so it returns when the
        // strip is shown. Each tab's left and right are shifted by the strip's horizontal scroll
        // before comparing with the tap's x; for example, with scrollX 100, a tab at 300–500
        // covers 200–400.
        if (!(child instanceof TabLayout)) {
            return;
        }

        Tabs tabs = (Tabs) WidgetUtil.findWidgetOfType(widgets, WidgetType.TABS);

        // check if we have any tabs and the tabs view is not shown
        if (tabs == null || isTabsViewShown()) {
            return;
        }

        TabLayout tabLayout = (TabLayout) child;
        ViewGroup parent = (ViewGroup) tabLayout.getChildAt(0);

        // If no tab contains the tap, the current tab is kept and the tap becomes a click on the
        // layout.
        int tappedTabIndex = tabState.getCurrentTab();

        int scrollOffset = tabLayout.getScrollX();

        // looping through tabs to detect touch position
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            child = parent.getChildAt(i);
            // checking X coordinate
            int tapX = (int) event.getX();
            int childLeft = child.getLeft() - scrollOffset;
            int childRight = child.getRight() - scrollOffset;
            boolean withinChild = (tapX >= childLeft && tapX <= childRight);

            if (withinChild) {
                tappedTabIndex = i;
                break;
            }
        }

        if (tappedTabIndex == tabState.getCurrentTab()) {
            tabLayout.performClick();
            return;
        }

        selectTab(tappedTabIndex);
    }

    // When the tabs widget has moved to row 0 and no strip exists, a strip is built and the
    // widget's grid views on both pages are removed.
    void ensureTabsView() {
        Tabs tabs = getTabs();
        if (tabs != null) {
            //making sure tab is set to Y:0
            if (tabs.getY() == 0 && tabsView == null) {
                addTabsView(tabs);
                removeWidgetView(foregroundTab, tabs);
                removeWidgetView(backgroundTab, tabs);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    public void resumeAllWidgets() {
        // Widgets stay paused in edit mode; pauseAllWidgets has the same guard.
        if (editMode) {
            return;
        }

        resumeLayoutWidgets(foregroundTab);
        if (backgroundTab != null) {
            resumeLayoutWidgets(backgroundTab);
        }
    }

    //----------------------------------------------------------------------------------------
    @Override
    public void onThemeChanged(@NonNull AppTheme theme) {
        // Recomputes colours and tab elevation, passes the theme to both controllers and pages,
        // and rethemes the strip. initLayout also calls it before any project exists, when getTabs
        // returns null.
        this.themeName = theme.getName();

        ProjectStyle projectStyle = theme.projectStyle;

        editBackgroundColor = theme.parseColor(projectStyle.getBackgroundColor());
        activeBackgroundColor = theme.getProjectActiveBackgroundColor();
        widgetBackgroundColor = theme.getWidgetBackgroundColor();

        invalidate();

        final ShadowStyle shadowStyle = theme.getShadowStyle(theme.widget.tabs.shadow);
        tabsElevation = shadowStyle == null ? 0 : shadowStyle.getElevation(getContext());

        dragController.applyTheme(theme);
        gridController.applyTheme(theme);

        applyThemeToLayout(foregroundTab, theme, projectStyle);
        if (backgroundTab != null) {
            applyThemeToLayout(backgroundTab, theme, projectStyle);
        }

        Tabs tabs = getTabs();
        if (tabsView != null && tabs != null) {
            BaseWidget viewHolder = getOrCreateViewHolder(tabsView, tabs);
            viewHolder.applyThemeIfChanged(getContext(), tabsView, tabs, project);
            ViewCompat.setElevation(tabsView, tabsElevation);
        }
    }

    //----------------------------------------------------------------------------------------
    public void onWidgetSelectedPlaceholder(@NonNull Widget widget) {
        //moving widget to the end of the list
        if (widgets.remove(widget)) {
            // Only a widget already in the list is moved. List order is the order loadTab adds
            // views and the order getFirstWidgetOfType searches. The refresh rebinds the widget's
            // views without reordering them.
            widgets.add(widget);
            refreshWidgetAcrossTabs(widget.getId());
        }
    }

    //----------------------------------------------------------------------------------------
    int getActiveBackgroundColor() {
        return activeBackgroundColor;
    }

    @NonNull
    AppTheme getAppTheme() {
        // Resolves the theme by the name stored by onThemeChanged or getAndInitBackgroundTab.
        return ThemesManager.getInstance().findTheme(themeName);
    }

    //----------------------------------------------------------------------------------------
    int getBestRowsCount() {
        return getBestRowsForTab(tabState.getCurrentTab());
    }

    //----------------------------------------------------------------------------------------
    DashboardListener getDashboardListener() {
        return dashboardListener;
    }

    int getEditBackgroundColor() {
        return editBackgroundColor;
    }

    // Returns the foreground page's drawable, so after a swap this is a different object.
    public GridDrawable getGridBackground() {
        return foregroundTab.gridDrawable;
    }

    @Nullable
    public Project getProject() {
        return project;
    }

    ScrollContainer getScrollView() {
        return foregroundTab.scrollContainer;
    }

    //----------------------------------------------------------------------------------------
    public int getTabId() {
        return tabState.getCurrentTab();
    }

    @Nullable
    Tabs getTabs() {
        if (project == null) {
            return null;
        }
        return (Tabs) WidgetUtil.findWidgetOfType(widgets, WidgetType.TABS);
    }

    public int getTabsCount() {
        return tabState.getTabCount();
    }

    //----------------------------------------------------------------------------------------
    public float getTextSizeMax() {
        // Reads the text size named "primary" from the foreground grid, or 0 before the foreground
        // page exists.
        if (foregroundTab == null) {
            return 0F;
        }
        return foregroundTab.widgetsLayout.getTextSize("primary");
    }

    //----------------------------------------------------------------------------------------
    public String getThemeName() {
        return themeName;
    }

    int getWidgetBackground() {
        return widgetBackgroundColor;
    }

    List<Widget> getWidgets() {
        return widgets;
    }

    public TextSizingGridLayout getWidgetsLayout() {
        return foregroundTab.widgetsLayout;
    }

    int getWidgetsLayoutHeight() {
        TextSizingGridLayout grid = getWidgetsLayout();
        // Height of the best row count plus paddings. For example, 12 rows at a 100-pixel step, 20
        // top, 20 bottom and 10 extra per side give 1200 + 20 + 20 + 20 = 1260.
        return getBestRowsCount() * grid.getHeightStep() + grid.getLayoutPaddingTop() +
                grid.getLayoutPaddingBottom() + grid.getExtraPaddingVertical() * 2;
    }

    //----------------------------------------------------------------------------------------
    void setDisallowIntercept(boolean disallowIntercept) {
        // Applies to both pages, so the parent chain above either scroll container stops or
        // resumes intercepting touches.
        foregroundTab.scrollContainer.requestDisallowInterceptTouchEvent(disallowIntercept);
        if (backgroundTab != null) {
            backgroundTab.scrollContainer.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    //----------------------------------------------------------------------------------------
    public void pauseAllWidgets() {
        if (editMode) {
            return;
        }

        pauseLayoutWidgets(foregroundTab);
        if (backgroundTab != null) {
            pauseLayoutWidgets(backgroundTab);
        }
    }

    //----------------------------------------------------------------------------------------
    public void registerWidgetFactory(WidgetFactory.WidgetProvider widgetProvider) {
        widgetFactory.addProvider(widgetProvider);
    }

    //----------------------------------------------------------------------------------------
    public void setWidgetClickListener(WidgetType type, @Nullable WidgetSelectListener listener) {
        // The stored listener applies to views created later. Existing foreground views of the
        // type get a new wrapper now, while background views keep their old one. A null listener
        // still gets a wrapper whose clicks do nothing.
        widgetListeners.put(type, listener);

        ViewGroup layout = getWidgetsLayout();
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            Widget widget = getWidgetById(info.widgetId);
            if (widget == null || widget.getType() != type) {
                continue;
            }

            BaseWidget viewHolder = getOrCreateViewHolder(child, widget);
            viewHolder.setClickListener(child, widget, new WidgetClickListener(listener));
        }
    }

    // Looks up cell drawables by resource name in this app's package; getIdentifier returns 0 for
    // names it cannot find. Colours follow edit mode, then each view rethemes only if its theme
    // changed, and finally the grid itself.
    private void applyThemeToLayout(@NonNull DashboardPage page, @NonNull AppTheme theme, @NonNull ProjectStyle projectStyle) {
        Resources resources = getResources();

        int cellResId = resources.getIdentifier(projectStyle.getCellResId(),
                "drawable", getContext().getPackageName());
        int highlightCellResId = resources.getIdentifier(projectStyle.getHighlightCellResId(),
                "drawable", getContext().getPackageName());
        GridDrawable gridDrawable = page.gridDrawable;
        gridDrawable.setCells(resources, cellResId, highlightCellResId);

        if (editMode) {
            gridDrawable.setColor(editBackgroundColor);
            // Each call also sets this layout's own background. Both pages compute the same
            // colour, so the order of calls does not matter.
            setBackgroundColor(editBackgroundColor);
            gridDrawable.setAlpha(0xFF);
        } else {
            boolean active = project != null && project.isWidgetBackgroundOn();
            int color = active ? activeBackgroundColor : widgetBackgroundColor;
            gridDrawable.setColor(color);
            setBackgroundColor(color);
            gridDrawable.setAlpha(0);
        }

        Context context = getContext();
        TextSizingGridLayout grid = page.widgetsLayout;
        int n = grid.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = grid.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            Widget widget = getWidgetById(info.widgetId);
            if (widget == null) {
                continue;
            }

            BaseWidget viewHolder = getOrCreateViewHolder(child, widget);
            viewHolder.applyThemeIfChanged(context, child, widget, project);
        }
        grid.applyTheme(theme);
    }

    //----------------------------------------------------------------------------------------
    private View addWidgetView(@NonNull DashboardPage page, @NonNull Widget widget) {
        if (project == null) {
            return null;
        }

        // getting rect if present
        Rect rect = widgetRects.get(widget.getId());
        int index = rect == null ? widget.getY() * 8 + widget.getX()
                : rect.top * 8 + rect.left;

        if (widget.getType() == WidgetType.TABS && index == 0) {
            if (tabsView == null) {
                addTabsView((Tabs) widget);
            }
            return tabsView;
        }

        if (index < 0 || index >= 720) {
            int id = widget.getId();
            Widget existingWidget = project.getWidget(id);
            if (existingWidget != null) {
                project.removeWidget(existingWidget);
                widgets.remove(existingWidget);
            }
            return null;
        }

        TextSizingGridLayout layout = page.widgetsLayout;
        View widgetView = createWidgetView(layout, widget, index);

        // The grid grows when a widget's bottom row reaches past the current row count, so tall
        // widgets are not cut off.
        int bottom = rect == null ? widget.getY() + widget.getHeight() : rect.bottom;
        if (bottom >= layout.getRows()) {
            setRowsForLayout(page, bottom, false);
        }

        requestLayout();
        return widgetView;
    }

    // Ignored while a swap is running or without a project. It records the tab, persists it, makes
    // sure the background page holds the tab, then animates. Both the end and cancel callbacks
    // lead to swapTabLayouts.
    private void selectTab(int tabIndex) {
        if (animating || project == null) {
            return;
        }

        Tabs tabs = getTabs();

        if (tabs != null) {
            tabs.setValue(String.valueOf(tabIndex));
        }

        //saving selected tab position
        if (saveTabPosition) {
            CacheManager.getInstance().putTabPosition(project.getId(), tabIndex);
        }

        getAndInitBackgroundTab();

        // A background page that already holds this tab, such as the page shown just before, is
        // rebound in place instead of rebuilt.
        if (backgroundTab.tabPosition != tabIndex) {
            // loading tab view
            loadTab(backgroundTab, tabIndex, false);

            backgroundTab.widgetsLayout.requestLayout();
            backgroundTab.widgetsLayout.invalidate();
            // Focus is cleared so a focused view on the outgoing tab does not keep it.
            clearFocus();
        } else {
            //updating tab properties
            if (tabs != null) {
                refreshWidgetInLayout(backgroundTab, tabs.getId());
            }

            //rebinding widgets of the tab
            for (Widget widget : widgets) {
                if (widget.getTabId() != tabIndex) {
                    continue;
                }

                // Only widgets with exactly this tab id are rebound here; shared (-1) widgets are
                // not.
                View widgetView = findViewInLayout(backgroundTab, widget.getId());
                if (widgetView != null) {
                    BaseWidget viewHolder = getOrCreateViewHolder(widgetView, widget);
                    viewHolder.onBind(widgetView, project, widget);

                    if (widget.getId() == dragController.getDraggedWidgetId()) {
                        widgetView.setVisibility(INVISIBLE);
                    }

                    WidgetType type = widget.getType();
                    if (highlightedType != null && type != highlightedType &&
                            type != WidgetType.TABS &&
                            type != WidgetType.DEVICE_TILES) {
                        widgetView.setAlpha(unselectedAlpha);
                    }
                }
            }
        }

        if (tabsView != null) {
            // The strip is raised again so it stays above both pages while they animate.
            tabsView.bringToFront();
        }

        animating = true;

        DashboardAnimator animator = DashboardAnimator.createSwap(this,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        swapTabLayouts();
                    }
                });
        startAnimation(animator);
    }

    // Returns every view and its holder to the pool, then removes all views. If a view's widget
    // has left the list, the type stored in ViewWidgetInfo and the registered holder are used
    // instead.
    private void clearLayout(@NonNull TextSizingGridLayout layout) {
        for (int i = 0, n = layout.getChildCount(); i < n; i++) {
            View child = layout.getChildAt(i);

            int id = child.getId();

            ViewWidgetInfo info = viewInfos.get(id);

            Widget widget = getWidgetById(info.widgetId);
            WidgetType type = widget == null ? info.widgetType : widget.getType();
            BaseWidget vh = widget == null ? getViewHolder(child) :
                    getOrCreateViewHolder(child, widget);
            vh.setEventListener(child, null);
            if (widget != null) {
                vh.setClickListener(child, widget, null);
            }
            if (type == WidgetType.TABS) {
                TabsWidget tabsWidget = (TabsWidget) vh;
                tabsWidget.setSelectionListener(child, null);
            }
            vh.unbindView(child);

            child.setOnClickListener(null);
            viewPool.recycle(type, child, vh);

            viewHolders.remove(id);
            viewInfos.remove(id);
        }
        layout.removeAllViews();
    }

    //----------------------------------------------------------------------------------------
    /**
     * Sets project with the provided list of widgets.
     *
     * @param project    the project to set
     * @param widgetList the widgets to show
     */
    public void setProjectWidgetList(Project project, @Nullable WidgetList widgetList) {
        // A null list clears the widgets while keeping the project.
        if (widgetList != null) {
            setProjectWidgets(project, widgetList.toList());
        } else {
            setProjectWidgets(project, null);
        }
    }

    //----------------------------------------------------------------------------------------
    /**
     * Sets project with the widgets of the template for provided tile ID.
     *
     * @param project     the project to set
     * @param deviceTiles the deviceTiles to take widgets from
     * @param tileId      the template id
     */
    public void setDeviceTilesProject(Project project, DeviceTiles deviceTiles, int tileId) {
        // A null project or an unknown template id clears the dashboard through setProject(null).
        if (project == null) {
            setProject(null);
            return;
        }

        // getting tile template
        TileTemplate tileTemplate = deviceTiles.getTemplateById(tileId);
        if (tileTemplate == null) {
            setProject(null);
            return;
        }

        setProjectWidgetList(project, tileTemplate.getWidgets());
    }

    //----------------------------------------------------------------------------------------
    @Override
    protected void onAttachedToWindow() {
        // Scroll listeners and the keyboard receiver are attached here and detached in
        // onDetachedFromWindow, so each attach is paired with one release.
        super.onAttachedToWindow();
        foregroundTab.setOnTabScrollChangedListener(tabScrollListener);
        if (backgroundTab != null) {
            backgroundTab.setOnTabScrollChangedListener(tabScrollListener);
        }
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(keyboardReceiver, new IntentFilter("com.zenbefen.android.ACTION_KEYBOARD_STATE_CHANGED"));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tears everything down: callbacks, receiver, views, pool, controllers, any running
        // animation, widgets and project. After reattaching, a project must be set again.
        super.onDetachedFromWindow();
        //cleaning up all pending callbacks
        handler.removeCallbacksAndMessages(null);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(keyboardReceiver);

        foregroundTab.setOnTabScrollChangedListener(null);
        if (backgroundTab != null) {
            backgroundTab.setOnTabScrollChangedListener(null);
        }

        // Views go back to the pool before the pool is cleared, so the recycled ones are dropped
        // too.
        clearAllWidgets();
        viewPool.clear();
        viewHolders.clear();

        dragController.reset();
        gridController.release();

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        widgets.clear();
        project = null;
    }

    //----------------------------------------------------------------------------------------
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checks run in order: no project, then an intercept listener, then the keyboard, then
        // edit mode. Anything not caught falls through to the children.
        if (project == null) {
            return false;
        }

        if (interceptTouchListener != null) {
            return true;
        }

        //without multi-window a touch while the keyboard is showing only hides it
        if (!editMode && !multiWindow && keyboardShowing) {
            return true;
        }

        // In edit mode every touch is taken except those in the strip's vertical band, which the
        // strip handles itself. For example, with the strip at 0–175, a touch at y 100 passes
        // through.
        if (editMode && isEnabled()) {
            if (tabsView != null) {
                boolean withinTab = ev.getY() >= tabsView.getTop() &&
                        ev.getY() < tabsView.getBottom();
                //checking if we touched on tab view
                return !withinTab;
            }
            return true;
        }
        return false;
    }

    //----------------------------------------------------------------------------------------
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When scroll sync is on, each page's scroll is restored from the project if it differs.
        // With fitToScreen, an empty grid or a restored scroll reloads the current tab, which also
        // finishes a load deferred in setProjectWidgets.
        super.onLayout(changed, l, t, r, b);

        if (project == null) {
            return;
        }

        boolean tabsChanged = false;
        if (syncScroll) {
            int scrollY = project.getScrollY(foregroundTab.tabPosition);
            if (foregroundTab.scrollContainer.getScrollY() != scrollY) {
                foregroundTab.scrollContainer.scrollTo(0, scrollY);
                tabsChanged = true;
            }
            if (backgroundTab != null) {
                scrollY = project.getScrollY(backgroundTab.tabPosition);
                if (backgroundTab.scrollContainer.getScrollY() != scrollY) {
                    backgroundTab.scrollContainer.scrollTo(0, scrollY);
                    tabsChanged = true;
                }
            }
        }

        if (fitToScreen) {
            TextSizingGridLayout layout = getWidgetsLayout();

            //checking if we need to adjust tab if no widgets been laid out
            if (layout.getChildCount() == 0 || tabsChanged) {
                selectTabIndex(tabState.getCurrentTab(), true);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed while the background page is visible, that is during a swap.
        if (backgroundTab != null && backgroundTab.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (interceptTouchListener != null) {
            return interceptTouchListener.onTouch(this, event);
        }

        //if keyboard showing with no multiwindow, only dismissing keyboard
        if (!multiWindow && keyboardShowing) {
            hideKeyboard();
            return true;
        }

        // Gestures go to DashboardGestureHandler only after the intercept listener and keyboard
        // checks pass.
        return touchHandler.onTouch(event);
    }

    //----------------------------------------------------------------------------------------
    /**
     * Sets widgets list.
     *
     * @param widgets the list of widgets.
     */
    public void setWidgets(@NonNull Project project, @NonNull List<Widget> widgets) {
        setProjectWidgets(project, widgets);
    }

    //----------------------------------------------------------------------------------------
    /**
     * Marks tab as visible.
     *
     * @param tabIndex the tab index to be displayed
     * @param reload   {@code true} to skip the extra layout request and the tab selection callback
     */
    public void selectTabIndex(int tabIndex, boolean reload) {
        // checking project for null
        if (project == null) {
            return;
        }

        // setting tab index
        tabState.setCurrentTab(tabIndex);

        // getting tab widget
        Tabs tabsWidget = getTabs();

        // tabState was updated first because loadTab reads the current tab's grid from it. The
        // tabs widget's value and strip are then brought into line with the index.
        if (tabsWidget != null) {
            tabsWidget.setValue(String.valueOf(tabIndex));

            //updating
            if (tabsView != null) {
                BaseWidget tabsViewHolder = getOrCreateViewHolder(tabsView, tabsWidget);
                tabsViewHolder.onBind(tabsView, project, tabsWidget);
            }
        }

        // loading widgets into current layout
        loadTab(foregroundTab, tabIndex, reload);
        foregroundTab.scrollContainer.setScrollEnabled(!editMode);
        ViewGroup layout = foregroundTab.widgetsLayout;
        // With reload true, the grid is invalidated but gets no extra layout request, and no tab
        // callback fires.
        if (!reload) {
            layout.requestLayout();
        }
        layout.invalidate();

        // saving selected tab position
        if (saveTabPosition) {
            CacheManager.getInstance().putTabPosition(project.getId(), tabIndex);
        }

        if (!reload && dashboardListener != null) {
            dashboardListener.onTabSelected(tabIndex);
        }
    }

    //----------------------------------------------------------------------------------------
    @Override
    public void scrollBy(int x, int y) {
        final TextSizingGridLayout layout = getWidgetsLayout();
        if (layout.getRows() == layout.getVisibleRowsCount()) {
            return;
        }

        ScrollView view = getScrollView();

        // Upward scrolls are clamped at the top. For example, scrollY 50 with y -80 becomes y -50.
        // Nothing moves when all rows are visible.
        int newY = view.getScrollY() + y;
        if (newY < 0) {
            y = -view.getScrollY();
        }
        view.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        final ScrollView view = getScrollView();
        // The x argument is ignored; only the foreground scroll container scrolls vertically.
        view.scrollTo(0, y);
    }

    //----------------------------------------------------------------------------------------
    /**
     * Sets value reporting proxy for the dashboard.
     *
     * @param proxy the proxy to be set
     */
    public void setActionSenderProxy(@NonNull WidgetEventListener proxy) {
        // Views created later get the proxy when they are built. Existing foreground views are
        // updated here, while background views keep their old proxy.
        this.actionSenderProxy = proxy;

        ViewGroup layout = getWidgetsLayout();
        int n = layout.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = layout.getChildAt(i);

            ViewWidgetInfo info = viewInfos.get(child.getId());
            Widget widget = getWidgetById(info.widgetId);
            if (widget == null) {
                continue;
            }

            BaseWidget holder = getOrCreateViewHolder(child, widget);
            holder.setEventListener(child, proxy);
        }
    }

    //----------------------------------------------------------------------------------------
    /**
     * Sets listener for the dashboard action callbacks.
     *
     * @param dashboardListener the listener to be set
     */
    public void setDashboardListener(DashboardListener dashboardListener) {
        this.dashboardListener = dashboardListener;
    }

    //----------------------------------------------------------------------------------------
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    //----------------------------------------------------------------------------------------
    public void setDuplicateEnabled(boolean duplicateEnabled) {
        this.dragController.setDuplicateMode(duplicateEnabled);
    }

    //---------------------------------------------------------------------------------------
    public void setForcedSize(boolean forcedSize) {
        this.foregroundTab.scrollContainer.setForcedSize(forcedSize);
        if (this.backgroundTab != null) {
            this.backgroundTab.scrollContainer.setForcedSize(forcedSize);
        }
    }

    //---------------------------------------------------------------------------------------
    /**
     * Switches the layouts to multi-window or landscape mode when the screen is resizable.
     *
     * @param changing is changing
     */
    public void setInMultiWindowOrLandscape(boolean changing) {
        // The flag is stored even on non-resizable screens, where it still affects touch handling.
        // The layouts only switch mode when the screen is resizable, and a background page created
        // later copies the flag.
        multiWindow = changing;
        if (getResources().getBoolean(BoolIds.screen_resizable)) {
            foregroundTab.widgetsLayout.setInMultiWindowOrLandscape(changing);
            foregroundTab.scrollContainer.setInMultiWindowOrLandscape(multiWindow);
            if (backgroundTab != null) {
                backgroundTab.widgetsLayout.setInMultiWindowOrLandscape(changing);
                backgroundTab.scrollContainer.setInMultiWindowOrLandscape(multiWindow);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    /**
     * Sets listener that receives touch events before the dashboard handles them.
     *
     * @param listener the listener to be set
     */
    public void setInterceptTouchListener(View.OnTouchListener listener) {
        interceptTouchListener = listener;
    }

    public void setProject(@Nullable Project project) {
        // A null project passes a null list, which clears the dashboard.
        setProjectWidgetList(project, project != null ? project.getWidgets() : null);
    }

    //----------------------------------------------------------------------------------------
    /**
     * Sets vertical scroll support.
     *
     * @param support {@code true} if supported
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean support) {
        foregroundTab.scrollContainer.setVerticalScrollBarEnabled(support);
        if (backgroundTab != null) {
            backgroundTab.scrollContainer.setVerticalScrollBarEnabled(support);
        }
    }

    //----------------------------------------------------------------------------------------
    public void setWidgetViewsEnabled(boolean enabled) {
        // disabling controls
        ViewGroup layout = foregroundTab.widgetsLayout;
        // Both pages' views are updated, including the hidden one, so a swap shows the right
        // state.
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setViewEnabled(layout.getChildAt(i), enabled);
        }

        if (backgroundTab != null) {
            layout = backgroundTab.widgetsLayout;
            childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setViewEnabled(layout.getChildAt(i), enabled);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    void startAnimation(@NonNull DashboardAnimator newAnimator) {
        // Only one animator runs at a time; a new one cancels the previous before starting.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        currentAnimator = newAnimator;
        newAnimator.start();
    }

    //----------------------------------------------------------------------------------------
    View createWidgetViewForTab(@NonNull Widget widget, int index) {
        TextSizingGridLayout grid = getWidgetsLayout();
        return createWidgetView(grid, widget, index);
    }

    // Splits the cell index into row and column; for example, index 19 gives row 2, column 3. A
    // pooled view of the type is offered to the holder, which returns the view to use. Listeners
    // and a fresh id are attached, and the view is placed with the rect's or widget's span.
    View createWidgetView(@NonNull TextSizingGridLayout grid, @NonNull Widget widget, int index) {
        int width, height;

        // getting rect if present
        Rect rect = widgetRects.get(widget.getId());

        width = rect == null ? widget.getWidth() : rect.width();
        height = rect == null ? widget.getHeight() : rect.height();

        int row = index / 8;
        int column = index % 8;

        WidgetType type = widget.getType();
        BaseWidget viewHolder = createViewHolder(type);
        View reuseView = viewPool.obtainView(type);
        View widgetView = viewHolder.bindView(getContext(), project, widget, reuseView);

        viewHolder.setEventListener(widgetView, actionSenderProxy);
        if (type == WidgetType.TABS) {
            TabsWidget tabsWidget = (TabsWidget) viewHolder;
            tabsWidget.setSelectionListener(widgetView, tabSelectListener);
        }
        // New views are disabled in edit mode so their controls do not react while editing.
        viewHolder.setEnabledState(widgetView, project, widget, !editMode);

        int viewId = nextViewId();
        widgetView.setId(viewId);

        //registering view
        viewInfos.put(viewId, new ViewWidgetInfo(widget));
        viewHolders.put(viewId, viewHolder);

        // applying proper click listener
        if (widgetListeners.containsKey(type)) {
            WidgetSelectListener listener = widgetListeners.get(type);
            if (listener != null) {
                viewHolder.setClickListener(widgetView, widget,
                        new WidgetClickListener(listener));
            }
        }

        // adding view to the layout
        TextSizingGridLayout.GridLayoutParams params =
                (TextSizingGridLayout.GridLayoutParams) grid.generateDefaultLayoutParams();

        params.setRow(row);
        params.setRowSpan(height);
        params.setColumn(column);
        params.setColumnSpan(width);

        grid.addView(widgetView, params);
        return widgetView;
    }

    public void updateJoysticks(Orientations.ScreenOrientation orientation) {
        // Only joysticks with a view in the foreground grid get the orientation; the project must
        // be set.
        for (Widget widget : project.getWidgetsByType(WidgetType.TWO_AXIS_JOYSTICK)) {
            View view = findViewForWidget(widget);
            if (view != null) {
                BaseWidget bw = getOrCreateViewHolder(view, widget);
                if (bw instanceof JoystickWidget) {
                    ((JoystickWidget) bw).setOrientation(orientation);
                }
            }
        }
    }

    public void disableScrollSync() {
        this.syncScroll = false;
    }

    void setForegroundRows(int rows, boolean updateCells) {
        setRowsForLayout(foregroundTab, rows, updateCells);
    }

    public void disableTabPersistence() {
        saveTabPosition = false;
    }

    // Sets the row count on both the grid and its drawable. With updateCells true, the layout
    // request is skipped. Below the tab's best row count, the drawable draws one extra row; for
    // example, 12 rows against a best of 20 draws 13.
    void setRowsForLayout(@NonNull DashboardPage page, int rows, boolean updateCells) {
        page.widgetsLayout.setRows(rows);
        //requesting layout unless skipped
        if (!updateCells) {
            page.widgetsLayout.requestLayout();
            page.widgetsLayout.invalidate();
        }

        page.gridDrawable.setRows(rows);

        //check if we went outside of best layout scheme
        if (rows < getBestRowsForTab(page.tabPosition)) {
            page.gridDrawable.setDrawRows(rows + 1);
        }
    }

    public void resetWidgetLayouts() {
        // Both pages return to single-row mode; the background page also copies this flag when it
        // is first created.
        foregroundTab.widgetsLayout.enableSingleRow();
        if (backgroundTab != null) {
            backgroundTab.widgetsLayout.enableSingleRow();
        }
    }

    //----------------------------------------------------------------------------------------
    public void refreshWidgetAcrossTabs(int widgetId) {
        refreshWidgetInLayout(foregroundTab, widgetId);
        if (backgroundTab != null) {
            refreshWidgetInLayout(backgroundTab, widgetId);
        }
    }

    //----------------------------------------------------------------------------------------
    Widget addWidgetFromPalette(@NonNull Widget placeholder) {
        // Types that report isSingleSupported are refused, and so are drops with no listener, no
        // created widget or no free slot. A found slot such as 21 becomes row 2, column 5. The
        // listener hears onWidgetPlaced before the widget joins the list and its view is added to
        // the foreground grid.
        WidgetType type = placeholder.getType();
        if (type.isSingleSupported()) {
            return null;
        }

        DashboardListener listener = dashboardListener;
        if (listener == null) {
            return null;
        }

        Widget widget = listener.createWidget(placeholder);
        if (widget == null) {
            return null;
        }

        widget.setTabId(getTabId());

        // finding next available slot
        int index = tabState.placeWidget(widget);
        if (index < 0) {
            return null;
        }

        // updating widget position
        widget.setY(index / 8); // row
        widget.setX(index % 8); // column

        if (dashboardListener != null) {
            dashboardListener.onWidgetPlaced(widget);
        }

        widgets.add(widget);

        // adding widget to the view
        TextSizingGridLayout grid = getWidgetsLayout();
        View newWidgetView = createWidgetView(grid, widget, index);
        newWidgetView.setVisibility(VISIBLE);

        return widget;
    }

    //--------------------------------------------------------------------------------------------
    private static class ViewWidgetInfo {

        /**
         * Snapshot of a view's widget type and id, taken when the view is registered. clearLayout
         * uses it to recycle the view even after its widget has left the list.
         */
        final WidgetType widgetType;
        final int widgetId;

        ViewWidgetInfo(Widget widget) {
            this.widgetType = widget.getType();
            this.widgetId = widget.getId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // An exact class match is required, so subclasses never compare equal.
            if (o == null || ViewWidgetInfo.class != o.getClass()) {
                return false;
            }

            ViewWidgetInfo that = (ViewWidgetInfo) o;
            if (widgetId != that.widgetId) {
                return false;
            }
            if (widgetType != that.widgetType) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines id and type with the usual multiply-by-31 step, consistent with equals.
            int result = widgetId;
            result = 31 * result + widgetType.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ViewWidgetInfo{" +
                    "widgetId=" + widgetId +
                    ", widgetType=" + widgetType +
                    '}';
        }
    }

    //--------------------------------------------------------------------------------------------
    private class WidgetClickListener implements View.OnClickListener {

        // fields
        private WidgetSelectListener listener;

        //----------------------------------------------------------------------------------------
        WidgetClickListener(@Nullable WidgetSelectListener listener) {
            this.listener = listener;
        }

        //----------------------------------------------------------------------------------------
        @Override
        public void onClick(View view) {
            // The widget is looked up when the click happens, so views whose id is unregistered or
            // whose widget was removed produce no callback.
            int viewId = view.getId();
            //checking if we have info
            ViewWidgetInfo info = viewInfos.get(viewId);
            if (info == null) {
                return;
            }
            //checking info
            Widget widget = getWidgetById(info.widgetId);
            //checking widget is not removed and exists
            if (widget != null) {
                if (listener != null) {
                    listener.onWidgetSelected(widget);
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    private class TabTouchListener implements View.OnTouchListener {

        //----------------------------------------------------------------------------------------
        private GestureDetectorCompat gestureDetector;

        //----------------------------------------------------------------------------------------
        private TabTouchListener(@NonNull Context context) {
            // Single taps that the detector confirms, meaning not part of a double tap, report the
            // tabs widget to the TABS click listener. onDown returns true so the detector keeps
            // tracking the gesture.
            gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    WidgetSelectListener listener = widgetListeners.get(WidgetType.TABS);
                    if (listener != null) {
                        Tabs tabs = getTabs();
                        if (tabs != null) {
                            listener.onWidgetSelected(tabs);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });
            // Long-press detection is turned off, so holding a finger down never counts as a long
            // press.
            gestureDetector.setIsLongpressEnabled(false);
        }

        //----------------------------------------------------------------------------------------
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            //event still goes to the underlying view
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }
}
