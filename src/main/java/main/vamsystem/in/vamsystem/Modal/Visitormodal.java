/*
 * Gson model for a payload of several strings and four lists. All four lists use Visitordetails as
 * their element type. Fields carry @Expose but no @SerializedName, so each JSON key must match the
 * field name exactly, including spellings such as attendnceicon and deviekey. A list stays null
 * when its key is absent, so callers need to check for null before iterating.
 */
package main.vamsystem.in.vamsystem.Modal;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Visitormodal {
    @Expose
    private String gps;
    /**
     * contactperson, reason, empcodes and employ all use Visitordetails, so that one class must
     * hold whatever fields each of these lists needs.
     */
    @Expose
    private List<Visitordetails> contactperson;

    /**
     * The getters return the stored list reference rather than a copy, so a caller's changes to it
     * show up in this object.
     */
    public List<Visitordetails> getContactperson() {
        return contactperson;
    }

    public void setContactperson(List<Visitordetails> contactperson) {
        this.contactperson = contactperson;
    }

    @Expose
    private String attendnceicon;
    @Expose
    private String visitorsicon;
    @Expose
    private String company;
    @Expose
    private String deviekey;
    @Expose
    private String meb;
    @Expose
    private List<Visitordetails> reason;
    @Expose
    private List<Visitordetails> empcodes;
    @Expose
    private List<Visitordetails> employ;

    public String getAttendnceicon() {
        return attendnceicon;
    }

    public void setAttendnceicon(String attendnceicon) {
        this.attendnceicon = attendnceicon;
    }

    public String getVisitorsicon() {
        return visitorsicon;
    }

    public void setVisitorsicon(String visitorsicon) {
        this.visitorsicon = visitorsicon;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDeviekey() {
        return deviekey;
    }

    public void setDeviekey(String deviekey) {
        this.deviekey = deviekey;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getMeb() {
        return meb;
    }

    public void setMeb(String meb) {
        this.meb = meb;
    }

    public List<Visitordetails> getReason() {
        return reason;
    }

    public void setReason(List<Visitordetails> reason) {
        this.reason = reason;
    }



    public List<Visitordetails> getEmpcodes() {
        return empcodes;
    }

    public void setEmpcodes(List<Visitordetails> empcodes) {
        this.empcodes = empcodes;
    }



    public List<Visitordetails> getEmploy() {
        return employ;
    }

    public void setEmploy(List<Visitordetails> employ) {
        this.employ = employ;
    }

}
