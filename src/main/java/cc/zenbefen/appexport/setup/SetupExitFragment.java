/*
 * Shows the exit screen of device setup, with one button to add a plain device and one to add a
 * device with metadata. Both buttons share a click listener that tells the host activity which
 * button was pressed, through OnExitActionListener. Theming styles the title and both buttons from
 * the current theme. Each button gets its own pressed-state background built from the primary
 * color.
 */
package cc.zenbefen.appexport.setup;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.IconView;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class SetupExitFragment extends Fragment {

    private View addDeviceButton;
    private View addDeviceWithMetadataButton;

    //------------ Controller --------------------

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the activity does not implement the listener, clicks are silently ignored.
            if (getActivity() instanceof OnExitActionListener) {
                OnExitActionListener listener = (OnExitActionListener) getActivity();
                // The flag is derived from the clicked view's id: only the metadata button passes
                // true.
                listener.onAddDeviceRequested(v.getId() == R.id.action_add_new_device_with_metadata);
            }
        }
    };

    //--------------- Theming --------------------

    private void applyTheme(View view) {
        // Runs after both button fields are assigned in onCreateView, since it looks up their
        // child views.
        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        ProvisioningStyle provisioning = theme.provisioning;

        view.setBackground(provisioning.getBackgroundDrawable(theme));

        ThemedTextView titleView = view.findViewById(R.id.title);
        String titleTextStyle = provisioning.getTitleTextStyle();
        // The title's text style is reused for both button labels, so they change together with
        // it.
        titleView.applyTextStyleByName(theme, titleTextStyle);

        int color = theme.getPrimaryColor();
        ThemedTextView textView = addDeviceButton.findViewById(R.id.text);
        textView.applyTextStyleByName(theme, titleTextStyle);

        IconView iconView = addDeviceButton.findViewById(R.id.icon);
        iconView.setTextColor(color);

        // A fresh drawable is built per button, so the two views do not share one
        // StateListDrawable and its state.
        addDeviceButton.setBackground(createButtonBackground(theme));

        textView = addDeviceWithMetadataButton.findViewById(R.id.text);
        textView.applyTextStyleByName(theme, titleTextStyle);

        iconView = addDeviceWithMetadataButton.findViewById(R.id.icon);
        iconView.setTextColor(color);

        addDeviceWithMetadataButton.setBackground(createButtonBackground(theme));
    }

    /**
     * Both layers use the primary color and the button corner radius converted from dp to pixels.
     * Alpha is 100 of 255 normally and 60 when pressed or focused, so the pressed look is fainter.
     */
    private StateListDrawable createButtonBackground(AppTheme theme) {

        GradientDrawable drawable = new GradientDrawable();
        float radius = OsUtil.dpToPx(theme.widgetSettings.button.getCornerRadius(), getContext());
        drawable.setCornerRadius(radius);

        int color = theme.getPrimaryColor();
        drawable.setColor(color);
        drawable.setAlpha(100);

        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setCornerRadius(radius);
        pressDrawable.setColor(color);
        pressDrawable.setAlpha(60);

        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the wildcard default must come last
        // or it would hide the pressed and focused states.
        states.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, pressDrawable);
        states.addState(StateSet.WILD_CARD, drawable);
        return states;
    }

    //------------------ Life cycle ---------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_device_setup_exit, container,
                false);

        addDeviceButton = view.findViewById(R.id.action_add_new_device);
        addDeviceButton.setOnClickListener(clickListener);

        addDeviceWithMetadataButton =
                view.findViewById(R.id.action_add_new_device_with_metadata);
        addDeviceWithMetadataButton.setOnClickListener(clickListener);

        // Theming happens after the buttons are bound, because applyTheme reads them.
        applyTheme(view);

        return view;
    }

    /**
     * The host activity implements this to start adding a device, optionally with metadata.
     */
    public interface OnExitActionListener {

        void onAddDeviceRequested(boolean withMetadata);

    }

}
