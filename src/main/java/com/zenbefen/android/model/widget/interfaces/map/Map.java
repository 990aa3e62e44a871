/*
 * A one-pin map widget that stores a center latitude and longitude (serialized as "lat" and
 * "lon"), display flags and an in-memory list of points fed by hardware values. setValue either
 * clears all points on "clr" or parses a four-part value into one point, replaces any equal point
 * already in the list and appends it, then stores the raw string. setLocation records the device's
 * own location and turns on the tracking flag. copy takes the location and two flags from another
 * Map and leaves the point list and satellite mode as they are.
 */
package com.zenbefen.android.model.widget.interfaces.map;

import android.location.Location;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Map extends OnePinWidget {

    /**
     * Transient, so points are never serialized and are rebuilt only from values received after
     * loading; getPoints returns this same mutable list.
     */
    public final transient ArrayList<Point> points = new ArrayList<>();

    @SerializedName("lat")
    private float latitude;

    @SerializedName("lon")
    private float longitude;

    /**
     * Only setLocation sets this, and only to true.
     */
    private transient boolean isLocationTracking = false;

    private boolean isMyLocationSupported = true;

    private boolean isPinToLatestPoint = false;
    private boolean isSatelliteMode = false;

    public Map() {
        super(WidgetType.MAP);
    }

    @Override
    public void copy(Widget fromWidget) {
        super.copy(fromWidget);

        if (fromWidget instanceof Map) {
            Map fromMap = (Map) fromWidget;

            this.isPinToLatestPoint = fromMap.isPinToLatestPoint;
            this.isMyLocationSupported = fromMap.isMyLocationSupported;
            this.latitude = fromMap.latitude;
            this.longitude = fromMap.longitude;
        }
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public boolean isLocationTracking() {
        return isLocationTracking;
    }

    public boolean isMyLocationSupported() {
        return isMyLocationSupported;
    }

    public boolean isPinToLatestPoint() {
        return isPinToLatestPoint;
    }

    public boolean isSatelliteMode() {
        return isSatelliteMode;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLocation(Location location) {
        // The location arrives as doubles, so the float cast keeps only about seven significant
        // digits.
        this.latitude = (float) location.getLatitude();
        this.longitude = (float) location.getLongitude();
        isLocationTracking = true;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setMyLocationSupported(boolean myLocationSupported) {
        isMyLocationSupported = myLocationSupported;
    }

    public void setPinToLatestPoint(boolean pinToLatestPoint) {
        isPinToLatestPoint = pinToLatestPoint;
    }

    public void setSatelliteMode(boolean satelliteMode) {
        isSatelliteMode = satelliteMode;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
        // The literal "clr" also resets the stored value to null.
        if ("clr".equals(value)) {
            points.clear();
            setValue(null);
        } else {
            // Values that do not split into exactly four parts are ignored, leaving both the
            // points and the stored value unchanged.
            String[] newValue = HardwareMessage.split(value);
            if (newValue.length == 4) {
                // A non-numeric id becomes -1 and the whole value is skipped; for example, parts
                // "3", "51.5", "-0.12", "Home" produce point 3 labelled Home.
                int id = NumberParser.parseIntOrDefault(newValue[0], -1);
                if (id > -1) {
                    Point point = new Point(id);
                    point.lat = NumberParser.parseFloat(newValue[1]);
                    point.lon = NumberParser.parseFloat(newValue[2]);
                    point.label = newValue[3];

                    //removing old point if needed
                    points.remove(point);
                    //adding new point
                    points.add(point);
                    // The raw string is stored only after a point was accepted, so a malformed
                    // message keeps the previous value.
                    setValue(value);
                }
            }
        }
    }
}
