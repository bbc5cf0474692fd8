/*
 * Records a visitor's exit. The visitor types a 6-digit OTP or a 10-digit mobile number, the code
 * is checked against the local database, and a photo is taken only while the camera reports at
 * least one face. onPicture rotates, scales and stamps the photo with the matched visitor's name,
 * phone, time and GPS text, saves it as a JPEG, and either uploads it through exitVisitor or
 * queues it through insertToDB. The date and time captured in onCreate are shared by the headers,
 * the stamp and the queued row. Both the upload path and the queue path finish the activity.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import main.vamsystem.in.vamsystem.Modal.VisitorExit;
import main.vamsystem.in.vamsystem.Modal.Visitordetails;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.main.camera.EZCam;
import main.vamsystem.in.vamsystem.main.camera.EZCamCallback;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing EZCamCallback lets the camera wrapper report readiness, captured images and face
 * counts back to this activity.
 */
public class Visitor_final_exit_activity extends Activity implements EZCamCallback , View.OnClickListener{
    EZCam camera = null;
    /**
     * facedetected is written by faceDetected on the main thread and gates the capture in
     * visiterExit.
     */
    boolean facedetected = false, previewing = false;
    TextView prompt;
    List<VisitorExit.ResultBean> resultBeen = new ArrayList<>();
    Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera pictureCamera) {
            Bitmap myBitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length);
        }
    };
    int currentCameraId;
    Button buttonTakePicture;
    TextureView textureView;
    StringBuilder strReturnedAddress;
    String timetouse;
    String datetouse;
    String time_date_key;
    DatabaseHelper databaseHelper;
    SharedPreferences sPref;
    TextView tv_okay;
    EditText et_code;
    TextToSpeech textToSpeech;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.visitor_final_exit_activity);

        getWindow().setFormat(PixelFormat.UNKNOWN);

        et_code = (EditText) findViewById(R.id.et_code);
        databaseHelper = new DatabaseHelper(this);

        // Date and time are formatted in the Asia/Calcutta zone, while s has no zone set and uses
        // the device default. The key strips dashes, colons and the space from yyyy-MM-dd
        // HH:mm:ss, leaving 14 digits in the form yyyyMMddHHmmss.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        date.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        time.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        String formattedDate = s.format(new Date());
        // These values are captured once here and reused for the stamp, the headers and the queued
        // row; they are not read again at capture time.
        timetouse = time.format(new Date());
        datetouse = date.format(new Date());
        time_date_key = formattedDate.replace("-", "").replace(":", "").replace(" ", "");
        tv_okay = (TextView) findViewById(R.id.tv_okay);
        final View rotateCam = findViewById(R.id.rotateCam);
        // Toggles between list indexes 0 and 1, then opens the other camera through a fresh EZCam
        // with this activity registered as callback again.
        rotateCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCameraId == 1)
                    currentCameraId = 0;
                else
                    currentCameraId = 1;
                if (camera != null) {
                    camera.close();
                }

                String cameraId = camera.getCamerasList().get(currentCameraId);
                camera = new EZCam(Visitor_final_exit_activity.this);
                camera.setCameraCallback(Visitor_final_exit_activity.this);
                camera.selectCamera(cameraId);
                camera.open(CameraDevice.TEMPLATE_PREVIEW, textureView);
            }
        });

        textureView = (TextureView) this.findViewById(R.id.texttureView);
        // get an image from the camera
        camera = new EZCam(this);
        camera.setCameraCallback(this);

        sPref = getSharedPreferences("csp", Activity.MODE_PRIVATE);
        // The preference defaults to true, which selects index 0 of the camera list; false selects
        // index 1, which onPicture rotates by a fixed 90 degrees.
        if (sPref.getBoolean("visitorNewCameraFront", true)) {
            currentCameraId = 0;
        } else {
            currentCameraId = 1;
        }

        String cameraId = camera.getCamerasList().get(currentCameraId);

        camera.selectCamera(cameraId);
        camera.open(CameraDevice.TEMPLATE_PREVIEW, textureView);


        prompt = (TextView) findViewById(R.id.prompt);

        strReturnedAddress = new StringBuilder();

        // When countryIndia is false, the field is capped at 15 characters; visiterExit still
        // accepts only lengths 6 and 10.
        if (!sPref.getBoolean("countryIndia", true)) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(15);
            et_code.setFilters(filterArray);
        }

        // GPS text comes from the stored preference. When that is empty, a single space is used,
        // so the header and stamp carry a space rather than an empty value.
        if (!sPref.getString("gps", "").isEmpty()) {
            strReturnedAddress.append(sPref.getString("gps", ""));
        } else {
            strReturnedAddress.append(" ");

        }

        // The engine starts asynchronously. On success, UK English is set first and then replaced
        // by Hindi when speechLanguage is true, which is the default. Speaking an empty string
        // with QUEUE_FLUSH clears anything already queued.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                    if (sPref.getBoolean("speechLanguage", true)) {
                        textToSpeech.setLanguage(new Locale("hi"));
                    }
                    textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
        tv_okay.setOnClickListener(this);
        et_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter or D-pad centre triggers the exit and is consumed.
                // Ignoring key-up keeps one press from firing twice, and returning false for other
                // keys lets the EditText handle normal typing.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            MyUtility.print("visitor exit onenter");
                            visiterExit();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sends the exit as a multipart upload: the photo goes in the form part named bill, and the
     * visitor fields go as request headers. The call is queued asynchronously, and the activity
     * finishes right after without waiting. A result of 1 removes the visitor from the local list
     * and deletes the photo. Any other response, or a network failure, stores the exit through
     * insertToDB, which also removes the visitor.
     */
    public void exitVisitor(String no, File uriTarget , String visitor_key) {
        RestClient.RestInterface restInterface = RestClient.getClient();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("id", new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
        headers.put("value", no);
        headers.put("visitorkey", visitor_key);
        headers.put("date", datetouse);
        headers.put("time", timetouse);
        headers.put("gps", strReturnedAddress.toString());
        headers.put("file", uriTarget.getName());

        // Prints the header values in query-string form; the request itself carries them as
        // headers, not in this URL.
        MyUtility.print("https://vams.example/exitcomer?id=" + new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString() +
                "&value=" + no +
                "&date=" + datetouse +
                "&time=" + timetouse +
                "&gps=" + strReturnedAddress.toString() +
                "&file=" + uriTarget.getName() +
                "&visitorkey=" + visitor_key);

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("bill", uriTarget.getName(), RequestBody.create(MediaType.parse("application/image"), uriTarget)).build();


        Call<Visitordetails> call = restInterface.exitVisitor(body, headers);

        call.enqueue(new Callback<Visitordetails>() {
            @Override
            public void onResponse(Call<Visitordetails> call, Response<Visitordetails> response) {

                // Success needs every condition: a 2xx status, no error body, a non-null body, and
                // a result of 1 compared ignoring case. A 2xx response with any other result is
                // queued like a failure.
                if (response != null && response.isSuccessful() && response.errorBody() == null && response.body() != null && "1".equalsIgnoreCase(response.body().getResult())) {
                    databaseHelper.delete_fromVisitorList(visitor_key);
                    if (uriTarget.exists()) {
                          uriTarget.delete();
                    }
                } else {
                  insertToDB(uriTarget, no , visitor_key);
                }
            }

            @Override
            public void onFailure(Call<Visitordetails> call, Throwable t) {
                Toast.makeText(Visitor_final_exit_activity.this,t+"",Toast.LENGTH_SHORT).show();
                Log.e("failure", ": all error : " + t);
                // Queued as when the device is offline.
                insertToDB(uriTarget, no , visitor_key);
            }
        });

        finish();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Hides the keyboard, then chooses the check by input length: 6 characters are looked up as an
     * OTP and 10 as a mobile number, each through check_visitor_toExit with that length. A match
     * only starts the capture; the rest happens in onPicture when the image arrives. Without a
     * detected face nothing is captured, and a spoken and visible prompt is given instead.
     */
    private void visiterExit() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_code.getApplicationWindowToken(), 0);
        if (et_code.getText().toString().length() == 6) {

            if (databaseHelper.check_visitor_toExit(et_code.getText().toString(), 6)) {


                if (facedetected) {
                    camera.takePicture();
                } else {
                    MyUtility.speaktextFaceDetection(Visitor_final_exit_activity.this);
                    MyUtility.maketoast(Visitor_final_exit_activity.this, " No Face Detected! ");
                }

            } else {
                Toast.makeText(Visitor_final_exit_activity.this, "Enter Valid OTP", Toast.LENGTH_SHORT).show();


            }


        } else if (et_code.getText().toString().length() == 10) {
            if (databaseHelper.check_visitor_toExit(et_code.getText().toString(), 10)) {


                if (facedetected) {
                    camera.takePicture();

                } else {
                    MyUtility.speaktextFaceDetection(Visitor_final_exit_activity.this);
                    MyUtility.maketoast(Visitor_final_exit_activity.this, " No Face Detected! ");
                }
            } else {
                Toast.makeText(Visitor_final_exit_activity.this, "Enter Valid Mobile NO.", Toast.LENGTH_SHORT).show();
            }

        } else {

            Toast.makeText(Visitor_final_exit_activity.this, "Please enter OTP / 10 digit mobile number", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_okay) {
            visiterExit();
        }
    }

    @Override
    protected void onDestroy() {

        // Stopping and shutting down the speech engine releases it along with the activity, as
        // closing releases the camera.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (camera != null) {
            camera.close();
        }
        super.onDestroy();
    }

    @Override
    public void onCameraReady() {

        // The preview starts only from here, once the opened camera reports ready, and
        // high-quality aberration correction is requested before it.
        camera.setCaptureSetting(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        camera.startPreview();
    }

    @Override
    public void onCameraDisconnected() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onPicture(Image image) {
        // The preview is stopped before processing and is not restarted here. The first plane's
        // bytes are decoded with BitmapFactory, which reads compressed formats such as JPEG.
        camera.stopPreview();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, null);

        SharedPreferences sPref = getSharedPreferences("csp", Activity.MODE_PRIVATE);

        Matrix matrix = new Matrix();
        // Index 1 always rotates by 90 degrees, while index 0 uses the imageOrentation preference,
        // which is 90 when unset. For example, 90 turns a 1600 by 1200 frame into 1200 by 1600.
        int orientation = 90;
        if (currentCameraId == 1) {
            matrix.postRotate(90f);
        } else {
            orientation = sPref.getInt("imageOrentation", 90);

            matrix.postRotate(orientation);
        }
        final Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "select * from visitor_Entered";

        // Reads every row of visitor_Entered and keeps the last one whose otp (for 6-character
        // input) or mobile (for 10-character input) equals the input, ignoring case. With no rows
        // or no match, name, mobile and visitorKey stay empty and are still stamped and sent.
        Cursor cursor = db.rawQuery(query, null);

        int id = 0;
        cursor.moveToFirst();

        String name = "", mobile = "";
        String visitorKey = "";


        if (et_code.getText().toString().length() == 6) {


            while (!cursor.isAfterLast()) {
                if (cursor.getString(cursor.getColumnIndex("otp")) != null && (cursor.getString(cursor.getColumnIndex("otp"))).equalsIgnoreCase( et_code.getText().toString())) {


                    id = cursor.getInt(0);
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    visitorKey = cursor.getString(cursor.getColumnIndex("visitor_key"));
                }

                cursor.moveToNext();
            }
        } else if (et_code.getText().toString().length() == 10) {
            while (!cursor.isAfterLast()) {
                if (cursor.getString(cursor.getColumnIndex("mobile")) != null && (cursor.getString(cursor.getColumnIndex("mobile"))).equalsIgnoreCase( et_code.getText().toString())) {


                    name = cursor.getString(cursor.getColumnIndex("name"));
                    mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    visitorKey = cursor.getString(cursor.getColumnIndex("visitor_key"));

                }

                cursor.moveToNext();
            }
        }
        cursor.close();

        // Scales to exactly 500 by 700 without keeping the aspect ratio, so a 1200 by 1600 photo
        // is squeezed from 3:4 to 5:7.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 500, 700, false);

        // Stamps four text lines on the photo; the last three arguments are empty strings.
        Bitmap marked = MyUtility.mark(scaledBitmap,
                "Name: " + name,
                "Phone: " + mobile,
                "Time: " + timetouse,
                "GPS: " + strReturnedAddress.toString(),
                "",
                "",
                "");


        try {
            File cacheDir = Visitor_final_exit_activity.this.getExternalCacheDir();
            // Photos go in a .vaamsys folder under the external cache, and the millisecond
            // timestamp in the name separates captures made at different times.
            File dir = new File(cacheDir.getAbsolutePath() + "/.vaamsys");
            dir.mkdirs();
            String fileName = String.format("ecomername%d.jpeg", System.currentTimeMillis());


            File outFile = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                // JPEG quality is 20 out of 100, which keeps the uploaded file small. A photo
                // not written whole is closed, deleted and neither sent nor queued.
                if (!marked.compress(Bitmap.CompressFormat.JPEG, 20, fos)) {
                    throw new IOException("The photo was not written");
                }
                fos.flush();
                fos.close();

            } catch (Exception e) {
                fos.close();
                outFile.delete();
                throw e;
            }
            // Connectivity chooses the path: online uploads now, and offline writes the queued row
            // at once. Both paths end with finish().
            if (MyUtility.isConnected(this)) {
                exitVisitor(et_code.getText().toString(), outFile , visitorKey);
            } else {
                insertToDB(outFile, et_code.getText().toString() ,visitorKey);
            }

            MyUtility.speaktext_thankyou("", Visitor_final_exit_activity.this);
        } catch (Exception e) {
            e.printStackTrace();
            MyUtility.maketoast(this, "Photo not saved, try again");
        }


    }

    @Override
    public void faceDetected(final int faces) {
        // Face counts are applied on the main thread, where visiterExit reads facedetected. Zero
        // clears the flag; any other count sets it and shows the number.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (faces == 0) {
                    facedetected = false;
                    Visitor_final_exit_activity.this.prompt.setText(" No Face Detected! ");
                } else {
                    facedetected = true;
                    Visitor_final_exit_activity.this.prompt.setText(String.valueOf(faces) + " Face Detected :) ");
                }
            }
        });
    }

    public void FindTableSize() {

    }

    /**
     * Stores the exit in the offline table with the visitor number, key, the photo's absolute
     * path, date and time, then removes the visitor from the local list, closes the camera and
     * finishes. It runs when the device is offline at capture time and when an upload fails or
     * returns another result.
     */
    private void insertToDB(File file , String visitorNo , String visitorKey) {

        ContentValues values = new ContentValues();
        values.put("number", visitorNo);
        values.put("visitorkey", visitorKey);
        values.put("file", file.getAbsolutePath());
        values.put("date", datetouse);
        values.put("time", timetouse);

        databaseHelper.insert_OfflineAfterExit(values);
        MyUtility.makeToast(this, "Connect To internet");
        databaseHelper.delete_fromVisitorList(visitorKey);

        // Setting camera to null after closing keeps onDestroy from closing it a second time.
        if (camera != null) {
            camera.stopPreview();
            camera.close();
            camera = null;
        }
        finish();

    }


}
