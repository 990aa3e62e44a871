/*
 * Shows a dialog that says the user's energy is low and offers a buy button and a not-now button.
 * The dialog cannot be cancelled. The energy count comes from the newInstance arguments or, after
 * recreation, from saved state under the same key. The base class calls applyTheme from its
 * onViewCreated, so the views found in onCreateView already exist when styling runs; this class's
 * onViewCreated then fills in the message. Either button reports to the hosting activity through
 * LowEnergyListener when the activity implements it, and then closes the dialog.
 */
package com.zenbefen.android.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;

public final class LowEnergyDialogFragment extends ThemedDialogFragment {

    private static final String ARG_ENERGY = "energy";
    /**
     * Both buttons share this listener. A click on the buy button calls onBuy, and any other click
     * (only the not-now button is registered) calls onCancel3. The dialog is dismissed in every
     * case, even when the activity does not implement LowEnergyListener.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.action_add) {
                if (getActivity() instanceof LowEnergyListener) {
                    ((LowEnergyListener) getActivity()).onBuy();
                }
            } else {
                if (getActivity() instanceof LowEnergyListener) {
                    ((LowEnergyListener) getActivity()).onCancel3();
                }
            }
            dismiss();
        }
    };
    private TextView titleView;
    private TextView energyView;
    private TextView cancelButton;
    private ImageView batteryIcon;
    private ThemedButton buyButton;
    /**
     * Zero means no positive count was passed, and onViewCreated then shows the simple prompt.
     */
    private int energy = 0;

    public static LowEnergyDialogFragment newInstance(int energy) {
        LowEnergyDialogFragment fragment = new LowEnergyDialogFragment();
        Bundle args = new Bundle(1);
        args.putInt(ARG_ENERGY, energy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void applyTheme(View rootView, AppTheme appTheme, ProjectStyle projectStyle) {
        super.applyTheme(rootView, appTheme, projectStyle);

        Purchases.LowEnergyAlertStyle style = appTheme.purchases.lowEnergyAlert;
        batteryIcon.setColorFilter(appTheme.parseColor(style.batteryColor), PorterDuff.Mode.SRC_ATOP);
        ThemedTextView.applyStyleCurrentTheme(cancelButton, appTheme.getTextStyle(style.cancelTextStyle));

        ThemedTextView.applyStyleCurrentTheme(titleView, appTheme.getTextStyle(style.messageTextStyle));
        ThemedTextView.applyStyleCurrentTheme(energyView, appTheme.getTextStyle(style.messageTextStyle));
        // This runs after the shared message style, so the energy line ends up with the theme's
        // medium size no matter what size that style set.
        energyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appTheme.getMediumTextSize());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside do not close the dialog, so it closes only through the
        // dismiss call in the click listener.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.dlg_low_energy, container, false);

        titleView = rootView.findViewById(ViewIds.title);
        energyView = rootView.findViewById(ViewIds.energy);
        cancelButton = rootView.findViewById(ViewIds.action_not_now);
        batteryIcon = rootView.findViewById(ViewIds.battery);

        buyButton = rootView.findViewById(ViewIds.action_add);
        buyButton.setOnClickListener(clickListener);

        cancelButton.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_ENERGY, energy);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base call applies the theme before any text is set here.
        super.onViewCreated(view, savedInstanceState);

        // Saved state wins over the arguments, because onSaveInstanceState writes the current
        // energy under the same key.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }

        if (args != null) {
            energy = args.getInt(ARG_ENERGY, 0);
        }

        if (energy > 0) {
            BaseApplication application = (BaseApplication) getActivity().getApplication();
            int energyReq = application.getActivityCount();
            // The format arguments are the energy, the activity count from the application and
            // their difference. For example, energy 5 with 3 activities gives 5, 3 and 2, and
            // energy 2 with 3 activities gives 2, 3 and -1.
            String message = getString(StringIds.prompt_low_energy,
                    energy, energyReq, (energy - energyReq));
            energyView.setText(message);
            energyView.setVisibility(View.VISIBLE);
        } else {
            // Zero or negative energy, including a missing argument, falls back to the prompt
            // without numbers.
            energyView.setText(StringIds.prompt_low_energy_simple);
            energyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host activity implements this. The dialog checks the activity type on each click and
     * calls neither method when the activity does not implement it.
     */
    public interface LowEnergyListener {
        void onCancel3();

        void onBuy();
    }

}
