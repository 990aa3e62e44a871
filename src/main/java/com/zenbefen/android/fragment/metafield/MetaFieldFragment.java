package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zenbefen.android.fragment.ServerActionFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;

/**
 * Base meta field fragment.
 */
public abstract class MetaFieldFragment<T extends MetaField> extends ServerActionFragment {

    /**
     * Stays null when neither saved state nor arguments carry a field. bindMetaField is then never
     * called.
     */
    protected T metaField;

    protected int projectId;
    protected int deviceId;

    /**
     * Set by subclasses when the user edits a value and never reset here.
     */
    protected boolean modified;

    /**
     * Applies theme's settings to views.
     *
     * @param root a root screen view
     */
    protected void applyTheme(View root) {
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        ProvisioningStyle provisioningStyle = appTheme.provisioning;

        root.setBackground(provisioningStyle.getBackgroundDrawable(appTheme));
    }

    /**
     * Binds view to the fragment.
     *
     * @param root a root screen view
     */
    protected abstract void bindViews(View root);

    /**
     * Binds specific meta field to the fragment.
     *
     * @param metaField a meta field model to bind
     */
    protected abstract void bindMetaField(T metaField);

    /**
     * Returns fragment's layout res id.
     *
     * @return res id
     */
    protected abstract int getLayoutResId();

    protected Project getProject() {
        return UserProfile.INSTANCE.getProjectById(projectId);
    }

    /**
     * Returns null when no project has projectId.
     */
    protected Device getDevice() {
        Project project = getProject();
        if (project == null) {
            return null;
        }
        return project.getDevice(deviceId);
    }

    /**
     * Returns the meta field of this fragment.
     *
     * @return meta field
     */
    public T getMetaField() {
        return metaField;
    }

    /**
     * Checks if value has been modified.
     *
     * @return true if value has been modified
     */
    public boolean isModified() {
        return modified;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(getLayoutResId(), container, false);

        // Saved state takes priority over the arguments, so the state written by
        // onSaveInstanceState survives recreation. Missing id keys read as 0.
        Bundle arguments = savedInstanceState;
        if (arguments == null) {
            arguments = getArguments();
        }

        if (arguments != null) {
            // These keys must match the ones written by onSaveInstanceState and by the newInstance
            // factories.
            projectId = arguments.getInt("projectId");
            deviceId = arguments.getInt("deviceId");
            metaField = arguments.getParcelable("metafield");
        }

        // Views must be bound before applyTheme runs, because subclasses dereference them there
        // without null checks.
        bindViews(root);

        applyTheme(root);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
        outState.putParcelable("metafield", metaField);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (metaField != null) {
            bindMetaField(metaField);
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        //ignored
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        //ignored
    }
}
