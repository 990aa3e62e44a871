/*
 * Shows the final setup screen with the device's image and a completion title naming the device.
 * The project and device ids come from saved state or else the arguments, and the device is looked
 * up again through UserProfile.INSTANCE rather than held. onCreateView restores the ids, then
 * binds views, then themes them. The product logo is loaded with Picasso over the tinted
 * device-type icon, and the request is cancelled in onDestroyView.
 */
package cc.zenbefen.appexport.setup;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DeviceSetupEndFragment extends Fragment {

    /**
     * Ids read from the bundle; Bundle.getInt yields 0 when a key is absent.
     */
    private int projectId;
    private int deviceId;

    private ImageView imageView;
    private ImageView markView;

    private ThemedTextView titleView;
    private ThemedTextView messageView;

    /**
     * Must run before applyTheme, which uses titleView, messageView and markView assigned here.
     */
    private void bindViews(View view) {
        imageView = view.findViewById(R.id.image);
        markView = view.findViewById(R.id.mark);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);

        // If the project or device is missing, the image and title keep whatever the layout
        // defines.
        Device device = getDevice();
        if (device != null) {
            AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
            final int iconColor = theme.parseColor(theme.provisioning.getIconColor());
            // The drawable is wrapped so the tint below applies through DrawableCompat on all API
            // levels.
            Drawable iconDrawable = DrawableCompat.wrap(
                    ContextCompat.getDrawable(getContext(), DeviceIcons.getDeviceIconId(device, view.getContext())));
            DrawableCompat.setTint(iconDrawable,
                    iconColor
            );

            // A null or empty logo URL shows only the tinted type icon.
            if (TextUtils.isEmpty(device.getProductLogoUrl())) {
                imageView.setImageDrawable(iconDrawable);
            } else {
                BaseApplication application = (BaseApplication) getActivity().getApplication();

                RequestCreator creator = Picasso.get()
                        .load("https://" + application.getAppUser().server + device.getProductLogoUrl());
                creator.placeholder(iconDrawable);
                creator.into(imageView);
            }

            String deviceName = device.getName();
            // A null or empty name falls back to the generic device prompt string, so the title
            // always names something.
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = getString(R.string.prompt_device);
            }

            titleView.setText(getString(R.string.title_setup_device_end, deviceName));
        }
    }

    /**
     * The ids travel in the arguments bundle, so they survive the fragment being recreated by the
     * system.
     */
    public static DeviceSetupEndFragment newInstance(int projectId, int deviceId) {
        DeviceSetupEndFragment fragment = new DeviceSetupEndFragment();

        Bundle args = new Bundle(2);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called after bindViews, since it styles views that bindViews assigns.
     */
    protected void applyTheme(View view) {
        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        ProvisioningStyle provisioning = theme.provisioning;

        view.setBackground(provisioning.getBackgroundDrawable(theme));

        titleView.applyTextStyle(theme, theme.getTextStyle(provisioning.getTitleTextStyle()));
        messageView.applyTextStyle(theme, theme.getTextStyle(provisioning.getMessageTextStyle()));

        // The completion mark is tinted with the theme's color tagged "green".
        markView.setColorFilter(theme.getColorByTag("green"), PorterDuff.Mode.SRC_ATOP);
    }

    //---------------------------------- Loaders ------------------------------

    protected Device getDevice() {
        // Returns null when the project is not loaded, so callers need not check the project
        // separately.
        Project project = getProject();
        if (project == null) {
            return null;
        }
        return project.getDevice(deviceId);
    }

    protected Project getProject() {
        return UserProfile.INSTANCE.getProjectById(projectId);
    }

    //-------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_device_setup_end, container,
                false);

        // Saved state takes precedence; on first creation the arguments from newInstance are used
        // instead.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            this.projectId = savedInstanceState.getInt("projectId");
            this.deviceId = savedInstanceState.getInt("deviceId");
        }

        bindViews(view);
        applyTheme(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageView != null) {
            // Cancelling stops a pending logo load from writing into a view that is being torn
            // down.
            Picasso.get().cancelRequest(imageView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match those read in onCreateView, so a recreated fragment restores the same
        // device.
        outState.putInt("projectId", this.projectId);
        outState.putInt("deviceId", this.deviceId);
    }
}
