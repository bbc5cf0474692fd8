/*
 * Builds a plain list of registered people from the local database. A tap starts face registration
 * with that person's attendance id and closes this list.
 */
package main.vamsystem.in.vamsystem.FaceRecognitionFiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import main.vamsystem.in.vamsystem.Modal.SampleModel;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;

/**
 * Lists the registered people; choosing one opens face registration for their attendance id.
 */
public class TrainActivityList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list backs the labels and the click lookup, so a row's position picks the right
        // person.
        final List<SampleModel> people = new DatabaseHelper(this).getAllfromTable2();
        List<String> names = new ArrayList<>();
        for (SampleModel person : people) {
            // A row reads title, two dashes, then the id, e.g. Guard -- 17.
            names.add(person.getTitle() + " -- " + person.getAttandanceId());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id goes under the extra key attandanceid; finishing means going back from
                // registration skips this list.
                startActivity(new Intent(TrainActivityList.this, TrainingActivityAWS.class)
                        .putExtra("attandanceid", people.get(position).getAttandanceId()));
                finish();
            }
        });
        setContentView(listView);
    }
}
