/*
 * Holds an image widget's source, scaling, URL list, opacity, scale and rotation. setProperty
 * applies property updates: opacity and scale are parsed and clamped to 0..100, while URL and URLS
 * edit the urls array and record what changed in the transient changedUrls, which clearChangedUrls
 * resets. clear resets only the three numeric values. copy clones the urls array so the two
 * widgets do not share it.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.StringUtils;

import org.apache.commons.lang3.ArrayUtils;

public class Image extends OnePinWidget {

    public static final String PROPERTY_URL = "url";
    public static final String PROPERTY_URLS = "urls";

    public static final String ASSETS_PREFIX = "assets://";
    public static final String ASSETS_URI = "file:///android_asset/"; //asset file URI prefix

    public enum ImageSource {
        URL,
        ALBUM,
        PREDEFINED,
    }

    public enum ImageScaling {
        NONE,
        FILL,
        FIT,
    }

    private ImageSource source = ImageSource.URL;
    private ImageScaling scaling = ImageScaling.FIT;
    private String[] urls = new String[0];

    private int opacity = 100;
    private int scale = 100;
    private int rotation = 0;

    /**
     * Holds the new URLs after a replace, or the removed ones after a clr, and is null when a clr
     * found none. Being transient, it is not serialized.
     */
    private transient String[] changedUrls;

    public Image() {
        super(WidgetType.IMAGE);
    }

    @Override
    public void clear() {
        super.clear();

        // source, scaling and urls are kept, and only the display values return to their defaults.
        opacity = 100;
        scale = 100;
        rotation = 0;
    }

    public void clearChangedUrls() {
        changedUrls = null;
    }

    @Override
    public void copy(final Widget widget) {
        super.copy(widget);

        if (widget instanceof Image) {
            Image image = (Image) widget;
            source = image.source;
            scaling = image.scaling;

            urls = ArrayUtils.clone(image.urls); //clone array

            opacity = image.opacity;
            scale = image.scale;
            rotation = image.rotation;
        }
    }

    public String[] getChangedUrls() {
        return changedUrls;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getRotation() {
        return rotation;
    }

    public int getScale() {
        return scale;
    }

    public ImageScaling getScaling() {
        return scaling;
    }

    public ImageSource getSource() {
        return source;
    }

    public String[] getUrls() {
        return urls;
    }

    @Override
    public boolean isChanged(Project project) {
        // opacity, scale and rotation are not compared, so URL source, FIT scaling and an empty
        // array count as unchanged here.
        return source != ImageSource.URL
                || scaling != ImageScaling.FIT
                || urls.length != 0
                || super.isChanged(project);
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    @Override
    public boolean setProperty(final WidgetProperty property, String value) {
        switch (property) {
            case OPACITY: {
                // 100 is the fallback, and the result is clamped to 0..100, so 150 becomes 100 and
                // -5 becomes 0.
                opacity = Math.max(NumberParser.parseIntOrDefault(value, 100), 0);
                opacity = Math.min(100, opacity);
                return true;
            }
            case SCALE: {
                // Unlike opacity, the fallback here is 0. The same clamp applies, so 250 becomes
                // 100.
                scale = Math.max(NumberParser.parseIntOrDefault(value, 0), 0);
                scale = Math.min(100, scale);
                return true;
            }
            case ROTATION: {
                // Rotation is neither clamped nor normalized, so any int, negative included, is
                // stored.
                rotation = NumberParser.parseIntOrDefault(value, 0);
                return true;
            }
            case URL: {
                String[] parts = HardwareMessage.split(value);
                int length = parts.length;
                // A single case-insensitive clr part empties urls and keeps a copy of the old list
                // in changedUrls.
                if (length == 1 && "clr".equalsIgnoreCase(parts[0])) {
                    changedUrls = (urls.length != 0 ? ArrayUtils.clone(urls) : null);
                    urls = new String[0];
                    return true;
                } else if (length == 2) {
                    // parts[0] is 1-based, so "2" with a two-entry array writes urls[1]. An
                    // out-of-range index or a blank URL changes nothing but still returns true.
                    int index = NumberParser.parseIntOrDefault(parts[0], 0) - 1;
                    if (index >= 0 && index < urls.length && !StringUtils.isBlank(parts[1])) {
                        urls[index] = parts[1];
                        changedUrls = new String[] {parts[1]};
                    }
                    return true;
                }

                // Any other part count, including a single part that is not clr, returns false.
                return false;
            }
            case URLS: {
                String[] parts = HardwareMessage.split(value);
                int length = parts.length;
                if (length == 1 && "clr".equalsIgnoreCase(parts[0])) {
                    changedUrls = (urls.length != 0 ? ArrayUtils.clone(urls) : null);
                    urls = new String[0];
                    return true;
                } else if (length == 2) {
                    // A first part starting with http means both parts are a whole new list.
                    // Otherwise a second part starting with http is a 1-based index update. If
                    // neither applies, nothing changes but true is still returned.
                    if (parts[0].startsWith("http")) {
                        urls = parts;
                        changedUrls = ArrayUtils.clone(parts);
                    } else if (parts[1].startsWith("http")) {
                        int index = NumberParser.parseIntOrDefault(parts[0], 0) - 1;
                        if (index >= 0 && index < urls.length && !StringUtils.isBlank(parts[1])) {
                            urls[index] = parts[1];
                            changedUrls = new String[] {parts[1]};
                        }
                    }
                    return true;
                } else if (length > 0) {
                    urls = parts;
                    changedUrls = ArrayUtils.clone(parts);
                    return true;
                }

                return false;
            }
        }

        return super.setProperty(property, value);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setScaling(ImageScaling scaling) {
        this.scaling = scaling;
    }

    public void setSource(ImageSource source) {
        this.source = source;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

}
