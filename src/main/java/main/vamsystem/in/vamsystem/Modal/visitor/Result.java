/*
 * Holds the visitor details the backend returns after an upload, read through getters only.
 */
package main.vamsystem.in.vamsystem.Modal.visitor;

import com.google.gson.annotations.Expose;

/**
 * An accepted visitor: error 0, the stored name and phone, the exit OTP and the entry key.
 */
public class Result {

    /**
     * A primitive, so a reply without an error field also reads as 0.
     */
    @Expose
    private int error;
    @Expose
    private String name;
    @Expose
    private String phone;
    @Expose
    private String otp;
    @Expose
    private String entorykey;

    public int getError() {
        return error;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getOtp() {
        return otp;
    }

    public String getEntorykey() {
        return entorykey;
    }
}
