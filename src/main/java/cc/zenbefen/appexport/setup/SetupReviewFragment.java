/*
 * Shows the review screen of device setup: the device image and a list of its meta fields, plus a
 * recent-setup button when templatesOn is set. The device is looked up by id each time, and
 * updateDevice refreshes the image and list in onViewCreated and again in onResume. The list is
 * always built by filtering fields through the app config and putting the device's name field
 * first. The same build applies when the activity returns fields through onMetaFieldsUpdated. Item
 * clicks are forwarded to the activity, and refreshMetaField updates a single item in place.
 */
package cc.zenbefen.appexport.setup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.metafield.MetaFieldAdapter;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class SetupReviewFragment extends Fragment implements SetupNavigationListener.MetaFieldsListener {

    private int deviceId;
    private int projectId;
    /**
     * Controls whether the recent-setup button is shown; it is false when the bundle lacks the
     * key.
     */
    private boolean templatesOn;

    /**
     * Stays null until bindViews runs, which is why refreshMetaField checks it.
     */
    private MetaFieldAdapter metaFieldsAdapter;

    private ImageView imageView;
    private ThemedTextView recentButton;

    private void bindViews(View view) {
        imageView = view.findViewById(R.id.image);

        recentButton = view.findViewById(R.id.action_setup_recent);
        // Without templates, the button keeps the visibility set in the layout and gets no click
        // listener.
        if (templatesOn) {
            recentButton.setVisibility(View.VISIBLE);
            recentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof SetupNavigationListener) {
                        SetupNavigationListener listener = (SetupNavigationListener) getActivity();
                        // The fragment passes itself so the activity can send chosen fields back
                        // through onMetaFieldsUpdated.
                        listener.onRecentSetupClicked(SetupReviewFragment.this);
                    }
                }
            });
        }

        RecyclerView mfRecyclerView = view.findViewById(R.id.list_metafields);

        mfRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off for the meta field list.
        mfRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.ItemAnimator itemAnimator = mfRecyclerView.getItemAnimator();
        // Change animations are turned off, so updating a single field redraws its row without a
        // crossfade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        metaFieldsAdapter = new MetaFieldAdapter(new MetaFieldAdapter.OnMetaFieldClickListener() {
            @Override
            public void onItemClick(int index) {
                // Click indexes are forwarded unchanged, so they count the name field at position
                // 0 when it is present.
                if (getActivity() instanceof MetaFieldAdapter.OnMetaFieldClickListener) {
                    MetaFieldAdapter.OnMetaFieldClickListener listener =
                            (MetaFieldAdapter.OnMetaFieldClickListener) getActivity();
                    listener.onItemClick(index);
                }
            }
        });


        mfRecyclerView.setAdapter(metaFieldsAdapter);
    }

    public static SetupReviewFragment newInstance(int projectId, int deviceId, boolean templatesOn) {
        SetupReviewFragment fragment = new SetupReviewFragment();

        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putBoolean("templatesOn", templatesOn);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Rebuilds both the image and the full meta field list from the current device state.
     */
    private void updateDevice(@NonNull Device device) {
        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
        final int iconColor = theme.parseColor(theme.provisioning.getIconColor());
        Drawable iconDrawable = DrawableCompat.wrap(
                ContextCompat.getDrawable(getContext(), DeviceIcons.getDeviceIconId(device, getContext())));
        DrawableCompat.setTint(iconDrawable, iconColor);

        if (TextUtils.isEmpty(device.getProductLogoUrl())) {
            imageView.setImageDrawable(iconDrawable);
        } else {
            BaseApplication application = (BaseApplication) getActivity().getApplication();

            RequestCreator creator = Picasso.get()
                    .load("https://" + application.getAppUser().server + device.getProductLogoUrl());
            creator.placeholder(iconDrawable);
            creator.into(imageView);
        }

        MetaField[] metaFields = device.getMetaFields();
        // The filtered list is inserted into below, so filterMetaFields must return a mutable
        // list.
        List<MetaField> fields = ((BaseApplication) getActivity().getApplication()).getConfig()
                .filterMetaFields(metaFields);

        AbstractTextMetaField nameMetaField = device.getNameMetaField();
        if (nameMetaField != null) {
            // The name field goes first: if the filter returns [A, B], the adapter gets [name, A,
            // B].
            fields.add(0, nameMetaField);
        }

        metaFieldsAdapter.setItems(fields);
    }

    @Override
    public void onMetaFieldsUpdated(MetaField[] fields) {
        // The incoming fields replace the device's own, but the name field still comes from the
        // stored device.
        List<MetaField> metaFields = ((BaseApplication) getActivity().getApplication()).getConfig()
                .filterMetaFields(fields);

        Device device = getDevice();
        if (device != null) {
            AbstractTextMetaField nameMetaField = device.getNameMetaField();
            if (nameMetaField != null) {
                metaFields.add(0, nameMetaField);
            }
        }

        metaFieldsAdapter.setItems(metaFields);
    }

    protected void applyTheme(View view) {
        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        ProvisioningStyle provisioning = theme.provisioning;

        view.setBackground(provisioning.getBackgroundDrawable(theme));

        ThemedTextView messageView = view.findViewById(R.id.message);
        messageView.applyTextStyleByName(theme, provisioning.getDeviceSetupScreenStyle().getMessageTextStyle());

        // The button is styled even when it stays hidden.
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

    //-- Updates

    public void refreshMetaField(@NonNull MetaField field) {
        // Calls made before the view exists are dropped rather than queued.
        if (metaFieldsAdapter != null) {
            metaFieldsAdapter.updateField(field);
        }
    }

    //-------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_device_setup_review, container,
                false);

        // Saved state wins; arguments are used only on first creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId");
            deviceId = savedInstanceState.getInt("deviceId");
            templatesOn = savedInstanceState.getBoolean("templatesOn");
        }

        bindViews(view);
        applyTheme(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageView != null) {
            Picasso.get().cancelRequest(imageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on resume picks up device changes made while another screen was showing.
        Device device = getDevice();
        if (device != null) {
            updateDevice(device);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("projectId", this.projectId);
        outState.putInt("deviceId", this.deviceId);
        outState.putBoolean("templatesOn", this.templatesOn);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Together with onResume, this means updateDevice runs twice when the screen first
        // appears.
        Device device = getDevice();
        if (device != null) {
            updateDevice(device);
        }
    }

}
