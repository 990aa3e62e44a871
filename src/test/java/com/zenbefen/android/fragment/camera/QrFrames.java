package com.zenbefen.android.fragment.camera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.os.Looper;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera frames for the QR scanner, as CameraX hands them to an analyzer: YUV_420_888 images
 * whose grey (Y) plane shows a picture, and the app's own analyzer run over them.
 */
public final class QrFrames {

    private QrFrames() {
    }

    /**
     * A frame showing a QR code of the text, black on white with a margin, turned clockwise by
     * the given number of quarter turns (as a camera held sideways sees it).
     */
    public static Frame qrCode(String text, int quarterTurns) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.MARGIN, 4));
        int size = matrix.getWidth();
        byte[] grey = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // a quarter turn clockwise puts the picture's (x, y) at (size-1-y, x)
                int tx = x;
                int ty = y;
                for (int turn = 0; turn < quarterTurns; turn++) {
                    int nx = size - 1 - ty;
                    ty = tx;
                    tx = nx;
                }
                grey[ty * size + tx] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return new Frame(new GreyImage(grey, size, size));
    }

    /** A frame of an even grey picture, with no code in it. */
    public static Frame blank() {
        byte[] grey = new byte[200 * 200];
        java.util.Arrays.fill(grey, (byte) 200);
        return new Frame(new GreyImage(grey, 200, 200));
    }

    /** A frame whose image is gone, as CameraX may hand over. */
    public static Frame withoutImage() {
        return new Frame(null);
    }

    /**
     * Runs the app's analyzer over the frame, its image turned by the given rotation in degrees,
     * and gives the codes it reports.
     */
    public static List<String> read(Frame frame, int rotationDegrees) {
        List<String> codes = new ArrayList<>();
        FirebaseBarcodeAnalyzer analyzer = new FirebaseBarcodeAnalyzer();
        analyzer.setRotation(rotationDegrees);
        analyzer.setListener(code -> codes.add(code));
        analyzer.analyze(frame);
        // the detector's listeners run on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        return codes;
    }

    /** A CameraX frame around an image. */
    public static final class Frame implements ImageProxy {
        private final Image image;
        public boolean closed;

        Frame(Image image) {
            this.image = image;
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public Rect getCropRect() {
            return new Rect(0, 0, getWidth(), getHeight());
        }

        @Override
        public void setCropRect(Rect rect) {
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getHeight() {
            return image == null ? 0 : image.getHeight();
        }

        @Override
        public int getWidth() {
            return image == null ? 0 : image.getWidth();
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[0];
        }

        @Override
        public ImageInfo getImageInfo() {
            return null;
        }

        @Override
        public Image getImage() {
            return image;
        }
    }

    /** A YUV_420_888 image of which only the grey plane is read. */
    private static final class GreyImage extends Image {
        private final byte[] grey;
        private final int width;
        private final int height;

        GreyImage(byte[] grey, int width, int height) {
            this.grey = grey;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return width;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(grey);
                }
            }};
        }

        @Override
        public void close() {
        }
    }
}
