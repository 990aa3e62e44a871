/*
 * Renders a menu widget as one text view that shows the selected item's label or a hint, with a
 * dropdown arrow on the end side tinted with the widget's icon color. The value is a 1-based item
 * number; onBind turns it into a label index and falls back to the hint when the value is empty or
 * out of range. While the project is not active, the text is prefixed with the name of the pin the
 * widget is bound to, when one is found. initValueView installs the arrow and background, and
 * lastIconColor lets onBind re-tint the arrow only when the color changes.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.action.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

import java.util.Locale;

public class MenuWidget extends ValueWidget {

    /**
     * Last tint applied to the arrow; initViews resets it to transparent so a new view gets tinted
     * on its first bind.
     */
    private int lastIconColor = Color.TRANSPARENT;

    public MenuWidget() {
        super(WidgetType.MENU);
    }

    /**
     * Empty hints fall back to "Choose..."; hint text uses the menu color at alpha 122 of 255,
     * about half opaque, to set it apart from a chosen label.
     */
    private void applyHintText(TextView valueView, Menu menu, Project project) {
        String hint = menu.getHint();
        if (TextUtils.isEmpty(hint)) {
            hint = "Choose...";
        }
        if (!project.isActive()) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, menu);
            if (pin != null) {
                hint = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), hint);
            }
        }
        valueView.setText(hint);
        valueView.setTextColor(ColorUtils.setAlphaComponent(menu.getColor(), 122));
    }

    /**
     * An empty label is replaced by a resource string formatted with the 1-based item number, e.g.
     * index 2 gives 3. Labels use the full menu color.
     */
    private void applyLabelText(TextView valueView, int index, Menu menu, Project project) {
        String label = menu.getLabels()[index];
        if (TextUtils.isEmpty(label)) {
            label = valueView.getResources().getString(StringIds.format_menu_item_hint, index + 1);
        }
        if (!project.isActive()) {
            Pin pin = HardwareModelsManager.getInstance().getPinByWidget(project, menu);
            if (pin != null) {
                label = String.format(Locale.ENGLISH, "%s: %s", pin.getName(), label);
            }
        }
        valueView.setText(label);
        valueView.setTextColor(menu.getColor());
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        super.onBind(view, project, widget);

        Menu menu = (Menu) widget;
        FontSizeDependentTextView valueView = ((WidgetValueLayout) view).getValueView();
        FontSize mappedFontSize = menu.getFontSize();
        // The font size is changed only when it differs from the view's current one.
        if (mappedFontSize != valueView.getFontSize()) {
            valueView.setFontSize(mappedFontSize);
        }
        String value = menu.getValue();

        if (!TextUtils.isEmpty(value)) {
            // Value "3" gives index 2, shown only if there are at least three labels; "0" gives -1
            // and shows the hint.
            int idx = NumberParser.parseInt(value) - 1;
            String[] labels = menu.getLabels();
            if (idx >= 0 && idx < labels.length) {
                applyLabelText(valueView, idx, menu, project);
            } else {
                applyHintText(valueView, menu, project);
            }
        } else {
            applyHintText(valueView, menu, project);
        }

        int iconColor = menu.getIconColor();
        // Slot 2 of the relative compound drawables is the end drawable set in initValueView.
        // mutate keeps the tint from spreading to other drawables that share its state.
        if (lastIconColor != iconColor) {
            lastIconColor = iconColor;
            valueView.getCompoundDrawablesRelative()[2].mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((Menu) widget).getFontSize();
    }

    @Override
    protected void initValueView(FontSizeDependentTextView valueView) {
        Context context = valueView.getContext();

        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // Bounds are set by hand because setCompoundDrawablesRelative uses each drawable's
        // existing bounds. A null drawable leaves the end slot empty.
        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.icn_menu_dropdown);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable.mutate());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        valueView.setCompoundDrawablesRelative(null, null, drawable, null);
        valueView.setBackground(new EditTextBackgroundDrawable());
    }

    @Override
    protected void applyWidgetStyle(Context context,
                                    View view,
                                    ThemesManager themesManager,
                                    AppTheme appTheme,
                                    Widget widget) {
        super.applyWidgetStyle(context, view, themesManager, appTheme, widget);

        TextView valueView = ((WidgetValueLayout) view).getValueView();
        // 8 dp of start and end padding, also used as the gap between the text and the arrow.
        int padding = OsUtil.dpToPxInt(8f, context);
        valueView.setPaddingRelative(padding, 0, padding, 0);
        valueView.setCompoundDrawablePadding(padding);

        valueView.setTextColor(((Menu) widget).getColor());
    }

    @Override
    protected void releaseViews(View view) {
        //do nothing
    }

    @Override
    protected void initViews(Context context, View view, Project project, Widget widget) {
        super.initViews(context, view, project, widget);
        // Forces the next onBind to tint the arrow of this freshly set-up view.
        lastIconColor = Color.TRANSPARENT;
    }
}
