package com.zenbefen.android;

import android.content.Context;
import android.text.TextUtils;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.model.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps device icon names to drawables. An icon name is the name of an "icn_" drawable. A pair
 * icon has two drawables, name + "_on" and name + "_off", and shows the off one when no state is
 * given. Unknown or empty names fall back to the default icon the app sets at start.
 */
public final class DeviceIcons {

    private static final String PREFIX = "icn_";
    private static final String ON = "_on";
    private static final String OFF = "_off";

    private static int defaultIcon;

    /**
     * Icon names in drawable order: single icons by their name, pair icons by their base name.
     */
    private static final List<String> iconNames = new ArrayList<>();
    private static final List<String> pairNames = new ArrayList<>();

    static {
        List<String> drawables = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(PREFIX)) {
                drawables.add(field.getName());
            }
        }
        Collections.sort(drawables);
        for (String name : drawables) {
            if (name.endsWith(ON)) {
                String base = name.substring(0, name.length() - ON.length());
                if (drawables.contains(base + OFF)) {
                    pairNames.add(base);
                    iconNames.add(base);
                }
            } else if (!name.endsWith(OFF) || !drawables.contains(name.substring(0, name.length() - OFF.length()) + ON)) {
                iconNames.add(name);
            }
        }
    }

    private DeviceIcons() {
    }

    public static void setDefaultIcon(int iconId) {
        defaultIcon = iconId;
    }

    public static int getDefaultIcon() {
        return defaultIcon;
    }

    /**
     * Every icon a device can take, for the icon picker.
     */
    public static List<String> getIconUris() {
        return new ArrayList<>(iconNames);
    }

    public static boolean isPairIconName(String name) {
        return name != null && pairNames.contains(name);
    }

    public static int getDeviceIconId(Device device, Context context) {
        return getIconId(device.getIconName(), context);
    }

    public static int getIconId(String name, Context context) {
        return getIconIdOrDefault(name, context, defaultIcon);
    }

    /**
     * A pair icon resolves to its off drawable. Returns defaultId when no drawable has the name.
     */
    public static int getIconIdOrDefault(String name, Context context, int defaultId) {
        if (TextUtils.isEmpty(name)) {
            return defaultId;
        }
        int id = findDrawable(isPairIconName(name) ? name + OFF : name, context);
        return id == 0 ? defaultId : id;
    }

    public static int getOnIconId(String name, Context context) {
        int id = findDrawable(name + ON, context);
        return id == 0 ? defaultIcon : id;
    }

    public static int getOffIconId(String name, Context context) {
        int id = findDrawable(name + OFF, context);
        return id == 0 ? defaultIcon : id;
    }

    private static int findDrawable(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
