/*
 * Holds one visit reason string from the backend setup reply.
 */
package main.vamsystem.in.vamsystem.Modal.checkid;

import com.google.gson.annotations.Expose;

/**
 * A reason a visitor can give.
 */
public class Reason {

    @Expose
    private String reason;

    public String getReason() {
        return reason;
    }
}
