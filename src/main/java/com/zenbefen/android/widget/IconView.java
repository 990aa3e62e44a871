/*
 * Text view that renders single glyphs from the app's icon font, centred and without font padding.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbefen.android.themes.FontManager;

public class IconView extends AppCompatTextView {

    public IconView(Context context) {
        super(context);
        applyDefaults(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaults(context);
    }

    private void applyDefaults(Context context) {
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        setTypeface(FontManager.getInstance().getIconTypeface(context));
    }

    public void setIcon(String code) {
        // Codes starting with lowercase e are read as hex and shown as that one character, e.g.
        // "e900" becomes U+E900; the long is cast to char, so only its low 16 bits count.
        // Unparsable codes and all other values are set as plain text unchanged.
        if (code != null && code.startsWith("e")) {
            try {
                char unicode = (char) Long.parseLong(code, 16);
                setText(String.valueOf(unicode));
            } catch (NumberFormatException e) {
                setText(code);
            }
        } else {
            setText(code);
        }
    }
}
