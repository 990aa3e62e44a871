/*
 * Drives a colour wheel with synthetic touches and records each listener call as text, so each
 * test checks the exact order of calls. setUp builds a fresh wheel and listener before every test,
 * and JUnit makes a new instance per test, so the list starts empty each time.
 */
package com.zenbefen.android.widget.dashboard.views.rgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour wheel tells its listener only what the user picks: moves as changes, the lift as a
 * release, and in up-only mode nothing but the release; a colour set from code is shown and told
 * to no one.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleRGBViewTest {

    private CircleRGBView wheel;
    /**
     * Each entry is "changed " or "released " plus the colour in hex, so opaque red 0xFFFF0000
     * reads "ffff0000".
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() {
        wheel = new CircleRGBView(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(wheel);
        // Laying the wheel out at 200 by 200 gives touch coordinates real positions; a view never
        // laid out has zero size.
        wheel.layout(0, 0, 200, 200);
        wheel.setOnColorChangedListener(new RGBView.OnColorChangedListener() {
            @Override
            public void onColorChanged(RGBView view, int color) {
                told.add("changed " + Integer.toHexString(color));
            }

            @Override
            public void onColorReleased(RGBView view, int color) {
                told.add("released " + Integer.toHexString(color));
            }
        });
    }

    @Test
    public void aColourSetFromCodeIsShownAndToldToNoOne() {
        wheel.setColor(Color.BLUE);

        assertEquals(Color.BLUE, wheel.getColor());
        assertTrue(told.isEmpty());
    }

    @Test
    public void movesAreChangesAndTheLiftIsARelease() {
        // Per the expected list, the press already reports a change, and the left edge at mid
        // height reads cyan while the right edge reads red.
        touch(MotionEvent.ACTION_DOWN, 0, 100);
        touch(MotionEvent.ACTION_MOVE, 199, 100);
        touch(MotionEvent.ACTION_UP, 199, 100);

        assertEquals(List.of("changed ff00ffff", "changed ffff0000", "released ffff0000"), told);
        assertEquals(Color.RED, wheel.getColor());
    }

    @Test
    public void upOnlyModeTellsOnlyTheRelease() {
        wheel.setOnlyUpdateOnTouchEventUp(true);

        touch(MotionEvent.ACTION_DOWN, 0, 100);
        // In up-only mode this move to the bottom edge reaches no one, and only the colour under
        // the lift counts.
        touch(MotionEvent.ACTION_MOVE, 100, 199);
        touch(MotionEvent.ACTION_UP, 199, 100);

        assertEquals(List.of("released ffff0000"), told);
        assertEquals(Color.RED, wheel.getColor());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state; recycle returns
        // the event to the pool once the wheel has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        wheel.onTouchEvent(event);
        event.recycle();
    }
}
