/*
 * Edits an address meta field made of five optional parts: street, city, state, zip and country.
 * newInstance packs the project id, device id and field into arguments that the base class unpacks
 * in onCreateView. The base class then calls bindViews, and later bindMetaField. bindMetaField
 * hides each disabled part and fills each enabled one from the model. getMetaField copies the
 * enabled edit texts back into the same model object, and a shared watcher sets the inherited
 * modified flag.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.device.metafields.AddressMetaField;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Meta field fragment to edit address.
 */
public class AddressMetaFieldFragment extends IconMetaFieldFragment<AddressMetaField> {

    /**
     * Each part has a separator, label and edit; all three are hidden together when that part is
     * disabled.
     */
    private Separator streetSeparator;
    private ThemedTextView streetLabel;
    private ThemedEditText streetEdit;

    private Separator citySeparator;
    private ThemedTextView cityLabel;
    private ThemedEditText cityEdit;

    private Separator stateSeparator;
    private ThemedTextView stateLabel;
    private ThemedEditText stateEdit;

    private Separator zipSeparator;
    private ThemedTextView zipLabel;
    private ThemedEditText zipEdit;

    private Separator countrySeparator;
    private ThemedTextView countryLabel;
    private ThemedEditText countryEdit;

    /**
     * Shared by every enabled edit; any text change sets modified, and nothing ever resets it to
     * false.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            modified = true;
        }
    };

    /**
     * The keys must match those read in onCreateView and written in onSaveInstanceState.
     */
    public static AddressMetaFieldFragment newInstance(int projectId, int deviceId, AddressMetaField field) {
        AddressMetaFieldFragment addressMetaFieldFragment = new AddressMetaFieldFragment();
        Bundle args = new Bundle();
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", field);
        addressMetaFieldFragment.setArguments(args);
        return addressMetaFieldFragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_address;
    }

    @Override
    protected void bindViews(View root) {
        // The superclass binds the icon and title views first.
        super.bindViews(root);
        streetSeparator = root.findViewById(ViewIds.separator_street);
        streetLabel = root.findViewById(ViewIds.label_street);
        streetEdit = root.findViewById(ViewIds.edit_street);

        citySeparator = root.findViewById(ViewIds.separator_city);
        cityLabel = root.findViewById(ViewIds.label_city);
        cityEdit = root.findViewById(ViewIds.edit_city);

        stateSeparator = root.findViewById(ViewIds.separator_state);
        stateLabel = root.findViewById(ViewIds.label_state);
        stateEdit = root.findViewById(ViewIds.edit_state);

        zipSeparator = root.findViewById(ViewIds.separator_zip);
        zipLabel = root.findViewById(ViewIds.label_zip);
        zipEdit = root.findViewById(ViewIds.edit_zip);

        countrySeparator = root.findViewById(ViewIds.separator_country);
        countryLabel = root.findViewById(ViewIds.label_country);
        countryEdit = root.findViewById(ViewIds.edit_country);
    }

    /**
     * Mutates and returns the bound model rather than a copy. Disabled parts keep whatever values
     * the model already held. Returns null when no field was supplied.
     */
    @Override
    public AddressMetaField getMetaField() {
        if (metaField != null) {
            if (metaField.isStreetAddressEnabled()) {
                metaField.setStreetAddress(streetEdit.getText().toString());
            }
            if (metaField.isCityEnabled()) {
                metaField.setCity(cityEdit.getText().toString());
            }
            if (metaField.isStateEnabled()) {
                metaField.setState(stateEdit.getText().toString());
            }
            if (metaField.isZipEnabled()) {
                metaField.setZip(zipEdit.getText().toString());
            }
            if (metaField.isCountryEnabled()) {
                metaField.setCountry(countryEdit.getText().toString());
            }
        }
        return metaField;
    }

    @Override
    protected void bindMetaField(AddressMetaField field) {
        super.bindMetaField(field);

        // A disabled part gets neither text nor a watcher, so it can never set modified.
        if (!field.isStreetAddressEnabled()) {
            streetSeparator.setVisibility(View.GONE);
            streetLabel.setVisibility(View.GONE);
            streetEdit.setVisibility(View.GONE);
        } else {
            // Text is set before the watcher is attached, so filling in the stored value does not
            // count as a modification.
            streetEdit.setText(field.getStreetAddress());
            streetEdit.addTextChangedListener(textWatcher);
        }

        if (!field.isCityEnabled()) {
            citySeparator.setVisibility(View.GONE);
            cityLabel.setVisibility(View.GONE);
            cityEdit.setVisibility(View.GONE);
        } else {
            cityEdit.setText(field.getCity());
            cityEdit.addTextChangedListener(textWatcher);
        }

        if (!field.isStateEnabled()) {
            stateSeparator.setVisibility(View.GONE);
            stateLabel.setVisibility(View.GONE);
            stateEdit.setVisibility(View.GONE);
        } else {
            stateEdit.setText(field.getState());
            stateEdit.addTextChangedListener(textWatcher);
        }

        if (!field.isZipEnabled()) {
            zipSeparator.setVisibility(View.GONE);
            zipLabel.setVisibility(View.GONE);
            zipEdit.setVisibility(View.GONE);
        } else {
            zipEdit.setText(field.getZip());
            zipEdit.addTextChangedListener(textWatcher);
        }

        if (!field.isCountryEnabled()) {
            countrySeparator.setVisibility(View.GONE);
            countryLabel.setVisibility(View.GONE);
            countryEdit.setVisibility(View.GONE);
        } else {
            countryEdit.setText(field.getCountry());
            countryEdit.addTextChangedListener(textWatcher);
        }
    }
}
