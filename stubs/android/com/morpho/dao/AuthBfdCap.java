/*
 * Stand-in for the Morpho fingerprint sensor SDK (a device, not to be had here): what the sensor
 * reports to the screen that uses it.
 */
package com.morpho.dao;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface AuthBfdCap {

    void updateImageView(byte[] image, ImageView imgPreview, Bitmap previewBitmap, String username,
                         boolean flagComplete, int captureError);

    void updateImageView(ImageView view, Bitmap bitmap, String username, boolean flagComplete, int captureError);
}
