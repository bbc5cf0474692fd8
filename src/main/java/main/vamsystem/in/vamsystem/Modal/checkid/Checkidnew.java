/*
 * Gson model for a larger response that covers the Checkidd key set plus gps, gpsfrom, deviekey,
 * language, latestappversion and two keys read into dummykey and dummykey1. Every field fixes its
 * JSON key with @SerializedName, independent of the Java name. The lists use this package's
 * Contactperson, Reason and Empcode types and stay null when their key is absent. The int
 * latestappversion stays 0 when its key is absent.
 */
package main.vamsystem.in.vamsystem.Modal.checkid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Checkidnew {

    /**
     * Gson fills fields directly by reflection, so these accessors are used only by other code and
     * play no part in parsing.
     */
    public String getDummykey() {
        return dummykey;
    }

    public void setDummykey(String dummykey) {
        this.dummykey = dummykey;
    }

    public String getDummykey1() {
        return dummykey1;
    }

    public void setDummykey1(String dummykey1) {
        this.dummykey1 = dummykey1;
    }

    @SerializedName("dummykey")
    @Expose
    private String dummykey;
    /**
     * The JSON key here is "dummykey2", not "dummykey1", so a payload that uses "dummykey1" leaves
     * this field null.
     */
    @SerializedName("dummykey2")
    @Expose
    private String dummykey1;

    public int getLatestappversion() {
        return latestappversion;
    }

    public void setLatestappversion(int latestappversion) {
        this.latestappversion = latestappversion;
    }

    /**
     * Because this is an int, a missing key leaves 0, and a non-numeric value makes Gson throw
     * while parsing the whole response.
     */
    @SerializedName("latestappversion")
    @Expose
    private int latestappversion;
    /**
     * gpsfrom and gps are separate keys stored in separate fields, and nothing in this class
     * relates one to the other.
     */
    @SerializedName("gpsfrom")
    @Expose
    private String gpsfrom;

    public String getGpsfrom() {
        return gpsfrom;
    }

    public void setGpsfrom(String gpsfrom) {
        this.gpsfrom = gpsfrom;
    }
    @SerializedName("contactperson")
    @Expose
    private List<Contactperson> contactperson = null;
    @SerializedName("attendnceicon")
    @Expose
    private String attendnceicon;
    @SerializedName("gps")
    @Expose
    private String gps;
    @SerializedName("company")
    @Expose
    private String company;
    @SerializedName("visitorsicon")
    @Expose
    private String visitorsicon;
    @SerializedName("reason")
    @Expose
    private List<Reason> reason = null;
    @SerializedName("meb")
    @Expose
    private String meb;
    @SerializedName("deviekey")
    @Expose
    private String deviekey;
    /**
     * The language value is kept as received; no checking or normalization happens here.
     */
    @SerializedName("language")
    @Expose
    private String language;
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

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getDeviekey() {
        return deviekey;
    }

    public void setDeviekey(String deviekey) {
        this.deviekey = deviekey;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
