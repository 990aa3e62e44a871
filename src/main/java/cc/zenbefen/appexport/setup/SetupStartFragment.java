/*
 * Shows the first screen of device setup with the device image and a title and message. It has two
 * modes chosen by templatesOn. With templates, it shows recent-setup texts plus a visible button
 * and icon that ask the activity to open recent setups. Without templates, the title is formatted
 * with the device name. The ids come from saved state or else the arguments, and the device is
 * looked up fresh each time. The image uses the same logo-or-tinted-icon choice as the other setup
 * screens.
 */
package cc.zenbefen.appexport.setup;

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
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.IconView;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SetupStartFragment extends Fragment implements SetupNavigationListener.MetaFieldsListener {

    private int deviceId;
    private int projectId;
    /**
     * Selects between the recent-setup texts and the device-named title; it is false when the
     * bundle lacks the key.
     */
    private boolean templatesOn;

    private ImageView imageView;

    private ThemedTextView titleView;
    private ThemedTextView messageView;
    private ThemedTextView recentButton;

    private void bindViews(View view) {
        imageView = view.findViewById(R.id.image);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        recentButton = view.findViewById(R.id.action_setup_recent);

        IconView iconView = view.findViewById(R.id.icon);

        // In templates mode, the fixed recent-setup title and message are set here and are not
        // replaced later.
        if (templatesOn) {
            titleView.setText(R.string.title_setup_device_start_recent);
            messageView.setText(R.string.prompt_setup_device_start_recent);
            recentButton.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            recentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof SetupNavigationListener) {
                        SetupNavigationListener listener = (SetupNavigationListener) getActivity();
                        // The fragment passes itself as the listener, which is why it implements
                        // MetaFieldsListener.
                        listener.onRecentSetupClicked(SetupStartFragment.this);
                    }
                }
            });
        }

        // A missing project or device leaves the image and the non-template title as the layout
        // defines them.
        Device device = getDevice();
        if (device != null) {
            AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
            final int iconColor = theme.parseColor(theme.provisioning.getIconColor());
            Drawable iconDrawable = DrawableCompat.wrap(
                    ContextCompat.getDrawable(getContext(), DeviceIcons.getDeviceIconId(device, view.getContext())));
            DrawableCompat.setTint(iconDrawable,
                    iconColor
            );

            if (TextUtils.isEmpty(device.getProductLogoUrl())) {
                imageView.setImageDrawable(iconDrawable);
            } else {
                BaseApplication application = (BaseApplication) getActivity().getApplication();

                RequestCreator creator = Picasso.get()
                        .load("https://" + application.getAppUser().server + device.getProductLogoUrl());
                creator.placeholder(iconDrawable);
                creator.into(imageView);
            }

            // Only without templates is the title replaced with the device-named string.
            if (!templatesOn) {
                String deviceName = device.getName();
                // Unlike the end screen, a missing name becomes an empty string rather than a
                // generic prompt.
                if (deviceName == null) {
                    deviceName = "";
                }
                titleView.setText(getString(R.string.title_setup_device_start, deviceName));
            }
        }
    }

    /**
     * The arguments carry all three values so the mode survives recreation.
     */
    public static SetupStartFragment newInstance(int projectId, int deviceId, boolean templatesOn) {
        SetupStartFragment fragment = new SetupStartFragment();

        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putBoolean("templatesOn", templatesOn);
        fragment.setArguments(args);

        return fragment;
    }

    protected void applyTheme(View view) {
        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        ProvisioningStyle provisioning = theme.provisioning;

        view.setBackground(provisioning.getBackgroundDrawable(theme));

        titleView.applyTextStyleByName(theme, provisioning.getTitleTextStyle());
        messageView.applyTextStyleByName(theme, provisioning.getMessageTextStyle());

        // The recent button is styled whether or not it is visible.
        recentButton.applyTextStyleByName(theme, provisioning.getAddDeviceButtonTextStyle());
    }

    //---------------------------------- Loaders ------------------------------

    protected Device getDevice() {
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
        View view = inflater.inflate(R.layout.fr_device_setup_start, container,
                false);

        // Saved state takes precedence over the creation arguments.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId");
            deviceId = savedInstanceState.getInt("deviceId");
            templatesOn = savedInstanceState.getBoolean("templatesOn");
        }

        // Views are bound before theming, because applyTheme uses the text views bound here.
        bindViews(view);
        applyTheme(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a pending logo load from writing into a destroyed view.
        if (imageView != null) {
            Picasso.get().cancelRequest(imageView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys match those read in onCreateView.
        outState.putInt("projectId", this.projectId);
        outState.putInt("deviceId", this.deviceId);
        outState.putBoolean("templatesOn", this.templatesOn);
    }

    /**
     * This screen lists no meta fields, so returned fields are not used here.
     */
    @Override
    public void onMetaFieldsUpdated(MetaField[] fields) {
        //do nothing
    }
}
