/*
 * Forwards detection and release to the wrapped detector. A frame with no bitmap gets an empty
 * result without reaching it.
 */
package main.vamsystem.in.vamsystem.VisitorFragments;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;

/**
 * Wraps a face detector and hands detection on; a frame without a bitmap finds no face.
 */
public class SafeFaceDetector extends Detector<Face> {

    private final Detector<Face> delegate;

    public SafeFaceDetector(Detector<Face> delegate) {
        this.delegate = delegate;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        // Callers read the empty array as zero faces, e.g. for a frame built from image data
        // rather than a bitmap.
        if (frame.getBitmap() == null) {
            return new SparseArray<>();
        }
        return delegate.detect(frame);
    }

    @Override
    public void release() {
        delegate.release();
    }
}
