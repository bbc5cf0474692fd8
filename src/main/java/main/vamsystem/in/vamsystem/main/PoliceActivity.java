/*
 * Runs the visitor check-in screen: a form with name, phone and city, a reason spinner, a contact
 * person picked from a search dialog or spinner, and a front-camera preview with face detection.
 * Pressing submit or Enter validates the form and, only when a face was last reported, calls
 * takePicture. The JPEG callback then rotates, resizes and captions the photo and writes it to
 * external storage. It stores the phone record, then either uploads the visit or keeps it offline,
 * and the screen finishes. The preview surface's callbacks open, start and release the shared
 * camera field, and the face listener sets the flag that submit reads. loadUi fixes the time, date
 * and visitor key once, when the form opens.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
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
import android.widget.ImageButton;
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
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import main.vamsystem.in.vamsystem.Modal.SampleModel;
import main.vamsystem.in.vamsystem.Modal.visitor.VisitorModel;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.adapter.HintAdapter;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

/**
 * Implements SurfaceHolder.Callback so the preview surface drives the camera: surfaceCreated opens
 * it, surfaceChanged starts the preview and face detection, and surfaceDestroyed releases it.
 */
public class PoliceActivity
        extends Activity
        implements SurfaceHolder.Callback {
    Button buttonTakePicture;
    
    String address;
    
    
    
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    
    
    final int RESULT_SAVEIMAGE = 0;
    /**
     * Opened in surfaceCreated, and null before that and after release in uploadVisitor or
     * surfaceDestroyed; a takePicture call on a null camera throws and becomes the Camera Error
     * toast in checkValidationsAndEnter.
     */
    Camera camera = null;
    
    
    /**
     * Starts as a non-null text so the null check in checkValidationsAndEnter passes; the reasons
     * spinner listener overwrites it with the selected item's text.
     */
    String stringReason = "Not provided";
    private TextView contactpersonTextview;
    String contactperson;
    
    
    
    /**
     * True only from a successful startFaceDetection in surfaceChanged until the next stop;
     * surfaceChanged reads it to decide whether a running preview must be stopped before it is
     * rebound.
     */
    boolean previewing = false;
    LayoutInflater controlInflater = null;
    
    private double longitude;
    private double latitude;
    
    /**
     * Request codes given to MyUtility.startSpeechInput and matched in onActivityResult to choose
     * which field receives the recognised text, so the three must stay distinct.
     */
    protected static final int resultEditTextName = 12;
    protected static final int resultEditTextphone = 13;
    protected static final int resultEditTextaddress = 14;
    /**
     * Gate for taking a picture, written on each face detection callback and read on submit; it
     * keeps its last value, so a face reported just before submit counts until a later callback
     * reports none.
     */
    boolean facedetected = false;
    /**
     * Registered in surfaceCreated, with callbacks flowing once surfaceChanged starts detection;
     * for example two faces set the flag true and show "2 Face Detected :)", and an empty array
     * sets it false.
     */
    Camera.FaceDetectionListener faceDetectionListener =
            new Camera.FaceDetectionListener() {
                
                
                public void onFaceDetection(Camera.Face[] faces, Camera faceCamera) {
                    if (faces.length == 0) {
                        facedetected = false;
                        prompt.setText(" No Face Detected! ");
                    } else {
                        facedetected = true;
                        prompt.setText(String.valueOf(faces.length) + " Face Detected :) ");
                    }
                }
                
            };
    Camera.AutoFocusCallback myAutoFocusCallback =
            new Camera.AutoFocusCallback() {
                
                
                public void onAutoFocus(boolean success, Camera focusCamera) {
                    buttonTakePicture.setEnabled(true);
                }
                
            };
    /**
     * The shutter and raw callbacks are passed to takePicture with empty bodies, so all the work
     * happens in the JPEG callback.
     */
    Camera.ShutterCallback myShutterCallback =
            new Camera.ShutterCallback() {
                
                
                public void onShutter() {
                    
                }
                
            };
    Camera.PictureCallback myPictureCallback_RAW =
            new Camera.PictureCallback() {
                
                
                public void onPictureTaken(byte[] data, Camera pictureCamera) {
                    
                }
                
            };
    
    
    /**
     * Runs once per takePicture with the JPEG bytes: decode, rotate, resize, caption with the
     * visitor details, write to disk, then speak, store the phone record and upload or store
     * offline. It reads the form fields as they are when the picture arrives.
     */
    Camera.PictureCallback myPictureCallback_JPG =
            new Camera.PictureCallback() {
                
                
                public void onPictureTaken(byte[] data, Camera pictureCamera) {
                    Bitmap bitmapPicture
                            = BitmapFactory.decodeByteArray(data, 0, data.length);
                    
                    
                    Log.d(TAG, "onPictureTaken - wrote bytes: " + data.length + " to ");
                    
                    
                    Matrix matrix = new Matrix();
                    
                    // A quarter turn counter-clockwise, so for example a 640 x 480 frame becomes
                    // 480 x 640 before the fixed resize below.
                    matrix.postRotate(-90);
                    
                    
                    bitmapPicture = Bitmap.createBitmap(bitmapPicture, 0, 0, bitmapPicture.getWidth(), bitmapPicture.getHeight(), matrix, true);
                    // Always 500 x 700 whatever the source aspect ratio, so a landscape frame gets
                    // stretched; filter false means nearest-neighbour sampling.
                    bitmapPicture = Bitmap.createScaledBitmap(bitmapPicture, 500, 700, false);
                    
                    // The caption uses the typed fields, a fixed India suffix on the address, the
                    // time and date fixed in loadUi rather than the moment of capture, the GPS
                    // text from preferences and the chosen contact person.
                    Bitmap bitmap = MyUtility.mark(bitmapPicture,
                            "Name: " + editTextname.getText().toString(),
                            "Phone: " + editTextphone.getText().toString(),
                            "Address: " + editTextcity.getText().toString() + " ," + "India",
                            "Time: " + timetouse + " " + datetouse,
                            "GPS: " + strReturnedAddress.toString(),
                            "Contact Person: " + stringContactperson, "");
                    
                    
                    OutputStream output;
                    
                    try {
                        // Find the SD Card path
                        File directory = Environment.getExternalStorageDirectory();
                        
                        
                        // A dot-prefixed folder at the external storage root; the name uses the
                        // millisecond clock, so a clock reading of 123 gives comername123.jpeg.
                        File sdsDir = new File(directory.getAbsolutePath() + "/" + ".vaamsys");
                        
                        
                        // The return value is ignored, and it is false when the folder already
                        // exists. A real failure surfaces at the FileOutputStream and is caught by
                        // the outer catch, which skips speech, the phone record and the upload and
                        // says the photo was not saved.
                        sdsDir.mkdirs();
                        String fileName = String.format("comername%d.jpeg", System.currentTimeMillis());
                        
                        
                        File imagesDir = new File(sdsDir, fileName);
                        
                        output = new FileOutputStream(imagesDir);
                        
                        // A photo that is not written whole is closed, deleted and neither kept nor
                        // sent; the outer catch tells the visitor.
                        try {
                            // Quality 20 of 100 keeps the file small; a false return from compress
                            // becomes an IOException so the inner catch closes and deletes the
                            // partial file.
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 20, output)) {
                                throw new IOException("The photo was not written");
                            }
                            
                            output.flush();
                            output.close();
                        } catch (Exception e) {
                            output.close();
                            imagesDir.delete();
                            throw e;
                        }
                        
                        
                        // A missing or empty company name picks the thank-you speech, and any
                        // other value picks the welcome speech.
                        if (sharedPedf.getString("companyname", "")==null || sharedPedf.getString("companyname", "").equalsIgnoreCase("")){
                            MyUtility.speaktext_thankyou("",PoliceActivity.this);
                        }else {
                            MyUtility.speaktextWelcome(PoliceActivity.this);
                        }
                      
                        // Saved before the network step, whatever its outcome, so that the phone
                        // watcher in onCreate can fill name and city when this number is typed
                        // again.
                        databaseHelper.insertVisitorPhoneData(editTextphone.getText().toString(),
                                editTextname.getText().toString(), editTextcity.getText().toString());
                        
                        // When connected, uploadVisitor sends the photo and finishes; otherwise an
                        // exit record is written and insertToDB finishes the screen, leaving the
                        // photo on disk.
                        if (MyUtility.isConnected(PoliceActivity.this)) {
                            
                            uploadVisitor(imagesDir);
                            
                        } else {
                            insertToDB_forExit(imagesDir, "");
                            
                            insertToDB(imagesDir);
                            
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyUtility.maketoast(mContext, "Photo not saved, try again");
                    }
                    
                }
                
            };
    TextView prompt;
    
    
    ImageButton audioName;
    ImageButton audioPhone;
    ImageButton audioAddress;
    SharedPreferences sPref;
    DatabaseHelper databaseHelper;
    private static final String TAG = "FDT" + PoliceActivity.class.getSimpleName();
    /**
     * Optional fields that only uploadVisitor reads, joining them into the extras parameter.
     */
    EditText extra_serial, extraCarNo, extracoingFrom, extraGoingTo, extrapass;
    
    String id, key, name, phone, reason, time, date, gps;
    EditText editTextname;
    EditText editTextphone;
    EditText edtreason;
    EditText editTextcity;
    EditText editTextcurrentime;
    /**
     * Both are set once in loadUi, so a visitor who stays long on the form is stamped and sent
     * with the time the form opened.
     */
    String timetouse;
    String datetouse;
    String filename;
    Context mContext;
    Spinner spinnerReasons, spinnerContactperson;
    SharedPreferences sharedPedf;
    /**
     * Filled in onCreate from the saved gps preference, or with a single space when none is
     * stored, so the caption and the gps parameter are never empty.
     */
    StringBuilder strReturnedAddress;
    /**
     * Null until the search dialog or the contact spinner sets it; while it is null,
     * checkValidationsAndEnter never reaches the camera.
     */
    String stringContactperson;
    /**
     * Replaced in loadUi by the 14-digit stamp; it is sent as visitor_key in the upload and stored
     * with the offline exit record, so both carry the same value for one visit.
     */
    String time_date_key = "";
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_police);
        getWindow().setFormat(PixelFormat.UNKNOWN);
        this.mContext = this;
        strReturnedAddress = new StringBuilder();
        // Two preference files: csp supplies gps, visitorpremiumUi and countryIndia, while
        // SharedPedf supplies companyname for the spoken greeting.
        sPref = getSharedPreferences("csp", MODE_PRIVATE);
        sharedPedf = mContext.getSharedPreferences("SharedPedf", MODE_PRIVATE);
        if (!sPref.getString("gps", "").isEmpty()) {
            strReturnedAddress.append(sPref.getString("gps", ""));
        } else {
            strReturnedAddress.append(" ");
        }
        
        
        // Must exist before loadDatafromDB and the phone watcher, which both query it.
        databaseHelper = new DatabaseHelper(mContext);
        
        
        // loadUi binds every view the listeners below use and reads sPref, so it has to run after
        // the preferences are loaded and before any listener is attached.
        loadUi();
        loadDatafromDB();
        // Enter or D-pad centre on the name, phone or city field submits the same way as the
        // button, and returning true consumes the key so no newline is inserted.
        editTextname.setOnKeyListener(new View.OnKeyListener() {
            
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    checkValidationsAndEnter();
                    return true;
                }
                return false;
            }
        });
        editTextphone.setOnKeyListener(new View.OnKeyListener() {
            
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    checkValidationsAndEnter();
                    return true;
                }
                return false;
            }
        });
        editTextphone.addTextChangedListener(new TextWatcher() {
            
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            
            // At 10 or more characters with an empty name, the name and city are filled from the
            // record saved by insertVisitorPhoneData. When a number of 10 or more drops below 10
            // both fields are cleared; digits typed towards 10 leave them alone. Once a name is
            // present, further digits do not refresh it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 10) {
                    if (editTextname.getText().toString().isEmpty()) {
                        // The stored record is looked up with the same number up to four times per
                        // keystroke; name and city change only when the stored name is non-null
                        // and non-empty.
                        if (databaseHelper.getVisitorPhoneData(s.toString()).getName() != null && !databaseHelper.getVisitorPhoneData(s.toString()).getName().isEmpty()) {
                            editTextname.setText(databaseHelper.getVisitorPhoneData(s.toString()).getName());
                            editTextcity.setText(databaseHelper.getVisitorPhoneData(s.toString()).getAddress());
                        }
                    }
                } else if (s.length() - count + before >= 10) {
                    
                    editTextname.setText("");
                    editTextcity.setText("");
                }
            }
            
            
            public void afterTextChanged(Editable s) {
            
            }
        });
        
        
        editTextcity.setOnKeyListener(new View.OnKeyListener() {
            
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    checkValidationsAndEnter();
                    return true;
                }
                return false;
            }
        });
        
        
        findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener() {
            
            
            public void onClick(View v) {
                checkValidationsAndEnter();
            }
        });
        
        
        try {
            
            // The visitorpremiumUi flag shows or hides only the name and address mic buttons; the
            // phone mic keeps the visibility the layout gives it.
            if (sPref.getBoolean("visitorpremiumUi", false)) {
                audioName.setVisibility(View.VISIBLE);
                audioAddress.setVisibility(View.VISIBLE);
            } else {
                audioName.setVisibility(View.GONE);
                audioAddress.setVisibility(View.GONE);
            }
            audioName.setOnClickListener(new View.OnClickListener() {
                
                
                public void onClick(View v) {
                    // Free-form recognition in Hindi for India; the request code passed along
                    // decides which field onActivityResult fills.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
                    MyUtility.startSpeechInput(PoliceActivity.this, intent, resultEditTextName);
                }
            });
            
            audioPhone.setOnClickListener(new View.OnClickListener() {
                
                
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
                    MyUtility.startSpeechInput(PoliceActivity.this, intent, resultEditTextphone);
                }
            });
            
            audioAddress.setOnClickListener(new View.OnClickListener() {
                
                
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
                    MyUtility.startSpeechInput(PoliceActivity.this, intent, resultEditTextaddress);
                }
            });
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getApplicationContext(),
                    "Opps! Your device doesn't support Speech to Text",
                    Toast.LENGTH_SHORT);
            t.show();
        }
        
        
    }
    
    // Call Back method  to get the Message form other Activity
    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The first entry of EXTRA_RESULTS is used; a result other than RESULT_OK or a null intent
        // leaves the field as it was. Setting the phone text also fires the phone watcher, which
        // may fill name and city.
        switch (requestCode) {
            case resultEditTextName: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    editTextname.setText(result.get(0));
                }
                break;
            }
            case resultEditTextphone: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    editTextphone.setText(result.get(0));
                }
                break;
            }
            case resultEditTextaddress: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    editTextcity.setText(result.get(0));
                }
                break;
            }
            
        }
    }
    
    
    /**
     * Uses the city field's window token; the fields share one window, so this hides the keyboard
     * whichever field had focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editTextcity.getApplicationWindowToken(), 0);
    }
    
    
    /**
     * Checks run in a fixed order: the three text fields, the contact person, the reason, then the
     * face flag. The first failure stops the chain, and only a detected face reaches takePicture,
     * whose result arrives later in myPictureCallback_JPG.
     */
    private void checkValidationsAndEnter() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        
        inputMethodManager.hideSoftInputFromWindow(editTextname.getApplicationWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(editTextphone.getApplicationWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(editTextcity.getApplicationWindowToken(), 0);
        
        // The && chain stops at the first field that fails, so later fields are not checked on
        // that press.
        if (MyUtility.validatingEmptyTextFields(editTextname, "Enter Name") && MyUtility.validatingEmptyTextFields(editTextphone, "Enter Phone") && MyUtility.validatingEmptyTextFields(editTextcity, "Enter City")) {
            
            
            if (stringContactperson != null && stringReason != null) {
                
                // The hint text "Contact Person" counts as no choice, matched regardless of case,
                // as does an empty value.
                if (!stringContactperson.isEmpty() && !stringContactperson.equalsIgnoreCase("Contact Person")) {
                    if (stringReason.isEmpty() || stringReason.equalsIgnoreCase("Reasons")) {
                        ((TextView) spinnerReasons.getChildAt(0)).setError("Select Reasons");
                    } else {
                        
                        try {
                            // The flag reflects the most recent detection callback; without a
                            // face, a spoken prompt and a toast are given instead of a photo.
                            if (facedetected) {
                                camera.takePicture(myShutterCallback,
                                        myPictureCallback_RAW, myPictureCallback_JPG);
                            } else {
                                MyUtility.speaktextFaceDetection(this);
                                MyUtility.maketoast(mContext, " No Face Detected! ");
                            }
                            
                        } catch (Exception e) {
                            // Reached when camera is null or takePicture throws; the form stays as
                            // it is, so the visitor can submit again.
                            MyUtility.maketoast(mContext, " Camera Error! ");
                        }
                    }
                } else {
                    ((TextView) spinnerContactperson.getChildAt(0)).setError("Select Contact Person");
                }
            } else {
                // stringReason starts non-null and is set from an item's toString, so in practice
                // this branch means no contact person has been chosen yet.
                MyUtility.makeToast(mContext, "Select Daily / Qurantaine");
                contactpersonTextview.setError("Select Daily / Qurantaine");
            }
        } else {
            MyUtility.maketoast(mContext, "All fields are mandatory");
        }
    }
    
    
    private void loadUi() {
        
        prompt = (TextView) findViewById(R.id.prompt);
        surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
        
        
        // Registering this activity as the callback is what leads to surfaceCreated opening the
        // camera, so the camera exists only once the surface does.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers were the surface type camera previews needed on older Android versions;
        // newer versions set it themselves and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        
        editTextname = (EditText) findViewById(R.id.name);
        
        audioName = (ImageButton) findViewById(R.id.audioName);
        audioPhone = (ImageButton) findViewById(R.id.audioPhone);
        audioAddress = (ImageButton) findViewById(R.id.audioAddress);
        
        extra_serial = (EditText) findViewById(R.id.extra_serial);
        extraCarNo = (EditText) findViewById(R.id.extraCarNo);
        
        extracoingFrom = (EditText) findViewById(R.id.extracoingFrom);
        extraGoingTo = (EditText) findViewById(R.id.extraGoingTo);
        
        extrapass = (EditText) findViewById(R.id.extrapass);
        
        
        editTextphone = (EditText) findViewById(R.id.phone);
        // countryIndia defaults to true; only an explicit false sets a 15-character limit here,
        // otherwise the field keeps whatever limit the layout gives it.
        if (!sPref.getBoolean("countryIndia", true)) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(15);
            editTextphone.setFilters(filters);
        }
        editTextcity = (EditText) findViewById(R.id.city);
        contactpersonTextview = (TextView) findViewById(R.id.contactpersonTextview);
        spinnerContactperson = (Spinner) findViewById(R.id.contactperson);
        spinnerReasons = (Spinner) findViewById(R.id.reason);
        // All three formats are pinned to Asia/Calcutta, so the shown time, the sent date and time
        // and the key follow that zone rather than the device's.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        
        timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        
        String date = dateTimeFormat.format(new Date());
        timetouse = timeFormat.format(new Date());
        
        datetouse = dateFormat.format(new Date());
        
        
        // Strips the separators from "yyyy-MM-dd HH:mm:ss", giving 14 digits in yyyyMMddHHmmss
        // order. dateTimeFormat, like timetouse and datetouse, uses Asia/Calcutta, so the key and
        // the sent date and time agree whatever the device's zone.
        time_date_key = date.replace("-", "").replace(":", "").replace(" ", "");
        
        editTextcurrentime = (EditText) findViewById(R.id.currentime);
        // The shown time is the moment the form opened and is not refreshed while the screen stays
        // open.
        editTextcurrentime.setText(timetouse + " " + datetouse);
        
    }
    
    /**
     * Opens a searchable list from getAllcontactpersonsSearch; picking an item writes
     * stringContactperson and the label, the same field the contact spinner writes, so whichever
     * was used last wins.
     */
    void provideSimpleDialog() {
        SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat(PoliceActivity.this, "Search...",
                "Enter Name...?", null, databaseHelper.getAllcontactpersonsSearch(),
                new SearchResultListener<SampleModel>() {
                    
                    
                    public void onSelected(BaseSearchDialogCompat dialog,
                                           SampleModel item, int position) {
                        Toast.makeText(PoliceActivity.this, item.getTitle(),
                                Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        
                        
                        stringContactperson = item.getTitle();
                        contactpersonTextview.setText(stringContactperson);
                        hideKeyboard();
                        
                        
                    }
                });
        dialog.show();
        dialog.getSearchBox().setTypeface(Typeface.SERIF);
    }
    
    
    /**
     * Wires the contact label to the search dialog and fills both spinners from one three-item
     * list; any exception during setup is printed and the screen continues.
     */
    private void loadDatafromDB() {
        try {
            contactpersonTextview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    provideSimpleDialog();
                }
            });
            
            
            ArrayList<String> reasons = new ArrayList<>();
            reasons.add("Daily");
            reasons.add("Quarantine");
            reasons.add("Daily/Quarantine");
            HintAdapter hintAdapter = new HintAdapter(mContext, reasons, android.R.layout.simple_spinner_item);
            hintAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerReasons.setAdapter(hintAdapter);
            spinnerReasons.setSelection(hintAdapter.getCount());
            spinnerReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                
                
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Overwrites the starting text with the selected item's text;
                    // checkValidationsAndEnter treats an empty value or "Reasons" as no choice.
                    stringReason = parent.getItemAtPosition(position).toString();
                    hideKeyboard();
                }
                
                
                public void onNothingSelected(AdapterView<?> parent) {
                
                }
            });
            
            
            // The contact spinner reuses the reasons adapter, and its listener writes
            // stringContactperson, the same field the search dialog sets.
            spinnerContactperson.setAdapter(hintAdapter);
            spinnerContactperson.setSelection(hintAdapter.getCount());
            spinnerContactperson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                
                
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    stringContactperson = parent.getItemAtPosition(position).toString();
                    hideKeyboard();
                }
                
                
                public void onNothingSelected(AdapterView<?> parent) {
                
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    
    /**
     * Queues the multipart upload, then releases the camera and finishes immediately; the response
     * listener runs later and either deletes the photo or stores the visit offline.
     */
    private void uploadVisitor(File uriTarget) {
        // Empty optional fields still appear with their labels, so the extras text always has all
        // five parts.
        String extras = "Serial No : " + extra_serial.getText().toString() + "   " + "Vehicle No : " + extraCarNo.getText().toString() + "   " + "Pass No : " +
                extrapass.getText().toString() + "    " + "Coming From : " + extracoingFrom.getText().toString() + "    " + "Going To : " + extraGoingTo.getText().toString();
        
        // Logs the request URL with the typed values unencoded.
        MyUtility.print("visiupload" + " " + "requesting" + " " + "https://visitor-backend.example/comerupload" + "?id=" + new DeviceUuidFactory(mContext).getDeviceUuid().toString() + "&name=" + editTextname.getText().toString() + "&phone=" + editTextphone.getText().toString() +
                "&address=" + editTextcity.getText().toString() + "&date=" + datetouse + "&time=" + timetouse + "&gps=" +
                strReturnedAddress.toString() + "&reason=" + stringContactperson + "&contactperson=" +
                stringContactperson + "&file=" + uriTarget.getName() + "&visitor_key=" + time_date_key);
        
        
        // All visitor fields travel in the query string, the typed ones encoded; the photo goes as
        // the multipart part "bill", with its file name under the same key.
        AndroidNetworking.upload(RestClient.serverUrl("https://visitor-backend.example/") + "comerupload" + "?id=" + new DeviceUuidFactory(mContext).getDeviceUuid().toString() + "&name=" + Uri.encode(editTextname.getText().toString()) + "&phone=" + Uri.encode(editTextphone.getText().toString()) +
                "&address=" + Uri.encode(editTextcity.getText().toString()) + "&date=" + datetouse + "&time=" + timetouse + "&gps=" +
                Uri.encode(strReturnedAddress.toString()) + "&reason=" + Uri.encode(stringReason) + "&extras=" + Uri.encode(extras) + "&contactperson=" +
                Uri.encode(stringContactperson) + "&file=" + uriTarget.getName() + "&visitor_key=" + time_date_key).addMultipartFile("bill", uriTarget)
                .addMultipartParameter("bill", uriTarget.getName())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    
                    
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        
                        
                    }
                })
                .getAsObject(VisitorModel.class, new ParsedRequestListener<VisitorModel>() {
                    
                    
                    // A missing result or name sends the visit to insertToDB; error 1 leaves the
                    // photo file in place; any other result thanks the visitor and deletes the
                    // local photo.
                    public void onResponse(VisitorModel visitorModel) {
                        if (visitorModel == null || visitorModel.getResult() == null || visitorModel.getResult().getName() == null) {
                            insertToDB(uriTarget);
                        } else if (visitorModel.getResult().getError() == 1) {
                            
                        } else {
                            Toast.makeText(mContext, "Thank You ", Toast.LENGTH_SHORT).show();
                            
                            if (uriTarget.exists()) {
                                uriTarget.delete();
                            }
                        }
                    }
                    
                    
                    // A network or parse failure stores the visit the same way as the
                    // no-connection path in the JPEG callback.
                    public void onError(ANError anError) {
                        insertToDB_forExit(uriTarget, "");
                        insertToDB(uriTarget);
                    }
                });
        
        
        // The camera is released here without waiting for the response, so surfaceDestroyed later
        // finds it null and skips its release.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        
        // Runs right after the request is queued; the response handlers still fire afterwards and
        // use only mContext and the photo file.
        finish();
        
    }
    
    
    /**
     * Finishes the activity; the photo file it is given is left on disk.
     */
    private void insertToDB(File uriTarget) {
        finish();
    }
    
    
    
    
    /**
     * Face detection is stopped before the preview, and restarted only after startPreview, because
     * it needs a running preview. Any exception leaves previewing false and shows a camera error
     * in the prompt.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (previewing) {
                camera.stopFaceDetection();
                camera.stopPreview();
                previewing = false;
            }
            
            
            // Binds the preview to the activity's own holder, the one registered in loadUi and
            // passed into this callback.
            camera.setPreviewDisplay(surfaceHolder);
            
            
            camera.startPreview();
            // Shows the camera's face limit until the first detection callback replaces the text;
            // if the camera cannot detect faces, startFaceDetection throws and the catch shows the
            // camera error.
            prompt.setText("Max Face: " +
                    camera.getParameters().getMaxNumDetectedFaces());
            camera.startFaceDetection();
            previewing = true;
        } catch (Exception e) {
            e.printStackTrace();
            prompt.setText(" Camera Error! ");
        }
    }
    
    
    /**
     * Opens camera id 1, usually the front camera; Camera.open throws if that camera is missing or
     * busy, and nothing here catches it.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        
        camera = Camera.open(1);
        
        
        Camera.Parameters params = camera.getParameters();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Rotations 0 and 270 turn the preview 90 degrees for display; rotations 90 and 180 keep
        // the camera's default orientation.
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
        // The parameters are read and written back unchanged.
        camera.setParameters(params);
        // The listener is set now but gets callbacks only once surfaceChanged starts face
        // detection.
        camera.setFaceDetectionListener(faceDetectionListener);
        
        
    }
    
    
    /**
     * An open camera is released whether or not its preview started. The catch releases it again,
     * assuming camera is still non-null.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            
            
            if (previewing || camera != null) {
                if (camera != null) {
                    // Face detection stops before the preview, the reverse of the order
                    // surfaceChanged starts them in.
                    camera.stopFaceDetection();
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    previewing = false;
                }
            }
        } catch (Exception e) {
            camera.stopPreview();
            camera.release();
            camera = null;
            e.printStackTrace();
        }
    }
    
    
    public void onBackPressed() {
        super.onBackPressed();
        
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
    }
    
    
    protected void onStop() {
        MyUtility.print("vam stoped");
        super.onStop();
        
    }
    
    
    protected void onResume() {
        super.onResume();
        
        
    }
    
    
    /**
     * Writes name, mobile, the given id as otp and the shared visitor_key through
     * insert_OfflineVisitor_toExit; both callers pass an empty id, so otp is stored empty.
     */
    private void insertToDB_forExit(File file, String visitorId) {
        ContentValues values = new ContentValues();
        values.put("name", editTextname.getText().toString());
        values.put("mobile", editTextphone.getText().toString());
        values.put("otp", visitorId);
        values.put("visitor_key", time_date_key);
        databaseHelper.insert_OfflineVisitor_toExit(values);
    }
    
    
}
