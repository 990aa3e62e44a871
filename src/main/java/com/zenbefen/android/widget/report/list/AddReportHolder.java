/*
 * Builds the row that starts adding a report: it themes the TitleBlock that is the item view
 * itself and, when showAddHint is set, replaces its title with the add-report text followed by a
 * parenthesised part holding a tinted icon and a number. The holder keeps no fields, so everything
 * is set once in the constructor and the adapter never binds it.
 */
package com.zenbefen.android.widget.report.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.block.TitleBlock;

class AddReportHolder extends RecyclerView.ViewHolder {

    AddReportHolder(View item, boolean showAddHint) {
        super(item);

        TitleBlock block = (TitleBlock) item;

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        block.onThemeChanged(appTheme);

        if (showAddHint) {
            Context context = block.getContext();

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(context.getString(StringIds.action_add_report));

            builder.append(" (");

            // The span covers exactly one placeholder space character, and the ImageSpan below
            // draws the icon in its place; if the drawable is missing, the text stays readable
            // with a plain space.
            int spanStart = builder.length();
            builder.append((char) 32);
            int spanEnd = builder.length();
            builder.append(String.valueOf(2900));
            // spanEnd + 1 points just past the first digit of the appended number, so "2900"
            // becomes "2,900".
            builder.insert(spanEnd + 1, ",");
            builder.append(')');

            Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.icn_power_symbol);
            if (drawable != null) {
                // mutate() keeps the bounds and color filter set here from spreading to other
                // users of the same drawable resource.
                drawable = drawable.mutate();

                int keySize = OsUtil.dpToPxInt(appTheme.getTextStyle(appTheme.devices.getNameTextStyle()).getSize(), context);
                // Icon height is three quarters of the device-name text size in pixels, and width
                // keeps the intrinsic aspect ratio: a 16 px size gives height 12, and a 24x24
                // drawable then gets width 12.
                int height = 3 * keySize / 4;
                int width = (int) (height * 1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());

                int color = appTheme.getPrimaryColor();

                drawable.setBounds(0, 0, width, height);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            block.setTitle(builder);
        }
    }

}
