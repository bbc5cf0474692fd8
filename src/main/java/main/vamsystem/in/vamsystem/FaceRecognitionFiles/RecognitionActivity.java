/*
 * Drives face attendance through one loop. EZCam shows the preview and reports face counts through
 * faceDetected, and the first time exactly one face is seen it takes a single picture. onPicture
 * copies the bytes to SearchTask, which searches Amazon Rekognition off the main thread and
 * returns the matched attendance id to onPostExecute. The isSentToAWSAPI flag and the faceNotFound
 * timeout, both used on the main thread, keep one picture in flight. The timeout shows a dialog
 * whose callback clears the flag and waits again.
 */
package main.vamsystem.in.vamsystem.FaceRecognitionFiles;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.SearchFacesByImageResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;

import main.vamsystem.in.vamsystem.FaceRecognitionFiles.utils.FaceModel;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.main.camera.EZCam;
import main.vamsystem.in.vamsystem.main.camera.EZCamCallback;
import main.vamsystem.in.vamsystem.util.MyUtility;

/**
 * Attendance by face: the first single face is photographed and searched in this device's
 * collection; a match above the "faceConfidance" threshold marks that person's attendance the
 * same way an RFID card does.
 */
public class RecognitionActivity extends AppCompatActivity implements EZCamCallback {

    String collectionId;
    TextureView textureView;
    TextView prompt;
    DatabaseHelper databaseHelper;
    EZCam camera;
    AmazonRekognitionClient amazonRekognitionClient;
    /**
     * Set when a picture is taken and cleared only by the faceNotFound dialog callback; while set,
     * single-face reports are ignored.
     */
    boolean isSentToAWSAPI = false;
    Handler handler = new Handler();
    /**
     * Fires when no picture was taken within FACE_WAIT_MILLIS of arming, since taking one removes
     * it.
     */
    Runnable faceNotFound = new Runnable() {
        @Override
        public void run() {
            TrainingActivityAWS.faceNotFoundDialog(RecognitionActivity.this, new Runnable() {
                @Override
                public void run() {
                    isSentToAWSAPI = false;
                    handler.postDelayed(faceNotFound, TrainingActivityAWS.FACE_WAIT_MILLIS);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_training_camera_activity);
        prompt = (TextView) findViewById(R.id.prompt);
        textureView = (TextureView) findViewById(R.id.textureView);
        getSupportActionBar().hide();
        databaseHelper = new DatabaseHelper(this);
        camera = new EZCam(this);
        camera.setCameraCallback(this);
        // The first listed camera is opened on the texture view; the preview starts later in
        // onCameraReady.
        camera.selectCamera(camera.getCamerasList().get(0));
        camera.open(CameraDevice.TEMPLATE_PREVIEW, textureView);
        getCredential();
        // Arms the first wait for a face.
        handler.postDelayed(faceNotFound, TrainingActivityAWS.FACE_WAIT_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending timeout keeps a dialog from showing for a destroyed screen; the
        // preview stops before the camera closes.
        handler.removeCallbacks(faceNotFound);
        camera.stopPreview();
        camera.close();
        super.onDestroy();
    }

    /** The same collection as face registration: device UUID plus the cleaned company name. */
    public void getCredential() {
        collectionId = TrainingActivityAWS.collectionId(getApplicationContext());
        amazonRekognitionClient = TrainingActivityAWS.rekognitionClient();
    }

    @Override
    public void onCameraReady() {
        camera.setCaptureSetting(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        camera.startPreview();
    }

    @Override
    public void faceDetected(final int faces) {
        // Switches to the main thread so the prompt and the flag are only touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (faces == 0) {
                    prompt.setText(" No Face Detected! ");
                } else if (faces == 1) {
                    prompt.setText("1 Face Detected :) ");
                    if (!isSentToAWSAPI) {
                        isSentToAWSAPI = true;
                        handler.removeCallbacks(faceNotFound);
                        camera.takePicture();
                    }
                } else {
                    prompt.setText("More Than One Face Detected :( ");
                }
            }
        });
    }

    @Override
    public void onPicture(Image image) {
        // The first plane's bytes are copied into a fresh array so the search task owns them apart
        // from the Image.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        new SearchTask().execute(ByteBuffer.wrap(bytes));
    }

    /**
     * The attendance id of the best match when its similarity passes the threshold, "" when the
     * face is not in the collection.
     */
    String searchAttendanceId(ByteBuffer byteBuffer) throws JSONException {
        SearchFacesByImageRequest request = new SearchFacesByImageRequest()
                .withCollectionId(collectionId)
                .withImage(new com.amazonaws.services.rekognition.model.Image().withBytes(byteBuffer));
        SearchFacesByImageResult result = amazonRekognitionClient.searchFacesByImage(request);
        // The result's string form is parsed as JSON; an empty FaceMatches array means the face is
        // unknown.
        JSONArray matches = new JSONObject(result.toString()).getJSONArray("FaceMatches");
        if (matches.length() == 0) {
            return "";
        }
        // The threshold is the csp preference faceConfidance, stored as a string, 85 when unset.
        int faceconfidence = Integer.parseInt(getApplicationContext().getSharedPreferences("csp", MODE_PRIVATE).getString("faceConfidance", "85"));
        JSONObject face = matches.getJSONObject(0).getJSONObject("Face");
        // Only the first match is checked, and getLong drops the fraction before the strict
        // comparison. With 85, a similarity of 85.9 becomes 85 and is rejected, while 86.2 passes.
        return matches.getJSONObject(0).getLong("Similarity") > faceconfidence ? face.getString("ExternalImageId") : "";
    }

    @Override
    public void onCameraDisconnected() {
    }

    @Override
    public void onError(String message) {
    }

    /** Searches off the main thread; null means the search itself failed. */
    private class SearchTask extends AsyncTask<ByteBuffer, Void, String> {
        @Override
        protected String doInBackground(ByteBuffer... params) {
            try {
                return searchAttendanceId(params[0]);
            } catch (JSONException | AmazonClientException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String attendanceId) {
            // A screen already closing shows nothing and records nothing.
            if (isFinishing()) {
                return;
            }
            if (attendanceId == null) {
                TrainingActivityAWS.resultDialog(RecognitionActivity.this, "Some Error Occurred!!");
            } else if (attendanceId.isEmpty()) {
                TrainingActivityAWS.resultDialog(RecognitionActivity.this, "Face Not Registered");
            } else {
                // The person is looked up locally, greeted by voice and text, and rfidExits marks
                // attendance before the screen closes.
                FaceModel person = databaseHelper.getFaceIdData(attendanceId);
                MyUtility.speaktext_thankyou(person.getName(), RecognitionActivity.this);
                Toast.makeText(RecognitionActivity.this, "Thank You " + person.getName(), Toast.LENGTH_LONG).show();
                prompt.setText("Thank You " + person.getName());
                databaseHelper.rfidExits(attendanceId);
                finish();
            }
        }
    }
}
