/*
 * Lets the user pick an emergency contact and an alert message from the local database through
 * searchable dialogs, then posts the alert to the server together with this device's UUID. The two
 * text views hold the current choices, and both send buttons read their text back, so a picker's
 * selection becomes the value sent. "alertAll" sends to the fixed recipient "AllContacts", while
 * "sendAlert" first requires that a contact has been picked. The request runs asynchronously
 * through Retrofit, and the screen closes only when the server replies with result "1".
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;

import java.util.HashMap;
import java.util.Map;

import main.vamsystem.in.vamsystem.Modal.AttandanceModel;
import main.vamsystem.in.vamsystem.Modal.SampleModel;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.util.DeviceUuidFactory;
import main.vamsystem.in.vamsystem.util.MyUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmergencyActivity extends Activity{
    /**
     * The displayed text of these views is the selection state: whatever a picker writes here is
     * exactly what setEmergencyAlert later sends as alertTo and alertMessage.
     */
    TextView emergencycontactsTextview,alrtmsgTextview;
    DatabaseHelper databaseHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency);
        emergencycontactsTextview=(TextView) findViewById(R.id.emergencycontactsTextview);
        alrtmsgTextview=(TextView) findViewById(R.id.alrtmsgTextview);
        // Supplies the item lists shown by both search dialogs.
        databaseHelper = new DatabaseHelper(EmergencyActivity.this);
        findViewById(R.id.alertAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast path needs no chosen contact. It sends "AllContacts" with whatever
                // message text is currently showing, checking only connectivity.
                if (MyUtility.isConnected(EmergencyActivity.this))
                setEmergencyAlert("AllContacts",alrtmsgTextview.getText().toString());
                else
                    MyUtility.makeToast(EmergencyActivity.this,"Connect to Internet");
            }
        });
        findViewById(R.id.sendAlert).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text "Select from List" (any case) counts as no selection, the same as an
                // empty view. A contact must be chosen through provideContacts before anything is
                // sent.
                if(emergencycontactsTextview.getText().toString().isEmpty() || emergencycontactsTextview.getText().toString().equalsIgnoreCase("Select from List"))
                    Toast.makeText(EmergencyActivity.this, "select Any Contact ", Toast.LENGTH_LONG).show();
                else {
                    if (MyUtility.isConnected(EmergencyActivity.this))
                        setEmergencyAlert(emergencycontactsTextview.getText().toString(), alrtmsgTextview.getText().toString());
                    else
                        MyUtility.makeToast(EmergencyActivity.this,"Connect to Internet");
                }
            }
        });

        emergencycontactsTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provideContacts();
            }
        });

        alrtmsgTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provideAlertMessage();
            }
        });

    }

    /**
     * provide a emergency contact from database
     */


    void provideContacts(){
        // Searchable list of all contact persons from the database. Choosing an item closes the
        // dialog, writes the item's title into the contact view and reveals the sendAlert button.
        final SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat<>(EmergencyActivity.this, "Search...",
                "Enter Name...?", null, databaseHelper.getAllcontactpersonsSearch(),
                new SearchResultListener<SampleModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog, SampleModel item, int position) {
                        Toast.makeText(EmergencyActivity.this, item.getTitle(),
                                Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // The single-contact send button becomes visible only after a contact has
                        // been picked.
                        findViewById(R.id.sendAlert).setVisibility(View.VISIBLE);
                        emergencycontactsTextview.setText(item.getTitle());

                        // Called after dismissing the dialog because typing in its search box may
                        // have left the soft keyboard open.
                        hideKeyboard();
                    }
                });
        dialog.show();
        dialog.getSearchBox().setTypeface(Typeface.SERIF);
    }

    /**
     * provide an emergency alert message from database
     */


    void provideAlertMessage(){
        // Same pattern as provideContacts, but over stored emergency messages. It fills only the
        // message view and leaves button visibility unchanged.
        final SimpleSearchDialogCompat dialog = new SimpleSearchDialogCompat<>(EmergencyActivity.this, "Search...",
                "Enter Message...?", null, databaseHelper.getEmemrgencyMessages(),
                new SearchResultListener<SampleModel>() {
                    @Override
                    public void onSelected(BaseSearchDialogCompat dialog, SampleModel item, int position) {
                        Toast.makeText(EmergencyActivity.this, item.getTitle(),
                                Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        alrtmsgTextview.setText(item.getTitle());
                        hideKeyboard();
                    }
                });
        dialog.show();
        dialog.getSearchBox().setTypeface(Typeface.SERIF);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any attached view's window token can dismiss the keyboard, so the contact view's token
        // also serves the message picker.
        imm.hideSoftInputFromWindow(emergencycontactsTextview.getApplicationWindowToken(), 0);

    }

    /**
     * Builds a form map with three keys (id, alertTo, alertMessage) and enqueues the call.
     * Retrofit on Android delivers the callbacks on the main thread, which lets them show toasts
     * and finish the activity directly.
     */
    private void setEmergencyAlert(String alertTo,String alertMessage) {
       if( MyUtility.CheckInternetConnectivitylistener(getApplicationContext())) {
           Map<String, String> param = new HashMap<>();
           // The sender is identified by device UUID rather than by any user field.
           param.put("id", new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
           param.put("alertTo", alertTo);
           // An unchanged message view showing "Select Alert Message" is sent as
           // alertMessage="select". Any other text, including an empty string, is passed through
           // unchanged.
           if (alertMessage!=null && alertMessage.equalsIgnoreCase("Select Alert Message"))
               param.put("alertMessage", "select");
           else
               param.put("alertMessage", alertMessage);

           RestClient.getClient().emergency(param).enqueue(new Callback<AttandanceModel>() {
               @Override
               public void onResponse(Call<AttandanceModel> call, Response<AttandanceModel> response) {
                   // Success means a non-null body whose result equals "1", ignoring case. For
                   // example, a result of "0" or a missing body leaves the screen open and shows
                   // no message.
                   if (response.body() != null && response.body().getResult() != null && response.body().getResult().equalsIgnoreCase("1")) {
                       if (response != null && response.isSuccessful() && response.errorBody() == null) {
                           MyUtility.makeToast(EmergencyActivity.this, "Alert Sent!!!!");
                           finish();
                       }
                   }

               }

               @Override
               public void onFailure(Call<AttandanceModel> call, Throwable t) {
                   // A network failure is only logged, so the user sees no feedback and can retry
                   // from the same screen.
                   t.printStackTrace();
               }
           });
       }
    }
}
