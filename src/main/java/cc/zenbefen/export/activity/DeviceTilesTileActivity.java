/*
 * Adds four editable widget types and device tiles to the device tile screen, and opens a
 * type-specific edit screen when one of the four is tapped. Each editor starts for a result under
 * request code 3000. When an editor returns OK with a non-negative widget id, the dashboard
 * redraws that widget in every tab. The matching widget from tileTemplate is then sent as an
 * update action for the project.
 */
package cc.zenbefen.export.activity;

import android.content.Intent;

import cc.zenbefen.export.activity.settings.MailEditActivity;
import cc.zenbefen.export.activity.settings.RTCEditActivity;
import cc.zenbefen.export.activity.settings.TwitterEditActivity;
import cc.zenbefen.export.activity.settings.VideoEditActivity;

import com.zenbefen.android.activity.DeviceTileActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.RTC;

import java.util.Arrays;
import java.util.List;

public class DeviceTilesTileActivity extends DeviceTileActivity {

    @Override
    protected List<WidgetType> getExtraWidgetTypes() {
        // Types without a case in onWidgetClicked's switch, DEVICE_TILES included, start no
        // editor there.
        return Arrays.asList(
                WidgetType.TWITTER,
                WidgetType.EMAIL,
                WidgetType.VIDEO,
                WidgetType.RTC,
                WidgetType.DEVICE_TILES
        );
    }

    @Override
    protected void onWidgetClicked(Widget widget) {
        // Only these four types open an editor; a tap on any other type does nothing here.
        switch (widget.getType()) {
            case TWITTER: {
                // The cast relies on a widget of type TWITTER being a Twitter instance; a mismatch
                // throws ClassCastException.
                Intent intent = TwitterEditActivity.createEditIntent(getBaseContext(), projectId, (Twitter) widget);
                // All four editors share request code 3000, so onActivityResult handles their
                // results the same way.
                startActivityForResult(intent, 3000);
                break;
            }
            case EMAIL: {
                Intent intent = MailEditActivity.createEditIntent(getBaseContext(), projectId, (Mail) widget);
                startActivityForResult(intent, 3000);
                break;
            }
            case VIDEO: {
                Intent intent = VideoEditActivity.createEditIntent(getBaseContext(), projectId, (Video) widget);
                startActivityForResult(intent, 3000);
                break;
            }
            case RTC: {
                Intent intent = RTCEditActivity.createEditIntent(getBaseContext(), projectId, (RTC) widget);
                startActivityForResult(intent, 3000);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, so other request codes still reach it.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3000 && resultCode == RESULT_OK && data != null) {
            // A result without an id extra falls back to -1 and is ignored by the check below.
            int widgetId = data.getIntExtra("id", -1);

            if (widgetId >= 0) {
                getDashboardLayout().refreshWidgetAcrossTabs(widgetId);

                // If the template has no widget for that id, the widget is only redrawn and no
                // update action is sent.
                Widget updatedWidget = tileTemplate.getWidgets().get(widgetId);
                if (updatedWidget != null) {
                    sendAction(new UpdateWidgetAction(projectId, updatedWidget));
                }
            }
        }
    }
}
