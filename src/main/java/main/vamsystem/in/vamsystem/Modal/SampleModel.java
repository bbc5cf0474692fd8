/*
 * Item type for the searchdialog library's Searchable interface, which the dialog reads through
 * getTitle. Alongside the title it carries a department, an image URL and an attendance id.
 */
package main.vamsystem.in.vamsystem.Modal;

public class SampleModel implements ir.mirrajabi.searchdialog.core.Searchable {

    private String mTitle,department,imgUrl,attandanceId;


    public SampleModel(String mTitle) {
        this.mTitle = mTitle;
    }


    /**
     * Keeps the attendance id together with the title, so a chosen item still holds its id.
     */
    public SampleModel(String mTitle, String attandanceId) {
        this.mTitle = mTitle;
        this.attandanceId = attandanceId;
    }
    /**
     * Leaves every field null, so getTitle returns null until setTitle is called.
     */
    public SampleModel() {

    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SampleModel setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public String getAttandanceId() {
        return attandanceId;
    }

    public void setAttandanceId(String attandanceId) {
        this.attandanceId = attandanceId;
    }
}
