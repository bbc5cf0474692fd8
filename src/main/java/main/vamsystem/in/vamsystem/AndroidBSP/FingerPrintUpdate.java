/*
 * Collects an employee code, two fingerprints from a Morpho tablet sensor and an RFID card number,
 * then posts them to a server through Retrofit. onCreate builds the views, opens the sensor and
 * wires the two capture buttons. Each capture button points the sensor at its own preview image
 * and starts a capture. The sensor reports back through updateImageView, which stores the finished
 * template as text in fingerString1 or fingerString2, depending on which button was pressed last.
 * OnBtnSubmit checks the selection and inputs and sends one request; on success the screen is
 * finished and started afresh. The static fpSensorCap and the isWorking flag are shared between
 * the buttons, the sensor callback and the lifecycle methods.
 */
package main.vamsystem.in.vamsystem.AndroidBSP;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.morpho.capture.MorphoTabletFPSensorDevice;
import com.morpho.dao.AuthBfdCap;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import main.vamsystem.in.vamsystem.Modal.AttandanceModel;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.adapter.HintAdapter;
import main.vamsystem.in.vamsystem.application.application;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AuthBfdCap; the sensor built in initFP is given this activity, and the
 * updateImageView overloads below are where its previews and capture results are handled.
 */
public class FingerPrintUpdate extends Activity implements AuthBfdCap{

    private static final String TAG = "FingerPrintUpdate";
    ImageView img_fp_src;
    TextView imagepath;
    ImageView img_fp_dst;
    TextView tvInfo;
    TextView tvDevice;
    Button btnCapture1;
    Button btnCapture2;
    /**
     * Text form of each captured template as made by Arrays.toString, e.g. bytes {1, 2} become
     * "[1, 2]". An empty string means that finger is not captured yet, which OnBtnSubmit checks.
     */
    String fingerString1 = "";
    String fingerString2 = "";
    Context mContext;
    /**
     * Choose the slot the next completed capture fills; each capture button sets one true and the
     * other false. While both are still false, a completed capture fills neither slot.
     */
    boolean firstcapturedClicked = false;
    boolean secondcapturedClicked = false;
    boolean firstcaptured = false;
    boolean secondcaptured = false;
    /**
     * True from the start of capture() until the sensor callback reports a timeout, an abort or a
     * completion, or startCapture throws. The capture buttons refuse to start another capture
     * while it is set.
     */
    boolean isWorking = false;

    private TextView lblSDPath;
    Toast toast;
    DialogFragment sampleDialogFragment;
    Spinner spinnername;
    /**
     * Employee id taken from the spinner text after its last " -- "; it stays null until the
     * spinner reports its first selection.
     */
    String stringname;
    SharedPreferences sPref;
    DatabaseHelper databaseHelper;
    private String vm_path_1;
    private String vm_path_2;
    private byte[] byTemplate1;
    private byte[] byTemplate2;
    /*******  Member Variables and Objects  *******/
    public static MorphoTabletFPSensorDevice fpSensorCap;

    public static byte[] isoTemplate;

    private Button btnVerify;
    private String VERIFY = "VERIFY";

    private Button btnVerifyMatch;
    private String VERIFY_MATCH = "VERIFY_match";

    private int VERIFY_MATCH_1 = 10;
    private int VERIFY_MATCH_2 = 20;

    private int VERIFY_RES = 5;

    // Controls
    private ImageView imgFP;
    private TextView lblResponse;

    private boolean callForVerify = false;
    private boolean bAutoOn = false;


    Button btnAutoOn1;
    Button btnAutoOn2;
    public static final int QUALITY_LIMIT = 80;


    Button submitButton;
    EditText editTextrfid;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sPref = getSharedPreferences("csp", MODE_PRIVATE);
        // initView must run before the listeners below, because they use the buttons and images it
        // looks up.
        initView();
        initFP();
        btnCapture1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview target and slot one are chosen before the busy check. A press during
                // a running capture therefore still changes which slot that capture's result goes
                // to.
                fpSensorCap.setViewToUpdate(img_fp_src);
                firstcapturedClicked = true;
                secondcapturedClicked =false;
                if (isWorking) {
                    toast = Toast.makeText(getApplicationContext(),"Please let process to complete first.", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    capture();
                    toast = Toast.makeText(getApplicationContext(),"Place your finger on the sensor ", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        btnCapture2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first button, but for the second image and slot two.
                fpSensorCap.setViewToUpdate(img_fp_dst);

                firstcapturedClicked = false;
                secondcapturedClicked =true;
                if (isWorking) {
                    toast = Toast.makeText(getApplicationContext(),"Please let process to complete first.", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    capture();
                    toast = Toast.makeText(getApplicationContext(),"Place your finger on the sensor ", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }


    public void onTakePicture(View view) {
        Intent i = new Intent(this, Cameracapture.class);
        // Request code 2 is the one onActivityResult matches to read the photo path back.
        startActivityForResult(i, 2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Shows the "path" extra returned by Cameracapture; a cancelled result or one without
            // data leaves the label unchanged.
            imagepath.setText(data.getStringExtra("path"));
        }
    }

    public void initView() {
        setContentView(R.layout.finger_update);
        mContext = this;
        databaseHelper = new DatabaseHelper(mContext);
        spinnername = (Spinner) findViewById(R.id.name);
        // The spinner entries come from the local database through getAllattandancecode(false).
        HintAdapter adapters = new HintAdapter(mContext, databaseHelper.getAllattandancecode(false), android.R.layout.simple_spinner_item);
        adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnername.setAdapter(adapters);
        spinnername.setSelection(adapters.getCount());
        spinnername.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stringname = parent.getItemAtPosition(position).toString();
                // Keeps only the text after the last " -- ", e.g. "A -- 17" gives "17". If " -- "
                // is absent, lastIndexOf gives -1, the start becomes 3 and the first three
                // characters are dropped.
                stringname = stringname.substring(stringname.lastIndexOf(" -- ") + 4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        img_fp_src = (ImageView) findViewById(R.id.img_fp_src);
        img_fp_src.setBackgroundColor(Color.WHITE);

        img_fp_dst = (ImageView) findViewById(R.id.img_fp_dst);
        img_fp_dst.setBackgroundColor(Color.WHITE);

        tvInfo = (TextView) findViewById(R.id.textInfo);
        tvDevice = (TextView) findViewById(R.id.textDevice);

        btnCapture1 = (Button) findViewById(R.id.btnCapture1);


        submitButton = (Button) findViewById(R.id.btnsubmit);
        btnCapture2 = (Button) findViewById(R.id.btnCapture2);

        // Submit starts disabled. It is enabled by a completed second-finger capture or, when the
        // watcher below is attached, by text in the RFID field.
        findViewById(R.id.btnsubmit).setEnabled(false);


        editTextrfid = (EditText) findViewById(R.id.rfidcard);
        imagepath = (TextView) findViewById(R.id.pathofpic);

        // The RFID watcher is attached only when the application reports no open device. Otherwise
        // only a completed second capture enables Submit.
        if(!((application) getApplication()).isDeviceOpen()){
            editTextrfid.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Enables Submit whenever the field holds any text and disables it when the
                    // field is cleared. Clearing the field disables Submit even after a
                    // second-finger capture.
                    if(editTextrfid.getText().toString().length()>0){
                        findViewById(R.id.btnsubmit).setEnabled(true);
                    }else{
                        findViewById(R.id.btnsubmit).setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }




    }


    public void AddGPS(View view) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.customdialog_settings);
        dialog.setTitle("Add GPS");
        final EditText text = (EditText) dialog.findViewById(R.id.texttoshow);
        text.setHint("Enter gps");

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);

        dialogButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the entry is checked, so an invalid entry only shows a
                // toast, and the dialog must be reopened to try again.
                dialog.dismiss();
                // Entries of three or more characters are saved under "gps" in the same "csp"
                // preferences file that onCreate opens; apply() writes asynchronously.
                if (text.getText().toString().length() > 2) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("csp", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("gps", text.getText().toString());
                    editor.apply();
                } else {
                    Toast.makeText(FingerPrintUpdate.this, "Enter valid gps", Toast.LENGTH_SHORT).show();
                }
            }
        });


        dialog.show();

    }

    public void OnBtnSubmit(View v) {


        // Without connectivity the method does nothing and shows no message.
        if (MyUtility.CheckInternetConnectivity(mContext)) {
            // The checks run in order. An employee must be chosen; text containing "Code/Name"
            // counts as none. When the RFID field is empty, both fingers must be captured; a typed
            // RFID alone is enough.
            if (stringname == null) {
                MyUtility.makeToast(mContext, "Not Found");
            } else if (stringname.isEmpty() || stringname.contains("Code/Name")) {
                ((TextView) spinnername.getChildAt(0)).setError("Select Code/Name");

            } else if (fingerString1.isEmpty() && editTextrfid.getText().toString().isEmpty()) {
                MyUtility.maketoast(mContext, " Add First Fingerprint ");
            } else if (fingerString2.isEmpty() && editTextrfid.getText().toString().isEmpty()) {
                MyUtility.maketoast(mContext, " Add Second Fingerprint ");
            } else if (fingerString1.length() > 1 && fingerString2.length() > 1 || ((!editTextrfid.getText().toString().isEmpty()))) {


                String datenew = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                Map<String, String> map = new HashMap<>();
                // An uncaptured finger is sent as an empty string, and the RFID field is sent even
                // when it is empty.
                map.put("id", new DeviceUuidFactory(mContext).getDeviceUuid().toString());
                map.put("fingron", fingerString1);
                map.put("fingrto", fingerString2);
                map.put("empid", stringname);
                map.put("rfid", editTextrfid.getText().toString());


                // enqueue runs the request off the UI thread, and Retrofit on Android delivers
                // onResponse and onFailure on the main thread.
                Call<AttandanceModel> updateCall = RestClient.getClient().employeeupdate(map);
                updateCall.enqueue(new Callback<AttandanceModel>() {
                    @Override
                    public void onResponse(Call<AttandanceModel> call, Response<AttandanceModel> response) {
                        // Only a successful response with no error body counts as an update.
                        if (response != null && response.isSuccessful() && response.errorBody() == null) {
                            MyUtility.maketoast(FingerPrintUpdate.this.mContext, "Update Sucess");
                            // Finishing and restarting the activity clears the captured templates,
                            // the selection and the RFID field. The new instance's initFP replaces
                            // the shared sensor.
                            finish();
                            startActivity(new Intent(FingerPrintUpdate.this,FingerPrintUpdate.class));
                        } else {
                            MyUtility.maketoast(FingerPrintUpdate.this.mContext, "Update Failed");
                        }


                    }

                    @Override
                    public void onFailure(Call<AttandanceModel> call, Throwable t) {

                        t.printStackTrace();
                        // Network and conversion errors end here, with the same message as an
                        // unsuccessful response.
                        MyUtility.maketoast(FingerPrintUpdate.this.mContext, "Update Failed");

                    }
                });


            } else {
                MyUtility.maketoast(mContext, " Fields empty ");
            }

        }
    }

    /*******************
     * Event Listener
     ********************************/

    @Override
    public void updateImageView(final byte[] image,
                                final ImageView imgPreview,
                                final Bitmap previewBitmap,
                                String username, final boolean flagComplete, final int captureError) {

        // The work is posted to the UI thread because it touches views and shows toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every callback refreshes the preview. A callback that is neither an error nor
                // complete changes nothing else, so isWorking stays true.
                if (imgPreview != null) {
                    imgPreview.setImageBitmap(previewBitmap);
                }
                // -19: capture timeout
                if (captureError == -19) {
                    toast = Toast.makeText(getApplicationContext(),"Capture Timeout", Toast.LENGTH_SHORT);
                    toast.show();
                    setButtonEnabled(true);
                    Log.e(getClass().toString(), "Capture Timeout ErrorCodes = " + captureError);
                    return;
                // -26: command aborted
                }else if (captureError == -26) {
                    Log.e(getClass().toString(), "MORPHOERR_CMDE_ABORTED ErrorCodes = " + captureError);
                    setButtonEnabled(true);
                    return;
                }if (flagComplete && captureError == 0) {
                    setButtonEnabled(true);
                    toast = Toast.makeText(getApplicationContext(),"Successfully Captured", Toast.LENGTH_SHORT);
                    toast.show();
                    Log.e("fpSensorCap templat", "" + fpSensorCap.templateBuffer.length);
                    if (firstcapturedClicked) {
                        firstcaptured = true;
                        fingerString1 = Arrays.toString(fpSensorCap.templateBuffer);
                    } else if (secondcapturedClicked) {
                        fingerString2 = Arrays.toString(fpSensorCap.templateBuffer);
                        secondcaptured = true;
                        findViewById(R.id.btnsubmit).setEnabled(true);
                    }
                }
            }
        });

    }

    /*******************************************************************/
    /** Capture start */
    private void capture() {
        try {
            // Busy until the sensor reports the capture's end through updateImageView.
            setButtonEnabled(false);
            fpSensorCap.startCapture();
        } catch (Exception ex) {
            setButtonEnabled(true);
            Log.e(getClass().toString(), "capture", ex);
        }
    }

    /*******************************************************************/
    /** Marks whether a capture is in progress */
    public void setButtonEnabled(boolean enableFlag) {
        // enableFlag true means idle. Only isWorking changes; the buttons' enabled state is not
        // touched here.
        isWorking = !enableFlag;
    }

    /******************************************************************/
    /**
     * Device Initialize
     */
    public void initFP() {
        // The field is static, so every onCreate replaces the device object held for all
        // instances; the one that an earlier screen opened is closed first.
        if (fpSensorCap != null) {
            fpSensorCap.close();
        }
        // The sensor is created and opened with this activity, so its callbacks reach this
        // instance.
        fpSensorCap = new MorphoTabletFPSensorDevice(this);
        openedSensor = fpSensorCap;
        Log.i("initFP", "Object Created");
        fpSensorCap.open(this);
        Log.i("initFP", "Opened");
    }

    /** The sensor that this screen opened; it is closed when the screen is destroyed. */
    private MorphoTabletFPSensorDevice openedSensor;

    @Override
    protected void onDestroy() {
        openedSensor.close();
        // A screen started since then keeps its own sensor.
        if (fpSensorCap == openedSensor) {
            fpSensorCap = null;
        }
        super.onDestroy();
    }

    /* Override method */
    @Override
    public void onPause() {
        super.onPause();
        if (fpSensorCap != null) {
            // Cancels any capture still running when the screen leaves the foreground. isWorking
            // is not reset here; it clears only when the sensor then reports an end such as the
            // -26 abort.
            fpSensorCap.cancelLiveAcquisition();
        }
    }

    @Override
    public void onBackPressed() {

        if (fpSensorCap != null) {
            fpSensorCap.cancelLiveAcquisition();
        }
        // MyUtility.updateAttandance runs with this context before the default back handling
        // closes the screen.
        MyUtility.updateAttandance(mContext);
        super.onBackPressed();
    }


    /******************************************************************/

    /* Utility */
    public boolean isValidTemplate(byte[] template) {
        // Accepts only templates whose first two bytes are the characters 'F' and 'M'. An array
        // shorter than two bytes throws ArrayIndexOutOfBoundsException, and null throws
        // NullPointerException.
        if (template[0] != 'F' || template[1] != 'M')
            return false;

        return true;
    }


    public void onClickStopBtn(DialogFragment v) {
        // Clears bAutoOn and dismisses the dialog; sampleDialogFragment must already be set when
        // this is called.
        bAutoOn = false;
        sampleDialogFragment.dismiss();
    }

    public void OnConnected() {

        if (sampleDialogFragment != null) {
            sampleDialogFragment.dismiss();
        }

        // Reports the open sensor and enables both capture buttons.
        tvDevice.setText("Device Open Success");

        btnCapture1.setEnabled(true);
        btnCapture2.setEnabled(true);
        // This screen has no auto-capture buttons, so btnAutoOn1 and btnAutoOn2 are never found.
        if (btnAutoOn1 != null && btnAutoOn2 != null) {
            btnAutoOn1.setEnabled(true);
            btnAutoOn2.setEnabled(true);
        }

    }

    @Override
    public void updateImageView(ImageView view, Bitmap bitmap, String username, boolean flagComplete, int captureError) {
    }

}
