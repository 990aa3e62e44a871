/*
 * Edits one meta field of a device inside a fragment that the app config builds for that field.
 * The project, device and meta field ids come from the launching intent or from saved state, and
 * the screen closes at once when the device or the field cannot be found. Changes are written back
 * only from onBackPressed: when the fragment reports a modification, its meta field replaces the
 * device's copy and is sent to the server.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.AnimRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.metafield.MetaFieldFragment;
import com.zenbefen.android.fragment.metafield.TextMetaFieldFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ScreenStyle;
import com.zenbefen.android.widget.themed.ThemedEditText;

public class DeviceMetaFieldEditActivity extends AbstractActivity {

    /**
     * -1 remains only when there are neither saved state nor intent extras; a bundle lacking a key
     * yields 0 from getInt instead.
     */
    private int projectId = -1;
    private int deviceId = -1;
    private int metaFieldId = -1;

    private MetaFieldFragment metaFieldFragment;

    public static Intent createIntent(Context context, int projectId, int deviceId, int metaFieldId) {
        Intent intent = new Intent(context, DeviceMetaFieldEditActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("metaFieldId", metaFieldId);
        return intent;
    }

    /**
     * Returns null when the project is missing; otherwise whatever project.getDevice yields is
     * passed on, with no containsDevice check first.
     */
    protected Device findDevice() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null) {
            return null;
        } else {
            return project.getDevice(deviceId);
        }
    }

    /**
     * Does nothing without a fragment, without a modification, or when the device is gone.
     * Otherwise the device's local copy of the field is updated first and the same field object is
     * then sent with UpdateDeviceMetaFieldAction.
     */
    protected void saveMetaField() {
        if (metaFieldFragment != null) {
            if (metaFieldFragment.isModified()) {
                Device device = findDevice();
                if (device == null) {
                    return;
                }

                MetaField metaField = metaFieldFragment.getMetaField();
                if (metaField != null) {
                    device.updateMetaField(metaField);
                    sendAction(new UpdateDeviceMetaFieldAction(deviceId, metaField));
                }
            }
        }
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        // For text meta fields the soft keyboard is forced open on every resume, provided both the
        // edit text and the input service are available.
        if (metaFieldFragment instanceof TextMetaFieldFragment) {
            TextMetaFieldFragment textMetaFieldFragment = (TextMetaFieldFragment) metaFieldFragment;
            ThemedEditText editText = textMetaFieldFragment.getEditText();

            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (editText != null && mgr != null) {
                mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();

        // The background drawable comes from the theme's provisioning screen style.
        ScreenStyle screenStyle = appTheme.provisioning;

        View topLayout = findViewById(ViewIds.layout_top);
        topLayout.setBackground(screenStyle.getBackgroundDrawable(appTheme));
    }

    @Override
    public void onBackPressed() {
        // Saving comes before the result is set, so the three ids are returned after the change
        // has reached the local device.
        saveMetaField();
        Intent data = new Intent();
        data.putExtra("projectId", projectId);
        data.putExtra("deviceId", deviceId);
        data.putExtra("metaFieldId", metaFieldId);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(AnimRes.slide_from_left, AnimRes.slide_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBackNavigation();
        setContentView(LayoutIds.act_device_metafield_edit);

        // A fresh launch reads the ids from the intent extras; a recreation reads the bundle
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId");
            deviceId = savedInstanceState.getInt("deviceId");
            metaFieldId = savedInstanceState.getInt("metaFieldId");
        }
        Device device = findDevice();
        if (device == null) {
            finish();
            return;
        }

        MetaField metaField = device.getMetaField(metaFieldId);
        if (metaField == null) {
            finish();
            return;
        }

        // A new fragment from the config replaces whatever the layout_fr container holds,
        // including on recreation.
        metaFieldFragment = getZenbefenApp().getConfig().createFragment(projectId, findDevice(), metaField);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(ViewIds.layout_fr, metaFieldFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
        outState.putInt("metaFieldId", metaFieldId);
    }
}
