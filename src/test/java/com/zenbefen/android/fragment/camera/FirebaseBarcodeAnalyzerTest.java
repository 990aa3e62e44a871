/*
 * Checks the QR analyzer through QrFrames. A frame with a code gives back the code's text, and a
 * blank frame or one with no image gives an empty list. In both cases the frame is still closed.
 */
package com.zenbefen.android.fragment.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

/**
 * The QR scanner's analyzer over camera frames (QrFrames): the code a frame shows gives the data
 * it holds, and every frame is handed back to the camera.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirebaseBarcodeAnalyzerTest {

    @Test
    public void qrCodeInAFrameGivesTheDataItHolds() throws Exception {
        // Zero quarter turns gives an upright code, so the analyzer is given a rotation of 0.
        QrFrames.Frame frame = QrFrames.qrCode("device-code-0042", 0);

        assertEquals(Collections.singletonList("device-code-0042"), QrFrames.read(frame, 0));
        assertTrue("the frame goes back to the camera", frame.closed);
    }

    @Test
    public void frameOfACameraHeldSidewaysIsTurnedUprightAndRead() throws Exception {
        // One quarter turn clockwise is paired with a rotation of 270 degrees, and the same text
        // must come back.
        QrFrames.Frame frame = QrFrames.qrCode("https://example.com/project?code=7", 1);

        assertEquals(Collections.singletonList("https://example.com/project?code=7"), QrFrames.read(frame, 270));
    }

    @Test
    public void frameWithoutACodeOrWithoutAnImageGivesNothingAndIsClosed() {
        QrFrames.Frame blank = QrFrames.blank();
        assertEquals(Collections.emptyList(), QrFrames.read(blank, 0));
        assertTrue(blank.closed);

        // A frame with a null image must still be closed, not just skipped.
        QrFrames.Frame empty = QrFrames.withoutImage();
        assertEquals(Collections.emptyList(), QrFrames.read(empty, 0));
        assertTrue(empty.closed);
    }
}
