/*
 * Minimal titled item that implements this package's own Searchable interface, not the library
 * interface that SampleModel uses. setTitle returns this so calls can be chained.
 */
package main.vamsystem.in.vamsystem.Modal;

public class SampleSearchModel implements Searchable {

    private String mTitle;

    public SampleSearchModel(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public SampleSearchModel setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }
}
