/*
 * Shows a Text model's static text in the value view of the ValueWidget layout, setting text,
 * color, font size and gravity from the model on each bind, after the base class binds.
 * getFontSize hands the model's size to the base class, and initValueView prepares the value view
 * for multi-line text.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Text;
import com.zenbefen.android.widget.dashboard.action.ValueWidget;
import com.zenbefen.android.widget.dashboard.views.WidgetValueLayout;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;

public class TextWidget extends ValueWidget {

    public TextWidget() {
        super(WidgetType.TEXT);
    }

    @Override
    protected FontSize getFontSize(Widget widget) {
        return ((Text) widget).getFontSize();
    }

    @Override
    public void onBind(View view, Project project, Widget widget) {
        super.onBind(view, project, widget);

        // The bound view must be a WidgetValueLayout for this cast.
        WidgetValueLayout widgetLayout = (WidgetValueLayout) view;
        FontSizeDependentTextView textView = widgetLayout.getValueView();

        Text textWidget = (Text) widget;
        textView.setText(textWidget.getText());

        textView.setTextColor(textWidget.getColor());
        textView.setFontSize(textWidget.getFontSize());
        textView.setGravity(textWidget.getAlignment().getGravity());
    }

    @Override
    protected void initValueView(FontSizeDependentTextView valueView) {
        // Up to 100 lines are shown, with an ellipsis at the end when the text runs longer, and no
        // padding around it.
        valueView.setMaxLines(100);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setPaddingRelative(0, 0, 0, 0);
    }
}
