/*
 * Shows a camera preview, takes a picture on the capture button and writes the bytes as a JPEG
 * under the app's external files directory. It then finishes with that file's absolute path as the
 * result.
 */
package main.vamsystem.in.vamsystem.AndroidBSP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.util.MyUtility;

/**
 * Takes an employee photo, saves it and returns its path under "path".
 */
public class Cameracapture extends Activity {

    CameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameracapture);
        cameraView = (CameraView) findViewById(R.id.camera);
        cameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView view, byte[] data) {
                File dir = new File(getExternalFilesDir(null), ".vaamsys");
                dir.mkdirs();
                // The time in milliseconds keeps each name distinct, e.g. employee123.jpeg.
                File photo = new File(dir, String.format("employee%d.jpeg", System.currentTimeMillis()));
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    out.write(data);
                } catch (IOException e) {
                    // After a failed write the screen stays open with no result set, so another
                    // picture can be taken.
                    MyUtility.maketoast(Cameracapture.this, "Photo not saved");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));
                finish();
            }
        });
        findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the screen is in front: started here, stopped in onPause.
        cameraView.start();
    }

    @Override
    protected void onPause() {
        cameraView.stop();
        super.onPause();
    }
}
