/*
 * Holds one employee's code, name and RFID card value from the setup reply; MainActivity stores
 * all three locally.
 */
package main.vamsystem.in.vamsystem.Modal.checkid;

import com.google.gson.annotations.Expose;

/**
 * An employee's attendance code with name and RFID card.
 */
public class Empcode {

    @Expose
    private String code;
    @Expose
    private String name;
    @Expose
    private String rfid;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getRfid() {
        return rfid;
    }
}
