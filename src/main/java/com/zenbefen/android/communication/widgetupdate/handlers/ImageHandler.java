/*
 * Once the server confirms a URL property change, removes the image widget's changed URLs from
 * Picasso's shared memory cache so the next load fetches them again, then clears the widget's list
 * of changed URLs.
 */
package com.zenbefen.android.communication.widgetupdate.handlers;

import android.content.Context;

import com.zenbefen.android.communication.widgetupdate.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Image;
import com.squareup.picasso.Picasso;

public class ImageHandler extends WidgetHandler {

    @Override
    public void onResponse(Context context, Project project, Widget widget, ServerResponse response) {
        if (response instanceof SetWidgetPropertyResponse) {
            WidgetProperty property = ((SetWidgetPropertyResponse) response).getProperty();
            // Other property changes leave the cache alone; the cast assumes only image widgets
            // reach this handler.
            if (property == WidgetProperty.URL || property == WidgetProperty.URLS) {
                Image image = (Image) widget;
                String[] changedUrls = image.getChangedUrls();
                if (changedUrls != null) {
                    Picasso picasso = Picasso.get();
                    for (String url : changedUrls) {
                        picasso.invalidate(url);
                    }
                    // Cleared after invalidating so the same URLs are not invalidated again on a
                    // later response.
                    image.clearChangedUrls();
                }
            }
        }
    }

}
