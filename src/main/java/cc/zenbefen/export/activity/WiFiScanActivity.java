/*
 * Lets the user pick a Wi-Fi network from scan results, and returns the chosen SSID and whether it
 * is open as the activity result. Options come as intent extras from the three factory methods and
 * are written back into instance state, so a recreated activity reads the same keys. onCreate
 * builds the list and shows the scanner's cached results at once. onResume starts a scan unless
 * the hotspot is on, and scan broadcasts reach updateResults through onIntentReceived. A few
 * helpers switch the progress bar, empty text, rescan button and pull-to-refresh, and each later
 * call overrides the state an earlier one left.
 */
package cc.zenbefen.export.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.ids.AnimRes;
import app.ui.ids.DrawableRes;
import app.ui.ids.LayoutRes;
import app.ui.ids.StringRes;
import app.ui.ids.ViewIds;

import cc.zenbefen.export.widget.wifiscan.WifiScanAdapter;

import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.util.WifiApHelper;
import com.zenbefen.android.network.WifiScannerFactory;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Activity to scan Wi-Fi networks.
 */
public class WiFiScanActivity extends AbstractActivity {

    /**
     * A null or empty title falls back to the default choose-network title.
     */
    private String title;

    /**
     * When true, secured networks are dropped from every update, and the list uses device and
     * other network sections with per-SSID icons.
     */
    private boolean openNetworkOnly;
    /**
     * When true, only a network that the adapter reports as supported can be returned; a tap on
     * any other network shows notSupportedMessage, if one is set.
     */
    private boolean supportedNetworkOnly;

    private String[] names;
    /**
     * Any SSID that starts with one of these prefixes is dropped in updateResults; null turns this
     * filter off.
     */
    private String[] excludedPrefixes;
    private String notSupportedMessage;
    /**
     * onCreate replaces this with the icons extra, which is null when that extra is absent.
     */
    private HashMap<String, String> icons = new HashMap<>();

    private ConstraintLayout layout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyText;
    private ProgressBar progressBar;
    private ThemedButton rescanButton;
    private Handler handler;
    /**
     * Holds the filtered list from the latest updateResults call.
     */
    private final ArrayList<ScanResult> scanResults = new ArrayList<>();
    private WifiScanAdapter adapter;
    /**
     * Posted only when a scan request is refused. After the throttle delay, it shows the empty
     * message and the rescan button if the list is still empty.
     */
    private final Runnable emptyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter.isEmpty()) {
                showEmptyMessage();
            }
        }
    };

    /**
     * Any network, open or secured, can be listed, but only a supported one can be returned.
     */
    public static Intent createIntent(Context context, String title, String notSupportedMessage) {
        Intent intent = new Intent(context, WiFiScanActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("open_network_only", false);
        intent.putExtra("supported_network_only", true);
        intent.putExtra("not_supported", notSupportedMessage);
        return intent;
    }

    /**
     * @param excluded Exclude networks that start with string from this array
     */
    public static Intent createExcludeIntent(Context context, String title, String notSupportedMessage, String[] excluded) {
        Intent intent = new Intent(context, WiFiScanActivity.class);
        // Same options as createIntent, plus prefixes to exclude.
        intent.putExtra("exclude", excluded);
        intent.putExtra("title", title);
        intent.putExtra("open_network_only", false);
        intent.putExtra("supported_network_only", true);
        intent.putExtra("not_supported", notSupportedMessage);
        return intent;
    }

    /**
     * Picker restricted to open networks. iconsMap pairs SSIDs with values handed to putSsidIcon.
     */
    public static Intent createIconsIntent(Context context, String title, String[] names, HashMap<String, String> iconsMap) {
        // No not_supported extra is set, but since support is not required, any listed network can
        // be returned.
        Intent intent = new Intent(context, WiFiScanActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("open_network_only", true);
        intent.putExtra("supported_network_only", false);
        intent.putExtra("names", names);
        intent.putExtra("icons", iconsMap);
        return intent;
    }

    /**
     * Also re-enables pull-to-refresh; showProgress calls this first and then turns it off again.
     */
    private void showResults() {
        // The empty text keeps its space and the rescan button does not.
        this.emptyText.setVisibility(View.INVISIBLE);
        this.rescanButton.setVisibility(View.GONE);
        this.swipeRefreshLayout.setRefreshing(false);
        this.swipeRefreshLayout.setEnabled(true);
    }

    /**
     * Wraps the scanner's WifiManager in a WifiApHelper just for this query and releases it before
     * returning.
     */
    private boolean isApEnabled() {
        WifiScannerFactory.BaseWifiScanner wifiScanner = getZenbefenApp().getWifiScanner();
        boolean isApEnabled;
        WifiApHelper wiFiApHelper = new WifiApHelper(wifiScanner.getWifiManager());
        isApEnabled = wiFiApHelper.isWifiApEnabled();
        wiFiApHelper.releaseWifiManager();
        return isApEnabled;
    }

    /**
     * Pull-to-refresh is off while a message is shown; the rescan button visibility is left to the
     * caller.
     */
    private void showMessage(int resId) {
        hideProgress();

        this.emptyText.setText(resId);
        this.emptyText.setVisibility(View.VISIBLE);
        this.swipeRefreshLayout.setRefreshing(false);
        this.swipeRefreshLayout.setEnabled(false);
    }

    private void showEmptyMessage() {
        // Open-only mode uses the provisioning wording for the empty message.
        showMessage(this.openNetworkOnly ? StringRes.prompt_provisioning_wifi_scan_empty : StringRes.prompt_wifi_scan_empty);
        this.rescanButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each call asks for a new scan. If the list is empty, the spinner is shown. If the scan
     * request is refused, no scan broadcast is expected, so the empty check is posted after the
     * scanner's throttle time. When the list already has items, the scan runs with no spinner and
     * its results replace the list when the broadcast arrives.
     */
    private void startScan() {
        WifiScannerFactory.BaseWifiScanner wifiScanner = getZenbefenApp().getWifiScanner();
        boolean scanRequested = getZenbefenApp().getWifiScanner().requestScan();

        if (this.adapter.isEmpty()) {
            showProgress();

            if (!scanRequested) {
                this.handler.postDelayed(this.emptyCheckRunnable, wifiScanner.getThrottleMillis());
            }
        }
    }

    /**
     * Removes entries from the passed list itself: blank SSIDs, excluded prefixes, and, in
     * open-only mode, secured networks. fullUpdate is true only for the cached results shown in
     * onCreate, and false for results from a scan broadcast.
     */
    private void updateResults(List<ScanResult> scanResultList, boolean fullUpdate) {
        Iterator<ScanResult> iterator = scanResultList.iterator();
        while (iterator.hasNext()) {
            ScanResult scanResult = iterator.next();
            String ssid = scanResult.SSID;
            // Hidden networks report an empty SSID and cannot be picked by name, so they are
            // dropped.
            if (TextUtils.isEmpty(ssid)) {
                iterator.remove();
            } else {
                if (this.excludedPrefixes != null) {
                    for (String prefix : this.excludedPrefixes) {
                        if (ssid.startsWith(prefix)) {
                            iterator.remove();
                            // The break matters because a second iterator.remove() on the same
                            // element would throw IllegalStateException.
                            break;
                        }
                    }
                }
            }
        }

        if (this.openNetworkOnly) {
            OsUtil.removeSecuredNetworks(scanResultList);
        }

        if (fullUpdate) {
            this.scanResults.clear();
            this.scanResults.addAll(scanResultList);

            // An empty cache at start is treated as still loading, so the spinner stays until a
            // scan broadcast arrives.
            if (this.scanResults.isEmpty()) {
                showProgress();
            } else {
                this.adapter.clear();
                this.adapter.setScanResults(scanResultList);
                hideProgress();
                showResults();
            }
        } else if (scanResultList.isEmpty()) {
            this.scanResults.clear();
            showEmptyMessage();
            this.adapter.clear();
        } else {
            hideProgress();
            showResults();

            this.scanResults.clear();
            this.scanResults.addAll(scanResultList);

            this.adapter.clear();
            this.adapter.setScanResults(scanResultList);
        }
    }

    /**
     * showResults runs first to hide the empty text and the rescan button; pull-to-refresh is then
     * turned off while the spinner shows.
     */
    private void showProgress() {
        showResults();
        this.progressBar.setVisibility(View.VISIBLE);
        this.swipeRefreshLayout.setRefreshing(false);
        this.swipeRefreshLayout.setEnabled(false);
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.INVISIBLE);
        this.swipeRefreshLayout.setRefreshing(false);
        this.swipeRefreshLayout.setEnabled(true);
    }

    /**
     * Uses the layout, adapter and progress bar set up in onCreate, so those must already exist
     * when this runs.
     */
    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = getAppTheme();
        ProvisioningStyle.WiFiScanScreenStyle scanStyle = appTheme.provisioning.getWifiScanScreenStyle();

        int bgColor = appTheme.parseColor(scanStyle.getBackgroundColor());
        this.layout.setBackgroundColor(bgColor);
        this.adapter.setThemeName(appTheme.getName());

        // Tints the indeterminate spinner with the theme's primary colour.
        this.progressBar.getIndeterminateDrawable().setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        ThemedTextView.applyStyle(this.emptyText, appTheme, appTheme.getTextStyle(scanStyle.getEmptyTextStyle()));
    }

    @Override
    public void onBackPressed() {
        // Back returns a cancelled result and slides down, mirroring the slide-up entry in
        // onCreate.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(AnimRes.stay, AnimRes.slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(AnimRes.slide_up, AnimRes.stay);
        setContentView(LayoutRes.act_export_wifi_scan);
        enableBackNavigation();

        this.handler = new Handler();

        // Saved state takes priority over the intent, so a recreated activity uses the values
        // written in onSaveInstanceState under the same keys.
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent().getExtras();
        }

        if (extras != null) {
            this.title = extras.getString("title");
            this.openNetworkOnly = extras.getBoolean("open_network_only", false);
            // Without this key, support is required by default.
            this.supportedNetworkOnly = extras.getBoolean("supported_network_only", true);
            this.names = extras.getStringArray("names");
            this.excludedPrefixes = extras.getStringArray("exclude");
            this.notSupportedMessage = extras.getString("not_supported");
            // getSerializable returns null when the key is missing, which leaves icons null.
            this.icons = (HashMap<String, String>) extras.getSerializable("icons");
            this.scanResults.clear();
        }

        if (TextUtils.isEmpty(this.title)) {
            setTitle(StringRes.action_choose_device_network);
        } else {
            setTitle(this.title);
        }

        this.layout = findViewById(ViewIds.layout_coordinator);
        this.emptyText = findViewById(ViewIds.text_empty_scan);
        this.progressBar = findViewById(ViewIds.progress);
        this.rescanButton = findViewById(ViewIds.action_rescan);
        this.rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        this.swipeRefreshLayout = findViewById(ViewIds.swipe_layout);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startScan();
            }
        });

        RecyclerView scanRecyclerView = findViewById(ViewIds.recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        scanRecyclerView.setLayoutManager(layoutManager);
        scanRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Checked whenever scrolling is not being dragged. Pull-to-refresh is enabled
                    // only while the first row is fully visible, so a downward drag further down
                    // the list scrolls it instead of starting a scan.
                    swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            }
        });

        if (this.openNetworkOnly) {
            // Open-only mode titles its sections device networks and other networks, and copies
            // each SSID-to-icon pair from the extras into the adapter.
            this.adapter = new WifiScanAdapter(2, getString(StringRes.title_device_networks), getString(StringRes.title_other_networks), DrawableRes.icn_generic);
            if (this.icons != null) {
                for (String ssid : this.icons.keySet()) {
                    this.adapter.putSsidIcon(ssid, this.icons.get(ssid));
                }
            }
        } else {
            // Otherwise the sections are titled 2.4 GHz and 5 GHz networks.
            this.adapter = new WifiScanAdapter(0, getString(StringRes.title_2_4_ghz_networks), getString(StringRes.title_5_ghz_networks), -1);
        }
        this.adapter.setListener(new WifiScanAdapter.OnNetworkSelectedListener() {
            @Override
            public void onNetworkSelected(String ssid, boolean isSupported, boolean isOpen) {
                // For example, with createIconsIntent support is not required, so any tap returns
                // a result and closes the screen.
                if (isSupported || !WiFiScanActivity.this.supportedNetworkOnly) {
                    Intent data = new Intent();
                    data.putExtra("ssid", ssid);
                    data.putExtra("open", isOpen);
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(AnimRes.stay, AnimRes.slide_down);

                } else if (!TextUtils.isEmpty(notSupportedMessage)) {
                    Snackbar.make(layout, notSupportedMessage, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        this.adapter.setFilterSsids(this.names);

        scanRecyclerView.setAdapter(this.adapter);
        // Shows the scanner's cached results before any new scan, so a recent scan appears at
        // once.
        updateResults(getZenbefenApp().getWifiScanner().getResults(), true);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending empty check and cancelling the scan stops either from acting while
        // the activity is paused; onResume starts a new scan.
        this.handler.removeCallbacks(this.emptyCheckRunnable);
        getZenbefenApp().getWifiScanner().cancelScan();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With the device hotspot on, the hotspot prompt is shown instead of starting a scan.
        if (isApEnabled()) {
            showMessage(StringRes.prompt_wifi_ap);
        } else {
            startScan();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the intent extras, so onCreate reads either source the same way.
        outState.putString("title", this.title);
        outState.putBoolean("open_network_only", this.openNetworkOnly);
        outState.putBoolean("supported_network_only", this.supportedNetworkOnly);
        outState.putStringArray("names", this.names);
        outState.putStringArray("exclude", this.excludedPrefixes);
        outState.putString("not_supported", this.notSupportedMessage);
        outState.putSerializable("icons", this.icons);
    }

    @Override
    protected void configureReceiverFilter(IntentFilter filter) {
        super.configureReceiverFilter(filter);
        // Registers the scanner's result action, so scan broadcasts reach onIntentReceived.
        getZenbefenApp().getWifiScanner().addScanResultAction(filter);
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        WifiScannerFactory.BaseWifiScanner wifiScanner = getZenbefenApp().getWifiScanner();

        // Intents the scanner does not handle as scan results go to the base class.
        if (wifiScanner.handleScanResults(intent)) {
            updateResults(wifiScanner.getResults(), false);
        } else {
            super.onIntentReceived(intent);
        }
    }

    @Override
    protected boolean usesServiceOnResume() {
        return false;
    }

}
