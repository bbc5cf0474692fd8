/*
 * Stand-in for the SearchableDialog library: a dialog with a title, a search box and the items
 * whose title contains the typed text (ignoring case); a tap hands the item to the listener.
 */
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseSearchDialogCompat<T extends Searchable> extends Dialog {

    private final String title;
    private final String searchHint;
    private final List<T> items;
    private final List<T> shown = new ArrayList<>();
    private final SearchResultListener<T> searchResultListener;
    private EditText searchBox;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    public BaseSearchDialogCompat(Context context, String title, String searchHint, List<T> items,
                                  SearchResultListener<T> searchResultListener) {
        super(context);
        this.title = title;
        this.searchHint = searchHint;
        this.items = items == null ? new ArrayList<T>() : items;
        this.searchResultListener = searchResultListener;
        buildViews();
    }

    /**
     * The library's dialog is built from a layout resource it inflates; this stub builds a bare
     * title, search box and list in code, so no styling or view ids from that layout exist here.
     */
    private void buildViews() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        searchBox = new EditText(context);
        searchBox.setHint(searchHint);
        root.addView(searchBox);
        listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView);
        setContentView(root);
        filter("");
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchResultListener != null) {
                    searchResultListener.onSelected(BaseSearchDialogCompat.this, shown.get(position), position);
                }
            }
        });
    }

    private void filter(String text) {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        adapter.clear();
        for (T item : items) {
            String itemTitle = item.getTitle() == null ? "" : item.getTitle();
            if (itemTitle.toLowerCase(Locale.ROOT).contains(needle)) {
                shown.add(item);
                adapter.add(itemTitle);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public EditText getSearchBox() {
        return searchBox;
    }

    public ListView getListView() {
        return listView;
    }
}
