/*
 * Keeps an AutoSizeTextTabsLayout in step with a Tabs model. onBind reuses existing tabs, removes
 * surplus ones from the end and appends new ones for extra labels. It then moves the selection to
 * the model's index while the selection listener is detached. Colors are cached in fields, so
 * onBind touches the layout only when a model value differs from the last one applied;
 * applyWidgetStyle seeds those caches and the uppercase flag. initViews must run before onBind,
 * since it stores the layout and creates the shared TabSelectionListener that setSelectionListener
 * later fills and releaseViews empties.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.tabs.AutoSizeTextTabsLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.tabs.TabLayout;

import org.apache.commons.lang3.StringUtils;

public class TabsWidget extends BaseWidget {

    /**
     * Passes TabLayout callbacks on to a DashboardLayout.TabSelectListener that can be swapped or
     * cleared; with no listener set, every callback does nothing.
     */
    private static final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
        private DashboardLayout.TabSelectListener listener;

        /**
         * Reselecting the current tab reports its position again, so the dashboard listener also
         * hears taps on a tab that is already selected.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (listener != null) {
                listener.onTabSelected(tab.getPosition());
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            if (listener != null) {
                listener.onTabSelected(position);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        void setListener(DashboardLayout.TabSelectListener newListener) {
            this.listener = newListener;
        }
    }

    private AutoSizeTextTabsLayout tabsLayout;
    private TabSelectionListener selectionListener;
    private int textColor = Color.TRANSPARENT;
    private int activeTextColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private int underlineColor = Color.TRANSPARENT;
    private boolean uppercase;

    public TabsWidget() {
        super(LayoutIds.control_tabs);
    }

    /**
     * The selected-state entry must come first: a ColorStateList uses the first state set that
     * matches, and the empty set matches every state, so it serves as the fallback for unselected
     * tabs.
     */
    private void setTabTextColors(TextView view, int normalTextColor, int activeTextColor) {
        view.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        activeTextColor,
                        normalTextColor
                }
        ));
    }

    private void applyTextStyle(TextView tv, AppTheme appTheme) {
        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.tabs.tabItemTextStyle);
        ThemedTextView.applyStyle(tv, appTheme, textStyle);
    }

    /**
     * Inflated with attachToRoot false because the view is attached later through
     * Tab.setCustomView; its style and colors come from the theme and the cached colors at
     * creation time.
     */
    private TextView createTabView(TabLayout tabLayout, AppTheme appTheme) {
        TextView tabTextView = (TextView) LayoutInflater.from(tabLayout.getContext()).inflate(LayoutIds.tabs_item, tabLayout, false);
        applyTextStyle(tabTextView, appTheme);

        setTabTextColors(tabTextView, textColor, activeTextColor);

        return tabTextView;
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        Tabs tabs = (Tabs) widget;

        String[] tabsLabels = tabs.getTabsLabels();
        int length = tabsLabels.length;
        int currentPosition = tabs.getSelectedIndex();

        Resources resources = tabsLayout.getResources();

        int tabCount = tabsLayout.getTabCount();

        // Clipping of children and padding is turned on only when the widget's Y is not 0.
        boolean showClip = tabs.getY() != 0;
        tabsLayout.setClipChildren(showClip);
        tabsLayout.setClipToPadding(showClip);

        if (length == 0) {
            if (tabCount > 0) {
                tabsLayout.removeAllTabs();
            }
        } else {
            // Removing at the same index repeatedly drops the tail: with 5 tabs and 3 labels,
            // removeTabAt(3) runs twice, leaving tabs 0 to 2.
            if (tabCount > length) {
                for (int i = length; i < tabCount; i++) {
                    tabsLayout.removeTabAt(length);
                }
            }

            int index = 0;

            // tabCount still holds the count from before any removal, so getTabAt can return null
            // for positions that no longer exist; the null check skips them, and index counts only
            // the tabs actually relabelled.
            for (int i = 0; i < tabCount && i <= length; i++) {
                TabLayout.Tab tab = tabsLayout.getTabAt(i);
                if (tab != null) {
                    // An empty label shows a hint built from the 1-based position, so an empty
                    // first label gets the hint formatted with 1.
                    if (TextUtils.isEmpty(tabsLabels[index])) {
                        tab.setText(resources.getString(StringIds.format_tabs_item_hint, index + 1));
                    } else {
                        tab.setText(tabsLabels[index]);
                    }

                    TextView customView = (TextView) tab.getCustomView();
                    if (customView != null) {
                        // Only the custom view gets the uppercased text; the tab's own text keeps
                        // the model's case.
                        boolean toUppercase = uppercase;

                        CharSequence sequence = tab.getText();
                        if (toUppercase) {
                            sequence = StringUtils.upperCase(sequence.toString());
                        }

                        customView.setText(sequence);
                    }
                    index++;
                }
            }

            // Labels past the reused tabs get new tabs: with 2 existing tabs and 5 labels, index
            // is 2 and tabs for labels 2, 3 and 4 are appended.
            if (index < length) {
                AppTheme appTheme = ThemesManager.getInstance().getProjectTheme(project);

                for (int i = index; i < length; i++) {
                    TabLayout.Tab tab = tabsLayout.newTab();
                    if (TextUtils.isEmpty(tabsLabels[i])) {
                        tab.setText(resources.getString(StringIds.format_tabs_item_hint, i + 1));
                    } else {
                        tab.setText(tabsLabels[i]);
                    }

                    TextView customView = createTabView(tabsLayout, appTheme);
                    customView.setText(uppercase ? StringUtils.upperCase(tab.getText().toString()) : tab.getText());
                    tab.setCustomView(customView);

                    tabsLayout.addTab(tab);
                }
            }

            // The indicator is scrolled to the model's index even when no tab can be selected.
            // Selection happens only if the tab exists and the selection listener has been
            // created.
            if (tabsLayout.getSelectedTabPosition() != currentPosition) {
                tabsLayout.setScrollPosition(currentPosition, 0, true);
                // The instanceof test is also false when the listener is null, as after
                // releaseViews, so no selection is attempted then.
                final Object tag = selectionListener;
                final TabLayout.Tab tab = tabsLayout.getTabAt(currentPosition);
                if (tab != null && tag instanceof TabSelectionListener) {
                    TabSelectionListener listener = (TabSelectionListener) tag;
                    // select without notifying the listener
                    tabsLayout.removeOnTabSelectedListener(listener);
                    tab.select();
                    tabsLayout.addOnTabSelectedListener(listener);
                }
            }
        }

        // Each color is applied only when it differs from the cached value, which is then updated;
        // a model color equal to the cache, including TRANSPARENT right after initViews, leads to
        // no call.
        if (backgroundColor != tabs.getColor()) {
            backgroundColor = tabs.getColor();
            tabsLayout.setBackgroundColor(backgroundColor);
        }

        if (underlineColor != tabs.getUnderlineColor()) {
            underlineColor = tabs.getUnderlineColor();
            tabsLayout.setSelectedTabIndicatorColor(underlineColor);
        }

        if (textColor != tabs.getTextColor() || activeTextColor != tabs.getActiveTextColor()) {
            textColor = tabs.getTextColor();
            activeTextColor = tabs.getActiveTextColor();

            // The layout's color pair is set, and each existing custom tab view gets its own
            // ColorStateList as well, so the inflated views follow the new pair.
            tabsLayout.setTabTextColors(textColor, activeTextColor);

            int tabsCount = tabsLayout.getTabCount();
            for (int i = 0; i < tabsCount; i++) {
                TabLayout.Tab tab = tabsLayout.getTabAt(i);
                if (tab != null) {
                    TextView customView = (TextView) tab.getCustomView();
                    if (customView != null) {
                        setTabTextColors(customView, textColor, activeTextColor);
                    }
                }
            }
        }
    }

    @Override
    protected void applyThemeStyle(Context context, View view, ThemesManager themesManager, AppTheme appTheme, Project project) {
        // do nothing
    }

    @Override
    protected void applyWidgetStyle(Context context, View view, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        // The uppercase flag comes from the tab item text style and is used by onBind whenever it
        // sets text on custom views.
        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.tabs.tabItemTextStyle);
        uppercase = textStyle.isUppercase();

        // The caches are set unconditionally here and the layout is restyled, so the next onBind
        // reapplies only colors the model changes afterwards.
        Tabs tabs = (Tabs) widget;
        textColor = tabs.getTextColor();
        activeTextColor = tabs.getActiveTextColor();

        backgroundColor = tabs.getColor();
        underlineColor = tabs.getUnderlineColor();

        tabsLayout.applyTheme(appTheme);
        tabsLayout.setTabTextColors(textColor, activeTextColor);
        tabsLayout.setSelectedTabIndicatorColor(underlineColor);
        tabsLayout.setBackgroundColor(backgroundColor);

        int tabCount = tabsLayout.getTabCount();
        // Existing custom tab views are restyled in place, since createTabView styles only tabs
        // made later.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabsLayout.getTabAt(i);
            if (tab != null) {
                TextView customView = (TextView) tab.getCustomView();
                if (customView != null) {
                    applyTextStyle(customView, appTheme);
                    setTabTextColors(customView, textColor, activeTextColor);
                }
            }
        }
    }

    @Override
    public void setClickListener(View view, Widget widget, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    @Override
    public void setEnabledState(View view, Project project, Widget widget, boolean state) {
        //do nothing
    }

    /**
     * Fills the TabSelectionListener created in initViews, so this must be called between
     * initViews and releaseViews.
     */
    public void setSelectionListener(View view, DashboardLayout.TabSelectListener listener) {
        selectionListener.setListener(listener);
    }

    @Override
    protected void initViews(Context context, View widget, Project project, com.zenbefen.android.model.widget.Widget settingsWidget) {
        // The passed view is the tabs layout itself and is cast directly; the listener is
        // registered once below and is detached only briefly during onBind's programmatic
        // selection.
        tabsLayout = (AutoSizeTextTabsLayout) widget;

        selectionListener = new TabSelectionListener();
        tabsLayout.addOnTabSelectedListener(selectionListener);

        // Caches are reset for the new view; onBind compares model colors against TRANSPARENT
        // until applyWidgetStyle seeds them.
        textColor = Color.TRANSPARENT;
        activeTextColor = Color.TRANSPARENT;
        backgroundColor = Color.TRANSPARENT;
        underlineColor = Color.TRANSPARENT;
    }

    @Override
    protected void releaseViews(View widget) {
        // The dashboard listener is dropped first, so the TabSelectionListener still registered on
        // the layout does nothing if it fires later.
        selectionListener.setListener(null);
        selectionListener = null;
        tabsLayout = null;
    }
}
