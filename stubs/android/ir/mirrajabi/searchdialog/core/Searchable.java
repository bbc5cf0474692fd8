/*
 * Stand-in for the SearchableDialog library (not served by the registries here): an item the
 * dialog lists and filters by its title.
 */
package ir.mirrajabi.searchdialog.core;

public interface Searchable {

    String getTitle();
}
