/*
 * Checks VideoPlayerView against Robolectric's ShadowMediaPlayer, which is told in advance how
 * each stream URI behaves: either media info with a preparation delay, or an exception thrown when
 * the data source is set. Each test then advances the main looper by hand so that preparation,
 * start and error callbacks run, and reads the player's playback state and what its listeners
 * received.
 */
package com.zenbefen.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The video player's rules: a start asked for before the stream is ready plays it once prepared,
 * a stream that cannot be opened is reported as an error, and a cleared player forgets its stream.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {

    private static final String STREAM = "rtsp://camera.example.com/live";
    private static final String BROKEN = "rtsp://camera.example.com/broken";

    @Test
    public void startBeforePreparedPlaysOnceReady() {
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 100 ms, so the stream
        // is prepared only after the looper has run for 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 100));
        List<VideoPlayerView> started = new ArrayList<>();
        VideoPlayerView player = new VideoPlayerView(RuntimeEnvironment.getApplication());
        player.setOnVideoPlayingListener(started::add);

        player.setVideoURI(Uri.parse(STREAM));
        // start is asked for while the player is still preparing, so it is held rather than
        // played, and the playing listener is not called yet.
        player.start();
        assertFalse(player.isInPlaybackState());
        assertTrue(started.isEmpty());

        // Advancing 200 ms passes the 100 ms preparation delay, so the held start runs and the
        // playing listener fires exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(player.isPlaying());
        assertEquals(1, started.size());

        player.pause();
        assertFalse(player.isPlaying());
        // After clearing, the player has no URI and is no longer in a playback state.
        player.clearVideo();
        assertEquals(null, player.getVideoUri());
        assertFalse(player.isInPlaybackState());
    }

    @Test
    public void aStreamThatCannotBeOpenedIsReportedAsAnError() {
        // Setting this URI as the data source throws the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BROKEN), new IOException("unreachable"));
        int[] errors = new int[1];
        VideoPlayerView player = new VideoPlayerView(RuntimeEnvironment.getApplication());
        // The listener records the what code and returns true to mark the error as handled.
        player.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
            errors[0] = what;
            return true;
        });

        player.setVideoURI(Uri.parse(BROKEN));
        player.start();
        // Idling runs the error callback posted for the failed open.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, errors[0]);
        assertFalse(player.isPlaying());
        assertFalse(player.isInPlaybackState());
    }
}
