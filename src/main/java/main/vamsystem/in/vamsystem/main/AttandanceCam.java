/*
 * Runs a front-camera attendance capture screen. The user picks a code from a spinner or a search
 * dialog, and in pick/drop mode also picks a type and enters a picker name. Submit takes a photo
 * only while face detection reports a face. The JPEG callback rotates, scales and saves the image.
 * It then optionally writes a pick/drop row and either uploads the record or stores it offline.
 * Each of those final paths releases the camera and finishes the activity. SurfaceHolder callbacks
 * own the camera: they open it, start preview and face detection, and release it.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import main.vamsystem.in.vamsystem.Modal.SampleModel;
import main.vamsystem.in.vamsystem.Modal.Visitordetails;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.adapter.HintAdapter;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

/**
 * Implementing SurfaceHolder.Callback lets the preview surface's lifecycle decide when the camera
 * is opened, previewed and released.
 */
@SuppressWarnings("all")
public class AttandanceCam extends Activity implements SurfaceHolder.Callback {

    Button buttonTakePicture;
    final int RESULT_SAVEIMAGE = 0;
    /**
     * Non-null only between surfaceCreated and a release; every release path sets it back to null
     * so later null checks skip the camera calls.
     */
    Camera camera = null;
    /**
     * previewing is true only after preview and face detection have both started, so the surface
     * callbacks stop them only when they are running.
     */
    boolean previewing = false, isPickDropEnabled;
    LayoutInflater controlInflater = null;
    public TextToSpeech textToSpeech;

    Spinner spinnername;
    SharedPreferences sPref;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    EditText editTextcurrentime, editTextpickerName;
    TextView nameTextview;
    String datetouse, timetouse, stringname, stringpickdrop = "";
    DatabaseHelper databaseHelper;
    Context mContext;
    /**
     * Rewritten on every face-detection callback; submit takes a picture only while the latest
     * callback reported at least one face.
     */
    boolean facedetected = false;
    TextView prompt;
    Camera.FaceDetectionListener faceDetectionListener = new Camera.FaceDetectionListener() {

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            // The camera delivers an empty array when no face is in view, which clears the flag.
            if (faces.length == 0) {
                facedetected = false;
                prompt.setText(" No Face Detected! ");
            } else {
                facedetected = true;
                prompt.setText(String.valueOf(faces.length) + " Face Detected :) ");
            }

        }
    };
    private static final String TAG = "FDT" + AttandanceCam.class.getSimpleName();
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean arg0, Camera arg1) {
            buttonTakePicture.setEnabled(true);
        }
    };
    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };
    Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] arg0, Camera arg1) {
        }
    };
    Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera pictureCamera) {
            // The decoded bitmap is rotated 90 degrees counter-clockwise before scaling, turning a
            // landscape sensor frame into portrait.
            Bitmap bitmapPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
            Log.d(TAG, "onPictureTaken - wrote bytes: " + data.length + " to ");
            /*Rotacja*/
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            Bitmap bitmap = Bitmap.createBitmap(bitmapPicture, 0, 0, bitmapPicture.getWidth(), bitmapPicture.getHeight(), matrix, true);
            // Scales to a fixed 500x700 whatever the aspect ratio. For example, a 640x480 frame
            // becomes 480x640 after rotation and is then stretched to 500x700.
            bitmap = Bitmap.createScaledBitmap(bitmap, 500, 700, false);
            MyUtility.speaktext_thankyou("", AttandanceCam.this);
            	try {
            		File sd = Environment.getExternalStorageDirectory();

            		// The dot-prefixed folder sits directly under external storage; mkdirs does
            		// nothing when the folder already exists.
            		File dir = new File(sd.getAbsolutePath() + "/.vaamsys");
            		dir.mkdirs();

            		// The millisecond timestamp in the name keeps successive captures from
            		// overwriting each other.
            		String fileName = String.format("attand%d.jpeg", System.currentTimeMillis());
            		File outFile = new File(dir, fileName);
            		FileOutputStream outStream = new FileOutputStream(outFile);
            		try {
            			// Quality 20 out of 100 keeps the stored and uploaded file small.
            			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outStream);
            			outStream.flush();
            			outStream.close();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            		// The pick/drop row is written before upload or offline storage and points at
            		// this same file path. The upload handler keeps the file in this mode for that
            		// reason.
            		if (isPickDropEnabled) {
            			insertPickDropData(outFile);
            		}
            		// Both branches end by finishing the activity: uploadAttendance finishes
            		// immediately and insertTODB finishes after saving.
            		if (MyUtility.isConnected(mContext)) {
            			uploadAttendance(outFile);
            		} else
            			insertTODB(outFile);
            		MyUtility.speaktext_thankyou("", AttandanceCam.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attandancecam);
        // Callers must supply the extras bundle; if it is missing, getExtras returns null and this
        // line throws.
        isPickDropEnabled = getIntent().getExtras().getBoolean("isPickDropEnabled");
        // "Pick/Drop" acts as the not-yet-chosen entry; the submit validation rejects it in
        // pick/drop mode.
        List<String> list = new ArrayList<String>();
        list.add("Pick");
        list.add("Drop");
        list.add("Pick/Drop");
        nameTextview = findViewById(R.id.nameTextview);
        if (isPickDropEnabled)
            nameTextview.setHint("Select Whom to Pick/Drop");
        // The search dialog is a second way to set stringname besides the name spinner; whichever
        // sets it last wins.
        nameTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provideSimpleDialog();
            }
        });
        final Spinner spinnerpickdrop = findViewById(R.id.pickspinner);
        mContext = this;
        HintAdapter dataAdapter = new HintAdapter(mContext, list, android.R.layout.simple_spinner_item);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerpickdrop.setAdapter(dataAdapter);
        spinnerpickdrop.setSelection(dataAdapter.getCount());
        spinnerpickdrop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                stringpickdrop = adapterView.getItemAtPosition(position).toString();
                // The picker-name field is shown only for a concrete "Pick" or "Drop" choice, and
                // only in pick/drop mode.
                if (!stringpickdrop.contains("/") && isPickDropEnabled) {
                    findViewById(R.id.pickername).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.pickername).setVisibility(View.GONE);
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        getWindow().setFormat(PixelFormat.UNKNOWN);
        sPref = getSharedPreferences("csp", MODE_PRIVATE);
        if (isPickDropEnabled) {
            spinnerpickdrop.setVisibility(View.VISIBLE);
        } else {
            spinnerpickdrop.setVisibility(View.GONE);
        }
        textToSpeech = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // UK English is set first and replaced by Hindi when the "speechLanguage"
                        // preference is true or absent, since it defaults to true.
                        if (status != TextToSpeech.ERROR) {
                            textToSpeech.setLanguage(Locale.UK);
                            if (sPref.getBoolean("speechLanguage", true))
                                textToSpeech.setLanguage(new Locale("hi"));
                            textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                });

        // Must be created before loadDatafromDB and provideSimpleDialog, because both query it.
        databaseHelper = new DatabaseHelper(mContext);
        loadUi();
        loadDatafromDB();

        findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // stringname stays null until a spinner selection or a dialog pick assigns it.
                if (stringname == null) {
                    MyUtility.makeToast(mContext, "Not Found");
                    return;
                }
                // A value still containing "Code/Name" means the hint entry is selected rather
                // than a real code.
                if (stringname.isEmpty() || stringname.contains("Code/Name")) {
                    ((TextView) spinnername.getChildAt(0)).setError("Select Code/Name");
                    return;
                }
                if (isPickDropEnabled
                        && stringname.isEmpty()
                        || stringname.contains("Whom to Pick/Drop")) {
                    ((TextView) spinnername.getChildAt(0))
                            .setError("Select Whom to Pick/Drop");
                    return;
                }
                // Rejects the combined placeholder entry, so only "Pick" or "Drop" can be
                // submitted in pick/drop mode.
                if (isPickDropEnabled
                        && stringpickdrop.equalsIgnoreCase("Pick/Drop")) {
                    ((TextView) spinnerpickdrop.getChildAt(0))
                            .setError("Select Pick/Drop");
                    return;
                }
                if (isPickDropEnabled
                        && editTextpickerName.getText().toString().isEmpty()) {
                    MyUtility.makeToast(mContext, "Enter your Name");
                    editTextpickerName.setError("Enter your "
                            + "Name");
                    return;
                }

                if (!stringname.isEmpty()) {
                    // Face callbacks start only once surfaceChanged has called startFaceDetection,
                    // so before the preview starts this branch always speaks the no-face prompt.
                    if (facedetected) {
                        // The shutter and raw callbacks do nothing; all saving and sending happens
                        // in the JPEG callback.
                        camera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
                    } else {
                        MyUtility.speaktextFaceDetection(AttandanceCam.this);
                        MyUtility.maketoast(mContext, " No Face Detected! ");
                    }
                } else {
                    MyUtility.maketoast(mContext, " Fields empty ");
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextpickerName.getApplicationWindowToken(), 0);
    }

    void provideSimpleDialog() {
        // The dialog lists every attendance code through the no-argument query, unlike the
        // spinner, which filters by mode.
        SimpleSearchDialogCompat searchDialog = new SimpleSearchDialogCompat(
                AttandanceCam.this, "Search...", "Search Name...?", null,
                databaseHelper.getAllattandancecode(), new SearchResultListener<SampleModel>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog, SampleModel item, int position) {
                Toast.makeText(AttandanceCam.this, item.getTitle(),
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                stringname = item.getTitle();
                nameTextview.setText(stringname);
                // Keeps only the text after the last " -- ". For example, "Name -- 1042" gives
                // "1042". Without the separator, lastIndexOf returns -1 and substring(3) drops the
                // first three characters.
                stringname = stringname.substring(stringname.lastIndexOf(" -- ") + 4);
                hideKeyboard();
            }
        });
        searchDialog.show();
        searchDialog.getSearchBox().setTypeface(Typeface.SERIF);
    }

    private void loadUi() {
        prompt = findViewById(R.id.prompt);
        surfaceView = findViewById(R.id.camerapreview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        spinnername = findViewById(R.id.name);
        // Date and time are captured once, when the screen opens, in the Asia/Calcutta zone. Every
        // record from this screen uses them, not the moment of capture.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        timetouse = timeFormat.format(new Date());
        datetouse = dateFormat.format(new Date());
        editTextpickerName = findViewById(R.id.pickername);
        editTextcurrentime = findViewById(R.id.currentime);
        editTextcurrentime.setText(timetouse);
    }

    private void loadDatafromDB() {
        try {
            // The flag selects which code list the database returns for the spinner.
            HintAdapter dataAdapter = new HintAdapter(mContext, databaseHelper.getAllattandancecode(isPickDropEnabled), android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnername.setAdapter(dataAdapter);
            // The listener uses the same " -- " split as the search dialog, so both sources leave
            // stringname in the same form.
            spinnername.setSelection(dataAdapter.getCount());
            spinnername.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapterView, View view,
                                           int position, long id) {
                    stringname = adapterView.getItemAtPosition(position).toString();
                    stringname = stringname.substring(stringname.lastIndexOf(" -- ") + 4);
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    private void uploadAttendance(final File uriTarget) {
        // The camera is released and the activity finished before the request is sent; the
        // response handlers then run with the screen already closing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        finish();
        MyUtility.print("attandance data id: " + new DeviceUuidFactory(mContext).getDeviceUuid().toString() + " code:" + stringname + " date:" + datetouse + " time:" + timetouse + " file:" + uriTarget.getName());
        String para = "";
        // Pick/drop mode adds the allowdeny, pickername and picktype query parameters ahead of the
        // common code, date, time and file ones.
        if (isPickDropEnabled)
            para = "&allowdeny=" + isPickDropEnabled + "&pickername="
                    + editTextpickerName.getText().toString() + "&picktype="
                    + stringpickdrop + "&code=" + stringname + "&date=" + datetouse + "&time=" + timetouse + "&file=" + uriTarget.getName();
        else
            para = "&code=" + stringname + "&date=" + datetouse + "&time="
                    + timetouse + "&file=" + uriTarget.getName();

        MyUtility.print("attanUpload requesting https://attendance.example/perdayattcode?id=" + new DeviceUuidFactory(mContext).getDeviceUuid().toString() + para);

        // The device UUID is sent as the id parameter; the image goes as multipart part "bill",
        // along with a same-named parameter holding the file name.
        AndroidNetworking
                .upload(RestClient.serverUrl("https://attendance.example/") + "perdayattcode?id=" + new DeviceUuidFactory(mContext).getDeviceUuid().toString() + para)
                .addMultipartFile("bill", uriTarget)
                .addMultipartParameter("bill", uriTarget.getName())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {

                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                    }
                })
                .getAsObject(Visitordetails.class, new ParsedRequestListener() {

                    @Override
                    public void onResponse(Object response) {
                        Visitordetails details = (Visitordetails) response;
                        // Only a result of "1" counts as success; any other result falls back to
                        // offline storage, the same as a network error.
                        if (details.getResult().equalsIgnoreCase("1")) {
                            Toast.makeText(mContext, "Thank You ",
                                    Toast.LENGTH_SHORT).show();
                            // In pick/drop mode the file is kept because the pick/drop row stored
                            // earlier references its path.
                            if (uriTarget.exists() && !isPickDropEnabled) {
                                uriTarget.delete();
                            }
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }
                        } else {
                            insertTODB(uriTarget);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        insertTODB(uriTarget);
                    }
                });
    }

    /**
     * Saves the capture as an "attandcam" row holding the absolute image path, so the file stays
     * on disk. It then releases the camera and finishes the activity.
     */
    private void insertTODB(File file) {
        ContentValues val = new ContentValues();
        val.put("code", stringname);
        val.put("date", datetouse);
        val.put("time", timetouse);
        val.put("file", file.getAbsolutePath());
        val.put("type", "attandcam");
        databaseHelper.insert_OfflineDataAttandance(val);
        Toast.makeText(mContext, "Thank You ", Toast.LENGTH_SHORT)
                .show();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        finish();
    }

    private void insertPickDropData(File file) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("studentname", stringname);
        contentValues.put("date", datetouse);
        contentValues.put("time", timetouse);
        contentValues.put("largeImage", file.getAbsolutePath());
        contentValues.put("pickuptype", stringpickdrop);
        contentValues.put("pickername", editTextpickerName.getText().toString());
        contentValues.put("allowdeny", 2);
        databaseHelper.insert_PickDropData(contentValues);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stops any running detection and preview before rebinding the surface, since
        // surfaceChanged can be called more than once.
        if (previewing) {
            camera.stopFaceDetection();
            camera.stopPreview();
            previewing = false;
        }

        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Shows the maximum number of faces the camera can detect; the first detection
                // callback overwrites this text.
                prompt.setText("Max Face: " + camera.getParameters().getMaxNumDetectedFaces());
                camera.startFaceDetection();
                previewing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Opens the camera as soon as the surface exists; setPreviewDisplay and startPreview wait
        // until surfaceChanged.
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters params = camera.getParameters();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Rotations 0 and 270 turn the preview 90 degrees; rotations 90 and 180 keep the camera's
        // default orientation.
        if (display.getRotation() == Surface.ROTATION_0) {
            camera.setDisplayOrientation(90);
        }
        if (display.getRotation() == Surface.ROTATION_90) {
        }
        if (display.getRotation() == Surface.ROTATION_180) {
        }
        if (display.getRotation() == Surface.ROTATION_270) {
            camera.setDisplayOrientation(90);
        }

        camera.setParameters(params);
        // Registering the listener here does not start detection; surfaceChanged starts it after
        // the preview is running.
        camera.setFaceDetectionListener(faceDetectionListener);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            // Releases only when the preview was running; if stopping throws, the catch releases
            // the camera anyway.
            if (previewing && camera != null) {
                camera.stopFaceDetection();
                camera.stopPreview();
                camera.release();
                camera = null;
                previewing = false;
            }
        } catch (Exception e) {
            camera.stopPreview();
            camera.release();
            camera = null;
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
