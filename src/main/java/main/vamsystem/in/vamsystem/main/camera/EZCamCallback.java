/*
 * onCameraReady arrives on the main thread; the other calls come on EZCam's background thread, and
 * onError also on whatever thread made a failing EZCam call.
 */
package main.vamsystem.in.vamsystem.main.camera;

import android.media.Image;

/**
 * What EZCam reports to its screen.
 */
public interface EZCamCallback {

    /** The preview session is configured; settings can be made and the preview started. */
    void onCameraReady();

    /** A still capture: the JPEG is in the image's first plane. */
    void onPicture(Image image);

    /** Faces the camera sees in the latest preview frame. */
    void faceDetected(int faces);

    void onError(String message);

    void onCameraDisconnected();
}
