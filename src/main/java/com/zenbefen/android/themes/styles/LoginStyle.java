/*
 * Login screen style: the background from ScreenStyle, plus public text style names for company,
 * project, errors and password reset, and two button styles read from the JSON keys "ActionButton"
 * and "ResetOkButton".
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class LoginStyle extends ScreenStyle {

    public String companyNameTextStyle;
    public String projectNameTextStyle;

    public String loginErrorTextStyle;
    public String forgotPasswordLinkTextStyle;

    public String resetTitleTextStyle;
    public String resetMessageTextStyle;

    @SerializedName("ActionButton")
    public ButtonStyle.ButtonStyleDetails actionButton;

    @SerializedName("ResetOkButton")
    public ButtonStyle.ButtonStyleDetails resetOkButton;

}
