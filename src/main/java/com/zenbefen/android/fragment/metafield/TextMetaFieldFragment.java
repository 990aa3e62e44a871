/*
 * Base for text meta field screens backed by a single edit box. bindMetaField shows the stored
 * value and then watches for edits to set modified. getMetaField copies the current text into the
 * same model object and returns it.
 */
package com.zenbefen.android.fragment.metafield;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.widget.themed.ThemedEditText;

/**
 * Text meta field fragment.
 */
public abstract class TextMetaFieldFragment<T extends AbstractTextMetaField> extends IconMetaFieldFragment<T> {

    private ThemedEditText editText;

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        editText = root.findViewById(ViewIds.edit);
    }

    /**
     * Exposes the edit box so callers can adjust it directly.
     */
    public ThemedEditText getEditText() {
        return editText;
    }

    @Override
    public T getMetaField() {
        if (metaField != null) {
            // The current text always overwrites the model value, whether or not it was edited.
            metaField.setValue(editText.getText().toString());
        }
        return metaField;
    }

    @Override
    protected void bindMetaField(T field) {
        super.bindMetaField(field);

        editText.setText(field.getValue());

        // Attached after setText, so filling in the initial value does not set modified.
        editText.addTextChangedListener(new TextWatcher() {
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
        });
    }

}
