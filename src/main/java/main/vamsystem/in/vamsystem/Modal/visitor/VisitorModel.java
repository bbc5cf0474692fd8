/*
 * Wraps the backend's visitor-upload reply, whose details sit under result.
 */
package main.vamsystem.in.vamsystem.Modal.visitor;

import com.google.gson.annotations.Expose;

/**
 * The backend's answer to a visitor upload ("comerupload").
 */
public class VisitorModel {

    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }
}
