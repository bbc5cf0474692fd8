/*
 * Plain stand-in for Google Play services' vision API: a face found in a frame.
 */
package com.google.android.gms.vision.face;

public class Face {
}
