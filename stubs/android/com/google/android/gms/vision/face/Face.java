/*
 * Plain stand-in for Google Play services' vision API: a face found in a frame.
 */
package com.google.android.gms.vision.face;

public class Face {

    private final int id;

    public Face(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
