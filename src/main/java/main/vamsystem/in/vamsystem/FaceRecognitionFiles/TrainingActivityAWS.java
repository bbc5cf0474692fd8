/*
 * Registers a person's face in a per-device face collection on the Rekognition service. onCreate
 * opens the camera preview, builds the progress dialog and starts creating the collection in the
 * background, and onStart arms a ten-second timer that offers retry or other screens if no picture
 * has been taken by then. Face counts from the camera arrive in faceDetected; when one face is
 * still there a second later, the camera takes a picture and onPicture passes its bytes to
 * SearchTask. searchFacesByImage reports an existing match above the stored threshold or else
 * indexes the face under the intent's attendance id, and onPostExecute shows the outcome in a
 * dialog that closes the screen.
 */
package main.vamsystem.in.vamsystem.FaceRecognitionFiles;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.AmazonClientException;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.CreateCollectionRequest;
import com.amazonaws.services.rekognition.model.CreateCollectionResult;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.IndexFacesRequest;
import com.amazonaws.services.rekognition.model.IndexFacesResult;
import com.amazonaws.services.rekognition.model.InvalidImageFormatException;
import com.amazonaws.services.rekognition.model.ResourceAlreadyExistsException;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.SearchFacesByImageResult;

import java.nio.ByteBuffer;

import main.vamsystem.in.vamsystem.FaceRecognitionFiles.utils.AWSCredentialProvider;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.main.AttandanceCam;
import main.vamsystem.in.vamsystem.main.camera.EZCam;
import main.vamsystem.in.vamsystem.main.camera.EZCamCallback;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingActivityAWS extends AppCompatActivity implements EZCamCallback {

    /** How long a face screen waits for a face before faceNotFoundDialog opens. */
    static final long FACE_WAIT_MILLIS = 10000;

    /**
     * externalId comes from the launching intent and is sent as the external image id of each
     * indexed face; collectionId stays null until getCredential runs, and onPicture searches
     * nothing while it is null or empty.
     */
    String externalId, collectionId;
    TextureView textureView;
    DatabaseHelper databaseHelper;
    /**
     * Static, so it is shared by every instance; it is true between onStart and onStop, and
     * errorDialog and SearchTask.onPostExecute check it so that no result dialog opens on a
     * stopped screen.
     */
    static boolean active;
    SurfaceHolder surfaceHolder;
    int currentCameraId;
    TextView prompt;
    ProgressDialog mProgressDialog;
    boolean previewing = false;
    /**
     * True while the screen still waits for a face; the faceNotFound timer opens its dialog only
     * while this holds, a picture being taken clears it, and Retry sets it again.
     */
    boolean isFindingFace = true;
    Handler handler = new Handler();
    Runnable faceNotFound;
    /**
     * facedetected holds whether the latest face count was exactly one, and the delayed check in
     * faceDetected reads it a second later; isSentToAWSAPI keeps one sighting from scheduling more
     * than one picture.
     */
    boolean facedetected = false;
    boolean isSentToAWSAPI = false;

    @Override
    public void onCreate(Bundle bundle) {
        // The keyguard-dialog window type and these flags let the screen show over the lock screen
        // and keep the display on while it waits for a face.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(bundle);
        setContentView(R.layout.face_training_camera_activity);
        // The launching intent must carry extras with "attandanceid", since getExtras() is
        // dereferenced directly.
        externalId = getIntent().getExtras().getString("attandanceid");

        prompt = (TextView) findViewById(R.id.prompt);
        textureView = (TextureView) findViewById(R.id.textureView);
        getSupportActionBar().hide();

        databaseHelper = new DatabaseHelper(this);

        // Posted by onStart and by Retry and removed in onStop; once a picture has been taken,
        // isFindingFace is false and the timer opens no dialog.
        faceNotFound = new Runnable() {
            @Override
            public void run() {
                if (TrainingActivityAWS.this != null) {
                    if (isFindingFace) {
                        faceNotFoundDialog(TrainingActivityAWS.this, new Runnable() {
                            @Override
                            public void run() {
                                checkifFaceFound();
                            }
                        });
                    }
                }
            }
        };
        currentCameraId = 0;
        if (camera != null) {
            camera.close();
        }
        camera = new EZCam(this);
        camera.setCameraCallback(this);
        // The camera used is the first entry in the list EZCam reports, since currentCameraId is
        // 0.
        String cameraId = camera.getCamerasList().get(currentCameraId);

        camera = new EZCam(this);
        camera.setCameraCallback(this);
        camera.selectCamera(cameraId);
        // The preview only starts once the camera reports ready through onCameraReady.
        camera.open(CameraDevice.TEMPLATE_PREVIEW, textureView);
        // The progress dialog must exist before any SearchTask runs, because onPreExecute
        // shows it.
        progress();
        getCredential();
    }

    @Override
    protected void onStop() {
        // Removing the pending timer keeps the face-not-found dialog from opening over a hidden
        // screen; onStart posts it again when the screen returns.
        handler.removeCallbacks(faceNotFound);
        TrainingActivityAWS.active = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.stopPreview();
            camera.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Run by the Retry button, and it re-arms the same ten-second timer that onStart posts.
     */
    private void checkifFaceFound() {
        // Retry waits for a face again, and a face seen now may send a picture again.
        isFindingFace = true;
        isSentToAWSAPI = false;
        handler.postDelayed(faceNotFound, FACE_WAIT_MILLIS);
    }

    /** Shared with RecognitionActivity; Retry runs the given screen's own retry. */
    static void faceNotFoundDialog(final AppCompatActivity activity, final Runnable retry) {
        // The dialog offers three buttons: Retry dismisses it and runs the caller's retry, while
        // manual attendance and face registration each start another screen and finish this one.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("Unable to Detect Face");
        alertDialog.setMessage("");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                retry.run();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Add Manual Attendance", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The manual attendance screen is opened with pick-and-drop turned off.
                activity.startActivity(new Intent(activity, AttandanceCam.class)
                        .putExtra("isPickDropEnabled", false));
                alertDialog.dismiss();
                activity.finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Register Face ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, TrainActivityList.class));
                alertDialog.dismiss();
                activity.finish();
            }
        });
        alertDialog.show();
    }

    EZCam camera = null;
    Image awsImage = new Image();

    public void getCredential() {
        // The id is rebuilt from the device and stored company name, so training and recognition
        // on one device use the same collection.
        collectionId = collectionId(getApplicationContext());
        amazonRekognitionClient = rekognitionClient();
        // Collection creation is a network call, so it runs off the main thread. After the first
        // run on a device it ends in ResourceAlreadyExistsException, which createCollection logs
        // and ignores.
        new CreateCollectionTask().execute();
    }

    /** The device's face collection, shared with RecognitionActivity. */
    static String collectionId(Context context) {
        // The id is the device UUID with its colons removed, followed by the company name with
        // spaces, dots and apostrophes removed; a company name of "A. B's Co" adds "ABsCo", and
        // with no stored name only the device part is left.
        SharedPreferences prefs = context.getSharedPreferences("SharedPedf", MODE_PRIVATE);

        DeviceUuidFactory uuid = new DeviceUuidFactory(context);
        String deviceId = uuid.getDeviceUuid().toString().replaceAll(":", "");
        return deviceId + prefs.getString("companyname", "").replaceAll(" ", "").replaceAll("\\.", "").replaceAll("'", "");
    }

    /** The face-recognition client, shared with RecognitionActivity. */
    static AmazonRekognitionClient rekognitionClient() {
        // The client signs requests with AWSCredentialProvider and targets the ap-south-1 region.
        AmazonRekognitionClient amazonRekognitionClient = new AmazonRekognitionClient(new AWSCredentialProvider());
        amazonRekognitionClient.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        // When the vamsystem.server system property is set, it replaces the regional endpoint,
        // with every trailing slash removed first, so a value ending in "//" loses both.
        if (System.getProperty("vamsystem.server") != null) {
            amazonRekognitionClient.setEndpoint(System.getProperty("vamsystem.server").replaceAll("/+$", ""));
        }
        return amazonRekognitionClient;
    }

    @Override
    public void onCameraReady() {
        // High-quality aberration correction is set before the preview starts.
        camera.setCaptureSetting(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        camera.startPreview();
    }

    @Override
    public void onPicture(android.media.Image image) {
        // A picture is only searched once getCredential has set a non-empty collection id.
        if (collectionId != null) {
            if (!collectionId.isEmpty()) {
                // Only the first plane's buffer is sent, as the image bytes for the service.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                new SearchTask().execute(buffer);
            }
        }
    }

    @Override
    public void faceDetected(final int faces) {
        // The count is handled on the main thread, so the prompt text and the flags are only
        // changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (faces == 0) {
                    facedetected = false;
                    prompt.setText(" No Face Detected! ");
                } else if (faces == 1) {
                    facedetected = true;
                    prompt.setText("1 Face Detected :) ");

                    // This flag is set once and cleared by Retry or when the face is gone a second
                    // later, so each sighting sends at most one picture.
                    if (!isSentToAWSAPI) {
                        isSentToAWSAPI = true;
                        // The one-second delay means the face must still be seen alone after a
                        // second before a picture is taken; if it was lost, the flag resets and
                        // the user hears and sees a no-face notice.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Without a connection the error dialog closes the screen, and
                                // isSentToAWSAPI stays set, so no further picture is scheduled.
                                if (MyUtility.isConnected(TrainingActivityAWS.this)) {
                                    if (facedetected) {
                                        // Clearing isFindingFace stops the pending timer from
                                        // opening the face-not-found dialog once its time runs
                                        // out.
                                        isFindingFace = false;
                                        camera.takePicture();
                                    } else {
                                        isSentToAWSAPI = false;
                                        MyUtility.speaktextFaceDetection(TrainingActivityAWS.this);
                                        MyUtility.maketoast(TrainingActivityAWS.this, " No Face Detected! ");
                                    }
                                } else {
                                    errorDialog("No Internet Found!!");
                                }
                            }
                        }, 1000);
                    }
                } else {
                    // For two or more faces, no picture is scheduled and the flags keep their
                    // values.
                    prompt.setText("More Than One Face Detected :( ");
                }
            }
        });
    }

    AmazonRekognitionClient amazonRekognitionClient;

    /**
     * Returns 0 when the best match in the collection scores above the configured threshold, 1
     * after the face has been indexed, and 2 when nothing was indexed, the result cannot be parsed
     * as JSON or the service call fails. onPostExecute maps each of these to its own dialog.
     */
    public int searchFacesByImage(ByteBuffer byteBuffer) {

        try {

            // awsImage is a field, so its bytes are reused by indexFaces for the same picture.
            awsImage.setBytes(byteBuffer);
            SearchFacesByImageRequest searchFacesByImageRequest = new SearchFacesByImageRequest()
                    .withCollectionId(collectionId)
                    .withImage(awsImage);
            SearchFacesByImageResult searchFacesByImageResult = amazonRekognitionClient.searchFacesByImage(searchFacesByImageRequest);

            MyUtility.print("face object " + searchFacesByImageResult.toString());
            // The result's string form is parsed as JSON to read FaceMatches; if it does not
            // parse, the JSONException catch below returns 2.
            JSONObject res = new JSONObject(searchFacesByImageResult.toString());

            JSONArray jsonArray = res.getJSONArray("FaceMatches");
            if (jsonArray.length() > 0) {
                try {
                    // The threshold is stored as text under "faceConfidance", with "85" when
                    // nothing is stored; a non-numeric value throws, and the catch below indexes
                    // the face instead.
                    String confidence = getApplicationContext().getSharedPreferences("csp", MODE_PRIVATE).getString("faceConfidance", "85");

                    int faceconfidence = Integer.parseInt(confidence);

                    // Only the first match in FaceMatches is compared with the threshold.
                    JSONObject confidenceobject = new JSONObject(res.getJSONArray("FaceMatches").get(0).toString());
                    JSONObject face = confidenceobject.getJSONObject("Face");

                    // The match's similarity is read as a whole number, so any fraction is
                    // dropped. With the default threshold of 85, a score of 85.9 becomes 85, which
                    // does not pass the strict greater-than test, so the face is indexed again.
                    long search_confidence = confidenceobject.getLong("Similarity");
                    if (search_confidence > faceconfidence) {
                        return 0;// FACE ALLREADY EXIST
                    } else {
                        return indexFaces(byteBuffer);
                    }

                } catch (Exception e) {
                    // Any failure while reading the threshold or the match falls back to indexing
                    // the face.
                    e.printStackTrace();

                    return indexFaces(byteBuffer);

                }

            } else {
                return indexFaces(byteBuffer);
            }


        } catch (JSONException e) {
            Log.e("", "unexpected JSON exception: ", e);
        } catch (InvalidImageFormatException e) {
            Log.e("", "unexpected JSON exception: ", e);
        } catch (AmazonClientException e) {
            Log.e("", "face service failed: ", e);
        }
        // Reached only through one of the three catches above, so 2 here means the search or its
        // parsing failed.
        return 2;//ERROR
    }

    /**
     * Each exception is logged and swallowed, so a collection that already exists or fails to be
     * created never stops the screen; a later search then fails on its own and returns 2.
     */
    public void createCollection() {
        try {
            MyUtility.print("CollectionID: " + collectionId);
            CreateCollectionRequest request = new CreateCollectionRequest()
                    .withCollectionId(collectionId);
            CreateCollectionResult createCollectionResult = amazonRekognitionClient.createCollection(request);
            MyUtility.print("statusCode: " + createCollectionResult.getStatusCode().toString() + ": " + createCollectionResult.toString());
        } catch (ResourceAlreadyExistsException e) {
            e.printStackTrace();
            MyUtility.print("Collection Already Exists: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int indexFaces(ByteBuffer byteBuffer) {

        // The shared awsImage already holds this same buffer from searchFacesByImage. Here the
        // bytes are simply assigned again.
        awsImage.withBytes(byteBuffer);
        // Faces are indexed with every detection attribute requested, under the attendance id from
        // the intent as the external image id.
        IndexFacesRequest indexFacesRequest = new IndexFacesRequest()
                .withCollectionId(collectionId)
                .withImage(awsImage)
                .withExternalImageId(externalId)
                .withDetectionAttributes("ALL");

        IndexFacesResult indexFacesResult = amazonRekognitionClient.indexFaces(indexFacesRequest);
        MyUtility.print("result :faceRecords: " + indexFacesResult.getFaceRecords() + " response: " + indexFacesResult.toString());
        // Returns 1 only when a face was indexed, and 2 when no usable face gave a record.
        return indexFacesResult.getFaceRecords().isEmpty() ? 2 : 1;
    }


    /**
     * Does nothing once the screen is stopped; otherwise the dialog is posted to the main thread,
     * so background callers may use it too.
     */
    private void errorDialog(final String message) {
        if (active) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultDialog(TrainingActivityAWS.this, message);
                }
            });
        }
    }

    /** Shared with RecognitionActivity: the result as a dialog title; OK closes the screen. */
    static void resultDialog(final AppCompatActivity activity, String message) {
        // Only an OK button is offered, and it dismisses the dialog and finishes the calling
        // screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(message);
        alertDialog.setMessage("");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                activity.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Camera disconnects and camera errors are ignored here, and the user gets no dialog for them.
     */
    @Override
    public void onCameraDisconnected() {

    }

    @Override
    public void onError(String e) {

    }

    /**
     * Runs createCollection off the main thread; there is nothing to do on completion.
     */
    private class CreateCollectionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // runs in background
            createCollection();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }

    /**
     * The dialog is only built here; SearchTask shows it before each search and dismisses it when
     * the search returns.
     */
    private void progress() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle("Searching Face");

    }

    /**
     * Carries one picture buffer to searchFacesByImage off the main thread and maps its result
     * code to a dialog on the main thread.
     */
    private class SearchTask extends AsyncTask<ByteBuffer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(ByteBuffer... params) {
            // runs in background
            return searchFacesByImage(params[0]);

        }

        @Override
        protected void onPostExecute(Integer result) {
            // The spinner is dismissed even when the screen has stopped, so it never stays up
            // after a search.
            mProgressDialog.dismiss();
            if (active) {
                if (result != null) {
                    // A result of 0 means the face already matches someone, 1 means it was added,
                    // and 2 means an error; each opens a dialog that closes the screen.
                    if (result == 0) {
                        errorDialog("Face Already Exists");
                    } else if (result == 1) {
                        errorDialog("Face Added Now Try for Attendance!!");
                    } else if (result == 2) {
                        errorDialog("Some Error Occurred!!");
                    }
                } else if (result == 2) {
                    errorDialog("Some Error Occurred!!");
                }

            }
        }
    }

    @Override
    public void onStart() {
        // active is set before the timer is posted, so a dialog raised from here on can open.
        super.onStart();
        TrainingActivityAWS.active = true;
        // Without a face photographed for registration in time, faceNotFoundDialog opens.
        handler.postDelayed(faceNotFound, FACE_WAIT_MILLIS);
    }
}
