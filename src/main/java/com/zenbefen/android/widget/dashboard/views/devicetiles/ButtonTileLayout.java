/*
 * A two-state button tile that shows an icon, a value label and colors taken from either an "on"
 * or an "off" state. Both states are copied into objects this view owns, and the selection flag
 * decides which one is displayed. When the view is enabled, touch-up toggles the selection. In
 * push mode it instead turns the tile on and then off again 50 ms later, reporting both changes to
 * the listener. Calls to setSelection update only the display and do not notify the listener. The
 * child views are looked up in onFinishInflate, so any method that touches them must run after
 * inflation.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.flexbox.FlexboxLayout;

@SuppressWarnings("WeakerAccess")
public class ButtonTileLayout extends TileLayout {

    /**
     * When non-null, this overrides the per-state icon names for both states; applyStateDisplay
     * reads it only when redrawing.
     */
    private String deviceIconName;
    /**
     * The instance is kept for the whole life of the view and setStateOn only copies into it, so
     * the identity test state == stateOn in applyStateDisplay keeps working.
     */
    private ButtonTileTemplate.State stateOn = new ButtonTileTemplate.State();
    private ButtonTileTemplate.State stateOff = new ButtonTileTemplate.State();

    private FlexboxLayout contentLayout;
    private ImageView iconView;
    private TextView valueText;

    /**
     * In push mode a tap sends a momentary on-then-off pulse instead of flipping the selection.
     */
    private boolean pushMode;
    private boolean labelsVisible = true;

    private ButtonSelectionListener selectionListener;

    public ButtonTileLayout(Context context) {
        super(context);
    }

    public ButtonTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon comes from deviceIconName if set, otherwise from the state's own icon name. A
     * paired icon name resolves to its on or off variant, chosen by identity against stateOn; any
     * other name, including a null state icon name, goes to getIconId.
     */
    private void applyStateDisplay(ButtonTileTemplate.State state) {
        int iconId;
        if (deviceIconName != null) {
            if (DeviceIcons.isPairIconName(deviceIconName)) {
                iconId = state == stateOn ? DeviceIcons.getOnIconId(deviceIconName, iconView.getContext())
                        : DeviceIcons.getOffIconId(deviceIconName, iconView.getContext());
            } else {
                iconId = DeviceIcons.getIconId(deviceIconName, iconView.getContext());
            }
        } else {
            String iconName = state.getIconName();
            if (iconName != null && DeviceIcons.isPairIconName(iconName)) {
                iconId = state == stateOn ? DeviceIcons.getOnIconId(iconName, iconView.getContext())
                        : DeviceIcons.getOffIconId(iconName, iconView.getContext());
            } else {
                iconId = DeviceIcons.getIconId(iconName, iconView.getContext());
            }
        }
        iconView.setImageResource(iconId);

        // When offline, only the icon is swapped, so the offline colors and text set by
        // applyOfflineColors stay in place.
        if (isStateOffline()) {
            return;
        }

        setBackgroundColor(state.getTileColor());
        getDeviceNameTextView().setTextColor(state.getTextColor());
        valueText.setTextColor(state.getTextColor());
        String text = state.getText();
        // A state with null or empty text falls back to the generic on or off string, chosen by
        // which state is displayed.
        if (TextUtils.isEmpty(text)) {
            valueText.setText(state == stateOn ? StringIds.on : StringIds.off);
        } else {
            valueText.setText(text);
        }
        // SRC_IN tints every opaque pixel of the icon with the state's icon color.
        iconView.setColorFilter(state.getIconColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Calling setSelected first means applyStateDisplay and any later isSelected() call see the
     * new value.
     */
    private void setSelectedState(boolean selected, boolean calledByUser) {
        setSelected(selected);

        invalidate();

        ButtonTileTemplate.State state = selected ? stateOn : stateOff;
        applyStateDisplay(state);

        // Only user-initiated changes reach the listener, so a programmatic setSelection does not
        // call the listener again.
        if (calledByUser && selectionListener != null) {
            selectionListener.onSelectedChanged(this, selected);
        }
    }

    private void toggleSelection() {
        if (pushMode) {
            setSelectedState(true, true);
            // The delayed reset also passes calledByUser true, so in push mode the listener
            // receives true and then, 50 ms later, false.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectedState(false, true);
                }
            }, 50);
        } else {
            // In toggle mode the new state is the inverse of the current selection.
            setSelectedState(!isSelected(), true);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getValueTextView() {
        return valueText;
    }

    @Override
    protected void applyAlignment(com.zenbefen.android.model.enums.TextAlignment textAlignment) {
        super.applyAlignment(textAlignment);
        contentLayout.setJustifyContent(textAlignment.getFlexJustifyContent());
    }

    @Override
    protected void applyTextSize(int textSize) {
        super.applyTextSize(textSize);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void handleOpenOnDown(MotionEvent event) {
        super.handleOpenOnDown(event);
        isEnabled();
    }

    @Override
    public void handleOpenOnUp(MotionEvent event) {
        super.handleOpenOnUp(event);
        // Disabled tiles still run the base handling but never change selection.
        if (isEnabled()) {
            toggleSelection();
        }
    }

    @Override
    protected void applyOfflineColors(boolean resetAllColors) {
        super.applyOfflineColors(resetAllColors);
        // With a full reset, the value label and icon take the offline text color; the state
        // colors come back only on the next applyStateDisplay after the tile is online.
        if (resetAllColors) {
            int textColor = getOfflineTextColor();
            valueText.setTextColor(textColor);
            iconView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void applyThemeStyle(AppTheme appTheme, DeviceTilesStyle style) {
        super.applyThemeStyle(appTheme, style);

        TextStyle contentTextStyle = appTheme.getTextStyle(style.getTileButtonState());
        ThemedTextView.applyStyle(valueText, appTheme, contentTextStyle);
        // The tile's pixel text size is re-applied after the theme style, so the value label
        // matches getTextSize().
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    @Override
    protected void applyTileMode(int mode) {
        super.applyTileMode(mode);
        // Mode 0 hides the device name; every other mode shows it.
        if (mode == 0) {
            getDeviceNameTextView().setVisibility(GONE);
        } else {
            getDeviceNameTextView().setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(ViewIds.layout_content);
        // The icon and value views are looked up inside contentLayout, not in the whole tile.
        iconView = contentLayout.findViewById(ViewIds.icon);
        valueText = contentLayout.findViewById(ViewIds.value);
    }

    public void setDeviceIconName(String deviceIconName) {
        this.deviceIconName = deviceIconName;
    }

    public void setLabelsVisible(boolean labelsVisible) {
        // Returns early if nothing changed; the visibility checks below avoid redundant
        // setVisibility calls.
        if (this.labelsVisible == labelsVisible) return;
        this.labelsVisible = labelsVisible;
        if (labelsVisible) {
            if (valueText.getVisibility() != VISIBLE) {
                valueText.setVisibility(VISIBLE);
            }
        } else {
            if (valueText.getVisibility() != GONE) {
                valueText.setVisibility(GONE);
            }
        }
    }

    public void setOnSelectedChangedListener(ButtonSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    /**
     * This is for programmatic updates: the display changes but the listener is not called.
     */
    public void setSelection(boolean selected) {
        setSelectedState(selected, false);
    }

    public void setStateOff(ButtonTileTemplate.State stateOff) {
        // Copies into the owned instance rather than keeping the caller's object; the display is
        // not refreshed until the next selection change.
        this.stateOff.copy(stateOff);
    }

    public void setStateOn(ButtonTileTemplate.State stateOn) {
        this.stateOn.copy(stateOn);
    }

    /**
     * The tile is selected only when the parsed value exactly equals the pin max, and an empty
     * value means off. For example, with min 0 and max 1, "1" selects the tile, "0.5" does not,
     * and an unparseable "x" falls back to min 0, which also does not.
     */
    public void setSelection(Tile pin) {
        SplitPin splitPin = pin.getSplitPin();
        String value = splitPin.getValue();
        boolean selected = false;
        if (!TextUtils.isEmpty(value)) {
            float val = NumberParser.parseFloatOrDefault(value, splitPin.getMin());
            selected = Float.compare(val, splitPin.getMax()) == 0;
        }
        setSelection(selected);
    }

    public interface ButtonSelectionListener {

        void onSelectedChanged(ButtonTileLayout view, boolean selected);

    }

}
