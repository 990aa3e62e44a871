/*
 * Caches per-dashboard and per-device UI state in memory and saves most of it as JSON in a private
 * preferences file named cache. A single instance is made by createInstance and then fetched with
 * getInstance, which returns null until createInstance has run. Each saved map is loaded lazily by
 * its load method the first time a getter or setter touches it. Every change rewrites that whole
 * map as one JSON string through Gson, using the type adapters registered in the constructor.
 * Sizes and marker settings live only in memory and are lost when the process ends.
 */
package com.zenbefen.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zenbefen.android.json.SparseArrayTypeAdapter;
import com.zenbefen.android.json.SparseIntArrayTypeAdapter;
import com.zenbefen.android.json.SparseListTypeAdapter;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.model.widget.sensors.GPSTrigger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

public final class CacheManager {

    /**
     * Replaced on every createInstance call, so holders of an older instance keep its separate
     * state.
     */
    private static CacheManager instance;

    private final Gson gson;
    private final SharedPreferences prefs;

    private SparseIntArray tabPositions = new SparseIntArray(); //save tab selection
    private SparseArray<GPSStream> gpsStreams = new SparseArray<>(); //save gps streams
    private SparseArray<LinkedList<GPSTrigger>> gpsTriggers = new SparseArray<>(); //save triggers
    private SparseArray<String> projectNames = new SparseArray<>(); //project names
    private SparseIntArray tileSelection = new SparseIntArray(); //dash id -> tileId

    /**
     * Keyed by (dashId, tabId) and saved under supergraph.
     */
    private HashMap<IntPairKey, GraphPeriod> superGraph = new HashMap<>();
    /**
     * Keyed by (dashId, id) and never written to the preferences file, so marker settings exist
     * only for the process lifetime.
     */
    private HashMap<IntPairKey, MarkerInfo> settingsByKey = new HashMap<>();

    /**
     * Bounded map of (dashId, tabId) to IntPair that drops the least recently used entry when
     * full; the no-argument constructor gives it a capacity of 100. It is not saved and not
     * emptied by clear.
     */
    private org.apache.commons.collections.map.LRUMap sizes = new org.apache.commons.collections.map.LRUMap();

    /**
     * These exact generic types are used to register the adapters and are passed again to toJson
     * and fromJson, because Gson picks a registered adapter by matching this Type.
     */
    private Type tabsType;
    private Type projectNamesType;
    private Type superGraphType;
    private Type gpsStreamType;
    private Type gpsTriggerType;

    /**
     * Each flag records that its map has been read from the preferences; clear resets them so the
     * next access reads again.
     */
    private boolean tabsLoaded = false;
    private boolean superGraphLoaded = false;
    private boolean tilesLoaded = false;
    private boolean gpsStreamsLoaded = false;
    private boolean gpsTriggersLoaded = false;
    private boolean projectNamesLoaded = false;

    private CacheManager(Context context) {
        this.prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);

        // The anonymous subclass captures the full generic type, which a plain class literal would
        // lose.
        projectNamesType = new TypeToken<SparseArray<String>>() {
        }.getType();
        tabsType = new TypeToken<SparseIntArray>() {
        }.getType();
        gpsStreamType = new TypeToken<SparseArray<GPSStream>>() {
        }.getType();
        gpsTriggerType = new TypeToken<SparseArray<LinkedList<GPSTrigger>>>() {
        }.getType();

        GsonBuilder builder = new GsonBuilder();
        // Makes Gson write the superGraph map's IntPairKey keys as an array of key and value
        // entries instead of toString strings, so the keys can be read back.
        builder.enableComplexMapKeySerialization();
        // tileSelection reuses tabsType, so this one adapter handles both SparseIntArray maps.
        builder.registerTypeAdapter(tabsType, new SparseIntArrayTypeAdapter());
        builder.registerTypeAdapter(projectNamesType, new SparseArrayTypeAdapter<String>(String.class));
        builder.registerTypeAdapter(gpsStreamType, new SparseArrayTypeAdapter<GPSStream>(GPSStream.class));
        builder.registerTypeAdapter(gpsTriggerType, new SparseListTypeAdapter<GPSTrigger>(GPSTrigger.class));

        gson = builder.create();

        // No adapter is registered for this type; Gson handles the HashMap and its IntPairKey keys
        // by reflection.
        superGraphType = new TypeToken<HashMap<IntPairKey, GraphPeriod>>() {
        }.getType();
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public static CacheManager createInstance(Context context) {
        instance = new CacheManager(context);
        return instance;
    }

    /**
     * All six load methods follow this pattern: an unparsable stored string is deleted and logged,
     * a null result becomes an empty map, and the flag is set either way, so a bad entry is not
     * retried until clear.
     */
    private void loadGpsStreams() {
        if (!gpsStreamsLoaded) {
            String cache = prefs.getString("gps_stream", null);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    gpsStreams = gson.fromJson(cache, gpsStreamType);
                } catch (JsonParseException e) {
                    // On failure the field keeps the map it held before, normally the empty one
                    // from the field initializer.
                    prefs.edit().remove("gps_stream").apply();
                    AppLogger.logError(CacheManager.class.getSimpleName(), "gpsStreamCache", e);
                }
            }
            // fromJson returns null when the stored text is the JSON literal null, so this guard
            // keeps the field non-null.
            if (gpsStreams == null) {
                gpsStreams = new SparseArray<>();
            }
            gpsStreamsLoaded = true;
        }
    }

    private void loadGpsTriggers() {
        if (!gpsTriggersLoaded) {
            String cache = prefs.getString("gps_trigger", null);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    gpsTriggers = gson.fromJson(cache, gpsTriggerType);
                } catch (JsonParseException e) {
                    prefs.edit().remove("gps_trigger").apply();
                    AppLogger.logError(CacheManager.class.getSimpleName(), "gpsStreamCache", e);
                }
            }
            if (gpsTriggers == null) {
                gpsTriggers = new SparseArray<>();
            }
            gpsTriggersLoaded = true;
        }
    }

    private void loadProjectNames() {
        if (!projectNamesLoaded) {
            String cache = prefs.getString("project_name", null);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    projectNames = gson.fromJson(cache, projectNamesType);
                } catch (JsonParseException e) {
                    prefs.edit().remove("project_name").apply();
                    AppLogger.logError(CacheManager.class.getSimpleName(), "projectsNames", e);
                }
            }
            if (projectNames == null) {
                projectNames = new SparseArray<>();
            }
            projectNamesLoaded = true;
        }
    }

    private void loadSuperGraph() {
        if (!superGraphLoaded) {
            String cache = prefs.getString("supergraph", null);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    superGraph = gson.fromJson(cache, superGraphType);
                } catch (JsonParseException e) {
                    prefs.edit().remove("supergraph").apply();
                    AppLogger.logError(CacheManager.class.getSimpleName(), "loadSuperGraphCache", e);
                }
            }
            if (superGraph == null) {
                superGraph = new HashMap<>();
            }
            superGraphLoaded = true;
        }
    }

    private void loadTabs() {
        if (!tabsLoaded) {
            String cache = prefs.getString("tabs", null);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    tabPositions = gson.fromJson(cache, tabsType);
                } catch (JsonParseException e) {
                    prefs.edit().remove("tabs").apply();
                    AppLogger.logError(CacheManager.class.getSimpleName(), "loadTabsCache", e);
                }
            }
            if (tabPositions == null) {
                tabPositions = new SparseIntArray();
            }
            tabsLoaded = true;
        }
    }

    private void loadTiles() {
        if (!tilesLoaded) {
            String cache = prefs.getString("tiles_selection", null);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    tileSelection = gson.fromJson(cache, tabsType);
                } catch (JsonParseException e) {
                    prefs.edit().remove("tiles_selection").apply();
                    AppLogger.logError(CacheManager.class.getSimpleName(), "projectsNames", e);
                }
            }
            if (tileSelection == null) {
                tileSelection = new SparseIntArray();
            }
            tilesLoaded = true;
        }
    }

    /**
     * Memory only; a later put for the same pair replaces the old size and counts as a recent use.
     */
    public void putSize(int dashId, int tabId, int width, int height) {
        IntPairKey key = new IntPairKey(dashId, tabId);
        sizes.put(key, new IntPair(width, height));
    }

    public void putGpsStream(int deviceId, GPSStream stream) {
        loadGpsStreams();
        gpsStreams.put(deviceId, stream);
        // The whole map is serialized again on each put, so the cost of a write grows with the
        // number of devices.
        prefs.edit().putString("gps_stream", gson.toJson(gpsStreams, gpsStreamType)).apply();
    }

    public void addGpsTrigger(int deviceId, GPSTrigger trigger) {
        loadGpsTriggers();

        LinkedList<GPSTrigger> triggers = gpsTriggers.get(deviceId);
        if (triggers == null) {
            triggers = new LinkedList<>();
            gpsTriggers.put(deviceId, triggers);
        }
        // Duplicate detection relies on GPSTrigger.equals; a duplicate leaves both memory and
        // storage unchanged.
        if (!triggers.contains(trigger)) {
            triggers.add(trigger);
            prefs.edit().putString("gps_trigger", gson.toJson(gpsTriggers, gpsTriggerType)).apply();
        }
    }

    /**
     * Wipes every key in the cache file and empties the in-memory maps, including marker settings,
     * so later loads find nothing stored; sizes are kept.
     */
    public void clear() {
        prefs.edit().clear().apply();

        tabsLoaded = false;
        tilesLoaded = false;
        superGraphLoaded = false;

        gpsTriggersLoaded = false;
        gpsStreamsLoaded = false;
        projectNamesLoaded = false;

        projectNames.clear();
        tabPositions.clear();
        tileSelection.clear();

        gpsStreams.clear();
        gpsTriggers.clear();
        superGraph.clear();
        settingsByKey.clear();
    }

    /**
     * The map is written back even when the id had no entry, since delete on a missing key changes
     * nothing but the write is unconditional.
     */
    public void removeTileSelection(int projectId) {
        loadTiles();
        tileSelection.delete(projectId);

        prefs.edit().putString("tiles_selection", gson.toJson(tileSelection, tabsType)).apply();
    }

    public SparseArray<GPSStream> getGpsStreams() {
        loadGpsStreams();
        return gpsStreams;
    }

    public SparseArray<LinkedList<GPSTrigger>> getGpsTriggers() {
        loadGpsTriggers();
        return gpsTriggers;
    }

    public MarkerInfo getSettings(int deviceId, int pin) {
        IntPairKey key = new IntPairKey(deviceId, pin);
        return settingsByKey.get(key);
    }

    /**
     * Returns -1 when no tile was saved for the dashboard.
     */
    public int getTileSelection(int dashId) {
        loadTiles();
        return tileSelection.get(dashId, -1);
    }

    public GraphPeriod getSuperGraphPeriod(int dashId, int tabId) {
        loadSuperGraph();

        IntPairKey key = new IntPairKey(dashId, tabId);
        // Null when no period was saved for this pair.
        return superGraph.get(key);
    }

    public int getTabPosition(int dashId) {
        loadTabs();
        return tabPositions.get(dashId, -1);
    }

    public IntPair getSize(int dashId, int tabId) {
        IntPairKey key = new IntPairKey(dashId, tabId);

        // Null both when the pair was never stored and when it was evicted; a successful get also
        // marks the entry as recently used.
        Object item = sizes.get(key);
        if (item == null) {
            return null;
        }
        return (IntPair) item;
    }

    /**
     * Forces all six saved maps into memory at once; marker settings and sizes have nothing to
     * load.
     */
    public void loadAll() {
        loadTabs();
        loadSuperGraph();
        loadTiles();

        loadGpsTriggers();
        loadGpsStreams();
        loadProjectNames();
    }

    public void removeGpsStream(int deviceId) {
        loadGpsStreams();
        gpsStreams.remove(deviceId);
        prefs.edit().putString("gps_stream", gson.toJson(gpsStreams, gpsStreamType)).apply();
    }

    public void removeGpsTrigger(int deviceId) {
        loadGpsTriggers();

        gpsTriggers.remove(deviceId);
        prefs.edit().putString("gps_trigger", gson.toJson(gpsTriggers, gpsTriggerType)).apply();
    }

    public void putSettings(int dashId, int id, MarkerInfo markerInfo) {
        IntPairKey key = new IntPairKey(dashId, id);
        settingsByKey.put(key, markerInfo);
    }

    public void putTileSelection(int dashId, int tileId) {
        loadTiles();
        tileSelection.put(dashId, tileId);
        prefs.edit().putString("tiles_selection", gson.toJson(tileSelection, tabsType)).apply();
    }

    public void setSuperGraphPeriod(int dashId, int tabId, GraphPeriod graphPeriod) {
        loadSuperGraph();

        IntPairKey key = new IntPairKey(dashId, tabId);
        GraphPeriod lastPeriod = superGraph.get(key);
        // Enum values compare by identity, so the map is rewritten only when the period actually
        // changes, including from no entry to a period.
        if (lastPeriod != graphPeriod) {
            superGraph.put(key, graphPeriod);
            prefs.edit().putString("supergraph", gson.toJson(superGraph, superGraphType)).apply();
        }
    }

    public void putTabPosition(int dashId, int position) {
        loadTabs();
        int lastPos = tabPositions.get(dashId, -1);
        // Skips the write when the stored position already equals the new one; e.g. stored 2 and
        // new 2 does nothing, while stored 2 and new 3 rewrites tabs.
        if (lastPos == -1 || lastPos != position) {
            tabPositions.put(dashId, position);
            prefs.edit().putString("tabs", gson.toJson(tabPositions, tabsType)).apply();
        }
    }

    /**
     * Immutable width and height pair returned by getSize.
     */
    public static final class IntPair {
        public final int width;
        public final int height;

        IntPair(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Value key for the two-int maps; equality and hash use both ints in order, so (1, 2) and (2,
     * 1) are different keys.
     */
    private static class IntPairKey {
        private final int first;
        private final int second;

        IntPairKey(int dashId, int deviceId) {
            this.first = dashId;
            this.second = deviceId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || IntPairKey.class != o.getClass()) {
                return false;
            }

            IntPairKey that = (IntPairKey) o;

            return ((this.first == that.first) && (this.second == that.second));
        }

        @Override
        public int hashCode() {
            // E.g. (3, 7) hashes to 31*3+7 = 100; pairs such as (0, 31) and (1, 0) share hash 31
            // and are told apart by equals.
            return 31 * this.first + this.second;
        }
    }

    /**
     * Mutable holder stored by reference in settingsByKey, so changing its fields after
     * putSettings changes the cached entry.
     */
    public static final class MarkerInfo {
        public float bearing;
        public float radius;
        public LatLng position;
    }
}
