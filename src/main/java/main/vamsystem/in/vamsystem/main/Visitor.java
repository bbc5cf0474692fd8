/*
 * Runs a visitor check-in form. It shows a camera preview, collects name, phone, city, a reason
 * and a contact person, and takes a photo only once a face is reported or face checking is off.
 * onCreate calls loadUi, which finds the views and opens the camera, then loadDatafromDB, which
 * fills the pickers, and then attaches the listeners. checkValidationsAndEnter gates
 * camera.takePicture, and the callback onPicture stamps and saves the photo, then passes it to
 * uploadVisitor or to the two offline tables. Fields set before capture, such as time_date_key,
 * datetouse, timetouse, stringReason and stringContactperson, are read by every save path, and
 * both the upload and offline paths end with finish().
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
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import main.vamsystem.in.vamsystem.Modal.Clubdata;
import main.vamsystem.in.vamsystem.Modal.SampleModel;
import main.vamsystem.in.vamsystem.Modal.visitor.VisitorModel;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.adapter.HintAdapter;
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
 * The activity is its own EZCamCallback, so camera events land in onCameraReady, onPicture,
 * faceDetected, onError and onCameraDisconnected. The camera field is replaced on rotation and set
 * to null after a save, so every callback reads whichever instance is current.
 */
@SuppressWarnings("AccessStaticViaInstance")
public class Visitor extends Activity implements EZCamCallback {
    final int RESULT_SAVEIMAGE = 0;
    private static final String TAG = "FDT" + "Visitor";

    /**
     * Request codes handed to MyUtility.startSpeechInput. onActivityResult switches on them to
     * decide which field gets the spoken text.
     */
    protected static final int resultEditTextName = 12;
    protected static final int resultEditTextphone = 13;
    protected static final int resultEditTextaddress = 14;
    Context mContext;
    Button buttonTakePicture;
    StringBuilder strReturnedAddress;
    EditText editTextname;
    EditText editTextphone;
    EditText editTextcurrentime;
    EditText editTextcity;
    EditText edittextAdhar;
    String contactperson;
    String gps;
    String time;
    String date;
    String filename;
    ImageView rotateCam;
    Spinner spinnerContactperson;
    Spinner spinnerReasons;
    String address;
    Clubdata clubdata;
    /**
     * sPref ("csp") holds the settings read here: gps text, camera choice, premium UI, country,
     * image orientation, face detection and club mode. sharedPedf holds the company name that
     * picks the spoken greeting.
     */
    SharedPreferences sPref, sharedPedf;
    EditText edtreason;
    /**
     * Index into camera.getCamerasList(). It is only ever set to 0 or 1, from the
     * "visitorNewCameraFront" preference and then by the rotate button.
     */
    int currentCameraId;//camera id
    DatabaseHelper databaseHelper;
    String timetouse;
    String stringReason;
    String stringContactperson;
    private TextView contactpersonTextview;
    String datetouse;
    String key, name, id, phone, reason;
    SurfaceHolder surfaceHolder;

    TextureView textureView;
    EZCam camera = null;
    boolean previewing = false;
    LayoutInflater controlInflater = null;
    ImageButton audioName, audioPhone, audioAddress;
    /**
     * Written on the UI thread by faceDetected. checkValidationsAndEnter only calls takePicture
     * while it is true, so it starts false until the first face report arrives.
     */
    boolean facedetected = false;
    TextView prompt;
    String time_date_key ="";//using this time_date_key as unique column key for each row

    /**
     * The order matters. loadUi must run before loadDatafromDB and before the listeners are
     * attached, because both dereference the views that loadUi looks up, and the rotate handler
     * reuses the camera that loadUi opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        getWindow().setFormat(PixelFormat.UNKNOWN);
        mContext = this;
        // Holds the location text: the saved "gps" preference, or the fixed city name when that
        // preference is empty. The same text goes into the photo stamp, the upload map and the
        // offline row.
        strReturnedAddress = new StringBuilder();
        sPref = getSharedPreferences("csp", MODE_PRIVATE);
        MyUtility.print("cameraOrentation "+sPref.getInt("cameraOrentation", 90));
        sharedPedf = mContext.getSharedPreferences("SharedPedf", MODE_PRIVATE);
        if (!sPref.getString("gps", "").isEmpty()) {

            strReturnedAddress.append(sPref.getString("gps", ""));

        } else {
            strReturnedAddress.append("dehradun");
        }
        // Created before loadDatafromDB and before the phone watcher, both of which query it.
        databaseHelper = new DatabaseHelper(mContext);
        loadUi();
        loadDatafromDB();

        // Enter or D-pad centre on the name, phone or city field submits the same way as the
        // button. Returning true consumes only the key-down, and any other key or action is passed
        // on by returning false.
        editTextname.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    checkValidationsAndEnter();
                    return true;
                }
                return false;
            }
        });
        editTextphone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    checkValidationsAndEnter();
                    return true;
                }
                return false;
            }
        });
        editTextphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires for every change, including setText from speech input. At 10 or more
                // characters, a stored record for the number fills name and city, but only if the
                // name field is empty and the stored name is non-null and non-empty. A change that
                // takes a number of 10 or more below 10 clears name and city; digits typed towards
                // 10 leave them alone.
                if (s.length() >= 10) {
                    if (editTextname.getText().toString().isEmpty()) {
                        // Each call to getVisitorPhoneData repeats the lookup, so a matching
                        // number queries the helper four times in this block.
                        if (databaseHelper.getVisitorPhoneData(s.toString()).getName()!=null&&
                                !databaseHelper.getVisitorPhoneData(s.toString()).getName().isEmpty()) {
                            editTextname.setText(databaseHelper.getVisitorPhoneData(s.toString()).getName());
                            editTextcity.setText(databaseHelper.getVisitorPhoneData(s.toString()).getAddress());
                        }
                    }
                } else if (s.length() - count + before >= 10) {
                    editTextname.setText("");
                    editTextcity.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextcity.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    checkValidationsAndEnter();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkValidationsAndEnter();
            }
        });
        // Flips the index between 0 and 1 and closes the current instance. It then reads the
        // camera id list through that closed object, builds a new EZCam with this activity as
        // callback, and opens it on the same TextureView. The preview restarts when onCameraReady
        // fires.
        findViewById(R.id.rotateCam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCameraId == 1) {
                    currentCameraId = 0;
                } else {
                    currentCameraId=1;
                }

                if (camera != null) {
                    camera.close();
                }
                final String cameraId = camera.getCamerasList().get(currentCameraId);
                camera = new EZCam(Visitor.this);
                camera.setCameraCallback(Visitor.this);
                camera.selectCamera(cameraId);
                camera.open(CameraDevice.TEMPLATE_PREVIEW, textureView);
            }
        });

        try {
            // "visitorpremiumUi" shows or hides the name and address microphone buttons. The phone
            // microphone keeps whatever visibility the layout gives it, yet it still gets a click
            // listener below.
            if (sPref.getBoolean("visitorpremiumUi", false)) {
                audioName.setVisibility(View.VISIBLE);
                audioAddress.setVisibility(View.VISIBLE);
            }
            else {
                audioName.setVisibility(View.GONE);
                audioAddress.setVisibility(View.GONE);
            }
            audioName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
// Specify language model
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
// Specify the recognition language. This parameter has to be specified only if the
// recognition has to be done in a specific language and not the default one (i.e., the
// system locale). Most of the applications do not have to set this parameter.
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");

                    // The recognised text comes back through onActivityResult under
                    // resultEditTextName.
                    MyUtility.startSpeechInput(Visitor.this, intent, resultEditTextName);
                }
            });
            audioPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
// Specify language model
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
// Specify the recognition language. This parameter has to be specified only if the
// recognition has to be done in a specific language and not the default one (i.e., the
// system locale). Most of the applications do not have to set this parameter.
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");

                    MyUtility.startSpeechInput(Visitor.this, intent, resultEditTextphone);
                }
            });
            audioAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
// Specify language model
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
// Specify the recognition language. This parameter has to be specified only if the
// recognition has to be done in a specific language and not the default one (i.e., the
// system locale). Most of the applications do not have to set this parameter.
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
                    MyUtility.startSpeechInput(Visitor.this, intent, resultEditTextaddress);
                }
            });
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getApplicationContext(),
                    "Opps! Your device doesn't support Speech to Text",
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }

    /**
     * Puts the first entry of the recognition results into the matching field. A cancelled result
     * or null data leaves the field unchanged. Setting the phone field fires the phone
     * TextWatcher, so a spoken number of 10 or more characters can fill name and city from the
     * database.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case resultEditTextName: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    editTextname.setText(text.get(0));
                }
                break;
            }
            case resultEditTextphone: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    editTextphone.setText(text.get(0));
                }
                break;
            }
            case resultEditTextaddress: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    editTextcity.setText(text.get(0));
                }
                break;
            }
        }
    }

    /**
     * Uses the city field's window token. All fields share the activity window, so this hides the
     * keyboard whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextcity.getApplicationWindowToken(), 0);
    }

    /**
     * Checks run in a fixed order, and the first failure stops the rest. Take an empty name with a
     * typed phone: the && chain stops at the name, so phone and city are not checked, and the user
     * sees the mandatory-fields toast. Only when everything passes does the photo get taken, and
     * the save flow continues in onPicture.
     */
    private void checkValidationsAndEnter() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextname.getApplicationWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextphone.getApplicationWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextcity.getApplicationWindowToken(), 0);

        if (MyUtility.validatingEmptyTextFields(editTextname, "Enter Name") &&
                MyUtility.validatingEmptyTextFields(editTextphone, "Enter Phone") &&
                MyUtility.validatingEmptyTextFields(editTextcity, "Enter City")) {
            // Null means neither a spinner selection nor the search dialog has set the value yet.
            // In that case the error is shown on the contact-person label rather than on a
            // spinner.
            if (stringContactperson != null && stringReason != null) {
                // The labels "Contact Person" and "Select Reason" are compared ignoring case and
                // are treated as no choice. A real entry whose text equals one of them is rejected
                // the same way.
                if (!stringContactperson.isEmpty() && !stringContactperson.equalsIgnoreCase("Contact Person")) {
                    if (!stringReason.isEmpty() && !stringReason.equalsIgnoreCase("Select Reason")) {
                        try {
                            if(facedetected) {
                                // The captured image is delivered to onPicture. An exception
                                // thrown by this call only raises the camera-error toast.
                                camera.takePicture();
                            } else {
                                MyUtility.speaktextFaceDetection(this);
                                MyUtility.maketoast(mContext, " No Face Detected! ");
                            }
                        } catch (Exception e) {
                            MyUtility.maketoast(mContext, " Camera Error! ");
                        }
                    } else {
                        // getChildAt(0) is the view the spinner currently shows, built from
                        // simple_spinner_item, so it can be cast to TextView to carry the error
                        // mark.
                        TextView errorText = (TextView) spinnerReasons.getChildAt(0);
                        errorText.setError("Select Reasons");
                    }

                } else {
                    TextView errorText = (TextView) spinnerContactperson.getChildAt(0);
                    errorText.setError("Select Contact Person");
                }
            } else {
                MyUtility.makeToast(mContext, "Select Contact Person");
                contactpersonTextview.setError("Select Contact Person");
            }
        } else {
            MyUtility.maketoast(mContext, "All fields are mandatory");
        }

    }

    /**
     * Opens the camera before looking up the form fields. The camera is opened with the preview
     * template, but the preview only starts once onCameraReady is called. The
     * "visitorNewCameraFront" preference, true by default, picks list index 0, and otherwise index
     * 1.
     */
    @SuppressWarnings("UnusedAssignment")
    private void loadUi() {
        prompt = (TextView) findViewById(R.id.prompt);
        textureView = (TextureView) findViewById(R.id.texttureView);
        camera = new EZCam(this);
        camera.setCameraCallback(this);
        if (sPref.getBoolean("visitorNewCameraFront", true)) {
            currentCameraId = 0;
        } else {
            currentCameraId=1;
        }
        final String cameraId = camera.getCamerasList().get(currentCameraId);
        camera.selectCamera(cameraId);
        camera.open(CameraDevice.TEMPLATE_PREVIEW, textureView);
        editTextname = (EditText) findViewById(R.id.name);
        edittextAdhar = (EditText) findViewById(R.id.edittextAdhar);
        audioName = (ImageButton) findViewById(R.id.audioName);
        audioPhone = (ImageButton) findViewById(R.id.audioPhone);
        audioAddress = (ImageButton) findViewById(R.id.audioAddress);
        editTextphone = (EditText) findViewById(R.id.phone);
        // When "countryIndia" is false, the phone field accepts up to 15 characters. setFilters
        // replaces any filters declared in the layout, so this limit is the only one left. When it
        // is true, the layout's own settings apply unchanged.
        if (!sPref.getBoolean("countryIndia", true)) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(15);
            editTextphone.setFilters(filters);
        }
        editTextcity = (EditText) findViewById(R.id.city);

        contactpersonTextview = (TextView) findViewById(R.id.contactpersonTextview);
        spinnerContactperson = (Spinner) findViewById(R.id.contactperson);
        spinnerReasons = (Spinner) findViewById(R.id.reason);

        // Date and time are fixed when the form opens, not when it is submitted. Those same values
        // go into the stamp, the upload, both offline rows and the displayed time field.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        String dateTime = dateTimeFormat.format(new Date());
        timetouse = timeFormat.format(new Date());
        datetouse = dateFormat.format(new Date());
        // Builds the row key by stripping '-', ':' and spaces from "yyyy-MM-dd HH:mm:ss", leaving
        // 14 digits in the form yyyyMMddHHmmss. dateTimeFormat, like dateFormat and timeFormat, is
        // set to Asia/Calcutta, so the key and the shown date and time agree whatever the device's
        // zone. Two visitors whose forms open in the same second get the same key.
        time_date_key =dateTime.replace("-","").replace(":","").replace(" ","");
        editTextcurrentime = (EditText) findViewById(R.id.currentime);
        editTextcurrentime.setText(timetouse);


    }


    /**
     * Offers a searchable list of contact persons as an alternative to the spinner. The pick
     * writes the same stringContactperson field that the spinner listener writes, so whichever of
     * the two fires last decides the value that is saved.
     */
    void provideSimpleDialog() {

        SimpleSearchDialogCompat search = new SimpleSearchDialogCompat<>(Visitor.this,
                "Search...", "Enter Name...?", null, databaseHelper.getAllcontactpersonsSearch(), new SearchResultListener<SampleModel>() {
            @Override
            public void onSelected(BaseSearchDialogCompat dialog,
                                   SampleModel item, int position) {
                Toast.makeText(Visitor.this, item.getTitle(),
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                stringContactperson = item.getTitle();
                contactpersonTextview.setText(stringContactperson);
                hideKeyboard();
            }
        });
        search.show();
        search.getSearchBox().setTypeface(Typeface.SERIF);
    }

    /**
     * Wires the contact-person label to the search dialog and fills both spinners from the
     * database. A failure at any step is printed, and everything after it is left unset. For
     * example, if getAllReasons throws, the contact-person spinner gets no adapter and no
     * listener.
     */
    private void loadDatafromDB() {
        try {
            contactpersonTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    provideSimpleDialog();
                }
            });
            HintAdapter adapter = new HintAdapter(mContext, databaseHelper.getAllReasons(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerReasons.setAdapter(adapter);
            // Selects the position equal to the count that HintAdapter reports. The reasons
            // listener then stores the text found at that position.
            spinnerReasons.setSelection(adapter.getCount());
            spinnerReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps the shown text of the chosen item. checkValidationsAndEnter compares
                    // that text against the placeholder label.
                    stringReason = parent.getItemAtPosition(position).toString();
                    hideKeyboard();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            HintAdapter adapter1 = new HintAdapter(mContext, databaseHelper.getAllcontactpersons(), android.R.layout.simple_spinner_item);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerContactperson.setAdapter(adapter1);
            spinnerContactperson.setSelection(adapter1.getCount());
            spinnerContactperson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    stringContactperson = parent.getItemAtPosition(position).toString();
                    hideKeyboard();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the upload from the current form values plus the device UUID. The photo is sent as
     * the multipart part "bill" under its file name with type application/image. enqueue returns
     * at once, and the camera is then closed and finish() is called without waiting. The reply
     * callbacks run afterwards and read the EditTexts of the finishing activity.
     */
    private void uploadVisitor(final File uriTarget) {
        final Map<String, String> map = new HashMap<>();
        map.put("id", new DeviceUuidFactory(mContext).getDeviceUuid().toString());
        map.put("name", editTextname.getText().toString());
        map.put("phone", editTextphone.getText().toString());
        map.put("address", editTextcity.getText().toString());
        map.put("date", datetouse);
        map.put("time", timetouse);
        map.put("gps", strReturnedAddress.toString());
        map.put("reason", stringReason);
        map.put("contactperson", stringContactperson);
        map.put("file", uriTarget.getName());
        map.put("visitor_key", time_date_key);
        // Only logs the fields in a query-string layout. The request itself sends them through the
        // map passed to uploadPhoto.
        MyUtility.print("visiupload requesting " + "https://visitors.example/comerupload?id=" + new DeviceUuidFactory(mContext).getDeviceUuid().toString()
                + "&name=" + editTextname.getText().toString()
                + "&phone=" + editTextphone.getText().toString()
                + "&address=" + editTextcity.getText().toString()
                + "&date=" + datetouse
                + "&time=" + timetouse
                + "&gps=" + strReturnedAddress.toString()
                + "&reason=" + stringReason
                + "&contactperson=" + stringContactperson
                + "&file=" + uriTarget.getName()
                + "&visitor_key=" + time_date_key);
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("bill", uriTarget.getName(), RequestBody.create(MediaType.parse("application/image"), uriTarget))
                .build();

        RestClient.getClient().uploadPhoto(formBody, map).enqueue(new Callback<VisitorModel>() {
            @Override
            public void onResponse(Call<VisitorModel> call, Response<VisitorModel> response) {
                // Only a successful response with result error 0 and a non-null name counts as
                // accepted. The exit row then gets the OTP from the server, and the local photo is
                // deleted. An accepted result without a name is saved as an offline row with the
                // photo path instead. Any other reply is queued as a network failure is.
                if (response != null && response.isSuccessful() && response.errorBody() == null) {
                    if (response.body() != null && response.body().getResult() != null && response.body().getResult().getError() == 0) {
                        VisitorModel model = response.body();
                        if (model != null && model.getResult() != null && model.getResult().getName() != null) {
                            MyUtility.print("responsev here0 " +model.getResult().getError());
                            MyUtility.print("responsev here1 " + model.getResult());
                            if (model.getResult().getError() != 1) {
                                MyUtility.print("visiupload responsze " + model);
                                // The exit row gets the server's OTP. The local photo is deleted
                                // only on this path, because the other paths keep its path for a
                                // later upload.
                                insertToDB_forExit(uriTarget,model.getResult().getOtp());
                                Toast.makeText(mContext, "Thank You ", Toast.LENGTH_SHORT).show();
                                if (uriTarget.exists()) {
                                    uriTarget.delete();
                                }
                            } else {
                                insertToDB_forExit(uriTarget, model.getResult().getOtp());
                            }
                        } else {
                            insertToDB(uriTarget);
                        }
                    } else {
                        // A reply that fails the accepted check writes the exit row with no OTP
                        // and a full offline row. The photo file stays on disk for later.
                        insertToDB_forExit(uriTarget, "");
                        insertToDB(uriTarget);
                    }
                } else {
                    insertToDB_forExit(uriTarget, "");
                    insertToDB(uriTarget);
                }
            }

            @Override
            public void onFailure(Call<VisitorModel> call, Throwable t) {
                // A network or parse failure is handled the same way as a rejected reply. The file
                // is kept, because insertToDB stores its absolute path.
                insertToDB_forExit(uriTarget, "");
                insertToDB(uriTarget);
                t.printStackTrace();
            }
        });
        // The camera is set to null here, so the later null checks in insertToDB and onDestroy
        // skip a second stopPreview and close.
        if (camera != null) {
            camera.stopPreview();
            camera.close();
            camera = null;
        }
        finish();
    }

    /**
     * Writes the short row used at exit time: name, mobile, the OTP text (or "" when none was
     * received) and the visitor_key that links it to the full visitor row.
     */
    private void insertToDB_forExit(final File uriTarget, String message) {
        MyUtility.print("inserting otp 0");
        ContentValues values = new ContentValues();
        values.put("name", editTextname.getText().toString());
        values.put("mobile", editTextphone.getText().toString());
        values.put("otp", message);
        values.put("visitor_key", time_date_key);
        databaseHelper.insert_OfflineVisitor_toExit(values);
    }

    /**
     * Writes the full visitor row for a later upload, storing the photo's absolute path, not just
     * its name, so the file can be found again. It also releases the camera, shows the
     * connect-to-internet toast and finishes the activity.
     */
    private void insertToDB(File uriTarget) {
        MyUtility.print("databaseinsertin");
        ContentValues values = new ContentValues();
        values.put("name", editTextname.getText().toString());
        values.put("phone", editTextphone.getText().toString());
        values.put("address", editTextcity.getText().toString());
        values.put("date", datetouse);
        values.put("time", timetouse);
        values.put("gps", strReturnedAddress.toString());
        values.put("reason", stringReason);
        values.put("contactperson", stringContactperson);
        values.put("file", uriTarget.getAbsolutePath());
        values.put("visitor_key", time_date_key);
        databaseHelper.insert_OfflineDataVisitor(values);
        if (camera != null) {
            camera.stopPreview();
            camera.close();
            camera = null;
        }
        MyUtility.makeToast(Visitor.this, "Connect To internet");
        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        MyUtility.print("vam stoped");
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called once the opened camera is usable. It sets high-quality aberration correction before
     * starting the preview, so the preview and the later capture share that setting.
     */
    @Override
    public void onCameraReady() {
        camera.setCaptureSetting(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);
        camera.startPreview();
    }

    @Override
    public void onError(String msg) {

    }

    /**
     * Stops the preview and decodes the bytes of the first image plane with BitmapFactory. It
     * rotates the result by "imageOrentation" (default 90) without mirroring and scales it to 500
     * by 700 whatever its aspect. It then draws seven text lines onto it with MyUtility.mark
     * before saving.
     */
    @Override
    public void onPicture(Image image) {
        camera.stopPreview();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        Bitmap capturedImagebitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
        // This local variable hides the field but reads the same "csp" preferences, so both give
        // the same values.
        SharedPreferences sPref = getSharedPreferences("csp", MODE_PRIVATE);

        Bitmap scaledbitmap = rotateAndMirror(capturedImagebitmap, sPref.getInt("imageOrentation", 90), false);
        scaledbitmap = Bitmap.createScaledBitmap(scaledbitmap, 500, 700, false);
        Bitmap bitmap = MyUtility.mark(scaledbitmap,
                "Name: " + editTextname.getText().toString(),
                "Phone: " + editTextphone.getText().toString(),
                "Address: " + editTextcity.getText().toString() + " ,India",
                "Time: " + timetouse + " " + datetouse,
                "GPS: " + strReturnedAddress.toString(),
                "Contact Person: " + stringContactperson,
                "Adhar/Vehicle: " + edittextAdhar.getText().toString());

        try {
            // If getExternalCacheDir() returns null, the outer catch ends onPicture with
            // nothing saved, stored or sent, and says so.
            File storageDir = getExternalCacheDir();
            // Photos go in a ".vaamsys" folder under the app's external cache. mkdirs is harmless
            // when the folder already exists. A clock reading of 123456789 ms gives the name
            // comername123456789.jpeg.
            File pictureFile = new File(storageDir.getAbsolutePath() + "/.vaamsys");
            pictureFile.mkdirs();
            pictureFile = new File(pictureFile, String.format("comername%d.jpeg", System.currentTimeMillis()));
            FileOutputStream out = new FileOutputStream(pictureFile);
            try {
                // Quality 20 of 100 keeps the file small for upload and offline storage. A
                // photo not written whole is closed, deleted and neither kept nor sent.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out)) {
                    throw new IOException("The photo was not written");
                }
                out.flush();
                out.close();
            } catch (Exception e) {
                out.close();
                pictureFile.delete();
                throw e;
            }
            // In club mode, the temporary club record for this phone is read and written back
            // through update_TempData.
            if (sPref.getBoolean("clubenabled", false)) {
                clubdata = databaseHelper.getClubTempdata(editTextphone.getText().toString());
                databaseHelper.update_TempData(clubdata);
            }
            // A stored company name selects the spoken welcome; otherwise the thank-you phrase is
            // spoken.
            if (sharedPedf.getString("companyname", "") != null && !sharedPedf.getString("companyname", "").equalsIgnoreCase("")) {
                MyUtility.speaktextWelcome(this);
            } else {
                MyUtility.speaktext_thankyou("", this);
            }

            /**
             * Updating unique contact address
             */
            databaseHelper.insertVisitorPhoneData(editTextphone.getText().toString(), editTextname.getText().toString(), editTextcity.getText().toString());

            // When there is no connection, both offline rows are written straight away. The exit
            // row goes first, because insertToDB finishes the activity.
            if (MyUtility.isConnected(this)) {
                uploadVisitor(pictureFile);
            } else {
                insertToDB_forExit(pictureFile, "");
                insertToDB(pictureFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyUtility.maketoast(this, "Photo not saved, try again");
        }
    }

    /**
     * Returns source unchanged when degrees is 0 and there is no flip, when source is null, or
     * when memory runs out. Otherwise it returns a new bitmap and recycles source, so callers must
     * use only the returned one. Bitmap.createBitmap sizes the result to the transformed bounds,
     * so a 640 by 480 source rotated 90 degrees comes back as 480 by 640.
     */
    public static Bitmap rotateAndMirror(Bitmap source, int degrees, boolean flipHorizontal) {
        if (degrees != 0 || flipHorizontal) {
            if (source != null) {
                Bitmap bitmap = null;
                Matrix matrix = new Matrix();
                if (flipHorizontal) {
                    matrix.postScale(-1, 1);
                    // Normalising happens only when flipping. Here -90 becomes 270, while -450
                    // becomes -90, which matches no case and throws. Without a flip, the raw value
                    // is passed straight to postRotate.
                    degrees = (degrees + 360) % 360;
                    if (degrees == 0 || degrees == 180) {
                        // The scale of -1 mirrors the image into negative x. Shifting it right by
                        // the width brings it back into view at 0 and 180 degrees, and by the
                        // height at 90 and 270 degrees.
                        matrix.postTranslate(
                                (float) source.getWidth(), 0);
                    } else if (degrees == 90 || degrees == 270) {
                        matrix.postTranslate(
                                (float) source.getHeight(), 0);
                    } else {
                        throw new IllegalArgumentException("Invalid degrees=" + degrees);
                    }
                }

                if (degrees != 0) {
                    matrix.postRotate(
                            (float) degrees, (float) source.getWidth() / 2,
                            (float) source.getHeight() / 2);
                }

                try {
                    bitmap = Bitmap.createBitmap(
                            source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                    if (source != bitmap) {
                        source.recycle();
                        source = bitmap;
                    }
                } catch (OutOfMemoryError error) {
                    // We have read the source bitmap into the memory OOM
                    // We will not be able to create a new bitmap either
                    // So do nothing, let the source bitmap be
                }
            }
        }
        return source;
    }


    @Override
    public void onCameraDisconnected() {

    }

    /**
     * Face counts may arrive off the main thread, so the flag and prompt are updated through
     * runOnUiThread. When "facedetectionenable" is false (the default), zero faces still sets the
     * flag true and shows the face prompt, so capture is allowed without a detected face.
     */
    @Override
    public void faceDetected(final int faces) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (faces == 0) {
                    facedetected = false;
                    prompt.setText(" No Face Detected! ");
                    if (!sPref.getBoolean("facedetectionenable", false)){
                        prompt.setText("Show you face");
                        facedetected = true;
                    }
                } else {
                    facedetected = true;
                    prompt.setText(String.valueOf(faces) + " Face Detected :) ");
                }
            }
        });
    }

    /**
     * Closes the camera if a save path has not already done so. Both uploadVisitor and insertToDB
     * set camera to null first.
     */
    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.stopPreview();
            camera.close();
        }
        super.onDestroy();
    }
}
