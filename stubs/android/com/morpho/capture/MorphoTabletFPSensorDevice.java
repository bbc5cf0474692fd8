/*
 * Plain stand-in for the Morpho tablet fingerprint sensor (a device, not to be had here). Each
 * capture makes a new random template that starts with "FM", as the sensor's ISO templates do,
 * and reports it at once as a complete capture with no error.
 */
package com.morpho.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.morpho.dao.AuthBfdCap;

import java.security.SecureRandom;

public class MorphoTabletFPSensorDevice {

    public byte[] templateBuffer = new byte[0];

    private final AuthBfdCap listener;
    private final SecureRandom random = new SecureRandom();
    private ImageView viewToUpdate;
    private boolean open;

    public MorphoTabletFPSensorDevice(AuthBfdCap listener) {
        this.listener = listener;
    }

    public void open(Context context) {
        open = true;
    }

    public void close() {
        open = false;
    }

    public void setViewToUpdate(ImageView view) {
        viewToUpdate = view;
    }

    public void startCapture() {
        if (!open) {
            listener.updateImageView(null, viewToUpdate, null, "", false, -26);
            return;
        }
        byte[] template = new byte[32];
        random.nextBytes(template);
        template[0] = 'F';
        template[1] = 'M';
        templateBuffer = template;
        Bitmap preview = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        preview.eraseColor(Color.DKGRAY);
        listener.updateImageView(template, viewToUpdate, preview, "", true, 0);
    }

    public void cancelLiveAcquisition() {
    }
}
