/*
 * Robolectric shadow for android.hardware.Camera. Its takePicture counts each shot and calls the
 * JPEG callback at once, on the calling thread, with a generated photo. photo builds that 320 by
 * 240 JPEG: a disc of the given colour on dark grey. Tests can also call photo directly to make
 * JPEGs of other colours.
 */
package main.vamsystem.in.vamsystem.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The test plays the camera device: android.hardware.Camera hands its JPEG callback a real photo
 * (Robolectric's own camera hands it an empty array).
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

    /**
     * Static and never reset by this class, so it keeps counting across tests in the same JVM
     * unless a test sets it back to 0.
     */
    public static int pictures;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        pictures++;
        if (jpeg != null) {
            // The shutter and raw callbacks are never called. The callback is given null as its
            // Camera argument.
            jpeg.onPictureTaken(photo(Color.rgb(200, 150, 120)), null);
        }
    }

    /** A JPEG of a face-like picture: a disc of the given colour on a dark background. */
    public static byte[] photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(color);
        // Centre (160, 120) with radius 80 spans rows 40 to 200, which fits inside the 240-pixel
        // height. Because the image is not one flat colour, the FaceDetector stub reports one face
        // for it.
        canvas.drawCircle(160, 120, 80, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
