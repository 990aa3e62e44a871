/*
 * Video widget control that uses an extended layout with a settings button, and shows a setup
 * prompt instead of the player when the widget has no usable URL. A click on the video toggles
 * playback and the on-screen controls. Clicks on the content area and the settings button are
 * passed to the listener given through setClickListener, which receives an ancestor view rather
 * than the clicked one. initViews must run before the styling, enabled-state and click-listener
 * methods, since these use the settings button and the forwarding listeners it creates.
 */
package cc.zenbefen.appexport.widget.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.VideoPlayerView;
import com.zenbefen.android.widget.dashboard.controls.VideoControlWidget;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class VideoControl extends VideoControlWidget {

    /**
     * Set in initViews and cleared in releaseViews; applyWidgetStyle and setEnabledState
     * dereference it.
     */
    private OffsetImageButton settingsButton;

    private ParentClickListener playPauseListener;
    private ParentClickListener settingsListener;

    public VideoControl() {
        super(R.layout.control_video_extended);
    }

    @Override
    public void onBind(View rootView, Project project, Widget widget) {
        Video video = (Video) widget;

        VideoPlayerView videoView = getVideoView();
        TextView messageContainer = getMessageText();
        String url = video.getUrl();
        // An invalid URL is treated the same as an empty one.
        if (!Video.isValidUrl(url)) {
            url = "";
        }
        if (TextUtils.isEmpty(url)) {
            // In the empty case the base onBind is not called; the prompt is shown in error style,
            // the player is hidden, and any loaded video is cleared.
            messageContainer.setText(R.string.prompt_video_setup);

            ThemedTextView.applyStyleCurrentTheme(messageContainer, getErrorTextStyle());
            messageContainer.setVisibility(View.VISIBLE);

            videoView.setVisibility(View.INVISIBLE);

            if (videoView.getVideoUri() != null) {
                videoView.clearVideo();
            }
        } else {
            messageContainer.setVisibility(View.INVISIBLE);
            // The base bind runs only for a usable URL, after the message is hidden.
            super.onBind(rootView, project, widget);
        }

    }

    @Override
    protected void showEmptyUrlMessage(TextView messageTextView) {
        messageTextView.setText(R.string.prompt_video_setup);
    }

    @Override
    protected void applyWidgetStyle(Context context, View rootView, ThemesManager themesManager,
                                    AppTheme appTheme, Widget widget) {
        super.applyWidgetStyle(context, rootView, themesManager, appTheme, widget);

        // The settings button is tinted with the theme's primary colour after the base style is
        // applied; when this runs after initViews, it replaces the white filter set there.
        int primaryColor = appTheme.parseColor(appTheme.getPrimaryColor());
        settingsButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void initViews(Context context, final View rootView, Project project, Widget widget) {
        super.initViews(context, rootView, project, widget);

        VideoPlayerView videoView = getVideoView();
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerView videoView = (VideoPlayerView) v;
                // Clicks are ignored until a video is loaded.
                if (videoView.getVideoUri() == null) {
                    return;
                }

                // The controls container is taken as the video view's grandparent and must hold
                // the action_playpause and action_settings views. Pausing shows both buttons, and
                // playing hides both.
                View controls = (View) v.getParent().getParent();
                View playPause = controls.findViewById(R.id.action_playpause);
                View settings = controls.findViewById(R.id.action_settings);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPause.setVisibility(View.VISIBLE);
                    settings.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    playPause.setVisibility(View.INVISIBLE);
                    settings.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The forwarding listeners start without a target, so their clicks do nothing until
        // setClickListener configures them.
        playPauseListener = new ParentClickListener();
        getContentLayout().setOnClickListener(playPauseListener);

        settingsListener = new ParentClickListener();
        settingsButton = rootView.findViewById(R.id.action_settings);
        settingsButton.setColorFilter(Color.WHITE);
        settingsButton.setOnClickListener(settingsListener);
    }

    @Override
    protected void releaseViews(View rootView) {
        // remove our listeners
        getContentLayout().setOnClickListener(null);
        settingsButton.setOnClickListener(null);

        // Fields are cleared after the base release, so a later bind needs initViews to create
        // them again.
        super.releaseViews(rootView);

        settingsButton = null;
        playPauseListener = null;
        settingsListener = null;
    }

    @Override
    public void setEnabledState(View rootView, Project project, Widget widget, boolean enabled) {
        super.setEnabledState(rootView, project, widget, enabled);

        // Only disabling touches the settings button; enabling leaves its visibility as it was.
        if (!enabled) {
            settingsButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setClickListener(View rootView, Widget widget, View.OnClickListener listener) {
        // With depth 1 the outer listener receives the content layout's parent, and with depth 2
        // the settings button's grandparent, instead of the clicked views.
        playPauseListener.configure(listener, 1);
        settingsListener.configure(listener, 2);
    }

    // Forwards the click to the view that is parentDepth levels above the clicked one
    protected static final class ParentClickListener implements View.OnClickListener {

        /**
         * Null until configure runs, and clicks are dropped while it is null.
         */
        private View.OnClickListener target;
        private int depth = 0;

        void configure(View.OnClickListener clickTarget, int parentDepth) {
            target = clickTarget;
            depth = parentDepth;
        }

        @Override
        public void onClick(View v) {
            if (target == null) {
                return;
            }

            // For depth 2 on the settings button, v becomes its parent and then that parent's
            // parent, which is passed on; depth 0 passes the clicked view itself.
            for (int level = depth; level > 0; level--) {
                v = (View) v.getParent();
            }
            target.onClick(v);
        }
    }
}
