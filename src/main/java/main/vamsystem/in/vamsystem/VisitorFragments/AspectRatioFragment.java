/*
 * Defines the Listener callback, which receives the chosen camera aspect ratio as a non-null
 * value.
 */
package main.vamsystem.in.vamsystem.VisitorFragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.cameraview.AspectRatio;

/**
 * Lets the user pick the camera's aspect ratio; the chosen ratio goes to the Listener.
 */
public class AspectRatioFragment extends DialogFragment {

    public interface Listener {
        void onAspectRatioSelected(@NonNull AspectRatio ratio);
    }
}
