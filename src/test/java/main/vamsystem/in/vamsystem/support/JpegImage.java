/*
 * An android.media.Image that carries a given JPEG byte array. It reports itself as a 320 by 240
 * JPEG with a single plane whose buffer wraps those bytes. Timestamp, transform, scaling mode and
 * strides are all zero, and close does nothing.
 */
package main.vamsystem.in.vamsystem.support;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * The test plays the camera2 device: a still capture as EZCam hands it on, its JPEG in the first
 * plane.
 */
public class JpegImage extends Image {

    /**
     * The caller's array itself, not a copy, so changes the caller makes later show up in the
     * plane's buffer.
     */
    private final byte[] jpeg;

    public JpegImage(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    @Override
    public int getFormat() {
        return ImageFormat.JPEG;
    }

    @Override
    public int getWidth() {
        // Fixed to match JpegCamera.photo rather than read from the JPEG; the height below is
        // fixed for the same reason.
        return 320;
    }

    @Override
    public int getHeight() {
        return 240;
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
        // Each call builds a new Plane.
        return new Plane[]{new Plane() {
            @Override
            public int getRowStride() {
                return 0;
            }

            @Override
            public int getPixelStride() {
                return 0;
            }

            @Override
            public ByteBuffer getBuffer() {
                // A new buffer at position 0 on each call, sharing the array, so one reader moving
                // its position does not affect another reader.
                return ByteBuffer.wrap(jpeg);
            }
        }};
    }

    @Override
    public void close() {
    }
}
