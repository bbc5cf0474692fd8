/*
 * Gson wrapper that holds the "employ" list of AttandanceModelFinger records. The list stays null
 * when that key is missing from the JSON.
 */
package main.vamsystem.in.vamsystem.Modal;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AttandanceFingermodal {
    public List<AttandanceModelFinger> getEmploy() {
        return employ;
    }
    @Expose
    private List<AttandanceModelFinger> employ;

    public void setEmploy(List<AttandanceModelFinger> employ) {
        this.employ = employ;
    }
}
