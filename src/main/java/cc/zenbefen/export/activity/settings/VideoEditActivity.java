/*
 * Edits the custom URL of a video widget. initScrollView sets up the text field as a URI input,
 * and onWidgetLoaded fills it from the widget. applySettings stores the trimmed URL on the widget
 * and sends it as a single SetWidgetPropertyAction for the URL property. shouldSendUpdate returns
 * false, and the URL goes out through that property action instead.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import com.zenbefen.android.activity.AbstractWidgetSettingsActivity;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.SetWidgetPropertyAction;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.widget.themed.ThemedEditText;

import app.ui.ids.LayoutRes;
import app.ui.ids.StringRes;
import app.ui.ids.ViewIds;

public final class VideoEditActivity extends AbstractWidgetSettingsActivity<Video> {

    private ThemedEditText urlEdit;

    public static Intent createEditIntent(Context context, int projectId, Video video) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", video.getId());
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.act_export_edit_video;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.VIDEO;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        ((TextView) findViewById(ViewIds.title_edit)).setText(StringRes.title_video_custom_url);

        urlEdit = findViewById(ViewIds.edit);
        urlEdit.setHint(StringRes.hint_video_edit);
        urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    @Override
    protected boolean shouldSendUpdate() {
        return false;
    }

    @Override
    protected void applySettings(Video video) {
        String urlString = urlEdit.getText().toString().trim();
        video.setUrl(urlString);

        sendAction(SetWidgetPropertyAction.newPropertyChangeAction(
                projectId, widgetId, WidgetProperty.URL, urlString));
    }

    @Override
    protected void onWidgetLoaded(Video video) {
        super.onWidgetLoaded(video);
        urlEdit.setText(video.getUrl());
    }

}
