/*
 * Gson record for one employee's finger enrollment: an RFID value, two finger identifiers, an
 * attendance key and a name. AttandanceFingermodal holds a list of these under "employ".
 */
package main.vamsystem.in.vamsystem.Modal;

import com.google.gson.annotations.Expose;

public class AttandanceModelFinger {
    @Expose
    private String rfid;

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getFingeridtow() {
        return fingeridtow;
    }

    public void setFingeridtow(String fingeridtow) {
        this.fingeridtow = fingeridtow;
    }

    public String getFingeridone() {
        return fingeridone;
    }

    public void setFingeridone(String fingeridone) {
        this.fingeridone = fingeridone;
    }

    @Expose
    private String fingeridtow;
    @Expose
    private String fingeridone;

    public String getAttendancekey() {
        return attendancekey;
    }

    public void setAttendancekey(String attendancekey) {
        this.attendancekey = attendancekey;
    }

    /**
     * Unlike the other fields this one is public, so it can be read or written directly as well as
     * through its accessors.
     */
    @Expose
    public String attendancekey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Expose
    private String name;
}
