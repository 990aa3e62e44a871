/*
 * Base for fields where one option is chosen from a list of strings. It keeps the options and the
 * selected option and renders the selection as text. It accepts the selection only when it appears
 * among the options.
 */
package com.zenbefen.android.model.device.metafields;

import android.os.Parcel;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.MetaFieldType;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

abstract class AbstractListMetaField extends MetaField {

    private String[] options = new String[0];
    private String selectedOption;

    AbstractListMetaField(MetaFieldType type) {
        super(type);
    }

    @Override
    public void copy(MetaField metaField) {
        // Only the selection is copied and the target keeps its own options, so a copied choice
        // may fail validate.
        if (metaField instanceof AbstractListMetaField) {
            this.selectedOption = ((AbstractListMetaField) metaField).selectedOption;
        }
    }

    @Override
    public String getAsText(boolean multiline) {
        return (selectedOption == null) ? "" : selectedOption;
    }

    public String[] getOptions() {
        return options;
    }

    public String getSelectedOption() {
        return selectedOption;
    }


    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    @Override
    public boolean validate() {
        // An empty options array rejects any selection, and a null selection passes only if
        // options contains null.
        return ArrayUtils.contains(options, selectedOption);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            if (!super.equals(o)) {
                return false;
            } else {
                AbstractListMetaField that = (AbstractListMetaField) o;
                // Options are compared element by element; the inherited id-based hashCode stays
                // consistent because equal objects share an id.
                if (!Arrays.equals(this.options, that.options)) {
                    return false;
                } else {
                    return this.selectedOption != null ? this.selectedOption.equals(that.selectedOption) : that.selectedOption == null;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // List data is appended after the base fields, matching the read order in the Parcel
        // constructor below.
        super.writeToParcel(dest, flags);
        dest.writeStringArray(this.options);
        dest.writeString(this.selectedOption);
    }

    AbstractListMetaField(Parcel in) {
        super(in);
        this.options = in.createStringArray();
        this.selectedOption = in.readString();
    }

}
