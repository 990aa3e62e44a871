/*
 * Plays one stream through a MediaPlayer drawn on this view's surface. setVideoURI opens the
 * stream and starts an asynchronous prepare; start and pause only take effect on a prepared
 * player, and otherwise just record the wanted state, which the prepared callback acts on. The
 * surface callbacks attach the surface to the player or detach it, and reopen a released player
 * when a new surface appears. The private listeners update both state fields first and then
 * forward to the caller's listeners. Typical order is setVideoURI, then start, then pause,
 * stopPlayback or clearVideo.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenbefen.android.AppLogger;

import java.io.IOException;

/**
 * Surface that plays one video stream (a file, HTTP or RTSP address) with a MediaPlayer. The
 * player is opened as soon as a URI is set and gets the surface whenever one exists, so a stream
 * can prepare while the view is still being laid out.
 */
public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoPlayerView";

    /**
     * Of these states, ERROR, IDLE and PREPARING mean the player cannot yet take start or pause;
     * isInPlaybackState relies on exactly these three.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    /**
     * Null while no surface exists; openVideo attaches it only when present, and surfaceCreated
     * attaches a surface that arrives later.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * The state the player is in, and the one it should reach once prepared (start or pause may
     * arrive before the stream is ready).
     */
    private int currentState = STATE_IDLE;
    /**
     * Kept across openVideo, so a start() made before or during a reopen still leads to playback
     * once prepared.
     */
    private int targetState = STATE_IDLE;

    /**
     * The caller's listeners; the player itself gets the private wrappers below, which update
     * state before forwarding.
     */
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private OnVideoPlayingListener onVideoPlayingListener;

    public VideoPlayerView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registering this view as the holder callback is what drives surfaceCreated and
        // surfaceDestroyed below.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Opens the given stream. Playback begins on start().
     */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Stops playback and forgets the stream.
     */
    public void clearVideo() {
        stopPlayback();
        videoUri = null;
    }

    /**
     * Releases the player; the stream address is kept, so a later start() opens it again.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clearing targetState as well means a stream reopened later, for example by
        // surfaceCreated, prepares but does not play until start() is called again.
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public void start() {
        // After stopPlayback the player is gone, so start reopens it; the new player is PREPARING,
        // the check below fails, and only targetState is set, which the prepared callback then
        // turns into playback.
        if (mediaPlayer == null && videoUri != null) {
            openVideo();
        }
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            // The listener hears each real start, including the one made from the prepared
            // callback, but not a start that is only recorded.
            if (onVideoPlayingListener != null) {
                onVideoPlayingListener.onPlaybackStarted(this);
            }
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // When the stream is still preparing, recording PAUSED keeps the prepared callback from
        // starting it.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * True once the stream is prepared and the player has not failed or been released.
     */
    public boolean isInPlaybackState() {
        // Counts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as playback states.
        return mediaPlayer != null
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoPlayingListener(OnVideoPlayingListener listener) {
        onVideoPlayingListener = listener;
    }

    private void openVideo() {
        if (videoUri == null) {
            return;
        }
        // A previous player is dropped, but the wanted state (e.g. playing) is kept.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Resets only currentState, so a wanted PLAYING survives the reopen.
        currentState = STATE_IDLE;

        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        // Stored before setDataSource, so a player that fails to open is still held and a later
        // stopPlayback or openVideo releases it.
        mediaPlayer = player;
        try {
            player.setDataSource(getContext(), videoUri);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            AppLogger.logError(TAG, "Unable to open " + videoUri, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Reports the failure through the same wrapper as player errors, so the caller's error
            // listener hears it too.
            errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Setting PREPARED first makes the start() call below pass isInPlaybackState and
            // really start the player.
            currentState = STATE_PREPARED;
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Zero sizes are skipped, since they give the surface no usable fixed size.
            if (width != 0 && height != 0) {
                // Sizes the surface buffer to the video, for example 1280 by 720, and asks for a
                // new layout.
                getHolder().setFixedSize(width, height);
                requestLayout();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AppLogger.logError(TAG, "Error " + what + "," + extra, null);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                return onErrorListener.onError(mp, what, extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (onInfoListener != null) {
                return onInfoListener.onInfo(mp, what, extra);
            }
            // Without a caller listener the info is reported as not handled.
            return false;
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // An existing player only needs the new surface; without one, a kept address is opened
        // again, as happens when the surface is recreated after stopPlayback.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        } else if (videoUri != null) {
            openVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching before the surface is destroyed keeps the player from drawing to it; the
        // player itself and its state are kept for the next surfaceCreated.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Told when the player actually starts playing (after start() on a prepared stream).
     */
    public interface OnVideoPlayingListener {
        void onPlaybackStarted(VideoPlayerView videoPlayerView);
    }
}
