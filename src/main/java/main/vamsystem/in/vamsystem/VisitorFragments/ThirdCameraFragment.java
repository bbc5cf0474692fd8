/*
 * Runs the photo step of a visitor sign-in. The camera preview starts, a six-second countdown
 * fires a capture, and a background thread decodes the JPEG, rotates it by its EXIF orientation
 * and checks it for at least one face. When a face is found, the photo is shrunk, stamped with the
 * visitor's details and written as a low-quality JPEG. It is then uploaded with those details in
 * the query string, or stored in the local database when offline. The details, date, time and
 * visitor key are read from the host activity each time the fragment becomes visible, and every
 * later step reads those fields.
 */
package main.vamsystem.in.vamsystem.VisitorFragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import main.vamsystem.in.vamsystem.Modal.visitor.VisitorModel;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.application.application;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.main.VisitorNewDesign;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

/**
 * Camera step of the visitor flow; it also receives aspect-ratio choices through the
 * AspectRatioFragment listener.
 */
public class ThirdCameraFragment extends Fragment implements AspectRatioFragment.Listener {

    private static final String TAG = "cam fragment vam";
    /**
     * Rebuilt for every captured picture in onPictureTaken.
     */
    FaceDetector detector;
    CameraView mCameraView;
    /**
     * Created lazily by getBackgroundHandler and torn down in onDestroy.
     */
    private Handler mBackgroundHandler;
    private int mCurrentFlash;
    TextView textViewerror;
    TextView countdownTextview;
    MyCountDownTimer myCountDownTimer;
    TextView textViewtitle;
    /**
     * Filled from the host activity in setUserVisibleHint and read by the stamp, the upload URL
     * and both database inserts.
     */
    String name, address, phone, stringContactperson, stringReason;
    String timetouse, datetouse;
    /**
     * Capture time with every separator removed, so a "yyyy-MM-dd HH:mm:ss" value becomes a
     * 14-digit yyyyMMddHHmmss string. It links the upload and both database rows of one visit.
     */
    String time_date_key = "";
    DatabaseHelper databaseHelper;

    /**
     * Reads the orientation tag from the file at src, not from the bitmap, so the file must still
     * exist when this is called. Only the 90, 180 and 270 cases rotate; undefined, normal and
     * mirrored tags all give 0 degrees.
     */
    public static Bitmap rotateImage(String src, Bitmap bitmap) {
        float degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(src);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (Exception e) {
            // An unreadable file leaves degrees at 0, so the bitmap comes back unrotated rather
            // than the capture failing.
            e.printStackTrace();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The final true turns on filtering while the rotation matrix is applied.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.visitorintro_screen3, container, false);
        textViewtitle = (TextView) contentView.findViewById(R.id.title);
        textViewerror = (TextView) contentView.findViewById(R.id.error);
        countdownTextview = (TextView) contentView.findViewById(R.id.countdownTextview);
        mCameraView = (CameraView) contentView.findViewById(R.id.camera);
        mCameraView.setVisibility(View.VISIBLE);
        // 6000 ms with 1000 ms ticks. Each tick shows the whole seconds left, and onFinish takes
        // the picture.
        myCountDownTimer = new MyCountDownTimer(6000, 1000);

        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
        }
        databaseHelper = new DatabaseHelper(getActivity());
        // Tapping the countdown retries a capture. It hides the face error, restarts the preview,
        // swaps the refresh icon back, and cancels before starting so the count begins again from
        // six seconds.
        countdownTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraView != null) {
                    textViewerror.setVisibility(View.GONE);
                    mCameraView.start();
                    countdownTextview.setBackgroundResource(R.drawable.rounded_textview);
                    myCountDownTimer.cancel();
                    myCountDownTimer.start();
                }
            }
        });
        // Built on the application context. The language is set only when the engine did not
        // report an error, and onDestroyView shuts the engine down.
        textToSpeech = new TextToSpeech(application.getInstance(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        return contentView;
    }

    /**
     * Restarts the preview and resets the countdown background from the refresh icon. The timer
     * itself is started only by setUserVisibleHint or a tap.
     */
    @Override
    public void onResume() {
        if (mCameraView != null) {
            mCameraView.start();
        }
        countdownTextview.setBackgroundResource(R.drawable.rounded_textview);
        super.onResume();


    }

    @Override
    public void onPause() {
        // Cancelling first keeps onFinish from calling takePicture after the camera below has
        // stopped.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        // onResume starts the camera again.
        if (mCameraView != null) {
            mCameraView.stop();
        }
        super.onPause();
    }

    /**
     * Runs when the pager shows or hides this page. The host must be a VisitorNewDesign, since
     * every getter goes through that cast.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            name = ((VisitorNewDesign) getActivity()).getName();
            phone = ((VisitorNewDesign) getActivity()).getPhone();
            address = ((VisitorNewDesign) getActivity()).getAddress();
            stringContactperson = ((VisitorNewDesign) getActivity()).getContactperson();
            stringReason = ((VisitorNewDesign) getActivity()).getReason();
            if (name != null) {
                textViewtitle.setText(name + ", smile for the camera.");
            }
            // All three formatters use the same zone, so the shown time, the date and the visitor
            // key agree for one visit.
            SimpleDateFormat simpleDateFormat_time = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat_date = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat_timeshow = new SimpleDateFormat("HH:mm:ss");
            simpleDateFormat_time.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            simpleDateFormat_date.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            simpleDateFormat_timeshow.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            // Each format call takes its own new Date, so the three values come from separate
            // instants.
            String time = simpleDateFormat_time.format(new Date());
            timetouse = simpleDateFormat_timeshow.format(new Date());
            datetouse = simpleDateFormat_date.format(new Date());

            time_date_key = time.replace("-", "").replace(":", "").replace(" ", "");
            // Starts a fresh six-second countdown each time the page becomes visible.
            if (mCameraView != null) {
                textViewerror.setVisibility(View.GONE);
                countdownTextview.setBackgroundResource(R.drawable.rounded_textview);
                myCountDownTimer.cancel();
                myCountDownTimer.start();
            }
        }
    }

    /**
     * Shows the chosen ratio as a toast and applies it to the preview.
     */
    @Override
    public void onAspectRatioSelected(@NonNull AspectRatio ratio) {
        if (mCameraView != null) {
            Toast.makeText(getActivity(), ratio.toString(), Toast.LENGTH_SHORT).show();
            mCameraView.setAspectRatio(ratio);
        }
    }

    /**
     * A single lazily started HandlerThread named "background". Every posted runnable runs on it,
     * one at a time, in posting order.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    /**
     * Registered on the CameraView in onCreateView; the camera reports opening, closing and each
     * taken picture here.
     */
    private CameraView.Callback mCallback
            = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(TAG, "onCameraClosed");
        }

        // Writes the raw bytes to a fixed picture.jpg in the app pictures folder so rotateImage
        // can read the EXIF tag from a path. Each capture overwrites the last one.
        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            OutputStream os = null;
            File file = new File(getActivity().getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "picture.jpg");
            try {
                os = new FileOutputStream(file);
                os.write(data);
                os.close();
            } catch (IOException e) {
                Log.w(TAG, "Cannot write to " + file, e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }

            Log.d(TAG, "onPictureTaken " + data.length);

            // Tracking is off because each picture is checked once as a still frame; all landmarks
            // are requested.
            detector = new FaceDetector.Builder(getActivity())
                    .setTrackingEnabled(false)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .build();


            // Detection goes through this wrapper, which is released right after its one detect
            // call.
            Detector<Face> safeDetector = new SafeFaceDetector(detector);


            // Decoding, rotating, detection, disk writes and the upload or database choice all run
            // off the UI thread.
            getBackgroundHandler().post(new Runnable() {
                public void run() {
                    // The visitor has left the screen; nothing is left to show or hand on.
                    if (!isAdded()) {
                        return;
                    }

                    Bitmap myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    File file = new File(getActivity().getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES), "picture.jpg");
                    VisitorNewDesign visitorNewDesign = (VisitorNewDesign) getActivity();
                    // Rotation must come before the delete below, because it reads the orientation
                    // from this file.
                    myBitmap = rotateImage(file.getAbsolutePath(), myBitmap);

                    if (file.exists()) {
                        file.delete();
                    }


                    Frame frame = new Frame.Builder().setBitmap(myBitmap).build();
                    SparseArray<Face> faces = safeDetector.detect(frame);
                    safeDetector.release();
                    // Any detected face counts. With none, only the error view is shown and
                    // nothing is stored or sent.
                    if (faces.size() > 0) {

                        Toast.makeText(cameraView.getContext(), "face found", Toast.LENGTH_SHORT).show();


                        // Forced to 500 by 700 whatever the source aspect ratio, without
                        // filtering.
                        myBitmap = Bitmap.createScaledBitmap(
                                myBitmap, 500,
                                700, false);

                        SharedPreferences sPref = visitorNewDesign.getSharedPreferences("csp", Context.MODE_PRIVATE);
                        String gps = sPref.getString("gps", "");


                        // The shared buffer is cleared for each capture. It holds the saved gps
                        // text, or a single space when none is saved, and uploadVisitor and
                        // insertToDB later read it.
                        strReturnedAddress.setLength(0);
                        if (!gps.isEmpty()) {
                            strReturnedAddress.append(gps);

                        } else {
                            strReturnedAddress.append(" ");
                        }
                        // The address line always gets " ,India" appended, and the last label is
                        // passed empty.
                        myBitmap = MyUtility.mark(myBitmap, "Name: " + name, "Phone: " + phone, "Address: " + address + " ,India", "Time: " + timetouse, "GPS: " + strReturnedAddress.toString(), "Contact Person: " + stringContactperson, "");
                        try {
                            File extStorage = Environment.getExternalStorageDirectory();
                            File dir = new File(extStorage.getAbsolutePath() + "/.vaamsys");
                            dir.mkdirs();
                            // The current milliseconds in the name keep each saved photo from
                            // overwriting an earlier one.
                            String fileName = String.format("comername%d.jpeg", System.currentTimeMillis());
                            File outFile = new File(dir, fileName);
                            FileOutputStream outStream = new FileOutputStream(outFile);
                            // A photo not written whole is closed, deleted and neither sent nor kept.
                            try {
                                // Quality 20 keeps the upload small. A false return is turned into
                                // an exception so the catch below removes the partial file.
                                if (!myBitmap.compress(Bitmap.CompressFormat.JPEG, 20, outStream)) {
                                    throw new IOException("The photo was not written");
                                }
                                outStream.flush();
                                outStream.close();
                            } catch (Exception e) {
                                outStream.close();
                                outFile.delete();
                                throw e;
                            }

                            // The spoken message depends on whether a non-empty companyname is
                            // stored in that preference file.
                            SharedPreferences sharedPedf = getActivity().getSharedPreferences("SharedPedf", Context.MODE_PRIVATE);
                            String cname = sharedPedf.getString("companyname", "");
                            if (cname != null && !cname.equalsIgnoreCase("")) {
                                MyUtility.speaktextWelcome(getActivity());
                            } else {
                                MyUtility.speaktext_thankyou("", getActivity());
                            }
                            // Online, the photo is uploaded. Offline, two rows are written under
                            // the same visitor key: an exit row with an empty otp and a full
                            // visitor row keeping the photo path.
                            if (MyUtility.isConnected(getActivity())) {
                                uploadVisitor(outFile);
                            } else {

                                insertToDB_forExit(outFile, "");
                                insertToDB(outFile);
                            }

                        } catch (Exception e) {
                            // Any failure while saving, including the rethrown compress error,
                            // ends here. Only a toast is shown; nothing is uploaded or inserted.
                            e.printStackTrace();
                            Toast.makeText(cameraView.getContext(), "Photo not saved, try again", Toast.LENGTH_SHORT).show();
                        }


                    } else {


                        // Views may only be touched on the UI thread, so showing the error is
                        // handed back to it from the background thread.
                        getActivity().runOnUiThread(new

                                Runnable() {
                                    public void run() {
                                        textViewerror.setVisibility(View.VISIBLE);
                                    }
                                });
                        Toast.makeText(cameraView.getContext(), "face not found", Toast.LENGTH_SHORT).show();
                        if (file.exists()) {
                            file.delete();
                        }

                    }


                }


            });
        }

    };

    /**
     * Name, phone, address, gps, reason and contact person are URL-encoded in the query. Date,
     * time and visitor key are sent as formatted, and the photo goes as a multipart part named
     * "bill".
     */
    private void uploadVisitor(final File uriTarget) {
        AndroidNetworking.upload(RestClient.serverUrl("https://visitor-upload.example/") + "comerupload?id=" + new DeviceUuidFactory(getActivity()).getDeviceUuid().toString() + "&name=" + Uri.encode(name) + "&phone=" + Uri.encode(phone) + "&address=" + Uri.encode(address) + "&date=" + datetouse + "&time=" + timetouse + "&gps=" + Uri.encode(strReturnedAddress.toString()) + "&reason=" + Uri.encode(stringReason) + "&contactperson=" + Uri.encode(stringContactperson) + "&file=" + uriTarget.getName() + "&visitor_key=" + time_date_key)
                .addMultipartFile("bill", uriTarget)
                .addMultipartParameter("bill", uriTarget.getName())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {


                    }
                })
                .getAsObject(VisitorModel.class, new ParsedRequestListener<VisitorModel>() {

                    @Override
                    public void onResponse(VisitorModel response) {

                        // A result carrying a name counts as a visit the server recorded. Anything
                        // else falls back to a full offline row only.
                        if (response != null && response.getResult() != null && response.getResult().getName() != null) {
                            MyUtility.print("responsev here0 " + response.getResult().getError());
                            MyUtility.print("responsev here1 " + response.getResult());
                            // On any error value other than 1, the returned otp is stored with the
                            // exit row and the local photo is deleted. On error 1 the exit row is
                            // still stored but the photo is kept.
                            if (response.getResult().getError() != 1) {

                                MyUtility.print("visiupload responsze " + response);
                                insertToDB_forExit(uriTarget, response.getResult().getOtp());

                                Toast.makeText(application.getInstance(), "Thank You ", Toast.LENGTH_SHORT).show();
                                if (uriTarget.exists()) {
                                    uriTarget.delete();
                                }
                            } else {
                                insertToDB_forExit(uriTarget, response.getResult().getOtp());
                            }
                        } else {
                            insertToDB(uriTarget);
                        }

                    }

                    @Override
                    public void onError(ANError anError) {

                        insertToDB_forExit(uriTarget, "");
                        insertToDB(uriTarget);
                    }


                });

        // Runs as soon as the request is queued, without waiting for the response. The listeners
        // above run later and still read this fragment's fields.
        getActivity().runOnUiThread(new

                                            Runnable() {
                                                public void run() {
                                                    ((VisitorNewDesign) getActivity()).nextManual();

                                                }
                                            });

    }

    /**
     * Inner, not static, because onTick and onFinish update this fragment's views and camera.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a remaining 5999 ms shows as 5.
            int progress = (int) (millisUntilFinished / 1000);
            countdownTextview.setText("" + progress);

        }

        /**
         * Clears the count and shows the refresh icon, which marks the countdown text as the retry
         * button. The picture is then taken, and its result arrives in onPictureTaken.
         */
        @Override
        public void onFinish() {
            countdownTextview.setText("");
            countdownTextview.setBackgroundResource(R.drawable.refresh);
            if (mCameraView != null) {
                mCameraView.takePicture();
            }

        }
    }

    /**
     * Writes the short exit record: name, mobile, otp and visitor_key. The key matches the full
     * row written by insertToDB for the same visit.
     */
    private void insertToDB_forExit(final File file, String otp) {
        MyUtility.print("inserting otp 0");
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("mobile", phone);
        contentValues.put("otp", otp);
        contentValues.put("visitor_key", time_date_key);
        databaseHelper.insert_OfflineVisitor_toExit(contentValues);


    }

    public TextToSpeech textToSpeech;

    /**
     * Writes the full visit under the same visitor_key. It keeps the photo's absolute path, so the
     * file on disk stays tied to the row.
     */
    private void insertToDB(final File file) {

        MyUtility.print("databaseinsertin");
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("phone", phone);
        contentValues.put("address", address);
        contentValues.put("date", datetouse);
        contentValues.put("time", timetouse);
        contentValues.put("gps", strReturnedAddress.toString());
        contentValues.put("reason", stringReason);
        contentValues.put("contactperson", stringContactperson);
        contentValues.put("file", file.getAbsolutePath());
        contentValues.put("visitor_key", time_date_key);

        databaseHelper.insert_OfflineDataVisitor(contentValues);


        // Shows the no-connection toast, then asks the host activity on the UI thread to move to
        // the next step.
        MyUtility.makeToast(getActivity(), "Connect To internet");


        getActivity().runOnUiThread(new

                                            Runnable() {
                                                public void run() {
                                                    ((VisitorNewDesign) getActivity()).nextManual();

                                                }
                                            });


    }

    @Override
    public void onDestroyView() {
        // Each view has its own speech engine.
        textToSpeech.shutdown();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            // From API 18, quitSafely lets messages already due finish before the looper stops;
            // older versions use quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            // Cleared, so a later getBackgroundHandler call would start a new thread instead of
            // posting to a dead looper.
            mBackgroundHandler = null;
        }
    }

    /**
     * GPS text for the current capture, shared between the background runnable, the upload URL and
     * the offline row.
     */
    StringBuilder strReturnedAddress = new StringBuilder();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reuses onResume to restart the preview and reset the countdown background after a
        // configuration change.
        onResume();
        super.onConfigurationChanged(newConfig);
    }
}
