/*
 * Plays a dashboard widget's video URL inside a rounded layout, with a URL label, a message line,
 * a loading spinner and a play/pause indicator. initViews finds the views, wires the player
 * listeners and loads the first URI. applyWidgetStyle themes those views, and onBind keeps the
 * player in step with the widget's current URL. setEnabledState switches between an owner mode
 * that plays the video and a mode that pauses it and shows the URL. Every view field is set in
 * initViews and nulled in releaseViews, so the other methods need to run between those two calls.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.VideoPlayerView;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.video.RoundedVideoLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class VideoControlWidget extends BaseWidget {

    private RoundedVideoLayout videoLayout;
    private VideoPlayerView videoView;
    private ProgressBar progressBar;
    private TextView urlText;
    private TextView messageText;
    private ImageView playPauseButton;
    private View contentLayout;
    /**
     * Error text style from the theme, set in applyWidgetStyle; it styles messageText when the URL
     * is valid and is exposed to subclasses through getErrorTextStyle.
     */
    private TextStyle errorTextStyle;

    /**
     * Created in initViews; applyWidgetStyle calls setErrorStyle on it, so initViews has to run
     * first or that call throws a NullPointerException.
     */
    private ErrorListener errorListener;

    public VideoControlWidget() {
        super(LayoutIds.control_video);
    }

    @Override
    public void onBind(View root, Project project, Widget widget) {
        // An invalid URL is handled the same as an empty one: videoUrl stays empty unless
        // Video.isValidUrl accepts the source.
        String videoUrl = "";
        String source = ((Video) widget).getUrl();
        if (Video.isValidUrl(source)) {
            videoUrl = source;
        }

        if (TextUtils.isEmpty(videoUrl)) {
            //there is no url
            urlText.setText("");
            // clearVideo is only called when a URI is actually loaded.
            if (videoView.getVideoUri() != null) {
                videoView.clearVideo();
            }
            videoView.setVisibility(View.INVISIBLE);
            messageText.setVisibility(View.INVISIBLE);
        } else {
            urlText.setText(videoUrl);

            //parsed uri is different or was not set
            Uri uri = Uri.parse(videoUrl);
            // The player is reloaded only when the URI changes. Binding the same URL again leaves
            // playback alone. Switching from URL A to URL B stops A and loads B, and starts B only
            // if the project is active.
            if (videoView.getVideoUri() == null || !uri.equals(videoView.getVideoUri())) {
                videoView.stopPlayback();
                videoView.setVideoURI(uri);
                if (project.isActive()) {
                    videoView.start();
                }
            }
            // Brings the player back after the empty-URL branch or ErrorListener has hidden it.
            if (videoView.getVisibility() == View.INVISIBLE) {
                videoView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected View getContentLayout() {
        return contentLayout;
    }

    protected TextStyle getErrorTextStyle() {
        return errorTextStyle;
    }

    protected TextView getMessageText() {
        return messageText;
    }

    protected VideoPlayerView getVideoView() {
        return videoView;
    }

    /**
     * Called by setEnabledState when an owner has no usable URL; subclasses can override it to
     * show different text.
     */
    protected void showEmptyUrlMessage(TextView textView) {
        textView.setText(StringIds.video_url_empty);
    }

    @Override
    protected void applyThemeStyle(Context context, View root, ThemesManager themesManager, AppTheme appTheme, Project project) {
        super.applyThemeStyle(context, root, themesManager, appTheme, project);

        // Gives the rounded layout the theme's widget background colour, taken from appTheme
        // rather than the widget style.
        videoLayout.setParentBackgroundColor(appTheme.getWidgetBackgroundColor());
    }

    @Override
    public void onViewAttached(View root) {
        // The video layout is visible only while the widget's view is attached.
        videoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewDetached(View root) {
        videoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyWidgetStyle(Context context, View root, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
        ProjectStyle projectStyle = appTheme.projectStyle;

        // The spinner is tinted with the loader colour and its alpha, using SRC_ATOP so the colour
        // follows the drawable's own shape.
        int color = appTheme.parseColor(projectStyle.getLoaderIndicatorColor(), projectStyle.getLoaderIndicatorAlpha());
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        VideoStyle style = appTheme.widget.video;

        TextStyle textStyle = appTheme.getTextStyle(style.getUrlTextStyle());
        ThemedTextView.applyStyle(urlText, appTheme, textStyle);

        // The themed error style is wrapped in a new TextStyle for this field. ErrorListener gets
        // a further new instance built from it.
        textStyle = new TextStyle(appTheme.getTextStyle(style.getErrorTextStyle()));
        this.errorTextStyle = textStyle;
        errorListener.setErrorStyle(new TextStyle(textStyle));

        textStyle = new TextStyle(appTheme.getTextStyle(style.getEmptyTextStyle()));
        Video video = (Video) widget;
        String source = video.getUrl();
        String videoUrl = "";
        if (Video.isValidUrl(source)) {
            videoUrl = source;
        }
        // An empty or invalid URL gets the empty-text style, because setEnabledState then shows
        // the empty-URL message. A valid URL gets the error style, because the message then only
        // appears after a playback error.
        if (TextUtils.isEmpty(videoUrl)) {
            ThemedTextView.applyStyle(messageText, appTheme, textStyle);
        } else {
            ThemedTextView.applyStyle(messageText, appTheme, errorTextStyle);
        }

        WidgetBaseStyle baseStyle = appTheme.widget;
        int backgroundColor = appTheme.parseColor(style.getBackgroundColor());
        // The same dp corner radius, converted to pixels, is used for this background and for the
        // video layout, so both corners line up.
        int cornerRadius = OsUtil.dpToPxInt(baseStyle.getCornerRadius(), context);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setColor(backgroundColor);
        // A stroke width of zero draws no border.
        bgDrawable.setStroke(0, backgroundColor);
        contentLayout.setBackground(bgDrawable);

        int radius = OsUtil.dpToPxInt(baseStyle.getCornerRadius(), context);
        videoLayout.setCornerRadius(radius);
    }

    @Override
    protected void initViews(Context context, View root, Project project, Widget widget) {
        videoLayout = root.findViewById(ViewIds.video_layout);
        videoView = root.findViewById(ViewIds.videoview);
        progressBar = root.findViewById(ViewIds.progress);
        urlText = root.findViewById(ViewIds.url);
        messageText = root.findViewById(ViewIds.message);
        playPauseButton = (ImageView) root.findViewById(ViewIds.action_playpause);
        contentLayout = root.findViewById(ViewIds.content_layout);

        // Tapping the video toggles playback and shows the play/pause indicator only while paused.
        // The indicator is found two parents up, so the layout has to keep the player exactly two
        // levels below a view that contains action_playpause.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View controlsView = (View) view.getParent().getParent();
                View playPauseButton = controlsView.findViewById(ViewIds.action_playpause);
                VideoPlayerView videoView = (VideoPlayerView) view;
                // Taps are ignored while no video is loaded.
                if (videoView.getVideoUri() == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    playPauseButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The spinner is hidden once playback starts, using the same two-parents-up lookup as the
        // click handler.
        videoView.setOnVideoPlayingListener(new VideoPlayerView.OnVideoPlayingListener() {
            @Override
            public void onPlaybackStarted(VideoPlayerView videoPlayerView) {
                View controlsView = (View) videoPlayerView.getParent().getParent();
                ProgressBar progressBar = controlsView.findViewById(ViewIds.progress);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // The listener holds these view instances directly, and is kept in a field so
        // applyWidgetStyle can give it a style later.
        errorListener = new ErrorListener(videoView, progressBar, messageText);
        videoView.setOnErrorListener(errorListener);
        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(new CompletionListener(videoView));
        videoView.setOnInfoListener(new InfoListener(progressBar));

        String source = ((Video) widget).getUrl();
        String videoUrl = "";
        if (Video.isValidUrl(source)) {
            videoUrl = source;
        }
        // The URI is only loaded here, not started. Playback begins later from onBind, onShow or
        // setEnabledState.
        if (!TextUtils.isEmpty(videoUrl)) {
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
        }
    }

    @Override
    protected void releaseViews(View root) {
        // Playback is paused and stopped before the references are dropped. After this, any call
        // that uses a view field throws a NullPointerException.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        videoView.stopPlayback();

        videoLayout = null;
        videoView = null;
        progressBar = null;
        urlText = null;
        messageText = null;
        playPauseButton = null;
        contentLayout = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        // A video that is already playing is not restarted.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        videoView.pause();
    }

    @Override
    public void setEnabledState(View root, Project project, Widget widget, boolean isOwner) {
        super.setEnabledState(root, project, widget, isOwner);

        Video video = (Video) widget;
        if (isOwner) {
            // For an owner, start is attempted first. If the player still isn't in a playback
            // state, an empty or invalid URL shows the empty-URL message, while a valid URL shows
            // the spinner until InfoListener or the playing listener hides it.
            if (!videoView.isPlaying()) {
                videoView.requestFocus();
                videoView.start();
                //we show error only if it was not started
                if (!videoView.isInPlaybackState()) {
                    if (TextUtils.isEmpty(video.getUrl()) || !Video.isValidUrl(video.getUrl())) {
                        showEmptyUrlMessage(messageText);
                        messageText.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The URL label is shown only in non-owner mode.
            urlText.setVisibility(View.INVISIBLE);
        } else {
            // Non-owner mode pauses playback and resets every overlay, so a message or spinner
            // left from owner mode disappears.
            videoView.pause();
            videoView.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            playPauseButton.setVisibility(View.INVISIBLE);

            urlText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets subclasses use their own layout, which must contain the same view ids that initViews
     * and the click handler look up.
     */
    protected VideoControlWidget(int layoutId) {
        super(layoutId);
    }

    private static final class CompletionListener implements MediaPlayer.OnCompletionListener {

        private final VideoPlayerView videoView;

        CompletionListener(VideoPlayerView videoView) {
            this.videoView = videoView;
        }

        /**
         * Starting again from the completion callback replays the video from the beginning.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            //replay
            videoView.start();
        }
    }

    private static final class ErrorListener implements MediaPlayer.OnErrorListener {

        private final VideoPlayerView videoView;
        private final ProgressBar progressBar;
        private final TextView messageText;

        /**
         * Stays null until setErrorStyle is called; until then an error message keeps
         * messageText's current style.
         */
        private TextStyle errorStyle;

        ErrorListener(VideoPlayerView videoView, ProgressBar progressBar, TextView messageText) {
            this.videoView = videoView;
            this.progressBar = progressBar;
            this.messageText = messageText;
        }

        public void setErrorStyle(TextStyle textStyle) {
            this.errorStyle = textStyle;
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // When the media server dies, playback is restarted. Any other error shows the
            // video_url_empty string, hides the player and the spinner, and leaves the message
            // visible until onBind or setEnabledState changes it.
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                //will replay
                videoView.start();
            } else {
                messageText.setText(StringIds.video_url_empty);
                if (errorStyle != null) {
                    ThemedTextView.applyStyleCurrentTheme(messageText, errorStyle);
                }
                messageText.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, which would restart playback.
            return true;
        }

    }

    private static final class InfoListener implements MediaPlayer.OnInfoListener {

        private final ProgressBar progressBar;

        InfoListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            switch (what) {
                // Only the end of loading hides the spinner: the first rendered frame or the end
                // of buffering. A buffering start does not show it again.
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                }
            }
            return true;
        }
    }

}
