/*
 * Stand-in for the SearchableDialog library: told which item was tapped, and its position in the
 * list shown.
 */
package ir.mirrajabi.searchdialog.core;

public interface SearchResultListener<T> {

    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
