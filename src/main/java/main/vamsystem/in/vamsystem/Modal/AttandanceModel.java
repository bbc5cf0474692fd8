/*
 * Carries the single result string of the backend's reply to an attendance upload.
 */
package main.vamsystem.in.vamsystem.Modal;

import com.google.gson.annotations.Expose;

/**
 * The backend's answer to an upload: result "1" when it was accepted.
 */
public class AttandanceModel {

    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
