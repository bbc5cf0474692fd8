/*
 * A mode chooser: the radio group sets whether pick/drop or attendance was picked, and Next routes
 * to the matching screen. Pick/drop always opens AttandanceCam with the extra
 * "isPickDropEnabled"=true. Attendance opens RecognitionActivity when the "csp" preference
 * "faceattandance" is true, and otherwise opens AttandanceCam with the extra set to false.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import main.vamsystem.in.vamsystem.FaceRecognitionFiles.RecognitionActivity;
import main.vamsystem.in.vamsystem.R;

public class PickDropActivity extends Activity{
    Button nextButton;
    /**
     * Both flags are written only by the radio listener, and both are read by the Next click
     * handler.
     */
    boolean isAnySelected = false,isPickdropenabled=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickdrop);
        RadioGroup radioMarkAtt = (RadioGroup) findViewById(R.id.radioGroup_allowdenyattandance);
         nextButton=(Button)findViewById(R.id.btnreg);
        radioMarkAtt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // A checkedId of -1 means the group was cleared, so no radio button is found and
                // the flags keep their previous values.
                if (null != rb && checkedId > -1) {
                    isAnySelected=true ;
                    Toast.makeText(PickDropActivity.this, rb.getText(), Toast.LENGTH_SHORT).show();
                    // The mode is chosen by the button's label text: "Attandance" in any case
                    // means attendance, and any other label means pick/drop.
                    if(rb.getText().toString().equalsIgnoreCase("Attandance"))
                       isPickdropenabled=false;
                    else
                        isPickdropenabled=true;
                    // This only recolours the button. Clicks made before any selection still reach
                    // the listener and are ignored by the isAnySelected check.
                    nextButton.setBackgroundColor(getResources().getColor(R.color.activecolor));
                }
            }
        });

       nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAnySelected){
                    if(isPickdropenabled) {
                        startActivity(new Intent(PickDropActivity.this, AttandanceCam.class).putExtra("isPickDropEnabled",isPickdropenabled));
                    }else {
                        SharedPreferences settings = getSharedPreferences("csp", MODE_PRIVATE);
                       // A missing preference defaults to true, so face recognition is used unless
                       // it was explicitly turned off.
                       Boolean isFaceRecognitionEnabled=settings.getBoolean("faceattandance", true);
                        if(isFaceRecognitionEnabled){
                            startActivity(new Intent(PickDropActivity.this, RecognitionActivity.class));
                        }else
                            startActivity(new Intent(PickDropActivity.this, AttandanceCam.class).putExtra("isPickDropEnabled",isPickdropenabled));
                    }
                    // Closing this chooser means Back from the next screen skips past it.
                    finish();
                }

            }
        });
    }
}
