/*
 * Holds one contact person's name from the backend setup reply.
 */
package main.vamsystem.in.vamsystem.Modal.checkid;

import com.google.gson.annotations.Expose;

/**
 * A person visitors can ask for.
 */
public class Contactperson {

    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
