/*
 * Shows a Google map inside a dashboard widget. It draws one pin per point of the bound map model
 * and an optional user-location marker with a circle sized by zoom level, and animates the rounded
 * frame's backdrop color when the project switches active state. initViews creates the MapView and
 * asks for the map asynchronously. onMapReady then sets up the map UI, binds the stored project
 * and widget, and either restores the camera cached in CacheManager or fits the camera to the pins
 * once the view has a size. releaseViews removes every overlay, saves the MapView state for the
 * next initViews and clears the view references, so onBind needs initViews to have run first.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.CacheManager;
import com.zenbefen.android.CacheManager.MarkerInfo;
import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.IntegerIds;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.map.Map;
import com.zenbefen.android.model.widget.interfaces.map.Point;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.widgets.MapStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.map.RoundedMapLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MapWidget extends BaseWidget implements OnMapReadyCallback {


    /**
     * Guards MapsInitializer so it runs once per widget instance; releaseViews does not reset it.
     */
    private boolean mapInitialized = false;
    /**
     * Null on first creation; releaseViews fills it and the next initViews passes it to
     * MapView.onCreate.
     */
    private Bundle savedMapState = null;

    /**
     * Held only between initViews and onMapReady, which binds with them and then clears both.
     */
    private Project project;
    private Widget widget;

    private MapView mapView;

    private GoogleMap googleMap;

    private Marker myLocationMarker;
    private Circle myLocationCircle;

    /**
     * Copied from the model on each bind that has a map; gates the location marker and its circle.
     */
    private boolean myLocationSupported;

    /**
     * Keyed by point index, so onBind can reopen info windows on points with the same index after
     * recreating the markers.
     */
    private SparseArray<Marker> markers = new SparseArray<>();

    /**
     * Soft, so the tinted pin bitmap may be reclaimed; getMarkerIcon rebuilds it when the
     * reference is empty.
     */
    private SoftReference<Bitmap> cachedIcon;
    /**
     * Defaults until applyWidgetStyle parses the theme colors.
     */
    private int userLocationColor = Color.GREEN;
    private int markerColor = Color.BLACK;

    private int inactiveBackgroundColor;
    private int activeBackgroundColor;

    private RoundedMapLayout layout;
    private OffsetImageButton myLocationButton;
    private OffsetImageButton showPinsButton;

    /**
     * Pixel padding kept around the pin bounds when fitting the camera; set to 48 dp in initViews.
     */
    private int padding = 0;
    /**
     * With widgetId, the key under which CacheManager stores the last camera position.
     */
    private int projectId;
    private int widgetId;

    private View rootView;

    /**
     * Runs the retry loop that waits for the map view to be laid out; releaseViews drops its
     * pending callbacks.
     */
    private Handler handler = new Handler();


    public MapWidget() {
        super(LayoutIds.control_map);
    }

    @Override
    protected void applyWidgetStyle(Context context,
                                    View view,
                                    ThemesManager themesManager,
                                    AppTheme appTheme,
                                    Widget widget) {
        MapStyle mapStyle = appTheme.widget.map;
        this.userLocationColor = appTheme.parseColor(mapStyle.getUserLocationColor());
        this.markerColor = appTheme.parseColor(mapStyle.getMarkerColor());
        // Builds the pin bitmap now, tinted with the marker color just parsed, unless a cached
        // bitmap is still reachable.
        getMarkerIcon(context);

        this.inactiveBackgroundColor = appTheme.parseColor(appTheme.projectStyle.getBackgroundColor());
        this.activeBackgroundColor = appTheme.getProjectActiveBackgroundColor();

        // Theme corner radius is in dp; the layout needs pixels.
        int cornerRadius = OsUtil.dpToPxInt(appTheme.widget.getCornerRadius(), context);
        layout.setCornerRadius(cornerRadius);
        layout.setParentBackgroundColor(inactiveBackgroundColor);
    }

    @Override
    public Animator getActiveAnimator(Context context, View view, AppTheme appTheme, boolean resetLabelState) {
        AnimatorSet animatorSet = new AnimatorSet();

        Animator superAnimator = super.getActiveAnimator(context, view, appTheme, resetLabelState);

        RoundedMapLayout layout = view.findViewById(ViewIds.layout_map);
        // Backdrop jumps to the active color at once, and the animator below fades it from the
        // active to the inactive color.
        layout.setParentBackgroundColor(activeBackgroundColor);
        // ArgbEvaluator interpolates each channel separately; plain int interpolation of packed
        // ARGB values would pass through unrelated colors.
        Animator animator = ValueAnimator.ofInt(activeBackgroundColor, inactiveBackgroundColor);
        ((ValueAnimator) animator).setEvaluator(new ArgbEvaluator());

        // Same object receives frame updates and end/cancel events, so it can drop the layout when
        // the animation finishes.
        CameraAnimatorListener listener = new CameraAnimatorListener(layout);
        ((ValueAnimator) animator).addUpdateListener(listener);
        animator.addListener(listener);

        // Base widget animation and backdrop fade run concurrently as one animator.
        animatorSet.playTogether(superAnimator, animator);
        return animatorSet;
    }

    @Override
    public Animator getInactiveAnimator(Context context, View view, AppTheme appTheme, boolean resetLabelState) {
        AnimatorSet animatorSet = new AnimatorSet();

        Animator superAnimator = super.getInactiveAnimator(context, view, appTheme, resetLabelState);

        // Mirror of getActiveAnimator: backdrop set to the inactive color, then faded from the
        // inactive to the active color.
        RoundedMapLayout layout = view.findViewById(ViewIds.layout_map);
        layout.setParentBackgroundColor(inactiveBackgroundColor);
        Animator animator = ValueAnimator.ofInt(inactiveBackgroundColor, activeBackgroundColor);
        ((ValueAnimator) animator).setEvaluator(new ArgbEvaluator());

        CameraAnimatorListener listener = new CameraAnimatorListener(layout);
        ((ValueAnimator) animator).addUpdateListener(listener);
        animator.addListener(listener);

        animatorSet.playTogether(superAnimator, animator);
        return animatorSet;
    }

    /**
     * SRC_ATOP keeps each pixel's alpha from the drawable and takes the color from filterColor, so
     * the pin shape stays and its visible pixels become the marker color. The result is a new
     * bitmap of the same size and config.
     */
    private Bitmap createTintedBitmap(Context context, int drawableId, int filterColor) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Returns a strong reference, so the caller holds the bitmap while using it, even if the soft
     * reference is cleared afterwards.
     */
    private Bitmap getMarkerIcon(Context context) {
        if (cachedIcon == null) {
            Bitmap bitmap = createTintedBitmap(context, DrawableIds.map_location_no_label, markerColor);
            cachedIcon = new SoftReference<>(bitmap);
            return bitmap;
        } else {
            Bitmap bitmap = cachedIcon.get();
            // The soft reference was cleared by the garbage collector or by releaseViews, so the
            // bitmap is rebuilt with the current marker color.
            if (bitmap == null) {
                bitmap = createTintedBitmap(context, DrawableIds.map_location_no_label, markerColor);
                cachedIcon = new SoftReference<>(bitmap);
            }
            return bitmap;
        }
    }

    /**
     * Fits the camera to all pins. With no map or no pins the camera is left alone.
     */
    private void moveCameraToMarkers(boolean animate) {
        if (googleMap == null) {
            return;
        }
        int count = markers.size();
        if (count == 0) {
            return;
        } else if (count == 1) {
            LatLng latLng = markers.valueAt(0).getPosition();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getMaxZoomLevel() - 5));
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < count; i++) {
            Marker marker = markers.valueAt(i);
            builder.include(marker.getPosition());
        }

        LatLngBounds latLngBounds;
        // If the bounds cannot be built, the error is logged and the camera stays where it is.
        try {
            latLngBounds = builder.build();
        } catch (IllegalArgumentException e) {
            AppLogger.logError("MapViewAdapter", "latLngBounds", e);
            return;
        }
        // The animated branch uses the default duration; the other branch animates over 1 ms,
        // which looks like a jump, and its callbacks do nothing.
        if (animate) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
        } else {
            // newLatLngBounds with padding needs a laid-out map; onMapReady calls this only once
            // the view has non-zero size.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding), 1, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    //do nothing
                }

                @Override
                public void onCancel() {
                    //do nothing
                }
            });
        }
    }

    /**
     * Redraws the translucent circle around the location marker for the given zoom. Nothing is
     * drawn without a map, a marker or location support.
     */
    private void updateMyLocationCircle(float zoom, Context context) {
        if (googleMap == null) {
            return;
        }

        if (myLocationMarker == null || !myLocationSupported) {
            return;
        }

        // The old circle is removed first, so at most one circle is on the map.
        if (myLocationCircle != null) {
            myLocationCircle.remove();
        }

        // Number of levels the camera is zoomed out from the maximum.
        float delta = googleMap.getMaxZoomLevel() - zoom;

        // Radius multiplier grows faster the further out the camera is, keeping the circle
        // visible. E.g. max 21 at zoom 15 gives delta 6, so koef 6 × 2 = 12. At zoom 5, delta 16
        // doubles four times, so koef 16 × 16 = 256. At maximum zoom, delta 0 gives a zero radius.
        float koef = delta;
        {
            if (delta >= 4) {
                koef *= 2;
            }
            if (delta >= 8) {
                koef *= 2;
            }
            if (delta >= 12) {
                koef *= 2;
            }
            if (delta >= 14) {
                koef *= 2;
            }
        }

        // Radius is in meters: the integer resource times koef. The fill uses the location color
        // at alpha 122 of 255, about half opaque, with a 1 dp stroke.
        myLocationCircle = googleMap.addCircle(new CircleOptions()
                .center(myLocationMarker.getPosition())
                .radius(context.getResources().getInteger(IntegerIds.map_my_loc_around_circle) * koef)
                .fillColor(ColorUtils.setAlphaComponent(userLocationColor, 122))
                .strokeWidth(OsUtil.dpToPx(1, context))
                .strokeColor(userLocationColor));
    }

    /**
     * Replaces the location marker at latLng, centered on the point, then redraws its circle for
     * the given zoom.
     */
    private void updateMyLocationMarker(LatLng latLng, float zoom, Context context) {
        if (googleMap == null) {
            return;
        }

        if (!myLocationSupported) {
            return;
        }

        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }

        myLocationMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(DrawableIds.icn_my_location_center))
                .title(context.getString(StringIds.prompt_my_location)));

        updateMyLocationCircle(zoom, context);
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        if (widget == null) {
            return;
        }

        // The cast expects a Map model; onMapReady also calls this with the widget stored in
        // initViews.
        Map map = (Map) widget;

        // Without a map only the button tint and the location target below are updated. onMapReady
        // binds again once the map exists.
        if (googleMap != null) {
            googleMap.setMapType(map.isSatelliteMode() ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);

            ArrayList<Point> points = map.points;

            // preserving opened marker
            List<Integer> openedMarkers = new LinkedList<>();
            // Records which markers show an info window, keyed by point index, before every marker
            // is removed and rebuilt from the model.
            int size = markers.size();
            for (int i = 0; i < size; i++) {
                Marker marker = markers.valueAt(i);
                if (marker.isInfoWindowShown()) {
                    openedMarkers.add(markers.keyAt(i));
                }
                marker.remove();
            }
            markers.clear();

            myLocationSupported = map.isMyLocationSupported();
            if (myLocationSupported) {
                if (map.isLocationTracking()) {
                    // The marker is recreated only if it is missing or its coordinates differ
                    // exactly from the model's; the zoom is read from the current camera.
                    if (myLocationMarker != null) {
                        if (Double.compare(myLocationMarker.getPosition().latitude, map.getLatitude()) != 0 ||
                                Double.compare(myLocationMarker.getPosition().longitude, map.getLongitude()) != 0) {
                            updateMyLocationMarker(new LatLng(map.getLatitude(), map.getLongitude()),
                                    googleMap.getCameraPosition().zoom, view.getContext());
                        }
                    } else {
                        updateMyLocationMarker(new LatLng(map.getLatitude(), map.getLongitude()),
                                googleMap.getCameraPosition().zoom, view.getContext());
                    }

                    // While tracking, the location button is enabled and fully opaque. Otherwise
                    // it is disabled and drawn at half alpha, but stays visible.
                    if (!myLocationButton.isEnabled()) {
                        myLocationButton.setEnabled(true);
                        myLocationButton.setAlpha(1f);
                    }
                } else {
                    if (myLocationButton.isEnabled()) {
                        myLocationButton.setEnabled(false);
                        myLocationButton.setAlpha(0.5f);
                    }
                }

                myLocationButton.setVisibility(View.VISIBLE);
            } else {
                // Without location support, the marker and circle are removed and nulled, and the
                // button is hidden with INVISIBLE, which keeps its layout space.
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                    myLocationMarker = null;
                }
                if (myLocationCircle != null) {
                    myLocationCircle.remove();
                    myLocationCircle = null;
                }
                myLocationButton.setVisibility(View.INVISIBLE);
            }

            if (!points.isEmpty()) {
                Bitmap bitmap = getMarkerIcon(view.getContext());
                if (bitmap != null) {
                    for (Point point : points) {
                        // Anchor (0.5, 1) puts the bottom-center of the pin icon on the
                        // coordinate.
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(point.lat, point.lon))
                                .title(point.label)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .anchor(0.5f, 1f)
                        );
                        if (openedMarkers.contains(point.index)) {
                            marker.showInfoWindow();
                        }
                        markers.put(point.index, marker);
                    }
                }
            }
        }

        // Runs even without a map. The listener installed in initViews is read back so its target
        // follows the model's latest coordinates.
        myLocationButton.setColorFilter(markerColor, PorterDuff.Mode.SRC_IN);
        MyLocationClickListener clickListener = (MyLocationClickListener) myLocationButton.getOnClickListener();
        clickListener.target = new LatLng(map.getLatitude(), map.getLongitude());
        showPinsButton.setColorFilter(markerColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * After the base theme styling, the backdrop color follows whether the project is active.
     */
    @Override
    protected void applyThemeStyle(Context context,
                                     View view,
                                     ThemesManager themesManager,
                                     AppTheme appTheme,
                                     Project project) {
        super.applyThemeStyle(context, view, themesManager, appTheme, project);
        layout.setParentBackgroundColor(project.isActive() ? activeBackgroundColor : inactiveBackgroundColor);
    }

    @Override
    public void onViewAttached(View view) {
        // INVISIBLE rather than GONE keeps the layout's size while detached.
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewDetached(View view) {
        layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Every field that onMapReady reads (ids, rootView, project, widget) is set before
     * getMapAsync, since the callback may run as soon as the map is ready.
     */
    @Override
    protected void initViews(Context context, View view, Project project, Widget widget) {
        layout = view.findViewById(ViewIds.layout_map);
        myLocationButton = view.findViewById(ViewIds.button_my_location);
        myLocationButton.setOnClickListener(new MyLocationClickListener());
        showPinsButton = view.findViewById(ViewIds.button_show_pins);
        showPinsButton.setOnClickListener(new ShowPinsClickListener());

        projectId = project.getId();
        widgetId = widget.getId();

        // 48 dp converted to pixels for the camera-fit padding.
        padding = OsUtil.dpToPxInt(48, view.getContext());

        mapView = view.findViewById(ViewIds.mapview);

        rootView = view;
        this.project = project;
        this.widget = widget;

        if (!mapInitialized) {
            MapsInitializer.initialize(context);
            mapInitialized = true;
        }
        // A MapView must get its lifecycle calls forwarded: onCreate with any saved state, then
        // onResume so it starts rendering.
        mapView.onCreate(savedMapState);
        mapView.getMapAsync(this);

        mapView.onResume();
    }

    @Override
    protected void releaseViews(View view) {
        // Cancels any pending wait-for-layout retries before the map view goes away.
        handler.removeCallbacksAndMessages(null);
        if (googleMap != null) {
            int size = markers.size();
            for (int i = 0; i < size; i++) {
                int key = markers.keyAt(i);
                Marker marker = markers.get(key);
                marker.remove();
            }
            markers.clear();

            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
            }

            if (myLocationCircle != null) {
                myLocationCircle.remove();
                myLocationCircle = null;
            }
        }
        // Pause, then save state into a fresh bundle, then destroy; the bundle feeds onCreate on
        // the next initViews.
        if (mapView != null) {
            mapView.onPause();

            savedMapState = new Bundle();
            mapView.onSaveInstanceState(savedMapState);
            mapView.onDestroy();
        }

        googleMap = null;

        rootView = null;
        project = null;
        widget = null;

        // Clearing the icon makes the next getMarkerIcon rebuild it, picking up any marker color
        // changed since.
        if (cachedIcon != null) {
            cachedIcon.clear();
        }

        layout = null;
        myLocationButton = null;
        showPinsButton = null;
        mapView = null;
    }

    /**
     * Stores the map, turns off its built-in buttons and gestures UI (the widget has its own
     * location and fit-pins buttons), and binds the current model.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);

        // Each time the camera settles, its zoom (stored in the radius field), target and bearing
        // are written to the cache for this project and widget, and the location circle is
        // resized.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = googleMap.getCameraPosition();

                CacheManager instance = CacheManager.getInstance();
                MarkerInfo markerInfo = instance.getSettings(projectId, widgetId);
                if (markerInfo == null) {
                    markerInfo = new MarkerInfo();
                }
                markerInfo.radius = cameraPosition.zoom;
                markerInfo.position = cameraPosition.target;
                markerInfo.bearing = cameraPosition.bearing;
                instance.putSettings(projectId, widgetId, markerInfo);

                // rootView is null after releaseViews; the circle is then skipped.
                if (rootView != null) {
                    updateMyLocationCircle(cameraPosition.zoom, rootView.getContext());
                }
            }
        });

        onBind(rootView, project, widget);

        CacheManager instance = CacheManager.getInstance();
        MarkerInfo settings = instance.getSettings(projectId, widgetId);
        // No saved camera. The runnable reposts itself every 50 ms until the map view has a
        // non-zero width and height, because fitting bounds with padding needs the view's size. It
        // stops if the view is released.
        if (settings == null) {
            // wait until the map view has been laid out before fitting the markers
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapView == null) {
                        return;
                    }
                    if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
                        handler.postDelayed(this, 50);
                    } else {
                        moveCameraToMarkers(false);
                    }
                }
            });
        } else {
            // A saved camera is restored without animation.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().bearing(settings.bearing)
                            .zoom(settings.radius)
                            .target(settings.position).build()));
        }

        // Only this first bind needs the stored model; later binds pass it in directly.
        project = null;
        widget = null;
    }

    @Override
    public void setEnabledState(View view, Project project, Widget widget, boolean isEnabled) {
        super.setEnabledState(view, project, widget, isEnabled);

        layout.setEnabled(isEnabled);
        // Enabled state picks the backdrop color, like the active state in applyThemeStyle.
        layout.setParentBackgroundColor(isEnabled ? activeBackgroundColor : inactiveBackgroundColor);
    }

    /**
     * Static, so it holds only the layout and not the widget. The layout is dropped on end or
     * cancel, and later updates are then ignored.
     */
    private static class CameraAnimatorListener implements
            ValueAnimator.AnimatorUpdateListener,
            Animator.AnimatorListener {

        private RoundedMapLayout layout;

        CameraAnimatorListener(RoundedMapLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            //do nothing
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            layout = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            layout = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            //do nothing
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (layout == null) {
                return;
            }
            int backgroundColor = (int) animation.getAnimatedValue();
            layout.setParentBackgroundColor(backgroundColor);
        }
    }

    /**
     * Inner class reading the widget's googleMap at click time. onBind sets the target to the
     * model's coordinates, and a click zooms there at five levels below the maximum.
     */
    private final class MyLocationClickListener implements View.OnClickListener {
        LatLng target;

        @Override
        public void onClick(View v) {
            if (googleMap != null && target != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target,
                        googleMap.getMaxZoomLevel() - 5));
            }
        }
    }

    /**
     * Animated fit of the camera to all pins.
     */
    private final class ShowPinsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            moveCameraToMarkers(true);
        }
    }
}
