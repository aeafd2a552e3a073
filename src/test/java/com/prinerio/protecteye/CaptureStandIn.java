/*
 * Shadows MediaProjectionManager, MediaProjection, VirtualDisplay and ImageReader so that a
 * capture flow runs without a device. While frames is on, createVirtualDisplay stores its target
 * surface in a shared static. The Reader shadow returns a Frame only when its own surface is that
 * stored surface, and then clears it, so each display yields at most one image. LIVE gains each
 * display when it is created and loses it on release, so a test can find displays that were never
 * released.
 */
package com.prinerio.protecteye;

import android.content.Intent;
import android.graphics.Color;
import android.media.Image;
import android.media.ImageReader;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the screen-capture device, which is not rebuilt: the projection manager hands out
 * a projection, and its mirrored display puts one frame of the given colour on the reader's
 * surface, with each row padded by ROW_PADDING pixels as some devices do. A test may turn the
 * frames off; LIVE holds the displays made and not yet released.
 */
public final class CaptureStandIn {
    /**
     * Opaque ARGB value held by every pixel of a frame; Frame writes it as R, G, B, A bytes to
     * match RGBA_8888.
     */
    public static final int FRAME_COLOUR = 0xFF3366CC;
    /**
     * Extra pixels per row, so the row stride exceeds width times 4: for width 100 the stride is
     * (100 + 8) * 4 = 432 bytes, not 400.
     */
    public static final int ROW_PADDING = 8;
    public static final Set<VirtualDisplay> LIVE = Collections.synchronizedSet(new HashSet<>());
    /**
     * When false, createVirtualDisplay does not set mirrored, so the display hands no frame to a
     * reader.
     */
    public static volatile boolean frames = true;
    /**
     * Surface of the latest display made while frames was on; it is cleared when a reader takes
     * its frame.
     */
    private static Surface mirrored;

    private CaptureStandIn() {
    }

    @Implements(MediaProjectionManager.class)
    public static class Manager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // The result code and data are ignored, so any permission result yields a projection.
            return Shadow.newInstanceOf(MediaProjection.class);
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            if (frames) {
                mirrored = surface;
            }
            VirtualDisplay display = Shadow.newInstanceOf(VirtualDisplay.class);
            LIVE.add(display);
            return display;
        }

        /**
         * Does nothing; displays leave LIVE only through VirtualDisplay.release.
         */
        @Implementation
        protected void stop() {
        }
    }

    @Implements(VirtualDisplay.class)
    public static class Display {
        @RealObject
        private VirtualDisplay display;

        @Implementation
        protected void release() {
            LIVE.remove(display);
        }
    }

    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        @RealObject
        private ImageReader reader;

        /** The frame that the mirrored display put on this reader's surface, if any. */
        @Implementation
        protected Image acquireLatestImage() {
            // Identity comparison: a reader whose surface was never given to a display, or whose
            // frame was already taken, gets null.
            if (mirrored != reader.getSurface()) {
                return null;
            }
            mirrored = null;
            return new Frame(reader.getWidth(), reader.getHeight());
        }
    }

    private static final class Frame extends Image {
        private final int width;
        private final int height;
        private final ByteBuffer pixels;

        Frame(int width, int height) {
            this.width = width;
            this.height = height;
            // The buffer covers every padded row: width 2 and height 3 give (2 + 8) * 4 * 3 = 120
            // bytes, all filled with the colour, padding included.
            pixels = ByteBuffer.allocate((width + ROW_PADDING) * 4 * height);
            while (pixels.hasRemaining()) {
                pixels.put((byte) Color.red(FRAME_COLOUR)).put((byte) Color.green(FRAME_COLOUR))
                        .put((byte) Color.blue(FRAME_COLOUR)).put((byte) Color.alpha(FRAME_COLOUR));
            }
            // The fill loop leaves the position at the end, so the buffer is rewound for readers
            // to start at byte 0.
            pixels.rewind();
        }

        @Override
        public int getFormat() {
            return android.graphics.PixelFormat.RGBA_8888;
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
            return new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return (width + ROW_PADDING) * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    // Each call returns the same buffer, so its position carries over from one
                    // read to the next.
                    return pixels;
                }
            }};
        }

        @Override
        public void close() {
        }
    }
}
