/*
 * Shows stored attendance/pick-drop records from the local database in a vertical list, or a "no
 * data" text when there are none. onCreate wires the views and then calls init, which sets the
 * toolbar, opens the database and calls populateData. The records are loaded once at creation,
 * because onResume and onPause only call through to the superclass.
 */
package main.vamsystem.in.vamsystem.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;

public class PickDropData extends Activity {
    TextView nodatatextview;
    private Toolbar mToolbar;
    DatabaseHelper db;
    private RecyclerView mRecyclerPersons;
    private PickDropRecyclerAdapter mVisitorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickdropdata);
        nodatatextview=(TextView) findViewById(R.id.nodatatextview);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRecyclerPersons = (RecyclerView) findViewById(R.id.recycler_persons);
        mRecyclerPersons.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void init() {
        mToolbar.setTitle("Pick/Drop");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        db=new DatabaseHelper(getApplicationContext());
        populateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void populateData() {
        // The adapter receives this activity as its context, which it needs for building dialogs
        // and checking connectivity.
        mVisitorAdapter = new PickDropRecyclerAdapter(db.getAllAttandanceList(), PickDropData.this);
        mRecyclerPersons.setAdapter(mVisitorAdapter);
        mVisitorAdapter.notifyDataSetChanged();
        // The list is queried a second time here just to decide visibility. If it is empty, the
        // RecyclerView is hidden and the empty-state text is shown instead.
        if(db.getAllAttandanceList().size()>0) {
            nodatatextview.setVisibility(View.GONE);
            mRecyclerPersons.setVisibility(View.VISIBLE);
        }
        else {
            nodatatextview.setVisibility(View.VISIBLE);
            mRecyclerPersons.setVisibility(View.GONE);
        }
    }
}
