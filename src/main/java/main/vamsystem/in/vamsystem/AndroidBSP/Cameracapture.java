package main.vamsystem.in.vamsystem.AndroidBSP;

import android.app.Activity;

/**
 * Takes an employee photo and returns its path.
 */
public class Cameracapture extends Activity {
}
