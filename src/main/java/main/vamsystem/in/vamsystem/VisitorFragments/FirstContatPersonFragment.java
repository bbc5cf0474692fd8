/*
 * Shows a searchable three-column grid of contact persons read from the local database, and hands
 * the tapped person to the host activity. Each text change in the search box cancels the running
 * background search, clears the shared result list and starts a new search. Empty or
 * whitespace-only text runs the unfiltered query. The search reads the database off the UI thread,
 * then appends its rows on the UI thread to the same list object the adapter draws from. Tapping a
 * card passes its title to the activity, advances it and writes the title back into the search
 * box.
 */
package main.vamsystem.in.vamsystem.VisitorFragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import main.vamsystem.in.vamsystem.Modal.SampleModel;
import main.vamsystem.in.vamsystem.R;
import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.main.VisitorNewDesign;
import main.vamsystem.in.vamsystem.util.ListSpacingDecoration;
import main.vamsystem.in.vamsystem.util.MyUtility;

public class FirstContatPersonFragment extends Fragment {

    AppCompatEditText editText;
    RecyclerView recyclerView;
    DatabaseHelper databaseHelper;
    getAutoCompleteSearchDataAsync searchTask;
    ContactPersonAdapter mAdapter;
    /**
     * The one list object behind the grid: the adapter keeps this reference, and the search task's
     * results are appended to it.
     */
    private List<SampleModel> contactPersons = new ArrayList<SampleModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the view for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.visitorintro_screen1, container, false);
        // The application context is passed, so the helper holds no reference to this fragment's
        // activity.
        databaseHelper = new DatabaseHelper(getActivity().getApplicationContext());
        editText = (AppCompatEditText) rootView.findViewById(R.id.contactPersons);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contactPersonrecyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Spacing is given as 6 dp converted to pixels, with a span count of 3 to match the grid's
        // three columns.
        recyclerView.addItemDecoration(new ListSpacingDecoration(3, MyUtility.convertDpToPixel(6), false));
        // Tells the RecyclerView that content changes never change its own size, so
        // notifyDataSetChanged does not trigger a relayout of the parent.
        recyclerView.setHasFixedSize(true);
        mAdapter = new ContactPersonAdapter(contactPersons, getActivity());
        recyclerView.setAdapter(mAdapter);
        // Created but not executed, so the grid stays empty until the first text change. It exists
        // here so the first cancel in the watcher has a task to act on.
        searchTask = new getAutoCompleteSearchDataAsync();


        // Any scroll state change, including the start of a drag, hides the keyboard so the cards
        // are not covered.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                hideKeyboard();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                System.out.println("charage " + charSequence);
                String value = charSequence.toString().trim();
                // The text is trimmed first, so "  " becomes "" and takes the else branch, which
                // runs the unfiltered query.
                if (value.length() > 0) {
                    // A cancelled AsyncTask does not call onPostExecute, so results from an older,
                    // slower query are never appended. A new instance is needed because an
                    // AsyncTask can be executed only once.
                    searchTask.cancel(true);
                    if (contactPersons != null) {
                        // Cleared before the new search starts, so onPostExecute appends to an
                        // empty list instead of adding to the last results.
                        contactPersons.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    searchTask = new getAutoCompleteSearchDataAsync();
                    searchTask.execute(value);


                } else {


                    // An empty parameter makes doInBackground run the unfiltered query. A filtered
                    // search still running is cancelled first, as above.
                    searchTask.cancel(true);
                    searchTask = new getAutoCompleteSearchDataAsync();
                    searchTask.execute("");
                    // Clearing after execute still comes first, because onPostExecute is posted to
                    // this same UI thread and cannot run until this callback returns.
                    if (contactPersons != null) {
                        contactPersons.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        return rootView;
    }

    /**
     * Uses the search box's window token, so it closes the keyboard for the whole window,
     * whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);


        inputManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(),
                0);


    }

    public class ContactPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SampleModel> contactPersons = new ArrayList<SampleModel>();
        Picasso picasso;

        public ContactPersonAdapter(List<SampleModel> contactslist, Context context) {

            // The app's one shared Picasso, so no adapter leaves a loader of its own running.
            picasso = Picasso.get();
            // Stores the caller's list reference itself, so the fragment's clear, addAll and
            // notifyDataSetChanged calls are what the grid shows.
            this.contactPersons = contactslist;

        }


        @Override
        public int getItemCount() {
            return contactPersons.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.visitor_new_conatactperson_adapter, parent, false);

            RecyclerView.ViewHolder viewHolder = new ContactPersonViewHolder(v);

            return viewHolder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            configureViewHolder((ContactPersonViewHolder) holder, position);
        }


        private void configureViewHolder(ContactPersonViewHolder holder, int position) {
            // If the item is null, none of the views are touched, and a recycled holder keeps what
            // an earlier binding set.
            final SampleModel item = contactPersons.get(position);
            MyUtility.print("title pr empty ");
            if (item != null) {
                MyUtility.print("title pr " + item.getTitle());
                holder.imageTitleMain.setVisibility(View.VISIBLE);
                // The placeholder stays until the image loads. fit scales the image to the
                // ImageView's measured size, and centerCrop fills that size, cropping any
                // overflow.
                picasso.load(item.getImgUrl()).placeholder(R.drawable.emptyuser).fit().centerCrop().into(holder.imageTitleMain);

                // A null or empty title hides the title view, so a recycled holder never shows a
                // stale name.
                if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                    holder.textViewTitle.setVisibility(View.VISIBLE);
                    holder.textViewTitle.setText((item.getTitle()));
                } else {
                    holder.textViewTitle.setVisibility(View.GONE);
                }


                if (item.getDepartment() != null && !item.getDepartment().isEmpty()) {
                    holder.textViewDept.setVisibility(View.VISIBLE);
                    holder.textViewDept.setText(item.getDepartment());
                } else {
                    holder.textViewDept.setVisibility(View.GONE);
                }

            }
        }


        /**
         * The listener is set on the whole item view, so a tap anywhere on the card selects that
         * person.
         */
        public class ContactPersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            ImageView imageTitleMain;
            public TextView textViewTitle, textViewDept;

            int height;

            int width;


            public ContactPersonViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                imageTitleMain = (ImageView) itemView.findViewById(R.id.imageTitleMain);

                textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitleMain);
                textViewDept = (TextView) itemView.findViewById(R.id.textViewsubTitle);


            }


            @Override
            public void onClick(View v) {

                // The position is read at click time, so it matches the list's current contents,
                // not the contents at bind time.
                SampleModel sampleModel = contactPersons.get(getPosition());
                if (sampleModel != null) {

                    ((VisitorNewDesign) getActivity()).nextManual();
                    ((VisitorNewDesign) getActivity()).setContactperson(sampleModel.getTitle());
                    // setText fires the search box's TextWatcher, so a non-empty title starts a
                    // new filtered search for that name.
                    editText.setText(sampleModel.getTitle());
                    hideKeyboard();
                }


            }


        }
    }


    private class getAutoCompleteSearchDataAsync extends AsyncTask<String, Void, ArrayList<SampleModel>> {


        @Override
        protected ArrayList<SampleModel> doInBackground(String... params) {
            // An empty parameter selects the overload without a filter. Any other text goes to the
            // filtered overload.
            if (params[0].isEmpty()) {
                return databaseHelper.getAllcontactpersonsSearch();
            } else {
                return databaseHelper.getAllcontactpersonsSearch(params[0]);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SampleModel> result) {

            // The query can finish after the fragment has been detached. In that case the result
            // is dropped rather than touching the adapter.
            if (isAdded()) {
                try {
                    // An empty result leaves the list as the watcher cleared it. A null result
                    // throws inside the try and is only printed.
                    if (result.size() > 0) {
                        MyUtility.print("size resposen ddb " + result.size());
                        contactPersons.addAll(result);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        MyUtility.print("size resposen ddb 0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
