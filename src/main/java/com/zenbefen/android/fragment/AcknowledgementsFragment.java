/*
 * Builds a screen that lists third-party library licenses. onCreateView inflates a container, and
 * addLicenseViews fills it with one themed item per entry from LibraryList, plus one extra item
 * for a specific package name. All colors and text styles come from the current theme held by
 * ThemesManager. The overridden startActivity catches VIEW intents that carry a URI and opens them
 * in WebViewActivity instead of handing them to the system.
 */
package com.zenbefen.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.activity.WebViewActivity;
import com.zenbefen.android.model.license.Library;
import com.zenbefen.android.model.license.LibraryList;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.util.List;

public final class AcknowledgementsFragment extends BaseFragment {

    /**
     * Needs an attached fragment, since getString and getContext require a context. It appends to
     * root, so calling it twice would duplicate every item.
     */
    private void addLicenseViews(LayoutInflater inflater, LinearLayout root, List<Library> licences) {
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        // The background takes the project menu style's color from the export section. The title
        // and license texts reuse the device name and description text styles.
        root.setBackgroundColor(appTheme.parseColor(appTheme.export.getProjectMenuStyle()
                                                                   .getBackgroundColor())
        );

        TextStyle titleStyle = appTheme.getTextStyle(appTheme.devices.getNameTextStyle());
        TextStyle licenseStyle = appTheme.getTextStyle(appTheme.devices.getDescriptionTextStyle());
        for (Library library : licences) {
            // Passing root with attachToRoot false resolves the item's layout params against the
            // LinearLayout without adding it yet; the addView call at the end of the loop does the
            // adding.
            View view = inflater.inflate(LayoutIds.license_item, root, false);

            TextView title = view.findViewById(ViewIds.library_title);
            title.setText(library.getTitle());

            ThemedTextView.applyStyle(title, appTheme, titleStyle);

            CharSequence license = new StringBuilder().append(getString(library.getLicenseTitle()))
                                                      .append("\n")
                                                      .append(TextUtils.isEmpty(
                                                              library.getCopyright())
                                                              ? ""
                                                              : new StringBuilder()
                                                                      .append(library.getCopyright())
                                                                      .append('\n'))
                                                      .append('\n')
                                                      .append(getString(library.getLicenseText()));
            TextView licenseView = view.findViewById(ViewIds.library_license);
            licenseView.setText(license);
            // Web URLs are marked after setText, so they are found in the complete license string.
            OsUtil.addLinks(licenseView, Linkify.WEB_URLS);

            ThemedTextView.applyStyle(licenseView, appTheme, licenseStyle);

            root.addView(view);
        }

        // The extra acknowledgement item is added only when the app runs under the "cc.zenbefen"
        // package name.
        if ("cc.zenbefen".equals(getContext().getPackageName())) {
            // This item reuses the license layout but fills only the license view, leaving the
            // title view as inflated.
            View view = inflater.inflate(LayoutIds.license_item, root, false);

            TextView licenseView = view.findViewById(ViewIds.library_license);
            licenseView.setText(StringIds.acks_additional_text);

            ThemedTextView.applyStyle(licenseView, appTheme, licenseStyle);

            OsUtil.addLinks(licenseView, Linkify.WEB_URLS);

            root.addView(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fr_acknowledgements, container, false);

        LinearLayout root = view.findViewById(ViewIds.layout_top);
        addLicenseViews(inflater, root, LibraryList.getAll());

        return view;
    }

    /**
     * Only VIEW intents that carry a URI are redirected, and they open with the default theme
     * rather than the current one. VIEW intents without data, and every other action, go through
     * the normal fragment path.
     */
    @Override
    public void startActivity(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null) {
                super.startActivity(intent);
            } else {
                WebViewActivity.openUrlWithTheme(getContext(),
                        uri.toString(),
                        ThemesManager.getInstance().getDefaultTheme()
                );
            }
        } else {
            super.startActivity(intent);
        }
    }

}
