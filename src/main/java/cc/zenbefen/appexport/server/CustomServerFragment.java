/*
 * Shows a bottom sheet where the user chooses between the built-in cloud server and a self-hosted
 * server. For the built-in server, host and port come from resources; for a self-hosted server,
 * they come from the host and port fields. createContentView reads the stored server and sets the
 * mode switch from it, prefilling the fields in custom mode. The switch listener enables or greys
 * out both fields and shows or hides the keyboard, and a text watcher on the host field forces
 * port 443 for certain host patterns. Tapping the close action is what applies the choice: it
 * saves it, copies it onto the current user, asks CommunicationService to disconnect and dismisses
 * the sheet.
 */
package cc.zenbefen.appexport.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.ThemedBottomSheetFragment;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.ServerUtil;
import com.zenbefen.android.widget.themed.AutoCompleteThemedEditText;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedToolbar;
import com.zenbefen.android.widget.themed.switcher.SwitchButton;
import com.zenbefen.android.widget.themed.switcher.SwitchTextLayout;

public class CustomServerFragment extends ThemedBottomSheetFragment implements SwitchButton.OnCheckedChangeListener {

    private ThemedToolbar toolbar;
    private SwitchTextLayout modeSwitch;
    private AutoCompleteThemedEditText hostEdit;
    private ThemedEditText portEdit;

    /**
     * Stored server read in createContentView to preset the switch and fields; it is set to null
     * again in onDestroyView.
     */
    private ServerHolder serverHolder;

    //--------------- Controller ----------------

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing the sheet always applies whatever mode and fields are showing; there is no
            // separate cancel path here.
            applyServerSettings();
        }
    };

    /**
     * The keyboard is hidden before saving so it does not outlive the dismissed sheet. Storage and
     * the in-memory user are then updated, and the disconnect is requested only after both so the
     * service sees the new values.
     */
    private void applyServerSettings() {
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(hostEdit.getWindowToken(), 0);
        }
        // Besides hiding the keyboard now, the hidden soft-input state keeps it from reappearing
        // when the activity window regains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        BaseApplication application = (BaseApplication) activity.getApplication();
        User user = application.getAppUser();
        // Checked means custom, matching the prompts set in createContentView: left is the cloud
        // server, right is custom.
        if (modeSwitch.isChecked()) {
            //custom (Self-hosted)
            String host = hostEdit.getText().toString().trim();
            // The trimmed port text is parsed with 9443 as the fallback, the same value
            // onCheckedChanged prefills; typing "8443" gives 8443.
            int port = NumberParser.parseIntOrDefault(portEdit.getText().toString().trim(), 9443);
            // Custom mode saves through saveServer with a false flag, while cloud mode uses
            // setServer; the two storage calls are not interchangeable here.
            application.storage.saveServer(false, host, port);
            // The current user object is updated in memory as well, so code reading user.server or
            // user.port right after this sees the new server.
            user.server = host;
            user.port = port;
        } else {
            //zenbefen cloud
            Resources resources = getResources();
            String host = resources.getString(R.string.server_host);
            int port = resources.getInteger(R.integer.server_port);
            application.storage.setServer(host, port);
            user.server = host;
            user.port = port;
        }
        // geoServer is reset in both modes, so no previous value is kept alongside the new host.
        user.geoServer = null;

        // Sends an explicit intent to CommunicationService carrying only the disconnect action and
        // no extras.
        Intent intent = new Intent("com.zenbefen.android.service.DISCONNECT", null,
                application, CommunicationService.class);
        application.startService(intent);

        // Allowing state loss keeps the dismiss from throwing if the activity has already saved
        // its state.
        dismissAllowingStateLoss();
    }

    /**
     * Disabling sets TYPE_NULL so no keyboard opens, dims the field to 20% opacity and drops
     * focusability; enabling restores the given input type and full opacity.
     */
    private void setEditEnabled(EditText editable, boolean checked, int inputType) {
        if (checked) {
            editable.setInputType(inputType);
            editable.setAlpha(1f);
        } else {
            editable.setInputType(InputType.TYPE_NULL);
            editable.setAlpha(.2f);
        }
        editable.setEnabled(checked);
        editable.setFocusableInTouchMode(checked);
        editable.setFocusable(checked);
    }
    //-------------------------------------------

    @Override
    protected void styleView(View view, AppTheme theme) {
        toolbar.onThemeChanged(theme);

        ActionMenuItemView menuItem = view.findViewById(R.id.action_close);
        ThemeViews.themeHeaderText(menuItem, theme);

        // This local lookup uses the same view id as the modeSwitch field, so it themes the same
        // widget.
        SwitchTextLayout modeSwitch = view.findViewById(R.id.switch_text_layout);
        modeSwitch.onThemeChanged(theme);
        ((ImageView) view.findViewById(R.id.image_server)).setColorFilter(theme.isLight()
                        ? theme.getDarkColor()
                        : theme.getLightColor(),
                PorterDuff.Mode.SRC_IN
        );
        // The sheet reuses the login style's background drawable.
        view.setBackground(theme.login.getBackgroundDrawable(theme));
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        BaseApplication application = (BaseApplication) getActivity().getApplication();
        // Read once per view creation; later storage changes are not reflected until the view is
        // rebuilt.
        serverHolder = application.storage.getServer();

        View view = inflater.inflate(R.layout.fr_custom_server, null);

        hostEdit = view.findViewById(R.id.edit_host);
        portEdit = view.findViewById(R.id.edit_port);

        modeSwitch = view.findViewById(R.id.switch_text_layout);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_server_settings);
        toolbar.inflateMenu(R.menu.custom_server);

        ActionMenuItemView menuItem = view.findViewById(R.id.action_close);
        menuItem.setOnClickListener(closeClickListener);

        modeSwitch.setPromptLeft(R.string.mode_server_zenbefen);
        modeSwitch.setPromptRight(R.string.mode_server_custom);
        // The listener is registered before setChecked below, so a change notification from
        // setChecked reaches onCheckedChanged.
        modeSwitch.setOnCheckedChangeListener(this);

        // The mode is chosen by host only: a stored host equal to the server_host resource means
        // cloud mode; any other host, including an empty one, means custom mode.
        if (TextUtils.equals(serverHolder.host, getString(R.string.server_host))) {
            modeSwitch.setChecked(false);
        } else {
            modeSwitch.setChecked(true);

            String host = serverHolder.host;
            // A legacy cloud host leaves the host field empty while the switch stays checked and
            // the port is still filled.
            if (!ServerUtil.isLegacyCloudHost(host)) {
                hostEdit.setText(host);
                if (!TextUtils.isEmpty(host)) {
                    hostEdit.setSelection(host.length());
                }
            }
            // The stored port is shown even when the host field is left empty.
            portEdit.setText(String.valueOf(serverHolder.port));
        }

        // The watcher is attached after prefilling, so restoring the stored host does not
        // overwrite the stored port with 443.
        hostEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Any edit that makes the text match either ServerUtil pattern resets the port to
                // 443, replacing what the user typed in the port field.
                if (ServerUtil.isQaHost(text) || ServerUtil.isCloudSubdomainHost(text)) {
                    portEdit.setText(String.valueOf(443));
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stored server is only needed while building the view.
        serverHolder = null;
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        // Both fields follow the switch: editable in custom mode, dimmed and unfocusable in cloud
        // mode.
        setEditEnabled(hostEdit, isChecked, InputType.TYPE_CLASS_TEXT);
        setEditEnabled(portEdit, isChecked, InputType.TYPE_CLASS_NUMBER);

        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isChecked) {
            if (imm != null) {
                imm.showSoftInput(hostEdit, 0);
            }

            // The port defaults to 9443 only when no host is entered yet; an existing host keeps
            // the port it has.
            if (TextUtils.isEmpty(hostEdit.getText().toString())) {
                portEdit.setText(String.valueOf(9443));
            }
        } else {
            if (imm != null) {
                imm.hideSoftInputFromWindow(hostEdit.getWindowToken(), 0);
            }
        }
    }
}
