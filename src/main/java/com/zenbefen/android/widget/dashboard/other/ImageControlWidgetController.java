/*
 * Displays one image from the widget's list of URLs, chosen by the widget's value. onBind updates
 * the title, picks an index and passes the URL, scaling, opacity, scale and rotation to the
 * ImageWidgetView found in initViews. releaseViews resets that view and drops the reference, and
 * no theme styling is applied.
 */
package com.zenbefen.android.widget.dashboard.other;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Image;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.image.ImageWidgetView;

/**
 * Controller for image control widget.
 *
 */

public class ImageControlWidgetController extends BaseWidget {

    public ImageControlWidgetController() {
        super(LayoutIds.control_image);
    }


    @Override
    public void onBind(View itemView, Project project, Widget widget) {
        updateTitle(itemView, widget);

        Image imageWidget = (Image) widget;
        String[] urls = imageWidget.getUrls();
        // With no URLs the view is cleared and the method returns before any indexing, because
        // urls[0] would throw.
        if (urls.length == 0) {
            imageView.reset();
            return;
        }

        // The value is 1-based: "2" selects urls[1], and the fallback of 1 likewise selects
        // urls[0].
        int val = NumberParser.parseIntOrDefault(imageWidget.getValue(), 1);
        --val;
        // A value out of range, such as "5" with three URLs (index 4) or "0" (index -1), shows the
        // first image instead of throwing.
        if (val < 0 || val >= urls.length) {
            val = 0;
        }

        String url = urls[val];
        imageView.loadImage(url, imageWidget.getScaling(), imageWidget.getOpacity(), imageWidget.getScale(), imageWidget.getRotation());
    }

    private ImageWidgetView imageView;

    @Override
    protected void initViews(Context context, View containerView, Project project, Widget widget) {
        this.imageView = containerView.findViewById(ViewIds.image);
    }

    @Override
    protected void releaseViews(View containerView) {
        imageView.reset();
        this.imageView = null;
    }

    @Override
    protected void applyWidgetStyle(Context context, View itemView, ThemesManager themesManager, AppTheme appTheme, Widget widget) {

    }

}
