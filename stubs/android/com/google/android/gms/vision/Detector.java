/*
 * Plain stand-in for Google Play services' vision API: the real detector only forwards to the
 * Play services app, which can't run here.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public abstract SparseArray<T> detect(Frame frame);

    /** The real detector frees its native resources here; the stand-in holds none. */
    public void release() {
    }
}
