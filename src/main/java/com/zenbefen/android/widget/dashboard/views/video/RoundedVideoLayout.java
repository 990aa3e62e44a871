/*
 * Adds a full-size VideoPlayerView, with the id ViewIds.videoview, inside a RoundedFrameLayout so
 * the video sits within the rounded frame.
 */
package com.zenbefen.android.widget.dashboard.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.widget.RoundedFrameLayout;
import com.zenbefen.android.widget.VideoPlayerView;

public class RoundedVideoLayout extends RoundedFrameLayout {

    public RoundedVideoLayout(Context context) {
        super(context);
    }

    @Override
    protected void initPaints() {
        // The superclass paint setup runs first, and the video view is added each time the
        // superclass invokes this hook.
        super.initPaints();

        SurfaceView videoPlayer = new VideoPlayerView(getContext());
        videoPlayer.setId(ViewIds.videoview);
        // MATCH_PARENT in both directions makes the video fill the rounded frame.
        videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(videoPlayer);
    }

    public RoundedVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
