/*
 * Gson model with the same keys as Visitormodal except gps, deviekey and employ. Each list here
 * has its own element type from the checkid package: Contactperson, Reason or Empcode. Every field
 * names its JSON key with @SerializedName, so a Java field can be renamed without changing the key
 * it reads. A list stays null when its key is absent from the response.
 */
package main.vamsystem.in.vamsystem.Modal.check;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import main.vamsystem.in.vamsystem.Modal.checkid.Contactperson;
import main.vamsystem.in.vamsystem.Modal.checkid.Empcode;
import main.vamsystem.in.vamsystem.Modal.checkid.Reason;

public class Checkidd {

    @SerializedName("contactperson")
    @Expose
    private List<Contactperson> contactperson = null;
    @SerializedName("attendnceicon")
    @Expose
    private String attendnceicon;
    @SerializedName("visitorsicon")
    @Expose
    private String visitorsicon;
    @SerializedName("company")
    @Expose
    private String company;
    @SerializedName("reason")
    @Expose
    private List<Reason> reason = null;
    /**
     * meb is an unparsed string here; any structure it has must be handled by the caller.
     */
    @SerializedName("meb")
    @Expose
    private String meb;
    /**
     * Empcode entries come from the checkid package, so changes to that class change what this
     * list can hold.
     */
    @SerializedName("empcodes")
    @Expose
    private List<Empcode> empcodes = null;

    public List<Contactperson> getContactperson() {
        return contactperson;
    }

    public void setContactperson(List<Contactperson> contactperson) {
        this.contactperson = contactperson;
    }

    public List<Reason> getReason() {
        return reason;
    }

    public void setReason(List<Reason> reason) {
        this.reason = reason;
    }

    public String getMeb() {
        return meb;
    }

    public void setMeb(String meb) {
        this.meb = meb;
    }

    public List<Empcode> getEmpcodes() {
        return empcodes;
    }

    public void setEmpcodes(List<Empcode> empcodes) {
        this.empcodes = empcodes;
    }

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

}
