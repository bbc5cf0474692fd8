/*
 * Collects the visitor's name, phone, city and reason for the visit. Every keystroke in a text
 * field is copied to the host activity at once. Picking a reason hides the keyboard and runs
 * validation. When all three fields and the reason pass, all four values are pushed to the
 * activity again and it moves to the next step. Speech buttons launch the system recognizer with a
 * request code per field. The result is written into that field, which fires its TextWatcher as
 * well.
 */
package main.vamsystem.in.vamsystem.VisitorFragments;

import static android.app.Activity.RESULT_OK;
import static android.content.Context.MODE_PRIVATE;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.adapter.HintAdapter;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.main.VisitorNewDesign;
import main.vamsystem.in.vamsystem.util.MyUtility;

public class SecondSelfFragment extends Fragment {
    EditText editTextname, editTextphone, editTextcity;
    /**
     * Request codes that onActivityResult uses to route a recognizer result to the name, phone or
     * city field.
     */
    protected static final int resultEditTextName = 12;
    protected static final int resultEditTextphone = 13;
    protected static final int resultEditTextaddress = 14;
    Spinner spinnerReasons;
    DatabaseHelper databaseHelper;
    /**
     * Set by every spinner selection. checkValidationsAndEnter reads it, and is reached only from
     * the selection listener, so it is never null there.
     */
    String stringReason;
    ImageButton audioName,audioPhone,audioAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.visitorintro_screen2, container, false);

        editTextname = (EditText) rootView.findViewById(R.id.name);
        editTextname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The full current text is copied on each change, so the activity holds the latest
            // value even when validation is never reached.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                ((VisitorNewDesign) getActivity()).setName(s.toString());


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextphone = (EditText) rootView.findViewById(R.id.phone);
        editTextphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ((VisitorNewDesign) getActivity()).setPhone(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextcity = (EditText) rootView.findViewById(R.id.city);
        editTextcity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ((VisitorNewDesign) getActivity()).setAddress(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        spinnerReasons = (Spinner) rootView.findViewById(R.id.reason);
        databaseHelper = new DatabaseHelper(getActivity());
        HintAdapter adapter = new HintAdapter(
                getActivity(),
                databaseHelper.getAllReasons(),
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReasons.setAdapter(adapter);
        // Selects position adapter.getCount(), the same position that checkValidationsAndEnter
        // restores when validation fails.
        spinnerReasons.setSelection(adapter.getCount());
        spinnerReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The item's text is compared as a string, so the check below matches the entry
                // "Select Reason" in any letter case.
                stringReason = parent.getItemAtPosition(position).toString();
                hideKeyboard();
                // The error is set on the spinner's child at index 0, the view showing the current
                // selection, and nothing advances.
                if (stringReason.isEmpty() || stringReason.equalsIgnoreCase("Select Reason")) {
                    ((TextView) spinnerReasons.getChildAt(0)).setError("Select Reason");
                    ((TextView) spinnerReasons.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView) spinnerReasons.getChildAt(0)).setTextSize(MyUtility.convertDpToPixel(10));
                } else {
                    // A valid reason selection is the only trigger for validation and moving on:
                    // there is no submit button in this code.
                    checkValidationsAndEnter();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });





        audioName = (ImageButton)rootView.findViewById(R.id.audioName);
        audioPhone = (ImageButton)rootView.findViewById(R.id.audioPhone);
        audioAddress = (ImageButton)rootView.findViewById(R.id.audioAddress);
        // When the flag is missing it defaults to false, which hides the name and city speech
        // buttons. The phone button's visibility is not set here, so it follows the layout.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("csp", MODE_PRIVATE);
        boolean premiumUi = sharedPreferences.getBoolean("visitorpremiumUi", false);
        if (premiumUi) {
            audioName.setVisibility(View.VISIBLE);
            audioAddress.setVisibility(View.VISIBLE);

        } else {
            audioName.setVisibility(View.GONE);
            audioAddress.setVisibility(View.GONE);
        }

        audioName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // "hi-IN" is the language tag for Hindi as spoken in India. The free-form model
                // suits names and places rather than fixed commands.
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
                startSpeechInput(i, resultEditTextName);



            }
        });


        audioPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
                startSpeechInput(i, resultEditTextphone);


            }
        });


        audioAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
                startSpeechInput(i, resultEditTextaddress);

            }
        });


        return rootView;
    }


    /** Starts a speech input; a device without a speech recognizer gets a toast instead. */
    private void startSpeechInput(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            MyUtility.maketoast(getActivity(), "Opps! Your device doesn't support Speech to Text");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK, such as a cancelled recognizer, or a null intent leaves
        // the field unchanged.
        switch (requestCode) {
            case resultEditTextName: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Index 0 of EXTRA_RESULTS is the recognizer's best match. setText fires the
                    // field's TextWatcher, which also copies the value to the activity.
                    editTextname.setText(text.get(0));
                }
                break;
            }

            case resultEditTextphone: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    editTextphone.setText(text.get(0));
                }
                break;
            }
            case resultEditTextaddress: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    editTextcity.setText(text.get(0));
                }
                break;
            }

        }

    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The city field's token is used, but any of the three fields shares the same window, so
        // the keyboard closes for all of them.
        inputManager.hideSoftInputFromWindow(editTextcity.getApplicationWindowToken(),
                0);
    }

    private void checkValidationsAndEnter() {

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(editTextname.getApplicationWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextphone.getApplicationWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextcity.getApplicationWindowToken(), 0);

        // With &&, each field is checked only after the one before it passes. An empty name
        // therefore stops the check before phone and city are looked at.
        if (MyUtility.validatingEmptyTextFields(editTextname, "Enter Name") && MyUtility.validatingEmptyTextFields(editTextphone, "Enter Phone") && MyUtility.validatingEmptyTextFields(editTextcity, "Enter City")) {
            // This check compares against "Reasons", so an empty reason or one equal to it, in any
            // case, shows an error on the spinner and does not advance.
            if (stringReason.isEmpty() || stringReason.equalsIgnoreCase("Reasons")) {
                ((TextView) spinnerReasons.getChildAt(0)).setError("Select Reasons");
            } else {
                ((VisitorNewDesign) getActivity()).setName(editTextname.getText().toString());
                ((VisitorNewDesign) getActivity()).setPhone(editTextphone.getText().toString());
                ((VisitorNewDesign) getActivity()).setAddress(editTextcity.getText().toString());
                ((VisitorNewDesign) getActivity()).setReason(stringReason);

                ((VisitorNewDesign) getActivity()).nextManual();
            }
        } else {
            // Shown when any of the three text fields is empty. The reason is checked only after
            // all three pass. The hint is selected again, so the same reason can be picked once
            // the fields are filled.
            MyUtility.maketoast(getActivity(), "All fields are mandatory");
            spinnerReasons.setSelection(spinnerReasons.getAdapter().getCount());
        }
    }

}
