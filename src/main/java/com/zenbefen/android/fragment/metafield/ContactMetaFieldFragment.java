/*
 * Edits a contact metafield made of up to nine sub-fields (first name, last name, email, phone,
 * street, city, state, zip, country), each shown as a separator, a label and an edit. bindViews
 * looks up all twenty-seven views from the contact layout. bindMetaField then hides the three
 * views of each sub-field the metafield has disabled, and it fills and watches the edits of the
 * enabled ones. A single shared TextWatcher sets the inherited modified flag on any edit, and
 * getMetaField copies the edit texts back into the metafield when it is read. bindViews must run
 * before bindMetaField and getMetaField, because both dereference the view fields it sets.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.device.metafields.ContactMetaField;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class ContactMetaFieldFragment extends IconMetaFieldFragment<ContactMetaField> {

    /**
     * Packs the project id, device id and metafield into the fragment arguments, using the same
     * three keys as every metafield fragment in this package.
     */
    public static ContactMetaFieldFragment newInstance(int projectId, int deviceId,
                                                       ContactMetaField contactMetaField) {
        ContactMetaFieldFragment fragment = new ContactMetaFieldFragment();
        Bundle args = new Bundle();
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", contactMetaField);
        fragment.setArguments(args);
        return fragment;
    }

    //edits
    private ThemedEditText emailEdit;
    private ThemedEditText firstNameEdit;
    private ThemedEditText lastNameEdit;
    private ThemedEditText phoneEdit;
    private ThemedEditText streetEdit;
    private ThemedEditText cityEdit;
    private ThemedEditText stateEdit;
    private ThemedEditText zipEdit;
    private ThemedEditText countryEdit;
    //separators
    private Separator firstNameSeparator;
    private Separator lastNameSeparator;
    private Separator emailSeparator;
    private Separator phoneSeparator;
    private Separator streetSeparator;
    private Separator citySeparator;
    private Separator stateSeparator;
    private Separator zipSeparator;
    private Separator countrySeparator;
    //labels
    private ThemedTextView emailLabel;
    private ThemedTextView firstNameLabel;
    private ThemedTextView lastNameLabel;
    private ThemedTextView phoneLabel;
    private ThemedTextView streetLabel;
    private ThemedTextView cityLabel;
    private ThemedTextView stateLabel;
    private ThemedTextView zipLabel;
    private ThemedTextView countryLabel;

    @Override
    protected int getLayoutResId() {
        // The contact layout must contain all twenty-seven ids that bindViews looks up, because
        // bindMetaField dereferences every one of those views without a null check, whether it
        // hides it or fills it.
        return LayoutIds.fr_device_metafield_contact;
    }

    @Override
    protected void bindViews(View rootView) {
        // The base views are bound first, then each sub-field's separator, label and edit as a
        // group, because bindMetaField shows or hides the three together.
        super.bindViews(rootView);

        firstNameSeparator = rootView.findViewById(ViewIds.separator_first_name);
        firstNameLabel = rootView.findViewById(ViewIds.label_first_name);
        firstNameEdit = rootView.findViewById(ViewIds.edit_first_name);

        lastNameSeparator = rootView.findViewById(ViewIds.separator_last_name);
        lastNameLabel = rootView.findViewById(ViewIds.label_last_name);
        lastNameEdit = rootView.findViewById(ViewIds.edit_last_name);

        emailSeparator = rootView.findViewById(ViewIds.separator_email);
        emailLabel = rootView.findViewById(ViewIds.label_email);
        emailEdit = rootView.findViewById(ViewIds.edit_email);

        phoneSeparator = rootView.findViewById(ViewIds.separator_phone);
        phoneLabel = rootView.findViewById(ViewIds.label_phone);
        phoneEdit = rootView.findViewById(ViewIds.edit_phone);

        streetSeparator = rootView.findViewById(ViewIds.separator_street);
        streetLabel = rootView.findViewById(ViewIds.label_street);
        streetEdit = rootView.findViewById(ViewIds.edit_street);

        citySeparator = rootView.findViewById(ViewIds.separator_city);
        cityLabel = rootView.findViewById(ViewIds.label_city);
        cityEdit = rootView.findViewById(ViewIds.edit_city);

        stateSeparator = rootView.findViewById(ViewIds.separator_state);
        stateLabel = rootView.findViewById(ViewIds.label_state);
        stateEdit = rootView.findViewById(ViewIds.edit_state);

        zipSeparator = rootView.findViewById(ViewIds.separator_zip);
        zipLabel = rootView.findViewById(ViewIds.label_zip);
        zipEdit = rootView.findViewById(ViewIds.edit_zip);

        countrySeparator = rootView.findViewById(ViewIds.separator_country);
        countryLabel = rootView.findViewById(ViewIds.label_country);
        countryEdit = rootView.findViewById(ViewIds.edit_country);
    }


    /**
     * Writes the current edit texts into the inherited metaField in place and returns that same
     * object. Disabled sub-fields are skipped, so their stored values stay as they were and their
     * hidden edits are never read. When no metafield is bound, it returns null without touching
     * any view.
     */
    @Override
    public ContactMetaField getMetaField() {
        if (metaField != null) {
            if (metaField.isEmailEnabled()) {
                // getText().toString() yields an empty string for a cleared edit, so clearing the
                // email box stores "" rather than keeping the old address.
                metaField.setEmail(emailEdit.getText().toString());
            }

            if (metaField.isFirstNameEnabled()) {
                metaField.setFirstName(firstNameEdit.getText().toString());
            }
            if (metaField.isLastNameEnabled()) {
                metaField.setLastName(lastNameEdit.getText().toString());
            }

            if (metaField.isPhoneEnabled()) {
                metaField.setPhone(phoneEdit.getText().toString());
            }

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

    /**
     * One watcher is shared by all enabled edits, and only afterTextChanged does any work. No
     * comparison with the stored value is made, so any change marks the fragment modified, even
     * typing back the original text.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This watcher only ever sets the flag to true and never resets it, so undoing an edit
            // does not clear it.
            modified = true;
        }
    };

    /**
     * Each disabled sub-field has its separator, label and edit set to GONE so that they take no
     * space. Enabled sub-fields keep whatever visibility the layout gives them.
     */
    @Override
    protected void bindMetaField(ContactMetaField metaField) {
        super.bindMetaField(metaField);

        if (!metaField.isFirstNameEnabled()) {
            firstNameSeparator.setVisibility(View.GONE);
            firstNameLabel.setVisibility(View.GONE);
            firstNameEdit.setVisibility(View.GONE);
        } else {
            // The text is set before the watcher is added, so that filling in the stored value
            // does not mark the fragment modified. Swapping these two calls would flag every
            // enabled sub-field as changed just by binding it.
            firstNameEdit.setText(metaField.getFirstName());
            firstNameEdit.addTextChangedListener(textWatcher);
        }

        if (!metaField.isLastNameEnabled()) {
            lastNameSeparator.setVisibility(View.GONE);
            lastNameLabel.setVisibility(View.GONE);
            lastNameEdit.setVisibility(View.GONE);
        } else {
            lastNameEdit.setText(metaField.getLastName());
            lastNameEdit.addTextChangedListener(textWatcher);
        }

        if (!metaField.isEmailEnabled()) {
            emailSeparator.setVisibility(View.GONE);
            emailLabel.setVisibility(View.GONE);
            emailEdit.setVisibility(View.GONE);
        } else {
            emailEdit.setText(metaField.getEmail());
            emailEdit.addTextChangedListener(textWatcher);
        }

        if (!metaField.isPhoneEnabled()) {
            phoneSeparator.setVisibility(View.GONE);
            phoneLabel.setVisibility(View.GONE);
            phoneEdit.setVisibility(View.GONE);
        } else {
            phoneEdit.setText(metaField.getPhone());
            phoneEdit.addTextChangedListener(textWatcher);
        }

        if (!metaField.isStreetAddressEnabled()) {
            streetSeparator.setVisibility(View.GONE);
            streetLabel.setVisibility(View.GONE);
            streetEdit.setVisibility(View.GONE);
        } else {
            streetEdit.setText(metaField.getStreetAddress());
            streetEdit.addTextChangedListener(textWatcher);
        }

        if (!metaField.isCityEnabled()) {
            citySeparator.setVisibility(View.GONE);
            cityLabel.setVisibility(View.GONE);
            cityEdit.setVisibility(View.GONE);
        } else {
            cityEdit.setText(metaField.getCity());
            cityEdit.addTextChangedListener(textWatcher);
        }

        if (!metaField.isStateEnabled()) {
            stateSeparator.setVisibility(View.GONE);
            stateLabel.setVisibility(View.GONE);
            stateEdit.setVisibility(View.GONE);
        } else {
            stateEdit.setText(metaField.getState());
            stateEdit.addTextChangedListener(textWatcher);
        }

        if (!metaField.isZipEnabled()) {
            zipSeparator.setVisibility(View.GONE);
            zipLabel.setVisibility(View.GONE);
            zipEdit.setVisibility(View.GONE);
        } else {
            zipEdit.setText(metaField.getZip());
            zipEdit.addTextChangedListener(textWatcher);
        }

        if (!metaField.isCountryEnabled()) {
            countrySeparator.setVisibility(View.GONE);
            countryLabel.setVisibility(View.GONE);
            countryEdit.setVisibility(View.GONE);
        } else {
            countryEdit.setText(metaField.getCountry());
            countryEdit.addTextChangedListener(textWatcher);
        }

    }
}
