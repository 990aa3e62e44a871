/*
 * Takes a snapshot of a MetaField for display: id, name, icon, text, validity, and whether the
 * value should get links. Only id and text count for equality and hashing. The adapter's diff
 * therefore sees a content change when the text differs, but not when only name, icon or validity
 * change.
 */
package com.zenbefen.android.widget.metafield;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.ContactMetaField;

class MetaFieldItem {

    final int id;
    final String name;
    final String iconName;
    final boolean valid;
    final boolean linkEnabled;

    /**
     * The text is not final because MetaFieldAdapter.updateField rewrites it in place.
     */
    String text;

    MetaFieldItem(MetaField metaField) {
        this.id = metaField.getId();
        this.name = metaField.getName();
        this.iconName = metaField.getIcon();
        this.text = metaField.getAsText(true);
        this.valid = metaField.validate();
        // Links are on only for contact fields that have phone or email enabled.
        if (metaField instanceof ContactMetaField) {
            ContactMetaField contactMetaField = (ContactMetaField) metaField;
            this.linkEnabled = contactMetaField.isPhoneEnabled() || contactMetaField.isEmailEnabled();
        } else {
            this.linkEnabled = false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class match is required, so instances of a subclass never equal a
        // MetaFieldItem.
        if (obj != null && MetaFieldItem.class == obj.getClass()) {
            MetaFieldItem other = (MetaFieldItem) obj;
            if (this.id != other.id) {
                return false;
            }
            if (this.text != null ? !this.text.equals(other.text) : other.text != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, id 2 with null text hashes to 62.
        int result = 31 * this.id;
        result = result + (this.text != null ? this.text.hashCode() : 0);
        return result;
    }
}
