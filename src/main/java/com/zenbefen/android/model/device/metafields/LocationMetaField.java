/*
 * Holds one location value for a device meta field: a site name, address parts, building details,
 * a place id and coordinates, with a flag for each part that turns it on. The flags drive
 * getAsText, which joins the enabled non-empty parts into one line or block. They also drive
 * validate, which demands text for enabled parts only while the location as a whole is switched
 * on. State moves through a Parcel, and the private constructor must read it in the same order
 * writeToParcel writes it. Gson maps the coordinates to the JSON keys lat and lon.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;
import com.google.gson.annotations.SerializedName;

public class LocationMetaField extends MetaField {

    /**
     * Separator between parts in single-line text, giving for example "HQ, 1 Main St".
     */
    private static final String LINE_DELIMITER = ", ";
    /**
     * Separator in multiline text, leaving a blank line between parts.
     */
    private static final String MULTILINE_DELIMITER = "\n\n";

    /**
     * Master switch read by validate: when false, every other field is ignored there and
     * validation passes.
     */
    private boolean isLocationEnabled;
    //set of used address fields
    private boolean isStreetAddressEnabled;
    private boolean isCityEnabled;
    private boolean isStateEnabled;
    private boolean isZipEnabled;
    private boolean isCountryEnabled;
    private boolean isBuildingNameEnabled;
    private boolean isFloorEnabled;
    private boolean isUnitEnabled;
    private boolean isRoomEnabled;
    private boolean isZoneEnabled;
    private boolean isCoordinatesEnabled;

    //address fields
    private String streetAddress;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String buildingName;
    /**
     * Plain int, so it defaults to 0 rather than being unset; getAsText prints it when enabled and
     * zero or more, so a fresh enabled floor shows "Floor: 0".
     */
    private int floor;
    private String unit;
    private String room;
    private String zone;

    /**
     * Carried through copy, equals and the parcel, but not used by getAsText or validate.
     */
    private String placeId;
    /**
     * Printed first by getAsText with no enabled flag of its own, and validate requires it to be
     * non-empty whenever the location is enabled.
     */
    private String siteName;
    /**
     * Gson reads and writes this field under the key lon instead of its Java name, so changing the
     * annotation value changes the JSON it accepts and produces.
     */
    @SerializedName("lon")
    private double longitude;
    @SerializedName("lat")
    private double latitude;

    public LocationMetaField() {
        super(MetaFieldType.Location);
    }

    /**
     * Rebuilds the object from a Parcel filled by writeToParcel: parent state first, then each
     * value in exactly the written order. Each boolean is read back from one byte, where any
     * non-zero value means true.
     */
    private LocationMetaField(Parcel in) {
        super(in);
        isLocationEnabled = in.readByte() != 0;

        streetAddress = in.readString();
        isStreetAddressEnabled = in.readByte() != 0;
        city = in.readString();
        isCityEnabled = in.readByte() != 0;
        state = in.readString();
        isStateEnabled = in.readByte() != 0;
        zip = in.readString();
        isZipEnabled = in.readByte() != 0;
        country = in.readString();
        isCountryEnabled = in.readByte() != 0;
        // From building name onward the flag comes before its value, the reverse of the address
        // fields above. Both halves must keep matching writeToParcel, or every later read shifts
        // and returns wrong data.
        isBuildingNameEnabled = in.readByte() != 0;
        buildingName = in.readString();
        isFloorEnabled = in.readByte() != 0;
        floor = in.readInt();
        isUnitEnabled = in.readByte() != 0;
        unit = in.readString();
        isRoomEnabled = in.readByte() != 0;
        room = in.readString();
        isZoneEnabled = in.readByte() != 0;
        zone = in.readString();

        placeId = in.readString();
        siteName = in.readString();        
        isCoordinatesEnabled = in.readByte() != 0;
        
        // Latitude is read before longitude, the order in which writeToParcel writes them.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Takes the address values, floor, place id, site name and coordinates from another
     * LocationMetaField. The enabled flags and the parent state are left as they are, and a
     * MetaField of any other type changes nothing.
     */
    @Override
    public void copy(MetaField metaField) {
        if (metaField instanceof LocationMetaField) {
            LocationMetaField from = (LocationMetaField) metaField;

            streetAddress = from.streetAddress;
            city = from.city;
            state = from.state;
            zip = from.zip;
            country = from.country;
            buildingName = from.buildingName;
            floor = from.floor;
            unit = from.unit;
            room = from.room;
            zone = from.zone;

            placeId = from.placeId;
            siteName = from.siteName;
            latitude = from.latitude;
            longitude = from.longitude;
        }
    }

    /**
     * Equal only for the same concrete class whose parent state matches and whose every flag,
     * floor, coordinate and string agrees.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocationMetaField that = (LocationMetaField) o;

        if (isLocationEnabled != that.isLocationEnabled) return false;
        if (isStreetAddressEnabled != that.isStreetAddressEnabled) return false;
        if (isCityEnabled != that.isCityEnabled) return false;
        if (isStateEnabled != that.isStateEnabled) return false;
        if (isZipEnabled != that.isZipEnabled) return false;
        if (isCountryEnabled != that.isCountryEnabled) return false;
        if (isBuildingNameEnabled != that.isBuildingNameEnabled) return false;
        if (isFloorEnabled != that.isFloorEnabled) return false;
        if (floor != that.floor) return false;
        if (isUnitEnabled != that.isUnitEnabled) return false;
        if (isRoomEnabled != that.isRoomEnabled) return false;
        if (isZoneEnabled != that.isZoneEnabled) return false;
        if (isCoordinatesEnabled != that.isCoordinatesEnabled) return false;
        // Double.compare is used instead of == so that two NaN values count as equal and 0.0
        // differs from -0.0.
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        // Each string test below is null-safe: when this side is null the other must also be null;
        // otherwise String.equals decides.
        if (streetAddress != null ? !streetAddress.equals(that.streetAddress) : that.streetAddress != null)
            return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if (zip != null ? !zip.equals(that.zip) : that.zip != null) return false;
        if (country != null ? !country.equals(that.country) : that.country != null)
            return false;
        if (buildingName != null ? !buildingName.equals(that.buildingName) : that.buildingName != null)
            return false;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
        if (room != null ? !room.equals(that.room) : that.room != null) return false;
        if (zone != null ? !zone.equals(that.zone) : that.zone != null) return false;
        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null)
            return false;
        return siteName != null ? siteName.equals(that.siteName) : that.siteName == null;

    }

    /**
     * Builds display text in a fixed order: site name, street, city, state, zip, country,
     * building, floor, unit. A part is added only if it is enabled and non-empty, and a delimiter
     * goes in only when some text is already present. For example, site name HQ, enabled street 1
     * Main St and enabled floor 2 give "HQ, 1 Main St, Floor: 2" on one line; when multiline, a
     * blank line separates the parts instead. Room, zone, place id and coordinates are never
     * shown.
     */
    @Override
    public String getAsText(boolean multiline) {
        StringBuilder textValue = new StringBuilder();

        // Site name is appended without checking any flag, so when present it always leads.
        if (!TextUtils.isEmpty(siteName)) {
            textValue.append(siteName);
        }
        if (isStreetAddressEnabled && !TextUtils.isEmpty(streetAddress)) {
            // The length check keeps the text from starting with a delimiter when earlier parts
            // were skipped.
            if (textValue.length() > 0) {
                textValue.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            textValue.append(streetAddress);
        }
        if (isCityEnabled && !TextUtils.isEmpty(city)) {
            if (textValue.length() > 0) {
                textValue.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            textValue.append(city);
        }
        if (isStateEnabled && !TextUtils.isEmpty(state)) {
            if (textValue.length() > 0) {
                textValue.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            textValue.append(state);
        }
        if (isZipEnabled && !TextUtils.isEmpty(zip)) {
            if (textValue.length() > 0) {
                textValue.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            textValue.append(zip);
        }
        if (isCountryEnabled && !TextUtils.isEmpty(country)) {
            if (textValue.length() > 0) {
                textValue.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            textValue.append(country);
        }
        if (isBuildingNameEnabled && !TextUtils.isEmpty(buildingName)) {
            if (textValue.length() > 0) {
                textValue.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            textValue.append(buildingName);
        }
        // Floor has no text to test, so a negative number counts as absent while zero is shown.
        if (isFloorEnabled && floor >= 0) {
            if (textValue.length() > 0) {
                textValue.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            textValue.append("Floor: ").append(floor);
        }
        if (isUnitEnabled && !TextUtils.isEmpty(unit)) {
            if (textValue.length() > 0) {
                textValue.append(multiline ? MULTILINE_DELIMITER : LINE_DELIMITER);
            }
            textValue.append("Unit: ").append(unit);
        }
        
        // Returns an empty string, not null, when no part qualifies.
        return textValue.toString();
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getFloor() {
        return floor;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getRoom() {
        return room;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getState() {
        return state;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getUnit() {
        return unit;
    }

    public String getZip() {
        return zip;
    }

    public String getZone() {
        return zone;
    }

    public boolean isBuildingNameEnabled() {
        return isBuildingNameEnabled;
    }

    public boolean isCityEnabled() {
        return isCityEnabled;
    }

    public boolean isCoordinatesEnabled() {
        return isCoordinatesEnabled;
    }

    public boolean isCountryEnabled() {
        return isCountryEnabled;
    }

    public boolean isFloorEnabled() {
        return isFloorEnabled;
    }

    public boolean isLocationEnabled() {
        return isLocationEnabled;
    }

    public boolean isRoomEnabled() {
        return isRoomEnabled;
    }

    public boolean isStateEnabled() {
        return isStateEnabled;
    }

    public boolean isStreetAddressEnabled() {
        return isStreetAddressEnabled;
    }

    public boolean isUnitEnabled() {
        return isUnitEnabled;
    }

    public boolean isZipEnabled() {
        return isZipEnabled;
    }

    public boolean isZoneEnabled() {
        return isZoneEnabled;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setBuildingNameEnabled(boolean isBuildingNameEnabled) {
        this.isBuildingNameEnabled = isBuildingNameEnabled;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityEnabled(boolean isCityEnabled) {
        this.isCityEnabled = isCityEnabled;
    }

    public void setCoordinatesEnabled(boolean isCoordinatesEnabled) {
        this.isCoordinatesEnabled = isCoordinatesEnabled;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryEnabled(boolean isCountryEnabled) {
        this.isCountryEnabled = isCountryEnabled;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setFloorEnabled(boolean isFloorEnabled) {
        this.isFloorEnabled = isFloorEnabled;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationEnabled(boolean isLocationEnabled) {
        this.isLocationEnabled = isLocationEnabled;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setRoomEnabled(boolean isRoomEnabled) {
        this.isRoomEnabled = isRoomEnabled;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateEnabled(boolean isStateEnabled) {
        this.isStateEnabled = isStateEnabled;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setStreetAddressEnabled(boolean isStreetAddressEnabled) {
        this.isStreetAddressEnabled = isStreetAddressEnabled;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitEnabled(boolean isUnitEnabled) {
        this.isUnitEnabled = isUnitEnabled;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setZipEnabled(boolean isZipEnabled) {
        this.isZipEnabled = isZipEnabled;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setZoneEnabled(boolean isZoneEnabled) {
        this.isZoneEnabled = isZoneEnabled;
    }

    /**
     * Passes at once when the location is switched off. Otherwise it fails on the first enabled
     * text part that is null or empty, in the order street, city, state, zip, country, building,
     * unit, room, zone, and then requires a site name. Floor and coordinates are not checked, and
     * a disabled part may be blank.
     */
    @Override
    public boolean validate() {
        if (isLocationEnabled) {
            // TextUtils.isEmpty treats null and the empty string alike, so an unset field fails
            // the same way as a cleared one.
            if (isStreetAddressEnabled && TextUtils.isEmpty(streetAddress)) {
                return false;
            }
            if (isCityEnabled && TextUtils.isEmpty(city)) {
                return false;
            }
            if (isStateEnabled && TextUtils.isEmpty(state)) {
                return false;
            }
            if (isZipEnabled && TextUtils.isEmpty(zip)) {
                return false;
            }
            if (isCountryEnabled && TextUtils.isEmpty(country)) {
                return false;
            }
            if (isBuildingNameEnabled && TextUtils.isEmpty(buildingName)) {
                return false;
            }
            if (isUnitEnabled && TextUtils.isEmpty(unit)) {
                return false;
            }
            if (isRoomEnabled && TextUtils.isEmpty(room)) {
                return false;
            }
            if (isZoneEnabled && TextUtils.isEmpty(zone)) {
                return false;
            }
            //require site name.
            return !TextUtils.isEmpty(siteName);
        }
        // A switched-off location is valid even if every part is blank.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes parent state first, then this class's fields in the exact order the private
     * constructor reads them; adding or moving a field means changing both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Booleans go out as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isLocationEnabled ? 1 : 0));

        dest.writeString(streetAddress);
        dest.writeByte((byte) (isStreetAddressEnabled ? 1 : 0));
        dest.writeString(city);
        dest.writeByte((byte) (isCityEnabled ? 1 : 0));
        dest.writeString(state);
        dest.writeByte((byte) (isStateEnabled ? 1 : 0));
        dest.writeString(zip);
        dest.writeByte((byte) (isZipEnabled ? 1 : 0));
        dest.writeString(country);
        dest.writeByte((byte) (isCountryEnabled ? 1 : 0));
        // The order flips here to flag before value, matching the constructor's reads.
        dest.writeByte((byte) (isBuildingNameEnabled ? 1 : 0));
        dest.writeString(buildingName);
        dest.writeByte((byte) (isFloorEnabled ? 1 : 0));
        dest.writeInt(floor);
        dest.writeByte((byte) (isUnitEnabled ? 1 : 0));
        dest.writeString(unit);
        dest.writeByte((byte) (isRoomEnabled ? 1 : 0));
        dest.writeString(room);
        dest.writeByte((byte) (isZoneEnabled ? 1 : 0));
        dest.writeString(zone);

        dest.writeString(placeId);
        dest.writeString(siteName);
        dest.writeByte((byte) (isCoordinatesEnabled ? 1 : 0));

        // Latitude then longitude, the order the constructor expects.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Factory Android uses to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<LocationMetaField> CREATOR = new Parcelable.Creator<LocationMetaField>() {
        @Override
        public LocationMetaField createFromParcel(Parcel source) {
            return new LocationMetaField(source);
        }

        @Override
        public LocationMetaField[] newArray(int size) {
            return new LocationMetaField[size];
        }
    };
}
