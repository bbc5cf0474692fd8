/*
 * Single-method contract for items that expose a title string; SampleSearchModel implements it.
 */
package main.vamsystem.in.vamsystem.Modal;

public interface Searchable {
    String getTitle();
}
