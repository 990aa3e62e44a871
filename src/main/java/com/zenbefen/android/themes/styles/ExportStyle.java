/*
 * Read-only style data for an export screen, filled by Gson. It holds icon and checked colors;
 * link, checkbox, app name and message text styles; and a nested project menu style. Fields with
 * no JSON entry keep Java defaults, so ints read 0 and strings read null. Color ints are returned
 * raw, without AppTheme.parseColor.
 */
package com.zenbefen.android.themes.styles;

import com.google.gson.annotations.SerializedName;

public class ExportStyle {

    private int iconColor;
    private int checkedColor;
    private String linkTextStyle;

    /**
     * Filled from the JSON key "ProjectMenu". It is null when that key is missing, so callers of
     * getProjectMenuStyle must handle null.
     */
    @SerializedName("ProjectMenu")
    private ProjectMenuStyle projectMenuStyle;

    private String checkBoxProvisioningTextStyle;
    private String checkBoxTextStyle;

    private String appNameLargeTextStyle;
    private String appNameSmallTextStyle;

    private String messageBoldTextStyle;

    private String messageTextStyle;
    private String subtitleTextStyle;
    private String titleTextStyle;

    public String getAppNameLargeTextStyle() {
        return appNameLargeTextStyle;
    }

    public String getAppNameSmallTextStyle() {
        return appNameSmallTextStyle;
    }

    public String getCheckBoxProvisioningTextStyle() {
        return checkBoxProvisioningTextStyle;
    }

    public String getCheckBoxTextStyle() {
        return checkBoxTextStyle;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getLinkTextStyle() {
        return linkTextStyle;
    }

    public String getMessageBoldTextStyle() {
        return messageBoldTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public ProjectMenuStyle getProjectMenuStyle() {
        return projectMenuStyle;
    }

    public String getSubtitleTextStyle() {
        return subtitleTextStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    /**
     * Project menu styling nested under "ProjectMenu": background, icon and separator colors, plus
     * text styles for device rows, labels and the add entry.
     */
    public static final class ProjectMenuStyle {

        private int backgroundColor;
        private int iconColor;
        /**
         * Has no initializer, so an absent value gives alpha 0, unlike styles that default their
         * alphas to 1.
         */
        private float separatorAlpha;
        private int separatorColor;

        private String deviceNameTextStyle;
        /**
         * Filled from the JSON key "deviceDescTextStyle".
         */
        @SerializedName("deviceDescTextStyle")
        private String deviceDescriptionTextStyle;

        private String labelTextStyle;
        private String deviceAddTextStyle;


        public int getBackgroundColor() {
            return backgroundColor;
        }

        public String getDeviceAddTextStyle() {
            return deviceAddTextStyle;
        }

        public String getDeviceDescriptionTextStyle() {
            return deviceDescriptionTextStyle;
        }

        public String getDeviceNameTextStyle() {
            return deviceNameTextStyle;
        }

        public int getIconColor() {
            return iconColor;
        }

        public String getLabelTextStyle() {
            return labelTextStyle;
        }

        public float getSeparatorAlpha() {
            return separatorAlpha;
        }

        public int getSeparatorColor() {
            return separatorColor;
        }

    }
}
