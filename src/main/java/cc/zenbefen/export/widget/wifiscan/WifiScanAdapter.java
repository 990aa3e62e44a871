/*
 * Shows scan results in a RecyclerView as up to two sections: networks that pass the filter mode
 * (primary) and all others, each headed by a header row only when it is non-empty. setScanResults
 * filters the results, keeps the strongest entry per SSID within each section, sorts by signal
 * level in descending order and notifies. It appends to the current lists, so clear is needed to
 * replace them. getItemViewType and onBindViewHolder map positions onto headers (type 1) and items
 * (type 0). Themes are applied when holders are created, and taps reach listener through
 * itemClickListener.
 */
package cc.zenbefen.export.widget.wifiscan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.LayoutRes;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.themes.ThemesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WifiScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int filterMode;
    private final String primaryTitle;
    private final String secondaryTitle;
    private final int defaultIconRes;

    private final ArrayList<WifiNetwork> networks = new ArrayList<>();
    private final ArrayList<WifiNetwork> otherNetworks = new ArrayList<>();

    /**
     * Reads listener at tap time, so a listener set after the holders exist still receives taps.
     */
    private WifiItemViewHolder.OnItemClickListener itemClickListener = new WifiItemViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(String name, boolean primary, boolean open) {
            if (listener != null) {
                listener.onNetworkSelected(name, primary, open);
            }
        }
    };

    private OnNetworkSelectedListener listener;

    private String themeName;
    /**
     * While this is null, mode 2 rejects every network.
     */
    private String[] filterSsids = null;

    /**
     * Maps an SSID substring to an icon name; it is used only for primary rows.
     */
    private HashMap<String, String> ssidIcons = new HashMap<>();

    /**
     * Orders by signal level in descending order; Collections.sort is stable, so levels 3, 7a and
     * 7b become 7a, 7b, 3.
     */
    private Comparator<WifiNetwork> comparator = new Comparator<WifiNetwork>() {
        @Override
        public int compare(WifiNetwork o1, WifiNetwork o2) {
            if (o1.signalLevel < o2.signalLevel) {
                return 1;
            } else if (o1.signalLevel == o2.signalLevel) {
                return 0;
            }

            return -1;
        }
    };

    public WifiScanAdapter(int filterMode, String primaryTitle, String secondaryTitle, int defaultIconRes) {
        this.filterMode = filterMode;
        this.primaryTitle = primaryTitle;
        this.secondaryTitle = secondaryTitle;
        this.defaultIconRes = defaultIconRes;
    }

    private static boolean matchesAny(WifiNetwork network, String... ssids) {
        for (String ssid : ssids) {
            // StringUtils.equals handles null on both sides without throwing.
            if (org.apache.commons.lang3.StringUtils.equals(network.ssid, ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are tried in hash-map order and only the first one contained in the SSID is used. When
     * several keys match, which one wins is not fixed. With no match, the adapter's default icon is
     * returned.
     */
    private int iconFor(Context context, String ssid) {
        for (String s : ssidIcons.keySet()) {
            if (ssid.contains(s) || ssid.equals(s)) {
                String iconName = ssidIcons.get(s);
                return DeviceIcons.getIconIdOrDefault(iconName, context, defaultIconRes);
            }
        }
        return defaultIconRes;
    }

    /**
     * Mode 0 keeps non-5 GHz networks. Mode 2 keeps listed SSIDs that also pass isOpen, and
     * nothing passes until setFilterSsids is called. Any other mode keeps networks passing
     * isOpen. Everything rejected goes to the second section.
     */
    public void setScanResults(List<ScanResult> results) {
        List<WifiNetwork> rawNetworks = WifiNetwork.fromScanResults(results);

        HashMap<String, WifiNetwork> filteredNetwork = new HashMap<>();
        HashMap<String, WifiNetwork> otherNetwork = new HashMap<>();

        for (WifiNetwork network : rawNetworks) {
            boolean add;
            if (filterMode == 0) {
                // 2.4 GHz networks only
                add = !network.is5GHz();
            } else if (filterMode == 2) {
                // only networks from the configured SSID list
                add = filterSsids != null && matchesAny(network, filterSsids) && network.isOpen();
            } else {
                add = network.isOpen();
            }

            if (add) {
                // Within a section each SSID keeps only its strongest entry: "Home" at level 4
                // followed by "Home" at 7 leaves only the 7. On a tie the first entry stays.
                WifiNetwork existingWithSameName = filteredNetwork.get(network.ssid);
                if (existingWithSameName == null) {
                    filteredNetwork.put(network.ssid, network);
                    networks.add(network);
                } else {
                    if (existingWithSameName.signalLevel < network.signalLevel) {
                        filteredNetwork.put(network.ssid, network);
                        networks.add(network);

                        networks.remove(existingWithSameName);
                    }
                }
            } else {
                WifiNetwork existingWithSameName = otherNetwork.get(network.ssid);
                if (existingWithSameName == null) {
                    otherNetwork.put(network.ssid, network);
                    otherNetworks.add(network);
                } else {
                    if (existingWithSameName.signalLevel < network.signalLevel) {
                        otherNetwork.put(network.ssid, network);
                        otherNetworks.add(network);

                        otherNetworks.remove(existingWithSameName);
                    }
                }
            }
        }

        filteredNetwork.clear();
        otherNetwork.clear();

        // Sorting happens after deduplication, so the order of the add and remove calls above does
        // not matter.
        Collections.sort(networks, comparator);
        Collections.sort(otherNetworks, comparator);

        notifyDataSetChanged();
    }

    public void putSsidIcon (String ssid, String iconName) {
        ssidIcons.put(ssid, iconName);
    }

    public void clear() {
        networks.clear();
        otherNetworks.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return networks.isEmpty() && otherNetworks.isEmpty();
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setFilterSsids(String... ssids) {
        this.filterSsids = ssids;
    }

    public void setListener(OnNetworkSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 3 primary and 2 other networks give (3 + 1) + (2 + 1) = 7 rows.
        int primaryCount = networks.isEmpty() ? 0 : networks.size() + 1; // + 1 Header
        int secondaryCount = otherNetworks.isEmpty() ? 0 : otherNetworks.size() + 1; // + 1 Header

        return primaryCount + secondaryCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With no primary section, position 0 is the other section's header and every later
        // position is one of its items.
        if (networks.isEmpty()) {
            if (position == 0) {
                return 1;
            }

            return 0;
        }

        // With 3 primary networks: 0 is a header, 1 to 3 are items, 4 is the second header, and 5
        // onward are other networks.
        if (position == 0) {
            return 1;
        } else if (position <= networks.size()) {
            return 0;
        } else if (position == networks.size() + 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WifiItemViewHolder) {
            WifiItemViewHolder wifiItemViewHolder = (WifiItemViewHolder) holder;
            if (networks.isEmpty()) {
                // Subtract one for the header at position 0.
                wifiItemViewHolder.bind(otherNetworks.get(position - 1), false);
            } else {
                if (position <= networks.size()) {
                    WifiNetwork wifiNetwork = networks.get(position - 1);
                    // Holders are recycled, so the icon is looked up again on every bind, and it
                    // must be set before bind because bind reads iconRes.
                    int iconRes = iconFor(wifiItemViewHolder.itemView.getContext(), wifiNetwork.ssid);
                    wifiItemViewHolder.setIconRes(iconRes);
                    wifiItemViewHolder.bind(wifiNetwork, true);
                } else {
                    // Skips two headers and the primary items; with 3 primary networks, position 5
                    // maps to otherNetworks index 0.
                    wifiItemViewHolder.bind(otherNetworks.get(position - 2 - networks.size()), false);
                }
            }
        } else if (holder instanceof WifiHeaderViewHolder) {
            WifiHeaderViewHolder wifiHeaderViewHolder = (WifiHeaderViewHolder) holder;
            if (position == 0) {
                // The first header names the other section when no primary section exists.
                wifiHeaderViewHolder.setTitle(networks.isEmpty() ? secondaryTitle : primaryTitle);
            } else {
                wifiHeaderViewHolder.setTitle(secondaryTitle);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View v = inflater.inflate(LayoutRes.export_wifi_scan_item, parent, false);
            // Secondary rows never use iconRes, so the default matters only until a primary bind
            // sets it.
            WifiItemViewHolder viewHolder = new WifiItemViewHolder(v, defaultIconRes);
            if (themeName != null) {
                viewHolder.applyTheme(ThemesManager.getInstance().findTheme(themeName));
            }
            viewHolder.setClickListener(itemClickListener);
            return viewHolder;
        } else {
            View v = inflater.inflate(LayoutRes.export_wifi_scan_header, parent, false);
            WifiHeaderViewHolder viewHolder = new WifiHeaderViewHolder(v);
            if (themeName != null) {
                viewHolder.applyTheme(ThemesManager.getInstance().findTheme(themeName));
            }
            return viewHolder;
        }
    }

    public interface OnNetworkSelectedListener {
        void onNetworkSelected(String ssid, boolean primary, boolean open);
    }
}
