/*
 * Shows a settings screen backed by the private SharedPreferences file "csp" and writes the user's
 * choices back to it. onCreate loads stored values into two text fields and eleven radio groups,
 * then wires up eight orientation buttons and one submit button. Each orientation button saves a
 * single int and closes the screen at once. The submit button reads every group and field back and
 * saves them. On load, a boolean picks child 0 (true) or child 1 (false) of a group, but on save
 * the boolean comes from the checked button's label text, so the layout's child order and labels
 * must agree.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import main.vamsystem.in.vamsystem.R;

public class AppSettings extends Activity {

    /**
     * Opened in onCreate before any read; all click listeners write through this one handle, each
     * write as its own commit.
     */
    SharedPreferences sPref;

    /**
     * Backs the "visitorNewUi" key: child 0 is checked when the key is true, and the key is saved
     * true only when the checked label is "New Visitor UI".
     */
    RadioGroup radioGroup;

    /**
     * Holds the text saved under "helpnumber"; it is stored exactly as typed, with no format
     * check.
     */
    EditText helpNumber;

    /**
     * Kept as a String under "faceConfidance" rather than a number, so any text, even non-numeric,
     * is saved unchanged and must be parsed by whatever reads it.
     */
    EditText faceConfidance;

    /**
     * Backs "visitorpremiumUi": saved true only when the checked label is "Premium User".
     */
    RadioGroup radioGroup_premium;


    /**
     * Backs "visitorNewCameraFront", which defaults to true, so a fresh install shows child 0
     * checked.
     */
    RadioGroup radioGroup_camera;
    RadioGroup radioGroup_language;
    RadioGroup radioGroup_country;
    RadioGroup radioGroup_pickdrop;
    RadioGroup radioGroup_police;
    RadioGroup radioGroup_fixId;
    /**
     * The first group backs "faceattandance" and the second backs "facedetectionenable"; both
     * default to true and are saved true only for the label "enable".
     */
    RadioGroup radioGroup_faceattandance;  RadioGroup radioGroup_facedetection;


    /**
     * Backs "clubenabled", which is saved true only when the checked label is "Yes".
     */
    RadioGroup radioGroup_club;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any UI work because the text fields and radio groups below are filled from
        // it.
        sPref = getSharedPreferences("csp", MODE_PRIVATE);

        // Must run before the findViewById calls, which return null without an inflated layout.
        setContentView(R.layout.appsettings);


        Button btnsubmit = (Button) findViewById(R.id.btnsubmit);

        Button camera0 = (Button) findViewById(R.id.camera0);
        Button camera90 = (Button) findViewById(R.id.camera90);
        Button camera180 = (Button) findViewById(R.id.camera180);
        Button camera270 = (Button) findViewById(R.id.camera270);


        Button image0 = (Button) findViewById(R.id.image0);
        Button image90 = (Button) findViewById(R.id.image90);
        Button image180 = (Button) findViewById(R.id.image180);
        Button image270 = (Button) findViewById(R.id.image270);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        faceConfidance = (EditText) findViewById(R.id.faceConfidance);

        helpNumber = (EditText) findViewById(R.id.helpNumber);


        // The second argument is used only when the key has never been written. After a save, an
        // empty string comes back as empty, not as this default.
        helpNumber.setText(sPref.getString("helpnumber","5550100123"));
        faceConfidance.setText(sPref.getString("faceConfidance","85"));

        radioGroup_fixId = (RadioGroup) findViewById(R.id.radioGroup_fixId);
        radioGroup_camera = (RadioGroup) findViewById(R.id.radioGroup_camera);

        radioGroup_premium = (RadioGroup) findViewById(R.id.radioGroup_premium);
        radioGroup_language = (RadioGroup) findViewById(R.id.radioGroup_language);
        radioGroup_country = (RadioGroup) findViewById(R.id.radioGroup_country);
        radioGroup_pickdrop = (RadioGroup) findViewById(R.id.radioGroup_pickdrop);
        radioGroup_faceattandance = (RadioGroup) findViewById(R.id.radioGroup_faceattandance);
        radioGroup_police = (RadioGroup) findViewById(R.id.radioGroup_police);

        // The layout ids differ from the field names here: this group is radioGroup_clubdata, and
        // the next is radioGroup_enableface.
        radioGroup_club = (RadioGroup) findViewById(R.id.radioGroup_clubdata);
        radioGroup_facedetection = (RadioGroup) findViewById(R.id.radioGroup_enableface);

        // Each orientation button commits its value and finishes right away. Radio or text edits
        // made on the screen but not yet submitted are dropped.
        camera0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(AppSettings.this,"Camera Orentation Saved to 0",Toast.LENGTH_LONG).show();
                // commit() writes synchronously, so the value is stored before finish() tears the
                // activity down. The key keeps this spelling, and readers must match it exactly.
                sPref.edit().putInt("cameraOrentation",0).commit();
                finish();
            }
        });
        camera90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettings.this,"Camera Orentation Saved to 90",Toast.LENGTH_LONG).show();
                sPref.edit().putInt("cameraOrentation",90).commit();
                finish();
            }
        });
        camera180.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettings.this,"Camera Orentation Saved to 180",Toast.LENGTH_LONG).show();
                sPref.edit().putInt("cameraOrentation",180).commit();
                finish();
            }
        });
        camera270.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettings.this,"Camera Orentation Saved to 270",Toast.LENGTH_LONG).show();
                sPref.edit().putInt("cameraOrentation",270).commit();
                finish();
            }
        });


        // These four buttons mirror the camera buttons but write the separate key
        // "imageOrentation" with the same values 0, 90, 180 and 270.
        image0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettings.this,"Image Orentation Saved to 0",Toast.LENGTH_LONG).show();
                sPref.edit().putInt("imageOrentation",0).commit();
                finish();
            }
        });
        image90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettings.this,"Image Orentation Saved to 90",Toast.LENGTH_LONG).show();
                sPref.edit().putInt("imageOrentation",90).commit();
                finish();
            }
        });
        image180.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettings.this,"Image Orentation Saved to 180",Toast.LENGTH_LONG).show();
                sPref.edit().putInt("imageOrentation",180).commit();
                finish();
            }
        });
        image270.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettings.this,"Image Orentation Saved to 270",Toast.LENGTH_LONG).show();
                sPref.edit().putInt("imageOrentation",270).commit();
                finish();
            }
        });


        // Load rule shared by every group below: true checks child 0 and false checks child 1. The
        // casts assume the first two children are RadioButtons in that order. For example, on a
        // fresh install "clubenabled" is missing, the default false applies, and child 1 is
        // checked.
        if(sPref.getBoolean("clubenabled",false)) {
            radioGroup_club.check(((RadioButton) radioGroup_club.getChildAt(0)).getId());
        }else{
            radioGroup_club.check(((RadioButton) radioGroup_club.getChildAt(1)).getId());
        }

        if(sPref.getBoolean("policeApp",false)) {
            radioGroup_police.check(((RadioButton) radioGroup_police.getChildAt(0)).getId());
        }else{
            radioGroup_police.check(((RadioButton) radioGroup_police.getChildAt(1)).getId());
        }

        if(sPref.getBoolean("fixId",false)) {
            radioGroup_fixId.check(((RadioButton) radioGroup_fixId.getChildAt(0)).getId());
        }else{
            radioGroup_fixId.check(((RadioButton) radioGroup_fixId.getChildAt(1)).getId());
        }

        // Defaults to false, so child 1 ("not new UI") shows until the user saves the other
        // choice.
        if(sPref.getBoolean("visitorNewUi",false)) {
            radioGroup.check(((RadioButton) radioGroup.getChildAt(0)).getId());
        }else{
            radioGroup.check(((RadioButton) radioGroup.getChildAt(1)).getId());
        }


        // This key and the five after it default to true, so child 0 is preselected on first
        // launch.
        if(sPref.getBoolean("visitorNewCameraFront",true)) {
            radioGroup_camera.check(((RadioButton) radioGroup_camera.getChildAt(0)).getId());
        }else{
            radioGroup_camera.check(((RadioButton) radioGroup_camera.getChildAt(1)).getId());
        }


        if(sPref.getBoolean("visitorpremiumUi",false)) {
            radioGroup_premium.check(((RadioButton) radioGroup_premium.getChildAt(0)).getId());
        }else{
            radioGroup_premium.check(((RadioButton) radioGroup_premium.getChildAt(1)).getId());
        }

        // The save logic inverts the usual mapping: English or Deutsch store false and any other
        // label stores true. For the choice to survive a save and reload, child 0 must be the
        // non-English, non-Deutsch option. Only two positions can be restored, so a switch between
        // English and Deutsch always reloads as child 1.
        if(sPref.getBoolean("speechLanguage",true)) {
            radioGroup_language.check(((RadioButton) radioGroup_language.getChildAt(0)).getId());
        }else{
            radioGroup_language.check(((RadioButton) radioGroup_language.getChildAt(1)).getId());
        }
        // Saved false only for the label "Other". Child 1 should carry that label so that false
        // reloads onto it.
        if(sPref.getBoolean("countryIndia",true)) {
            radioGroup_country.check(((RadioButton) radioGroup_country.getChildAt(0)).getId());
        }else{
            radioGroup_country.check(((RadioButton) radioGroup_country.getChildAt(1)).getId());
        }
        if(sPref.getBoolean("pickdrop",true)) {
            radioGroup_pickdrop.check(((RadioButton) radioGroup_pickdrop.getChildAt(0)).getId());
        }else{
            radioGroup_pickdrop.check(((RadioButton) radioGroup_pickdrop.getChildAt(1)).getId());
        }
        if(sPref.getBoolean("faceattandance",true)) {
            radioGroup_faceattandance.check(((RadioButton) radioGroup_faceattandance.getChildAt(0)).getId());
        }else{
            radioGroup_faceattandance.check(((RadioButton) radioGroup_faceattandance.getChildAt(1)).getId());
        }


        if(sPref.getBoolean("facedetectionenable",true)) {
            radioGroup_facedetection.check(((RadioButton) radioGroup_facedetection.getChildAt(0)).getId());
        }else{
            radioGroup_facedetection.check(((RadioButton) radioGroup_facedetection.getChildAt(1)).getId());
        }

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            // Reads every group's checked id, resolves each id to its button, and maps the label
            // text to a stored value. The text fields are saved last, then the screen closes.
            public void onClick(View v) {

                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1)
                // then yields null, which each test below treats as the "else" value.
                int selectedId_premium = radioGroup_premium.getCheckedRadioButtonId();


                int selectedId_camera = radioGroup_camera.getCheckedRadioButtonId();

                int selectedId_language = radioGroup_language.getCheckedRadioButtonId();
                int selectedId_country = radioGroup_country.getCheckedRadioButtonId();
                int selectedId_pickdrop = radioGroup_pickdrop.getCheckedRadioButtonId();
                int selectedId_faceattandance = radioGroup_faceattandance.getCheckedRadioButtonId();
                int selectedId_police = radioGroup_police.getCheckedRadioButtonId();

                int selectedId_fixid = radioGroup_fixId.getCheckedRadioButtonId();

                int selectedId_clubdata = radioGroup_club.getCheckedRadioButtonId();

                int selectedId_facedetection = radioGroup_facedetection.getCheckedRadioButtonId();


                // find the radiobutton by returned id
                RadioButton radioButton_clubdata = (RadioButton) radioGroup_club.findViewById(selectedId_clubdata);


                // find the radiobutton by returned id
                RadioButton radioButton_facedetection = (RadioButton) radioGroup_facedetection.findViewById(selectedId_facedetection);



                // The label is compared case-insensitively, so "YES" also counts; a null button or
                // any other label stores false.
                if(radioButton_clubdata !=null && radioButton_clubdata.getText()!=null && radioButton_clubdata.getText().toString().equalsIgnoreCase("Yes")) {
                    sPref.edit().putBoolean("clubenabled",true).commit();
                }else{
                    sPref.edit().putBoolean("clubenabled",false).commit();
                }

                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                RadioButton radioButton_premium = (RadioButton) radioGroup_premium.findViewById(selectedId_premium);


                RadioButton radioButton_camera = (RadioButton) radioGroup_camera.findViewById(selectedId_camera);

                RadioButton radioButton_language = (RadioButton) radioGroup_language.findViewById(selectedId_language);
                RadioButton radioButton_country = (RadioButton) radioGroup_country.findViewById(selectedId_country);
                RadioButton radioButton_pickdrop = (RadioButton) radioGroup_pickdrop.findViewById(selectedId_pickdrop);
                RadioButton radioButton_attandace = (RadioButton) radioGroup_faceattandance.findViewById(selectedId_faceattandance);
                RadioButton radioButton_police = (RadioButton) radioGroup_police.findViewById(selectedId_police);

                RadioButton radioButton_fixId = (RadioButton) radioGroup_fixId.findViewById(selectedId_fixid);


                // Each label must match the layout text exactly apart from case. A renamed label
                // silently saves false here.
                if(radioButton !=null && radioButton.getText()!=null && radioButton.getText().toString().equalsIgnoreCase("New Visitor UI")) {
                    sPref.edit().putBoolean("visitorNewUi",true).commit();
                }else{
                    sPref.edit().putBoolean("visitorNewUi",false).commit();
                }

                if(radioButton_premium !=null && radioButton_premium.getText()!=null && radioButton_premium.getText().toString().equalsIgnoreCase("Premium User")) {
                    sPref.edit().putBoolean("visitorpremiumUi",true).commit();
                }else{
                    sPref.edit().putBoolean("visitorpremiumUi",false).commit();
                }


                // Only the label "Front" stores true; any other checked camera option, or none,
                // stores false.
                if(radioButton_camera !=null && radioButton_camera.getText()!=null && radioButton_camera.getText().toString().equalsIgnoreCase("Front")) {
                    sPref.edit().putBoolean("visitorNewCameraFront",true).commit();
                }else{
                    sPref.edit().putBoolean("visitorNewCameraFront",false).commit();
                }



                // The label text itself is stored as "speechLanguageValue", so its case follows
                // the layout, for example "English". Only the fallback branch writes the fixed
                // lowercase value "hindi".
                if(radioButton_language !=null && radioButton_language.getText()!=null && radioButton_language.getText().toString().equalsIgnoreCase("English")) {
                    sPref.edit().putBoolean("speechLanguage",false).commit();
                    sPref.edit().putString("speechLanguageValue",radioButton_language.getText().toString()).commit();
                }else if(radioButton_language !=null && radioButton_language.getText()!=null && radioButton_language.getText().toString().equalsIgnoreCase("Deutsch")) {
                    sPref.edit().putBoolean("speechLanguage",false).commit();
                    sPref.edit().putString("speechLanguageValue",radioButton_language.getText().toString()).commit();
                }else{
                    // Reached for any other label and also when nothing is checked, so an
                    // unchecked group saves the Hindi setting.
                    sPref.edit().putBoolean("speechLanguage",true).commit();
                    sPref.edit().putString("speechLanguageValue","hindi").commit();
                }


                // Inverse of the other groups: only "Other" gives false, and a missing selection
                // gives true.
                if(radioButton_country !=null && radioButton_country.getText()!=null && radioButton_country.getText().toString().equalsIgnoreCase("Other")) {
                    sPref.edit().putBoolean("countryIndia",false).commit();
                }else{
                    sPref.edit().putBoolean("countryIndia",true).commit();
                }


                // The groups from here to the end of the radio checks all use the label "enable"
                // for true. Any other label, such as "disable", or no selection stores false.
                if(radioButton_pickdrop !=null && radioButton_pickdrop.getText()!=null && radioButton_pickdrop.getText().toString().equalsIgnoreCase("enable")) {
                    sPref.edit().putBoolean("pickdrop",true).commit();
                }else{
                    sPref.edit().putBoolean("pickdrop",false).commit();
                }


                if(radioButton_attandace !=null && radioButton_attandace.getText()!=null && radioButton_attandace.getText().toString().equalsIgnoreCase("enable")) {
                    sPref.edit().putBoolean("faceattandance",true).commit();
                }else{
                    sPref.edit().putBoolean("faceattandance",false).commit();
                }

                if(radioButton_police !=null && radioButton_police.getText()!=null && radioButton_police.getText().toString().equalsIgnoreCase("enable")) {
                    sPref.edit().putBoolean("policeApp",true).commit();
                }else{
                    sPref.edit().putBoolean("policeApp",false).commit();
                }


                // Saved true only for "enable"; on reload, true checks child 0 of
                // radioGroup_fixId.
                if(radioButton_fixId !=null && radioButton_fixId.getText()!=null && radioButton_fixId.getText().toString().equalsIgnoreCase("enable")) {
                    sPref.edit().putBoolean("fixId",true).commit();
                }else{
                    sPref.edit().putBoolean("fixId",false).commit();
                }

                // Same rule for the group found under R.id.radioGroup_enableface, written to
                // "facedetectionenable".
                if(radioButton_facedetection !=null && radioButton_facedetection.getText()!=null && radioButton_facedetection.getText().toString().equalsIgnoreCase("enable")) {
                    sPref.edit().putBoolean("facedetectionenable",true).commit();
                }else{
                    sPref.edit().putBoolean("facedetectionenable",false).commit();
                }

                // Both text fields are saved without trimming or validation. An emptied field
                // stores "" and will reload as empty rather than as the default.
                sPref.edit().putString("helpnumber",helpNumber.getText().toString()).commit();

                sPref.edit().putString("faceConfidance",faceConfidance.getText().toString()).commit();

                // Every key above is committed before this point, so closing the screen cannot
                // lose a pending write.
                Toast.makeText(AppSettings.this,"Saved",Toast.LENGTH_LONG).show();
                finish();
            }

        });



    }



}
