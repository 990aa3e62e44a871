/*
 * Edits a location meta field: it shows or hides each address-style input according to the field's
 * enable flags, fills the visible ones, and, when location is enabled, embeds a map and streams
 * device position fixes. bindMetaField fills the inputs and attaches one shared watcher that sets
 * the inherited modified flag, while getMetaField copies the enabled inputs back into the same
 * field object before returning it. Position updates start in onResume once permission is held and
 * stop in onPause. The map and the first fix can arrive in either order, so both callbacks move
 * the camera when the other has already arrived.
 */
package com.zenbefen.android.fragment.metafield;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.device.metafields.LocationMetaField;
import com.zenbefen.android.util.LocationUtil;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class LocationFragment extends IconMetaFieldFragment<LocationMetaField> {

    /**
     * Each editable part of the location has a label, an edit field and a separator, and
     * bindMetaField hides all three together when that part is disabled.
     */
    private ThemedTextView siteNameLabel;
    private ThemedTextView floorLabel;
    private ThemedTextView roomLabel;
    private ThemedTextView zoneLabel;
    private ThemedTextView buildingLabel;
    private ThemedTextView unitLabel;

    private ThemedEditText streetEdit;
    private ThemedEditText cityEdit;
    private ThemedEditText stateEdit;
    private ThemedEditText zipEdit;
    private ThemedEditText countryEdit;
    private ThemedEditText siteNameEdit;
    private ThemedEditText floorEdit;
    private ThemedEditText roomEdit;
    private ThemedEditText zoneEdit;
    private ThemedEditText buildingEdit;
    private ThemedEditText unitEdit;

    private Separator streetSeparator;
    private Separator citySeparator;
    private Separator stateSeparator;
    private Separator zipSeparator;
    private Separator countrySeparator;
    private Separator siteNameSeparator;
    private Separator floorSeparator;
    private Separator roomSeparator;
    private Separator zoneSeparator;
    private Separator buildingSeparator;
    private Separator unitSeparator;

    private ThemedTextView streetLabel;
    private ThemedTextView cityLabel;
    private ThemedTextView stateLabel;
    private ThemedTextView zipLabel;
    private ThemedTextView countryLabel;
    /**
     * Stays null until the map fragment reports ready, so locationCallback checks it before moving
     * the camera.
     */
    private GoogleMap googleMap;
    /**
     * Most recent fix, kept so mapReadyCallback can centre a map that becomes ready after a fix
     * has already arrived.
     */
    private Location lastLocation;
    /**
     * Keeps onResume from asking again after the user has answered once; it is never reset, so the
     * permission dialog is shown at most once per fragment instance.
     */
    private boolean permissionRequested;

    /**
     * One watcher is shared by every visible edit field, so a change in any of them marks the
     * field as modified.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            modified = true;
        }
    };

    private final OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            LocationFragment.this.googleMap = googleMap;

            if (lastLocation != null) {
                // The zoom level is relative to the map's maximum: if the maximum were 21, the
                // camera would settle at 18.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        CameraPosition.fromLatLngZoom(
                                new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                                googleMap.getMaxZoomLevel() - 3)
                ));
            }
        }
    };

    /**
     * Puts both ids and the field into the argument bundle so the framework can recreate the
     * fragment with the same data.
     */
    public static LocationFragment newInstance(int projectId, int deviceId, LocationMetaField metaField) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        args.putInt("projectId", projectId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called for each batch of fixes with the latest one; it moves the map if it is ready and
     * writes the coordinates straight into the meta field without setting modified.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            lastLocation = locationResult.getLastLocation();
            if (lastLocation != null) {
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                            CameraPosition.fromLatLngZoom(
                                    new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                                    googleMap.getMaxZoomLevel() - 3)
                    ));
                }

                //location was changed
                if (metaField != null && metaField.isLocationEnabled()) {
                    metaField.setLatitude(lastLocation.getLatitude());
                    metaField.setLongitude(lastLocation.getLongitude());
                }
            }
        }
    };

    /**
     * The lint check is suppressed because both callers check the permission first: onResume
     * through LocationUtil and onRequestPermissionsResult through the grant results.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Asks for an update about every 15 s and never faster than every 10 s, lets the provider
        // batch updates for up to 60 s, and trades accuracy for power.
        LocationRequest locationRequest = new LocationRequest().setFastestInterval(10000).setInterval(15000)
                .setMaxWaitTime(60000).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Callbacks run on the main looper, so locationCallback can touch the map on the UI
        // thread.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_location;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        siteNameSeparator = rootView.findViewById(ViewIds.separator_sitename);
        siteNameLabel = rootView.findViewById(ViewIds.label_sitename);
        siteNameEdit = rootView.findViewById(ViewIds.edit_sitename);

        streetSeparator = rootView.findViewById(ViewIds.separator_street);
        streetLabel = rootView.findViewById(ViewIds.label_street);
        streetEdit = rootView.findViewById(ViewIds.edit_street);

        citySeparator = rootView.findViewById(ViewIds.separator_city);
        cityLabel = rootView.findViewById(ViewIds.label_city);
        cityEdit = rootView.findViewById(ViewIds.edit_city);

        stateSeparator = rootView.findViewById(ViewIds.separator_state);
        stateLabel = rootView.findViewById(ViewIds.label_state);
        stateEdit = rootView.findViewById(ViewIds.edit_state);

        zipSeparator = rootView.findViewById(ViewIds.separator_zip);
        zipLabel = rootView.findViewById(ViewIds.label_zip);
        zipEdit = rootView.findViewById(ViewIds.edit_zip);

        countrySeparator = rootView.findViewById(ViewIds.separator_country);
        countryLabel = rootView.findViewById(ViewIds.label_country);
        countryEdit = rootView.findViewById(ViewIds.edit_country);

        floorSeparator = rootView.findViewById(ViewIds.separator_floor);
        floorLabel = rootView.findViewById(ViewIds.label_floor);
        floorEdit = rootView.findViewById(ViewIds.edit_floor);

        roomSeparator = rootView.findViewById(ViewIds.separator_room);
        roomLabel = rootView.findViewById(ViewIds.label_room);
        roomEdit = rootView.findViewById(ViewIds.edit_room);

        zoneSeparator = rootView.findViewById(ViewIds.separator_zone);
        zoneLabel = rootView.findViewById(ViewIds.label_zone);
        zoneEdit = rootView.findViewById(ViewIds.edit_zone);

        buildingSeparator = rootView.findViewById(ViewIds.separator_building);
        buildingLabel = rootView.findViewById(ViewIds.label_building);
        buildingEdit = rootView.findViewById(ViewIds.edit_building);

        unitSeparator = rootView.findViewById(ViewIds.separator_unit);
        unitLabel = rootView.findViewById(ViewIds.label_unit);
        unitEdit = rootView.findViewById(ViewIds.edit_unit);
    }

    /**
     * Only inputs whose part is enabled are copied back, so disabled parts keep their earlier
     * values; the edit fields must already be bound when location is enabled. The site name
     * follows the street-address flag, matching bindMetaField.
     */
    @Override
    public LocationMetaField getMetaField() {
        if (metaField != null && metaField.isLocationEnabled()) {
            if (metaField.isStreetAddressEnabled()) {
                metaField.setSiteName(siteNameEdit.getText().toString());
            }
            if (metaField.isBuildingNameEnabled()) {
                metaField.setBuildingName(buildingEdit.getText().toString());
            }
            if (metaField.isUnitEnabled()) {
                metaField.setUnit(unitEdit.getText().toString());
            }
            if (metaField.isStreetAddressEnabled()) {
                metaField.setStreetAddress(streetEdit.getText().toString());
            }
            if (metaField.isRoomEnabled()) {
                metaField.setRoom(roomEdit.getText().toString());
            }
            if (metaField.isFloorEnabled()) {
                // The floor text is parsed with 0 passed as the fallback; for example "3" becomes
                // 3.
                metaField.setFloor(NumberParser.parseIntOrDefault(floorEdit.getText().toString(), 0));
            }
            if (metaField.isZoneEnabled()) {
                metaField.setZone(zoneEdit.getText().toString());
            }
            if (metaField.isCityEnabled()) {
                metaField.setCity(cityEdit.getText().toString());
            }
            if (metaField.isStateEnabled()) {
                metaField.setState(stateEdit.getText().toString());
            }
            if (metaField.isZipEnabled()) {
                metaField.setZip(zipEdit.getText().toString());
            }
            if (metaField.isCountryEnabled()) {
                metaField.setCountry(countryEdit.getText().toString());
            }
        }
        return metaField;
    }

    /**
     * Each part is hidden when location is off or its own flag is off. Otherwise its text is set
     * before the watcher is attached, so filling the inputs does not mark the field as modified.
     */
    @Override
    protected void bindMetaField(LocationMetaField metaField) {
        super.bindMetaField(metaField);

        boolean enabledLoc = metaField.isLocationEnabled();
        // The site name has no flag of its own and is shown only when the street address is
        // enabled.
        if (!enabledLoc || !metaField.isStreetAddressEnabled()) {
            siteNameSeparator.setVisibility(View.GONE);
            siteNameLabel.setVisibility(View.GONE);
            siteNameEdit.setVisibility(View.GONE);
        } else {
            siteNameEdit.setText(metaField.getSiteName());
            siteNameEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isBuildingNameEnabled()) {
            buildingSeparator.setVisibility(View.GONE);
            buildingLabel.setVisibility(View.GONE);
            buildingEdit.setVisibility(View.GONE);
        } else {
            buildingEdit.setText(metaField.getBuildingName());
            buildingEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isUnitEnabled()) {
            unitSeparator.setVisibility(View.GONE);
            unitLabel.setVisibility(View.GONE);
            unitEdit.setVisibility(View.GONE);
        } else {
            unitEdit.setText(metaField.getUnit());
            unitEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isStreetAddressEnabled()) {
            streetSeparator.setVisibility(View.GONE);
            streetLabel.setVisibility(View.GONE);
            streetEdit.setVisibility(View.GONE);
        } else {
            streetEdit.setText(metaField.getStreetAddress());
            streetEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isRoomEnabled()) {
            roomSeparator.setVisibility(View.GONE);
            roomLabel.setVisibility(View.GONE);
            roomEdit.setVisibility(View.GONE);
        } else {
            roomEdit.setText(metaField.getRoom());
            roomEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isFloorEnabled()) {
            floorSeparator.setVisibility(View.GONE);
            floorLabel.setVisibility(View.GONE);
            floorEdit.setVisibility(View.GONE);
        } else {
            // The integer floor is shown as text, so a floor of 0 appears as "0".
            floorEdit.setText(String.valueOf(metaField.getFloor()));
            floorEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isZoneEnabled()) {
            zoneSeparator.setVisibility(View.GONE);
            zoneLabel.setVisibility(View.GONE);
            zoneEdit.setVisibility(View.GONE);
        } else {
            zoneEdit.setText(metaField.getZone());
            zoneEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isCityEnabled()) {
            citySeparator.setVisibility(View.GONE);
            cityLabel.setVisibility(View.GONE);
            cityEdit.setVisibility(View.GONE);
        } else {
            cityEdit.setText(metaField.getCity());
            cityEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isStateEnabled()) {
            stateSeparator.setVisibility(View.GONE);
            stateLabel.setVisibility(View.GONE);
            stateEdit.setVisibility(View.GONE);
        } else {
            stateEdit.setText(metaField.getState());
            stateEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isZipEnabled()) {
            zipSeparator.setVisibility(View.GONE);
            zipLabel.setVisibility(View.GONE);
            zipEdit.setVisibility(View.GONE);
        } else {
            zipEdit.setText(metaField.getZip());
            zipEdit.addTextChangedListener(textWatcher);
        }

        if (!enabledLoc || !metaField.isCountryEnabled()) {
            countrySeparator.setVisibility(View.GONE);
            countryLabel.setVisibility(View.GONE);
            countryEdit.setVisibility(View.GONE);
        } else {
            countryEdit.setText(metaField.getCountry());
            countryEdit.addTextChangedListener(textWatcher);
        }

        // The map is created only for location-enabled fields and is placed as a child fragment in
        // the map container; replace swaps out any fragment already in that container.
        if (metaField.isLocationEnabled()) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance(
                    new GoogleMapOptions().mapToolbarEnabled(false).mapType(GoogleMap.MAP_TYPE_NORMAL)
                            .compassEnabled(false));
            // mapReadyCallback receives the map later, once it is ready.
            mapFragment.getMapAsync(mapReadyCallback);

            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(ViewIds.layout_map, mapFragment);
            transaction.commit();
        }
    }

    /**
     * Uses the same condition as onResume, so updates started there are removed when the fragment
     * leaves the foreground; removal matches on the same locationCallback instance.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (metaField != null && metaField.isLocationEnabled()) {
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(getContext());
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts updates when a location permission is already held; otherwise it asks for both
        // coarse and fine location, but only on the first resume without permission.
        if (metaField != null && metaField.isLocationEnabled()) {
            if (LocationUtil.hasLocationPermission(getContext())) {
                startLocationUpdates();
            } else if (!permissionRequested) {

                String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};

                permissionRequested = true;
                // Request code 100 is the value checked in onRequestPermissionsResult.
                requestPermissions(permissions, 100);
            }
        }
    }

    /**
     * Indexes 0 and 1 follow the order of the array in onResume, so a grant of either coarse or
     * fine location starts updates. An empty result array, or a denial of both, starts nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            }
        }
    }

}
