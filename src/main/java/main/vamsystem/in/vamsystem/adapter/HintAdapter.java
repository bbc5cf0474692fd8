/*
 * Hides the last list item from the count so a spinner never offers it.
 */
package main.vamsystem.in.vamsystem.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter whose last item is a hint: it is not counted, so setSelection(getCount())
 * shows the hint until a real item is chosen.
 */
public class HintAdapter extends ArrayAdapter<String> {

    public HintAdapter(Context context, List<String> objects, int resource) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With five strings, the last being the hint, four are offered and position 4 shows the
        // hint; an empty list stays 0, not -1.
        return count > 0 ? count - 1 : count;
    }
}
