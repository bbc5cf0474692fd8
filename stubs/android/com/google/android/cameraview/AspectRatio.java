/*
 * Stand-in for Google's CameraView sample library (not served by the registries here): a width to
 * height ratio such as 4:3.
 */
package com.google.android.cameraview;

public class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        // Not reduced here, so of(8, 6) prints 8:6, where the library's AspectRatio reduces it to
        // 4:3.
        return new AspectRatio(x, y);
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
