/*
 * Wires the home screen: onCreate sets up the RFID input and the screen buttons, then starts
 * syncSetup, the attendance upload and the alarm. syncSetup fetches this device's setup by UUID
 * and refills the local reason, contact-person and code tables. It also stores the company name
 * and other values in preferences. Only after that, and only in club mode, does syncClub refresh
 * club members. Retrofit runs these callbacks on the main thread, so they update views directly.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import main.vamsystem.in.vamsystem.AndroidBSP.FingerPrintUpdate;
import main.vamsystem.in.vamsystem.FaceRecognitionFiles.RecognitionActivity;
import main.vamsystem.in.vamsystem.FaceRecognitionFiles.TrainActivityList;
import main.vamsystem.in.vamsystem.Modal.Clubdata;
import main.vamsystem.in.vamsystem.Modal.checkid.Checkidnew;
import main.vamsystem.in.vamsystem.Modal.checkid.Contactperson;
import main.vamsystem.in.vamsystem.Modal.checkid.Empcode;
import main.vamsystem.in.vamsystem.Modal.checkid.Reason;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.services.AlarmReceiver;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: syncs the device's setup, registrations and club members from the backend, arms
 * the offline-sync alarm, takes RFID scans and opens every other screen.
 */
public class MainActivity extends Activity {

    /**
     * sPref is the csp settings file that also drives the button choices below; sharedPedf holds
     * the company name shown in the header.
     */
    SharedPreferences sPref, sharedPedf;
    DatabaseHelper databaseHelper;
    TextView companyName;
    /**
     * Passed to every RFID check and shut down in onDestroy.
     */
    TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sPref = getSharedPreferences("csp", MODE_PRIVATE);
        sharedPedf = getSharedPreferences("SharedPedf", MODE_PRIVATE);
        databaseHelper = new DatabaseHelper(this);
        companyName = (TextView) findViewById(R.id.companyName);
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        final EditText rfidInput = (EditText) findViewById(R.id.rfidInput);
        rfidInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A reader that types like a keyboard ends each card with Enter. Acting only on
                // key-down keeps the matching key-up from starting a second check.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String card = rfidInput.getText().toString().trim();
                    // Clearing first readies the field for the next scan; a blank entry is
                    // ignored, and Enter is consumed either way.
                    rfidInput.setText("");
                    if (!card.isEmpty()) {
                        databaseHelper.checkIfRFID_Exists(card, textToSpeech, MainActivity.this);
                    }
                    return true;
                }
                // Other keys still type into the field.
                return false;
            }
        });

        open(R.id.buttonVisitorExit, Visitor_final_exit_activity.class);
        open(R.id.buttonPickDropRecords, PickDropData.class);
        open(R.id.buttonEmergency, EmergencyActivity.class);
        open(R.id.buttonFaceRegistration, TrainActivityList.class);
        open(R.id.buttonFingerprint, FingerPrintUpdate.class);
        open(R.id.buttonSettings, AppSettings.class);
        open(R.id.buttonDeviceInfo, DeviceInfo.class);
        findViewById(R.id.buttonVisitorEntry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // policeApp takes precedence over visitorNewUi; with neither set, the classic
                // visitor form opens.
                if (sPref.getBoolean("policeApp", false)) {
                    startActivity(new Intent(MainActivity.this, PoliceActivity.class));
                } else if (sPref.getBoolean("visitorNewUi", false)) {
                    startActivity(new Intent(MainActivity.this, VisitorNewDesign.class));
                } else {
                    startActivity(new Intent(MainActivity.this, Visitor.class));
                }
            }
        });
        findViewById(R.id.buttonAttendance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags default to true, so PickDropActivity opens unless pickdrop is false.
                // For example, pickdrop false with faceattandance unset opens RecognitionActivity,
                // and both false opens AttandanceCam without pick-and-drop.
                if (sPref.getBoolean("pickdrop", true)) {
                    startActivity(new Intent(MainActivity.this, PickDropActivity.class));
                } else if (sPref.getBoolean("faceattandance", true)) {
                    startActivity(new Intent(MainActivity.this, RecognitionActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, AttandanceCam.class).putExtra("isPickDropEnabled", false));
                }
            }
        });

        // Saved state is null only on a fresh start, so recreation after rotation does not reopen
        // the permission screen.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, RequestPermissions.class));
        }
        // The sync returns at once and completes in its callback, so the calls after it do not
        // wait.
        syncSetup();
        MyUtility.updateAttandance(this);
        new AlarmReceiver().setAlarm(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored name shows the last synced company even when offline.
        companyName.setText(sharedPedf.getString("companyname", ""));
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    /**
     * Binds a button to starting the given screen with no extras.
     */
    private void open(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /**
     * Replaces the stored reasons, contact persons and codes with the backend's; without an
     * answer the stored ones stay.
     */
    private void syncSetup() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", new DeviceUuidFactory(this).getDeviceUuid().toString());
        RestClient.getClient().getvisistorData(map).enqueue(new Callback<Checkidnew>() {
            @Override
            public void onResponse(Call<Checkidnew> call, Response<Checkidnew> response) {
                Checkidnew setup = response.body();
                // An error status or empty body returns before anything is deleted, so the stored
                // setup stays.
                if (!response.isSuccessful() || setup == null) {
                    return;
                }
                databaseHelper.droptable();
                // Each list is checked for null, so a kind missing from the reply inserts nothing.
                if (setup.getReason() != null) {
                    for (Reason reason : setup.getReason()) {
                        databaseHelper.insertDataDB(reason.getReason());
                    }
                }
                if (setup.getContactperson() != null) {
                    for (Contactperson contactperson : setup.getContactperson()) {
                        databaseHelper.insertDataDBcontacperson(contactperson.getName());
                    }
                }
                if (setup.getEmpcodes() != null) {
                    for (Empcode empcode : setup.getEmpcodes()) {
                        databaseHelper.insertDataDBattandance(empcode.getCode(), empcode.getName(), empcode.getRfid());
                    }
                }
                // commit stores the values before returning, so a later onResume shows the new
                // company name.
                sharedPedf.edit().putString("companyname", setup.getCompany()).commit();
                sPref.edit().putString("gps", setup.getGps())
                        .putString("dummykey", setup.getDummykey())
                        .putString("dummykey1", setup.getDummykey1()).commit();
                companyName.setText(setup.getCompany());
                // Club data is fetched only after a successful setup sync, and only when
                // clubenabled is true.
                if (sPref.getBoolean("clubenabled", false)) {
                    syncClub();
                }
            }

            @Override
            public void onFailure(Call<Checkidnew> call, Throwable t) {
                // A failed request only logs; stored data stays as it was.
                t.printStackTrace();
            }
        });
    }

    private void syncClub() {
        Map<String, String> map = new HashMap<>();
        map.put("id", new DeviceUuidFactory(this).getDeviceUuid().toString());
        RestClient.getClient().clubData(map).enqueue(new Callback<ArrayList<Clubdata>>() {
            @Override
            public void onResponse(Call<ArrayList<Clubdata>> call, Response<ArrayList<Clubdata>> response) {
                // The table is cleared and refilled only on a successful non-null reply, so a
                // failed request keeps the previous members.
                if (response.isSuccessful() && response.body() != null) {
                    databaseHelper.dropClubtable();
                    databaseHelper.insert_TempData(response.body());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Clubdata>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
