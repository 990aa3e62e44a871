/*
 * Edits an email metafield using the inherited text behaviour unchanged, with only the email
 * layout as the difference.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.device.metafields.EmailMetaField;

public class EmailMetaFieldFragment extends TextMetaFieldFragment<EmailMetaField> {

    public static EmailMetaFieldFragment newInstance(int projectId, int deviceId,
                                                     EmailMetaField metaField) {
        EmailMetaFieldFragment fragment = new EmailMetaFieldFragment();
        // Uses the same three argument keys as the other metafield fragments, in a bundle sized
        // for them.
        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_email;
    }

}
