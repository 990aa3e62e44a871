/*
 * Edits a text meta field. It only supplies the text layout and a factory that packs both ids and
 * the field into the arguments; the rest of the behaviour comes from TextMetaFieldFragment.
 */
package com.zenbefen.android.fragment.metafield;

import android.os.Bundle;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.model.device.metafields.TextMetaField;

public class TextFragment extends TextMetaFieldFragment<TextMetaField> {

    public static TextFragment newInstance(int projectId, int deviceId, TextMetaField metaField) {
        TextFragment fragment = new TextFragment();
        Bundle args = new Bundle(3);
        args.putInt("deviceId", deviceId);
        args.putInt("projectId", projectId);
        args.putParcelable("metafield", metaField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fr_device_metafield_text;
    }

}
